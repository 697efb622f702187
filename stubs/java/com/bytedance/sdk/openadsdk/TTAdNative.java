// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): a plain stand-in of an ad
// service, not the real library. No network, no art, no video; only the members the SDK calls.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class TTAdNative {

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TTAdNative() {
    }

    /** Answers on the main thread: the ad, then "cached"; or an error. */
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        if (!TTAdSdk.isInitialized()) {
            postError(listener, -1, "sdk not initialized");
            return;
        }
        if (TextUtils.isEmpty(adSlot.codeId)) {
            postError(listener, -2, "empty code id");
            return;
        }
        Log.i(TTAdSdk.TAG, "loadRewardVideoAd codeId=" + adSlot.codeId + " userId=" + adSlot.userId);
        final TTRewardVideoAd ad = new TTRewardVideoAd(adSlot);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoAdLoad(ad);
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRewardVideoCached();
            }
        });
    }

    private void postError(final RewardVideoAdListener listener, final int code, final String message) {
        Log.i(TTAdSdk.TAG, "loadRewardVideoAd error " + code + ": " + message);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(code, message);
            }
        });
    }
}
