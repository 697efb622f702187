/*
 * Returns the default display's pixel width and height as a Point (x = width, y = height),
 * obtained by filling a DisplayMetrics through the WindowManager.
 */
package com.veltarel.sdk.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        return new Point(metric.widthPixels, metric.heightPixels);
    }
}
