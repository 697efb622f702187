// Stand-in for the MSA device-identifier (OAID) library (com.bun.miitmdid): a plain stand-in of a
// device service, not the real library.
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    static Context appContext;

    public static void InitEntry(Context context) {
        appContext = context.getApplicationContext();
    }
}
