// Stand-in for the MSA device-identifier (OAID) library (com.bun.miitmdid): a plain stand-in of a
// device service, not the real library.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

public class MdidSdkHelper {

    private static final int OK = 0;
    private static final int NOT_INITIALIZED = 1;

    /**
     * Answers the listener at once (on the calling thread). The OAID is a stable value derived from
     * the device's ANDROID_ID; without one the device is "unsupported" and the OAID is "".
     * Returns a non-zero code without answering before {@link JLibrary#InitEntry}.
     */
    public static int InitSdk(Context context, IIdentifierListener listener) {
        if (JLibrary.appContext == null) {
            return NOT_INITIALIZED;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        boolean supported = !TextUtils.isEmpty(androidId);
        String oaid = supported
                ? UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes(Charset.forName("UTF-8"))).toString()
                : "";
        listener.OnSupport(supported, new IdSupplier(oaid));
        return OK;
    }
}
