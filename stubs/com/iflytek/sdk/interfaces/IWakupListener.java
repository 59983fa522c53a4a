// Plain stand-in for the iFlytek speech SDK (com.iflytek.sdk, not served by a registry): global
// wake-up callbacks given to FlySDKManager.init.
package com.iflytek.sdk.interfaces;

public interface IWakupListener {
    void onOneshotWakeup(String result, int status);

    void onMainUIWakeup(String result, int status);

    void onGlobalWakeup(String result, int status);
}
