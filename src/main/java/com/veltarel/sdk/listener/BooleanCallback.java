/*
 * Declares no members of its own, so it is StateListener under another name.
 */
package com.veltarel.sdk.listener;

public interface BooleanCallback extends StateListener {
}
