/*
 * Writes an info-level log line tagged with the given class's simple name; a null message is
 * logged as the text "null".
 */
package com.xy.reportsdk.utils;

import android.util.Log;

public class LogUtils {

    public static void logInfo(Class<?> clazz, String message) {
        Log.i(clazz.getSimpleName(), String.valueOf(message));
    }
}
