// Stand-in for the Tencent IM SDK (com.tencent imsdk): a vendor push token handed to the session.
package com.tencent;

public class TIMOfflinePushToken {
    String token;
    long bussid;

    public void setToken(String token) {
        this.token = token;
    }

    public void setBussid(long bussid) {
        this.bussid = bussid;
    }
}
