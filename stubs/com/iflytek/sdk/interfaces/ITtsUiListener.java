// Plain stand-in for the iFlytek speech SDK (com.iflytek.sdk, not served by a registry): callbacks
// of one spoken text (FlyTtsManager.speak).
package com.iflytek.sdk.interfaces;

public interface ITtsUiListener {
    void onError(int errorCode);

    void onInterrupted();

    void onPlayBegin();

    void onPlayCompleted();

    void onProgress(int percent, int position);
}
