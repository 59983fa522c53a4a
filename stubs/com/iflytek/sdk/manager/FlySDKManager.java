// Plain stand-in for the iFlytek speech SDK (com.iflytek.sdk, not served by a registry; the car's
// speech service is not rebuilt): init always reports, on the main thread, that the speech service
// cannot be reached (error -2, the code CSpwSession also uses for a failed connection). The wake-up
// listener is kept, so a run can call it through getWakeupListener().
package com.iflytek.sdk.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.sdk.interfaces.IInitListener;
import com.iflytek.sdk.interfaces.IWakupListener;

public class FlySDKManager {
    static final int ERROR_NO_SERVICE = -2;
    private static final FlySDKManager INSTANCE = new FlySDKManager();

    private IWakupListener mWakeupListener;

    public static FlySDKManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, final IInitListener initListener, IWakupListener wakeupListener) {
        mWakeupListener = wakeupListener;
        if (initListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    initListener.onError(ERROR_NO_SERVICE, "语音服务不可用");
                }
            });
        }
    }

    public synchronized IWakupListener getWakeupListener() {
        return mWakeupListener;
    }
}
