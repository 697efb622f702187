/*
 * Fetches the advertising id synchronously: it binds to the advertising-id service, waits for its
 * binder, makes one Binder transaction and then unbinds. The ServiceConnection callback and the
 * calling thread meet through a one-slot queue.
 */
package com.xy.reportsdk.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** Reads the Google advertising id from the advertising-id service, where the device has one. */
public class AdvertisingIdClient {

    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR =
            "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    /** Blocks until the service answers; must not run on the main thread. */
    public static String getGoogleAdId(Context context) throws Exception {
        // Connection callbacks arrive on the main thread, so waiting for one there would block
        // until the timeout; the call is refused instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Cannot be called from the main thread");
        }
        // Throws NameNotFoundException when the service package is not installed, before any
        // binding is attempted.
        context.getPackageManager().getPackageInfo(PACKAGE, 0);

        // Capacity one: the first binder is kept and any later offer is dropped.
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<IBinder>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(ACTION);
        intent.setPackage(PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new Exception("Advertising id service not available");
        }
        try {
            // Waits up to 10 s for onServiceConnected; a timeout becomes an exception.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                throw new Exception("Advertising id service did not connect");
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                binder.transact(1, data, reply, 0);
                // Rethrows any exception the service wrote into the reply before the string is
                // read.
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            // Unbinds on every path once binding has succeeded, including timeouts and failed
            // transactions.
            context.unbindService(connection);
        }
    }
}
