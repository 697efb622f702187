// Stand-in for the Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): a plain stand-in of an ad
// service, not the real library. No network, no art, no video; only the members the SDK calls.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public static final int NETWORK_STATE_WIFI = 1;
    public static final int NETWORK_STATE_3G = 3;

    public enum RitScenes {
        CUSTOMIZE_SCENES
    }
}
