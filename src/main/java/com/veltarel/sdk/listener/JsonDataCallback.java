/*
 * Declares no members of its own, so it is JsonResultListener under another name.
 */
package com.veltarel.sdk.listener;

public interface JsonDataCallback extends JsonResultListener {
}
