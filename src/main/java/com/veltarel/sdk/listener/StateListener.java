/*
 * Callback contract that is notified with a single boolean state value.
 */
package com.veltarel.sdk.listener;

public interface StateListener {
	public void onStateChanged(boolean state);
}
