/*
 * Shows a toast with the given text; show and showToast are other names for showShort, and only
 * showLong uses the long duration. Toast.makeText needs a thread with a Looper, normally the UI
 * thread.
 */
package com.veltarel.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message) {
        showShort(context, message);
    }

    public static void showToast(Context context, String message) {
        showShort(context, message);
    }

    public static void showShort(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
