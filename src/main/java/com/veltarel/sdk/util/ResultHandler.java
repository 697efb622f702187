package com.veltarel.sdk.util;

import android.app.Activity;

import com.veltarel.sdk.activity.CoolProgressBarDialog;

import org.json.JSONObject;

/**
 * An answer whose code the caller does not handle: on the UI thread, the progress dialog is
 * dismissed and the answer's message shown.
 */
public class ResultHandler {

    public static void handle(Activity activity, JSONObject result) {
        handle(null, activity, result);
    }

    public static void handle(final CoolProgressBarDialog dialog, final Activity activity,
                              final JSONObject result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.show(activity, result.optString("message"));
            }
        });
    }
}
