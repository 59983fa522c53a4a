// Plain stand-in for the iFlytek speech SDK (com.iflytek.sdk, not served by a registry): callbacks
// of a scene's wake words (FlySvwManager.start).
package com.iflytek.sdk.interfaces;

public interface ISvwUiListener {
    void onError(int errorCode);

    void onCusWakeup(String scene, int id, String result, int score);
}
