package com.veltarel.sdk.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window set-up for the SDK's screens; each is called before setContentView.
 */
public class WindowUtils {

    public static void fullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setupWindow(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fullScreen(activity);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /** A dialog-like screen: as setupWindow, with the game dimmed behind it. */
    public static void initWindow(Activity activity) {
        setupWindow(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
