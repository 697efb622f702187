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

    /** An answer that cannot be read: on the UI thread, the progress dialog is dismissed and a failure shown. */
    public static void fail(final CoolProgressBarDialog dialog, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                }
                ToastUtils.show(activity, "请求失败，请稍后再试");
            }
        });
    }
}
