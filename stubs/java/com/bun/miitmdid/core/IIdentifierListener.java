// Stand-in for the MSA device-identifier (OAID) library (com.bun.miitmdid): a plain stand-in of a
// device service, not the real library.
package com.bun.miitmdid.core;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
