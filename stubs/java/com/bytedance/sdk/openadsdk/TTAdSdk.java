// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): a plain stand-in of an ad
// service, not the real library. No network, no art, no video; only the members the SDK calls.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {

    static final String TAG = "TTAdSdk";

    private static final TTAdManager manager = new TTAdManager();
    static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        Log.i(TAG, "init appId=" + adConfig.appId + " appName=" + adConfig.appName + " debug=" + adConfig.debug);
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    static boolean isInitialized() {
        return config != null;
    }
}
