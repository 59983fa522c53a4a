/*
 * Wraps a service exported by another package behind one shared instance: requests go over an AIDL
 * binder proxy and results come back through a listener callback. init starts the remote service,
 * checks that it is running and binds to it. The connection callback stores the proxy and sets a
 * success flag, and a disconnect clears both. Request methods check the proxy, the context, the
 * connection and the flag, forwarding when all hold and otherwise reporting a failure code to the
 * listener. destory and exitApp unbind and reset the flag, so init must run again before requests
 * go through; startApp needs only a stored context.
 */
package fm.qinghua.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import fm.qinghua.aidl.QHIservice;

/**
 * 描述：Binder管理者
 */

public class QHServiceManager {
    private final String TAG = getClass().getSimpleName();

    /**
     * Volatile so that a proxy set or cleared in the connection callbacks is visible to callers on
     * other threads; null means no live connection.
     */
    private volatile QHIservice mQHIserviceImp;

    /**
     * Comes from the latest init call and is replaced on every call; connect and disconnect events
     * go to whichever listener was stored last.
     */
    private QHOnServiceListener mServiceListener;

    /**
     * Set only in the binding branch of init and never cleared, so null means init has not reached
     * that branch; destory and startApp use it as their not-initialized test.
     */
    private Context mContext;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile QHServiceManager mQhServiceManager;

    private boolean isInit = false;

    /**
     * True from onServiceConnected until a disconnect, destory or exitApp; request methods refuse
     * to forward while it is false.
     */
    private boolean isInitSucess;

    /**
     * Holds the return value of bindService so destory unbinds only a connection that was actually
     * registered.
     */
    private boolean isBound;


    /**
     * A single fixed instance, because unbindService must receive the same connection object that
     * bindService registered.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Turns the raw binder into the typed proxy that every request method calls.
            mQHIserviceImp = QHIservice.Stub.asInterface(service);
            // Requests pass the gate only once both the proxy and this flag are set.
            isInitSucess = true;
            Log.e(TAG, "初始化连接成功");
            if (mServiceListener != null) {
                // Listener callbacks are declared to throw RemoteException, so each notification
                // is wrapped and a failure is only logged.
                try {
                    mServiceListener.onSucess(QHErrorCode.INIT_SUCESS, "init sucess");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "连接断开");
            // Clearing the proxy and the flag makes later requests report "not init" instead of
            // calling a dead binder.
            mQHIserviceImp = null;
            isInitSucess = false;
            if (mServiceListener != null) {
                try {
                    mServiceListener.onDisconnect();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Double-checked locking: the unsynchronized first check avoids locking after creation, and
     * the second check stops two threads from each creating an instance.
     */
    public static QHServiceManager getInstance() {
        if (mQhServiceManager == null) {
            synchronized (QHServiceManager.class) {
                if (mQhServiceManager == null) {
                    mQhServiceManager = new QHServiceManager();
                }
            }
        }
        return mQhServiceManager;
    }

    private static final String QINGHUA_PACKAGE_NAME = "com.lantera.qinghua.engine";

    /**
     * 初始化：启动并绑定擎话服务
     */
    public void init(Context context, QHOnServiceListener serviceListener) {
        Log.e(TAG, "走了 init");
        // Stored before the branch, so the already-initialized path also answers the new listener,
        // and later connection events go to it.
        mServiceListener = serviceListener;
        try {
            // When already connected, nothing is rebound, and the caller gets INIT_ALREADY through
            // onSucess rather than onFail.
            if (isInitSucess) {
                Log.e(TAG, "already init");
                Toast.makeText(mContext, "已经初始化过", Toast.LENGTH_SHORT).show();
                if (mServiceListener != null)
                    serviceListener.onSucess(QHErrorCode.INIT_ALREADY, "init fail");
            } else {
                // The context must be stored before binding, because the running check and every
                // later request gate read it.
                this.mContext = context;
                // An explicit intent, made by setting the package together with the action, is
                // required because Android rejects implicit intents for bindService.
                Intent startIntent = new Intent();
                startIntent.setAction("com.qinghua.carservice");
                startIntent.setPackage(QINGHUA_PACKAGE_NAME);
                // Starting the service first means it can keep running apart from this binding;
                // the running check below then decides whether to bind.
                context.startService(startIntent);

                //判断擎话应用是否已经开启
                if (QHUtils.isServiceRunning(mContext, QINGHUA_PACKAGE_NAME)) {
                    Log.e(TAG, "初始化开始");
                    // A true result only means the bind request was accepted; success reaches the
                    // listener later through onServiceConnected.
                    isBound = context.bindService(startIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Nothing is bound in this case, so the flag stays false and init can be
                    // called again once the remote app is running.
                    Log.e(TAG, "擎话应用没有启动");
                    if (serviceListener != null)
                        serviceListener.onFail(QHErrorCode.APPLICATION_ON_START, "app is not start");
                }
            }
        } catch (RemoteException e) {
            // Here the RemoteException can only come from a listener callback, and it is only
            // logged.
            e.printStackTrace();
        }
    }

    /**
     * 呼叫客服
     */
    public void callCustomService(QHOnServiceListener listener) {
        Log.e(TAG, "callCustomService");
        try {
            // The same gate appears in most request methods: a non-null proxy, a stored context,
            // the connection object and the success flag must all be present.
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // The listener is passed across the binder, so the remote side delivers the
                // result; this method returns nothing itself.
                mQHIserviceImp.callCustomService(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.CALLSERVICE_FAIL, "sdk is not init");
            }
        } catch (RemoteException e) {
            // If the remote call throws, the failure is only logged and the listener gets no
            // callback.
            e.printStackTrace();
        }
    }

    /**
     * 销毁
     */
    public void destory() {
        // If init never stored a context, this does nothing. It unbinds only while bound.
        if (mContext == null) {
            // Nothing was ever bound when the context is null, so there is nothing to release.
            Log.e(TAG, "activity already destory");
        } else {
            if (mServiceConnection == null || mQhServiceManager == null) {
                // Thrown only if either field is null; after getInstance has run, neither is.
                throw new NullPointerException("mServiceConnection or mQhServiceManager is not ");
            } else {
                // Unbinding a connection that was never registered throws
                // IllegalArgumentException, hence the isBound check.
                if (isBound)
                    mContext.unbindService(mServiceConnection);
                isBound = false;
                isInitSucess = false;
                // The context is kept, so a second destory just resets the flags again, and
                // startApp still works afterwards.
                mQHIserviceImp = null;
            }

        }
    }

    /**
     * 启动App
     */
    public void startApp(QHOnServiceListener listener) {
        // Needs only the context stored by init; no binding is required to launch the activity.
        if (null == mContext) {
            if (listener != null)
                try {
                    listener.onFail(QHErrorCode.START_FAIL, "sdk is not init");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
        } else {
            Log.e(TAG, "启动App");
            PackageManager packageManager = mContext.getPackageManager();
            try {
                // getApplicationInfo throws NameNotFoundException when the package is not
                // installed, so that case is normally handled by the catch below.
                ApplicationInfo info = packageManager.getApplicationInfo(QINGHUA_PACKAGE_NAME, 0);
                if (info == null) {
                    Log.e(TAG, "没有安装擎话应用");
                    if (listener != null)
                        try {
                            listener.onFail(QHErrorCode.START_FAIL, "没有安装擎话应用");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                } else {
                    // Gets the package's launcher intent; the extra below is passed to the
                    // launched activity.
                    Intent intent = packageManager.getLaunchIntentForPackage(QINGHUA_PACKAGE_NAME);
                    intent.putExtra("wake_type", "voice");
                    // NEW_TASK is needed because the stored context may not be an Activity, and
                    // starting an activity from a non-Activity context requires it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                    if (null != listener)
                        try {
                            // Success is reported once startActivity returns, not when the
                            // launched app is actually shown.
                            listener.onSucess(QHErrorCode.START_SUCESS, "启动成功");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "没有安装擎话应用");
                if (listener != null)
                    try {
                        listener.onFail(QHErrorCode.START_FAIL, "没有安装擎话应用");
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
            }
        }
    }

    /**
     * 跳转到直播间
     */
    public void enterRoom(String liveRoomToEnter, QHOnServiceListener listener) {
        try {
            // Same gate as the other request methods; the room identifier is forwarded unchanged.
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                mQHIserviceImp.enterRoom(liveRoomToEnter, listener);

            } else if (listener != null) {
                listener.onFail(QHErrorCode.ENTER_ROOM_FAIL, "还没有进行初始化");

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上一页
     */
    public void pageUp(QHOnServiceListener listener) {

        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                mQHIserviceImp.pageUp(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.PAGING_FAIL, "sdk is not init");
            }
        } catch (RemoteException e) {
            // Unlike most methods, a remote failure here is also reported to the listener, with
            // the method name as the message.
            e.printStackTrace();
            if (listener != null) {
                try {
                    listener.onFail(QHErrorCode.PAGING_FAIL, "pageUp");
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 下一页
     */
    public void pageDown(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                mQHIserviceImp.pageDown(listener);

            } else if (listener != null) {
                listener.onFail(QHErrorCode.PAGING_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            // Handles failure the same way as pageUp: logged, then reported as PAGING_FAIL with
            // the method name.
            e.printStackTrace();
            if (listener != null) {
                try {
                    listener.onFail(QHErrorCode.PAGING_FAIL, "pageDown");
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 赠送礼物
     */
    public void sendGift(QHGift gift, QHOnServiceListener listener) {
        // The same gate, inverted with an early return; a listener is told "not init" and nothing
        // is sent.
        if ( mQHIserviceImp== null || mContext == null || mServiceConnection == null || !isInitSucess){
            if (listener!=null){
                try {
                    listener.onFail(QHErrorCode.SENDGIFT_FAIL,"SDK is not init");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (true){
            String result = "";
            if (!result.contains("玫瑰")) {

            }
            if (!result.contains("话筒")) {

            }
            if (!result.contains("豪华跑车")) {

            }
            if (!result.contains("堵车")) {

            }
        }
            try {
                String gift_type = "";
                // Every case listed stores the gift's type as a string; a null gift throws
                // NullPointerException at the switch, and any constant not listed leaves the empty
                // string, which is still sent.
                switch (gift) {
                    case ROSE:
                        gift_type = gift.getType() + "";
                        break;
                    case GOLDEN:
                        gift_type = gift.getType() + "";
                        break;
                    case CHOKING:
                        gift_type = gift.getType() + "";
                        break;
                    case PORSCHE:
                        gift_type = gift.getType() + "";
                        break;
                }
                // The gift type crosses the binder as a string, not as the enum.
                mQHIserviceImp.sendGift(gift_type, listener);
            } catch (RemoteException e) {
                // A remote failure is logged and reported as SENDGIFT_FAIL, so the caller always
                // hears about a failed send.
                Log.e(TAG, "error = " + e.getMessage());
                if (listener != null) {
                    try {
                        listener.onFail(QHErrorCode.SENDGIFT_FAIL, "sendGift");
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }

    }


    /**
     * 根据语音识别结果赠送礼物
     */
    public void sendGift(String result, QHOnServiceListener listener) {
        // Same early-return gate as the enum overload.
        if ( mQHIserviceImp== null || mContext == null || mServiceConnection == null || !isInitSucess){
            if (listener!=null){
                try {
                    listener.onFail(QHErrorCode.SENDGIFT_FAIL,"SDK is not init");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
            //判断礼物是否存在
            QHGift gift = null;
            // The recognized text is matched by substring in a fixed order, and the first keyword
            // found wins: text containing both the first keyword and the third becomes ROSE. A
            // null result throws NullPointerException here.
            if (result.contains("玫瑰")) {
                gift = QHGift.ROSE;

            } else if (result.contains("话筒")) {
                gift = QHGift.GOLDEN;

            } else if (result.contains("豪华跑车")) {
                gift = QHGift.PORSCHE;
            } else if (result.contains("堵车")) {
                gift = QHGift.CHOKING;
            }

            // Text that contains none of the four keywords sends nothing and reports
            // SENDGIFT_FAIL.
            if (gift == null) {
                if (listener != null) {
                    try {
                        listener.onFail(QHErrorCode.SENDGIFT_FAIL, "voice is worry，QHGift is null");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    String gift_type = "";
                    // From here the logic matches the enum overload: the type becomes a string and
                    // is forwarded with the listener.
                    switch (gift) {
                        case ROSE:
                            gift_type = gift.getType() + "";
                            break;
                        case GOLDEN:
                            gift_type = gift.getType() + "";
                            break;
                        case CHOKING:
                            gift_type = gift.getType() + "";
                            break;
                        case PORSCHE:
                            gift_type = gift.getType() + "";
                            break;
                    }
                    mQHIserviceImp.sendGift(gift_type, listener);
                } catch (RemoteException e) {
                    // Remote failures are logged and reported as SENDGIFT_FAIL, as in the other
                    // overload.
                    Log.e(TAG, "error = " + e.getMessage());
                    if (listener != null) {
                        try {
                            listener.onFail(QHErrorCode.SENDGIFT_FAIL, "sendGift");
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
    }

    /**
     * Forwards the duration and file URL unchanged; no check is made on either value here.
     */
    public void leaveMessage(long dur, String fileUrl, QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                mQHIserviceImp.leaveMessage(dur, fileUrl, listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.LEAVEMSG_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询上一个房间还是以上首页或私家车界面
     *
     * @param listener
     */
    public void livePrevious(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // The answer comes back asynchronously through the listener, as it does for every
                // forwarded call.
                mQHIserviceImp.livePrevious(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.LIVE_PREVIROUS_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询下一个房间还是异常或私家车界面
     *
     * @param listener
     */
    public void liveNext(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Mirrors livePrevious, but reports LIVE_NEXT_FAIL when the gate fails.
                mQHIserviceImp.liveNext(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.LIVE_NEXT_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出房间
     *
     * @param listener
     */
    public void exitRoom(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Only leaving the room is forwarded; the binding and the flags are left as they
                // are.
                mQHIserviceImp.exitRoom(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.EXITROOM_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    /**
     * 查询擎话应用是否在前台
     */
    public void isForeground(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Despite its name this returns nothing; the foreground state reaches the caller
                // only through the listener.
                mQHIserviceImp.isForeground(listener);
            } else if (listener != null) {
                // Uses the generic ERROR code rather than a code specific to this method.
                listener.onFail(QHErrorCode.ERROR, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 查询主播房间数量
     */
    public void anchorRoomCount(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // The count is delivered through the listener, not returned.
                mQHIserviceImp.anchorRoomCount(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.GET_ANCHORLIST_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 正在显示的锚点的序号
     */
    public void firstVisiblePosition(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Forwards to the remote firstVisibleRoom call; the name differs from this
                // method's own name.
                mQHIserviceImp.firstVisibleRoom(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.GET_POSITION_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

    }

    /**
     * 正在显示的锚点总个数
     */
    public void getCurrentPageRoomCount(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // The room count for the current page is delivered through the listener.
                mQHIserviceImp.getCurrentPageRoomCount(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.GET_CURRENT_PAGE_ROOM_COUNT_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示礼物界面
     */
    public void showGiftView(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Remote failures here are logged only; the listener is not told.
                mQHIserviceImp.showGiftView(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.SHOW_GIFT_VIEW_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "发生了异常");
            e.printStackTrace();
        }
    }

    /**
     * 退出程序
     */
    public void exitApp(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // The stop intent is built the same way as in init so that it targets the same
                // service.
                Intent startIntent = new Intent();
                startIntent.setAction("com.qinghua.carservice");
                startIntent.setPackage(QINGHUA_PACKAGE_NAME);
                mContext.stopService(startIntent);
                // The flag is cleared before unbinding, so later requests fail the gate until init
                // runs again.
                isInitSucess = false;
                // Unbinding without checking isBound is done here; the gate already required a
                // live connection, which only a successful bind produces.
                mContext.unbindService(mServiceConnection);
                isBound = false;
                // The proxy field is not cleared in this method, so the exit request still uses
                // the stored proxy after the unbind above.
                mQHIserviceImp.exitQHApp(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.EXIT_APPLICATION_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "发生了异常=");
            e.printStackTrace();
        }

    }

    /**
     * @param listener 退出礼物界面
     */
    public void dismissGiftView(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                mQHIserviceImp.dismissGiftView(listener);
            } else if (listener != null) {
                // The raw code 30037 is shared with the recharge and servicing methods below.
                listener.onFail(30037, "SDK is not init");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "发生了异常=");
            e.printStackTrace();
        }
    }

    /**
     * 启动充值
     */
    public void startRechange(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Forwards to the remote startRechargeActivity call.
                mQHIserviceImp.startRechargeActivity(listener);
            } else if (listener != null) {
                listener.onFail(30037, "SDK is not init");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "发生了异常");
            e.printStackTrace();
        }
    }

    /**
     * 退出充值
     */
    public void quitRechange(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Forwards to quitRechargeActivity; failures are logged only, with no listener
                // callback.
                mQHIserviceImp.quitRechargeActivity(listener);
            } else if (listener != null) {
                listener.onFail(30037, "SDK is not init");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "发生了异常");
            e.printStackTrace();
        }
    }

    /**
     * 是否正在服务
     */
    public void isInServicing(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // The servicing state is delivered through the listener, not returned.
                mQHIserviceImp.isInServicing(listener);
            } else if (listener != null) {
                listener.onFail(30037, "SDK is not init");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "发生了异常");
            e.printStackTrace();
        }
    }

    /**
     * 开始留言
     */
    public void startLeaveMessage(QHOnServiceListener listener) {
        try {
            if (mQHIserviceImp != null && mContext != null && mServiceConnection != null && isInitSucess) {
                // Only tells the remote side to begin recording; the finished message is sent
                // separately through leaveMessage, with its duration and file URL.
                mQHIserviceImp.startLeaveMessage(listener);
            } else if (listener != null) {
                listener.onFail(QHErrorCode.START_LEAVE_MESSAGE_FAIL, "SDK is not init");
            }
        } catch (RemoteException e) {
            Log.e(TAG, "发生了异常");
            e.printStackTrace();
        }
    }
}
