// Stand-in for the Tencent IM SDK (com.tencent imsdk): told when the session loses its login.
package com.tencent;

public interface TIMUserStatusListener {
    /** The same identifier logged in on another session, which ends this one. */
    void onForceOffline();

    void onUserSigExpired();
}
