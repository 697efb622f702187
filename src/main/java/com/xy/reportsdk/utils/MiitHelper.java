/*
 * Starts the identifier library with itself as the listener. The library later calls OnSupport,
 * which passes any non-null OAID to the updater.
 */
package com.xy.reportsdk.utils;

import android.content.Context;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.IdSupplier;
import com.bun.miitmdid.core.MdidSdkHelper;

/** Asks the device-identifier library for the OAID and hands it to an {@link AppIdsUpdater}. */
public class MiitHelper implements IIdentifierListener {

    public interface AppIdsUpdater {
        void OnIdsAvalid(String ids);
    }

    private final AppIdsUpdater updater;

    public MiitHelper(AppIdsUpdater updater) {
        this.updater = updater;
    }

    public void getDeviceIds(Context context) {
        int code = MdidSdkHelper.InitSdk(context, this);
        // The return code is only logged and does not change what happens next.
        LogUtils.logInfo(MiitHelper.class, "InitSdk code: " + code);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier supplier) {
        if (supplier == null) {
            return;
        }
        String oaid = supplier.getOAID();
        LogUtils.logInfo(MiitHelper.class, "support: " + isSupport + ", oaid: " + oaid);
        // Forwards the OAID even when isSupport is false, as long as it is non-null.
        if (updater != null && oaid != null) {
            updater.OnIdsAvalid(oaid);
        }
    }
}
