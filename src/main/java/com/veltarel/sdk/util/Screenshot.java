package com.veltarel.sdk.util;

/**
 * Only the type of a field in QuickRegisterPhone; ScreenshotUtils does the work.
 */
public class Screenshot {
}
