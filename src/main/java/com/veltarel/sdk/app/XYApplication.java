package com.veltarel.sdk.app;

import android.app.Application;

/**
 * The SDK's Application: other parts reach the application context through it.
 */
public class XYApplication extends Application {

    private static XYApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static XYApplication getInstance() {
        return instance;
    }
}
