/*
 * Keeps one binding to a remote service that answers getSpwResult queries, and rebinds after
 * failures. The constructor calls initService, which binds through mServiceConn. mState moves from
 * 0 to 1 while binding and to 2 once onServiceConnected stores the binder in mSpwSvc. A failed
 * bind or a disconnection posts MSG_RECONNECT through Dispatch to mSpwHandler, which calls
 * initService again after a delay. getSpwResult reads mSpwSvc once and, when it is null, asks for
 * a faster reconnect instead of waiting.
 */
package com.iflytek.clientadapter.spw;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.iflytek.clientadapter.aidl.ISpwSvc;
import com.iflytek.clientadapter.handler.Dispatch;
import com.iflytek.clientadapter.handler.HandleListener;
import com.iflytek.sdk.interfaces.ITtsUiListener;

public class CSpwSession {
    private static final String TAG = "CSpwSession";

    /**
     * Set by getInstance(Context); the no-argument getInstance returns null until that has run.
     */
    private static CSpwSession mInstance = null;
    private static final int MSG_RECONNECT = 1001;

    public Context mContext = null;
    private volatile ISpwSvc mSpwSvc = null;
    private ITtsUiListener mRemoteListener;

    private volatile int mState = 0;    // 0: init, 1: bind service 2: svc created;

    public static CSpwSession getInstance() {
        return mInstance;
    }

    /**
     * Double-checked locking: only the context given on the first call is kept, and later contexts
     * are ignored.
     */
    public static CSpwSession getInstance(Context context)
    {
        if (mInstance == null)
        {
            synchronized (CSpwSession.class)
            {
                if (mInstance == null)
                {
                    mInstance = new CSpwSession(context);
                }
            }
        }
        return mInstance;
    }

    private CSpwSession(Context context)
    {
        mContext = context;
        initService();
    }

    private void initService() {
        // The second check inside the lock stops two callers from binding twice; state 1 or 2
        // makes the call do nothing.
        if (mState == 0) {
            synchronized (this) {
                if (mState == 0) {
                    Intent bindIntent = new Intent("com.iflytek.autofly.spwordslib.SpwService").setPackage("com.iflytek.autofly.voicecoreservice");
                    try {
                        // Set before binding so later initService calls skip while this bind is
                        // pending; after a successful bind it stays 1 until onServiceConnected
                        // sets 2.
                        mState = 1;
                        boolean isSuccess = mContext.bindService(bindIntent, mServiceConn, Context.BIND_AUTO_CREATE);
                        if (isSuccess) {
                            Log.d(TAG, "bindService OK.");
                            return;
                        } else {
                            Log.e(TAG, "bindService failed");
                        }

                        // do remote callback
                        if(mRemoteListener != null) {
                            // -2 tells the listener the service is unavailable; onServiceConnected
                            // reports 0 instead.
                            mRemoteListener.onError(-2);
                        }

                        // reconnect
                        reconnect();

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                    // Reached after a failed bind or an exception, so a later initService can try
                    // again; only the failed-bind path has scheduled a reconnect.
                    mState = 0;
                }
            }
        }
    }

    private  void reconnect()
    {
        Message msg = new Message();
        msg.what = MSG_RECONNECT;
        // Retries after 1000 ms by routing MSG_RECONNECT to mSpwHandler, which calls initService.
        Dispatch.getInstance().sendMessageDelayed(msg, 1000, TAG, mSpwHandler);
    }

    private  void quikReconnect()
    {
        Log.d(TAG, "---> quikReconnect");
        Message msg = new Message();
        msg.what = MSG_RECONNECT;
        // Same message as reconnect but after 30 ms, used when a query finds no service.
        Dispatch.getInstance().sendMessageDelayed(msg, 30, TAG, mSpwHandler);
    }

    private ServiceConnection mServiceConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(TAG, "---> onServiceConnected");
            mState = 2;
            // asInterface may return null; mSpwSvc then stays null and the next getSpwResult
            // triggers quikReconnect.
            mSpwSvc = ISpwSvc.Stub.asInterface(iBinder);
            if (mSpwSvc == null) {
                Log.e(TAG, "get svc failed");
            }

            // do remote callback
            if(mRemoteListener != null) {
                mRemoteListener.onError(0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "---> onServiceDisconnected");
            // Resetting to 0 lets the scheduled reconnect pass the mState == 0 check in
            // initService.
            mState = 0;
            mSpwSvc = null;

            // do remote callback
            if(mRemoteListener != null) {
                mRemoteListener.onError(-2);
            }

            // reconnect
            reconnect();
        }
    };

    private HandleListener mSpwHandler = new HandleListener() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case MSG_RECONNECT:
                    Log.d(TAG, "---> reConnect");
                    initService();
                    break;
            }
        }
    };

    public  String getSpwResult(String poi, String query, int gran, int grade)
    {
        String spw = null;
        // Reads the volatile field once so a disconnect that clears mSpwSvc during the call cannot
        // cause a null dereference.
        ISpwSvc svc = mSpwSvc;
        if (svc != null) {
            try {
                spw = svc.getSpwResult(poi, query, gran, grade);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            quikReconnect();
        }
        // Null when there is no service, when the remote call throws, or when the service itself
        // returns null.
        return spw;
    }
}
