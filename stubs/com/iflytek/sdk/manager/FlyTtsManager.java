// Plain stand-in for the iFlytek speech SDK (com.iflytek.sdk, not served by a registry; there is no
// speech synthesis): every speak() ends, on the main thread, in onError(-2), as when the speech
// service cannot be reached; nothing is spoken.
package com.iflytek.sdk.manager;

import android.os.Handler;
import android.os.Looper;

import com.iflytek.sdk.interfaces.ITtsUiListener;

public class FlyTtsManager {
    private static final FlyTtsManager INSTANCE = new FlyTtsManager();

    public static FlyTtsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Picks the audio stream of the speech; with nothing spoken there is nothing to pick.
     */
    public void create(int streamType) {
    }

    public void speak(String text, final ITtsUiListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(FlySDKManager.ERROR_NO_SERVICE);
                }
            });
        }
    }
}
