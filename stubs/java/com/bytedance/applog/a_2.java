// Stand-in for the entry point of the ByteDance AppLog (analytics) SDK: a plain stand-in, not the
// real library. The name is the SDK's obfuscated one. It keeps every AppLog call (its own and
// b_2's) in memory and logs it; nothing is sent.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class a_2 {

    private static final String TAG = "AppLog";

    /** Every AppLog call, in order, written as "name(arg, arg, ...)". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    static h config;
    // Set before init; what it means is not known from the callers.
    static boolean flag;

    public static void a(boolean value) {
        flag = value;
        record("flag(" + value + ")");
    }

    /** Initialises the SDK with the given configuration. */
    public static void a(Context context, h initConfig) {
        config = initConfig;
        record("init(" + initConfig + ")");
    }

    static void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
