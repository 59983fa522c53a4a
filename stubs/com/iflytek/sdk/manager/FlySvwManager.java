// Plain stand-in for the iFlytek speech SDK (com.iflytek.sdk, not served by a registry; there is no
// speech recognition): start registers a scene's wake words and listener and answers 0, stop drops
// them. Nothing is ever recognised; a run plays the speaker by calling the listener it gets from
// getListener(scene).
package com.iflytek.sdk.manager;

import android.content.Context;

import com.iflytek.sdk.interfaces.ISvwUiListener;

import java.util.HashMap;
import java.util.Map;

public class FlySvwManager {
    private static FlySvwManager sInstance;

    private final Map<String, ISvwUiListener> mListeners = new HashMap<>();

    public static synchronized FlySvwManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FlySvwManager();
        }
        return sInstance;
    }

    public synchronized int start(String scene, String keywords, ISvwUiListener listener) {
        mListeners.put(scene, listener);
        return 0;
    }

    public synchronized void stop(String scene) {
        mListeners.remove(scene);
    }

    public synchronized ISvwUiListener getListener(String scene) {
        return mListeners.get(scene);
    }
}
