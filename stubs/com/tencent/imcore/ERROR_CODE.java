// Stand-in for the Tencent IM SDK's native core (com.tencent.imcore): its error codes.
package com.tencent.imcore;

public enum ERROR_CODE {
    /** A request made with no network. */
    ERR_REQ_NO_NET_ON_REQ(6200);

    private final int value;

    ERROR_CODE(int value) {
        this.value = value;
    }

    public int swigValue() {
        return value;
    }
}
