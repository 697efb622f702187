/*
 * Reads and writes booleans in the private preferences file xy_report, which is fetched from the
 * context on each call.
 */
package com.xy.reportsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The report SDK's own small preferences file. */
public class SpUtils {

    private static final String FILE_NAME = "xy_report";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
