/*
 * Callback contract that receives one JSONObject as its response.
 */
package com.veltarel.sdk.listener;

import org.json.JSONObject;

public interface ResponseListener {
	void onResponse(JSONObject jsonObject);
}
