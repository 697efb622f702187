/*
 * Declares no members of its own, so it is ResponseListener under another name.
 */
package com.veltarel.sdk.listener;

public interface JsonCallback extends ResponseListener {
}
