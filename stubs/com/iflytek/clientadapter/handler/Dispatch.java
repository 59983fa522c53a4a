// Plain stand-in for the iFlytek client adapter's message dispatcher
// (com.iflytek.clientadapter.handler.Dispatch, not served by a registry), as
// com/iflytek/clientadapter/spw/CSpwSession calls it: hands a message to a HandleListener on the
// main thread after a delay.
package com.iflytek.clientadapter.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class Dispatch {
    private static final Dispatch INSTANCE = new Dispatch();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static Dispatch getInstance() {
        return INSTANCE;
    }

    /**
     * tag names the sender, for the log only.
     */
    public void sendMessageDelayed(final Message msg, long delayMillis, String tag, final HandleListener listener) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.handleMessage(msg);
            }
        }, delayMillis);
    }
}
