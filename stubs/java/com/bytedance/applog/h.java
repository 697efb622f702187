// Stand-in for the init configuration of the ByteDance AppLog (analytics) SDK: a plain stand-in,
// not the real library. The name is the SDK's obfuscated one; only the members the SDK calls.
package com.bytedance.applog;

public class h {

    final String appId;
    final String channel;
    // What these two settings mean is not known from the callers; they are only kept.
    int intSetting;
    boolean boolSetting;

    public h(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void a(int value) {
        intSetting = value;
    }

    public void a(boolean value) {
        boolSetting = value;
    }

    @Override
    public String toString() {
        return appId + ", " + channel + ", " + intSetting + ", " + boolSetting;
    }
}
