// Stand-in for the Reyun tracking (analytics) SDK: a plain stand-in, not the real library.
// It keeps the calls it is given in memory and logs them; nothing is sent.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Tracking {

    private static final String TAG = "Tracking";

    /** Every call, in order, written as "name(arg, arg, ...)". */
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private static String deviceId;
    private static boolean debugMode;

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
        }
        record("initWithKeyAndChannelId(" + appKey + ", " + channelId + ")");
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
        record("setDebugMode(" + debug + ")");
    }

    public static void setRegisterWithAccountID(String accountId) {
        record("setRegisterWithAccountID(" + accountId + ")");
    }

    public static void setLoginSuccessBusiness(String accountId) {
        record("setLoginSuccessBusiness(" + accountId + ")");
    }

    public static void setPaymentStart(String transactionId, String paymentType, String currencyType,
            float currencyAmount) {
        record("setPaymentStart(" + transactionId + ", " + paymentType + ", " + currencyType + ", "
                + currencyAmount + ")");
    }

    public static void setPayment(String transactionId, String paymentType, String currencyType,
            float currencyAmount) {
        record("setPayment(" + transactionId + ", " + paymentType + ", " + currencyType + ", "
                + currencyAmount + ")");
    }

    public static void exitSdk() {
        record("exitSdk()");
    }

    /** A UUID made at the first init and kept for the process; "unknown" before it. */
    public static String getDeviceId() {
        return deviceId == null ? "unknown" : deviceId;
    }

    private static void record(String event) {
        events.add(event);
        if (debugMode) {
            Log.d(TAG, event);
        } else {
            Log.i(TAG, event);
        }
    }
}
