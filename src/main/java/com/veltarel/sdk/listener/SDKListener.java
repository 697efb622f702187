package com.veltarel.sdk.listener;

import org.json.JSONObject;

/**
 * The game's callback for every public call of the SDK.
 */
public interface SDKListener {
    void onComplete(JSONObject jsonObject);
}
