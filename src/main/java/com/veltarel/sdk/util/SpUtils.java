/*
 * Wraps the private SharedPreferences file xy_sdk of the application context. Each getInstance
 * builds a new wrapper over the same file, so values written through one are seen through all. A
 * missing string reads as empty and a missing int as 0. Writes use apply, which updates memory at
 * once and saves to disk in the background.
 */
package com.veltarel.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's one store of small values: the token, the account, the settings from init.
 */
public class SpUtils {

    private static final String NAME = "xy_sdk";
    private final SharedPreferences sp;

    private SpUtils(Context context) {
        // The application context is used so a wrapper made from an activity does not keep that
        // activity.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SpUtils getInstance(Context context) {
        return new SpUtils(context);
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return sp.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean hasKey(String key) {
        return sp.contains(key);
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }
}
