// Stand-in for the MSA device-identifier (OAID) library (com.bun.miitmdid): a plain stand-in of a
// device service, not the real library.
package com.bun.miitmdid.core;

/** The identifiers the device service found. */
public class IdSupplier {

    private final String oaid;

    IdSupplier(String oaid) {
        this.oaid = oaid;
    }

    /** The OAID, "" when the device does not support it. */
    public String getOAID() {
        return oaid;
    }
}
