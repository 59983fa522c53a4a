// Plain stand-in for the Ping++ payment SDK (com.pingplusplus.android, not served by a registry;
// billing is not rebuilt): the request code under which a payment result would come back to the
// activity. Nothing in this build starts a Ping++ payment, so no result ever arrives: unpaid.
package com.pingplusplus.android;

public class Pingpp {
    public static final int REQUEST_CODE_PAYMENT = 0x0F0F;
}
