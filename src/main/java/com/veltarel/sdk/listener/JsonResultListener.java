/*
 * Callback contract that is handed one JSONObject result.
 */
package com.veltarel.sdk.listener;

import org.json.JSONObject;

public interface JsonResultListener {
	void onJsonResult(JSONObject jsonObject);
}
