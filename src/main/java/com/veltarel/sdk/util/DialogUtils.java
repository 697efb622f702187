/*
 * Shows a modal loading dialog whose style, layout and text view are found by name through
 * ResourceUtils, and hides it again. It cannot be cancelled with Back, so it stays until dismissed
 * in code.
 */
package com.veltarel.sdk.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class DialogUtils {

    /** A small dialog with a spinner and the message, shown at once. */
    public static Dialog createLoadingDialog(Context context, String msg) {
        Dialog dialog = new Dialog(context, ResourceUtils.getStyle(context, "MyUsualDialog"));
        dialog.setContentView(ResourceUtils.getLayout(context, "xy_loading_dialog"));
        ((TextView) dialog.findViewById(ResourceUtils.getId(context, "xy_tv_loading_msg"))).setText(msg);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
    }

    public static void dismissDialog(Dialog dialog) {
        // A null or already hidden dialog is skipped, so a second call does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
