// Plain stand-in for the iFlytek speech SDK (com.iflytek.sdk, not served by a registry): result of
// FlySDKManager.init.
package com.iflytek.sdk.interfaces;

public interface IInitListener {
    void onSuccess();

    void onError(int errorCode, String msg);
}
