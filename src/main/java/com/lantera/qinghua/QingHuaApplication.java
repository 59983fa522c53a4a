/*
 * Application subclass that wires up process-wide services at startup and keeps a registry of live
 * activities. onCreate creates the messaging manager, configures the SDK manager, initializes the
 * local database and the WXAPI handle, and in the main process installs an offline-push hook. That
 * hook stores any push extra until the home screen reports it has loaded, then the extra is
 * reposted on EventBus. The lifecycle callbacks fill and prune mExistedActivitys by simple class
 * name, track the home and customer-service screens, and register or unregister the EventBus
 * subscription as the registry fills and empties. Voice-assistant setup and the worker thread
 * start only when initIFlay and initWorkerThread are called.
 */
package com.lantera.qinghua;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.lantera.qinghua.aidl.QHShareActivityUtils;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.event.HomeActivityLoadSuccEvent;
import com.lantera.qinghua.bean.event.PushHasExtEvent;
import com.lantera.qinghua.channel.QHChannel;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.QHLibraryManager;
import com.lantera.qinghua.service.CurrentUserSettings;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.utils.CrashHandler;
import com.lantera.qinghua.utils.Foreground;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.QHTIMManager;
import com.lantera.qinghua.workthread.CustomServiceThread;
import com.iflytek.sdk.interfaces.IInitListener;
import com.iflytek.sdk.interfaces.IWakupListener;
import com.iflytek.sdk.manager.FlySDKManager;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushListener;
import com.tencent.TIMOfflinePushNotification;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.LitePal;

public class QingHuaApplication extends CustomApplication implements Application.ActivityLifecycleCallbacks {
    private final String TAG = getClass().getSimpleName();
    /**
     * Set in onCreate, so getInstance returns null until the application object has been created.
     */
    private static Application instance;
    private Handler mHandler;
    private CustomServiceThread customServiceThread;
    /**
     * Keyed by simple class name, so a second live instance of one Activity class replaces the
     * first entry; the map is static and open to any caller.
     */
    public static HashMap<String, Activity> mExistedActivitys = new HashMap<>();
    public static final CurrentUserSettings mAudioSettings = new CurrentUserSettings();
    public static QHTIMManager mQHTIManager;
    public static IWXAPI iwxapi;
    /**
     * hasExt and extContent hold one pending push extra between the push hook and the home-load
     * event; a newer push overwrites one that has not been consumed.
     */
    private Boolean hasExt = false;
    private String extContent = "";
    private List<AnchorListInfo.Anchor> mAnchorList = new ArrayList<>();
    /**
     * The voice SDK callbacks only log; an init success or error code has no other effect here.
     */
    private IInitListener initListener = new IInitListener() {

        @Override
        public void onSuccess() {
            LogUtils.e(TAG,"讯飞:IInitListener onSuccess");

        }

        @Override
        public void onError(int errorCode, String msg) {
            LogUtils.e(TAG,"讯飞:IInitListener onError:"+errorCode+":"+msg);
        }
    };
    private IWakupListener wakeupListener = new IWakupListener() {

        @Override
        public void onOneshotWakeup(String recognizeStr,final int status) {
            LogUtils.e(TAG,"讯飞" + getClass().getSimpleName() + ",onMainUIWakeup:" + recognizeStr + ":" + status);
        }

        @Override
        public void onMainUIWakeup(String arg0,final int status) {
            LogUtils.e(TAG,"讯飞" + getClass().getSimpleName() + ",onMainUIWakeup:" + arg0 + ":" + status);

        }

        @Override
        public void onGlobalWakeup(String arg0,final int status) {
            LogUtils.e(TAG,"讯飞" + getClass().getSimpleName() + ",onGlobalWakeup:" + arg0 + ":" + status);
        }

    };


    @Override
    public void onCreate() {
        super.onCreate();

        // 初始化TIManager
        mQHTIManager = new QHTIMManager(this);

        // 初始化SDK
        QHLibraryManager.getInstance()
                .isOnLine(true)
                .isScreenFull(true)
                .setChannel(QHChannel.CJI)
                .startSensor(true,false);

        Foreground.init(this);

        // Assigned only after the manager, SDK and Foreground setup above, so getInstance still
        // returns null while those lines run.
        instance = this;

        LitePal.initialize(this);
        registerWeChat();  //将该app注册到微信

        LogUtils.e(TAG,"version =="+TIMManager.getInstance().getVersion());

        //离线推送处理
        if (MsfSdkUtils.isMainProcess(this)) {
            // Registered only in the main process, so other processes of the app never subscribe;
            // onActivityCreated registers again after the registry has emptied.
            EventBus.getDefault().register(this);
            TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
                @Override
                public void handleNotification(TIMOfflinePushNotification timOfflinePushNotification) {
                    LogUtils.e(TAG, "QingHuaApplication中注册离线推送" + timOfflinePushNotification.getTitle() + ":" + timOfflinePushNotification.getGroupReceiveMsgOpt());
                    if (timOfflinePushNotification.getGroupReceiveMsgOpt() == TIMGroupReceiveMessageOpt.ReceiveAndNotify) {
                        //消息被设置为需要提醒
                    }

                    String senderIdentifier = timOfflinePushNotification.getSenderIdentifier();

                    TIMGroupReceiveMessageOpt groupReceiveMsgOpt = timOfflinePushNotification.getGroupReceiveMsgOpt();
                    String conversationId = timOfflinePushNotification.getConversationId();
                    TIMConversationType conversationType = timOfflinePushNotification.getConversationType();
                    LogUtils.e(TAG, "发送者senderIdentifier=" + senderIdentifier);
                    LogUtils.e(TAG, "群接收groupReceiveMsgOpt=" + groupReceiveMsgOpt);
                    LogUtils.e(TAG, "conversationId=" + conversationId);
                    LogUtils.e(TAG, "conversationType=" + conversationType);

                    timOfflinePushNotification.setTitle("擎话");
                    String deviceMan = Build.MANUFACTURER;
                    // For the two manufacturers named in the cases, the hook posts nothing itself;
                    // on any other device, a non-empty extra is stored for the home screen and a
                    // notification is raised.
                    switch (deviceMan) {
                        case "Xiaomi":
                        case "HUAWEI":
                            break;
                        default:
                            byte[] ext = timOfflinePushNotification.getExt();
                            // Decoded with the platform default charset; an empty extra means no
                            // notification is raised here.
                            String extString = new String(ext);
                            String pushContent = "content=" + timOfflinePushNotification.getContent() + ",Ext=" + extString;
                            LogUtils.e(TAG, "QingHuaApplication收到离线推送:" + pushContent);
                            if (!TextUtils.isEmpty(extString)) {
                                hasExt = true;
                                extContent = extString;
                                String content = timOfflinePushNotification.getContent();
                                // The first and last characters of the content are dropped, so a
                                // content of "[hello]" is shown as "hello"; the content must be at
                                // least two characters long.
                                String substring = content.substring(1, content.length() - 1);
                                timOfflinePushNotification.setContent(substring);
                                timOfflinePushNotification.doNotify(getApplicationContext(), R.drawable.icon_push);
                            }
                            break;
                    }
                }
            });
        }

        // Crash logs go to Download/QH/crashLog on external storage, created if missing, and only
        // when debug logging is on.
        if (LogUtils.isDebug()) {
            String dirsLogs = Environment.getExternalStorageDirectory() + "/Download/QH/crashLog";
            File savePath = new File(dirsLogs);
            if (!savePath.exists()) {
                savePath.mkdirs();
            }
            //保存错误日志
            CrashHandler.getInstance().init(this, dirsLogs,"");
        }

        registerActivityLifecycleCallbacks(this);
    }


    public void initIFlay(){
        // 初始化语音助手
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            LogUtils.e(TAG,"初始化讯飞");
            FlySDKManager.getInstance().init(getApplicationContext(),
                    initListener,wakeupListener);
        }
    }



    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate runs or any class from
        // a secondary dex file is loaded.
        MultiDex.install(this);
    }

    public static Context getInstance() {
        return instance;
    }

    /**
     * Synchronized and null-guarded, so repeated calls start only one thread; it then calls
     * waitForReady before returning.
     */
    public synchronized void initWorkerThread() {
        if (this.customServiceThread == null) {
            this.customServiceThread = new CustomServiceThread(getApplicationContext());
            this.customServiceThread.start();
            this.customServiceThread.waitForReady();
        }
    }

    private void registerWeChat() {
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public synchronized CustomServiceThread getCustomServiceThread() {
        return this.customServiceThread;
    }

    /**
     * Must follow initWorkerThread, since customServiceThread is used here without a null check.
     * It asks the thread to exit and joins it before clearing the field, so a later
     * initWorkerThread starts a fresh thread.
     */
    public synchronized void deInitWorkerThread() {
        this.customServiceThread.exit();
        try {
            this.customServiceThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        this.customServiceThread = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (mExistedActivitys == null || activity == null) {
            return;
        }
        // 新建立的Activity放入list集合
        LogUtils.e(TAG, "创建了activity onActivityCreated = " + activity.getClass().getCanonicalName());
        mExistedActivitys.put(activity.getClass().getSimpleName(), activity);
        // Registers the subscriber again after onActivityDestroyed unregistered it when the
        // registry emptied.
        if (MsfSdkUtils.isMainProcess(this) && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Matched by the end of the simple name, so any class whose name ends with HomeActivity is
        // also treated as the home screen.
        if (activity.getClass().getSimpleName().endsWith(HomeActivity.class.getSimpleName())) {
            QHShareActivityUtils.setHomeActivity(activity);
        }
        if (activity.getClass().getSimpleName().endsWith(CustomServiceActivity.class.getSimpleName())) {
            QHShareActivityUtils.setCustomServiceActivity((CustomServiceActivity) activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mExistedActivitys == null || activity == null) {
            return;
        }
        // 移除销毁的activity
        LogUtils.e(TAG, "销毁了activity onActivityDestroyed = " + activity.getClass().getCanonicalName());
        // Removes the entry only if it still points at this instance, so destroying an older
        // instance does not drop a newer one stored under the same name.
        if (mExistedActivitys.get(activity.getClass().getSimpleName()) == activity) {
            mExistedActivitys.remove(activity.getClass().getSimpleName());
        }
        LogUtils.e(TAG, "地址值 mExistedActivitys = " + mExistedActivitys.size());
        Set<String> strings = mExistedActivitys.keySet();
        // Events stop once no tracked activity is left; the next screen created registers again.
        if (mExistedActivitys.size() == 0) {
            EventBus.getDefault().unregister(this);
        }
        for (String string : strings) {
            LogUtils.e(TAG, "剩下的Activity:" + string);
        }

        if (activity.getClass().getSimpleName().endsWith(HomeActivity.class.getSimpleName())) {
            LogUtils.e(TAG, "地址值 mExistedActivitys = " + mExistedActivitys.size());
            QHShareActivityUtils.setHomeActivity(null);
        }
    }

    public void exitApplication() {
        // Finishes each tracked activity without removing entries here; onActivityDestroyed
        // removes them later as each one is destroyed.
        Iterator<Map.Entry<String, Activity>> it = mExistedActivitys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Activity> mActivity = it.next();
            Activity activity = mActivity.getValue();
            LogUtils.e(TAG, "程序退出，关闭了:" + activity.getClass().getSimpleName());
            activity.finish();
        }
    }


    @Subscribe
    public void onReceiveHomeActivityLoadSuccEvent(HomeActivityLoadSuccEvent event) {
        // Consumes the stored push extra once: it is reposted as a PushHasExtEvent and then
        // cleared, so a second home-load event with no new push posts nothing.
        if (hasExt) {
            LogUtils.e(TAG, "擎话 QingHuaApplication 收到了 首页加载完成事件,并发送PushHasExtEvent，ext内容为:" + extContent);
            EventBus.getDefault().post(new PushHasExtEvent(extContent));
            hasExt = false;
            extContent = "";
        }
    }

    public void setAnchorList(List<AnchorListInfo.Anchor> data) {
        // Null or empty input leaves the previous list in place rather than clearing it.
        if (data != null && data.size() > 0) {
            mAnchorList.clear();
            mAnchorList.addAll(data);
        }
    }

    /**
     * Returns the live internal list, so a caller's changes affect what later callers see.
     */
    public List<AnchorListInfo.Anchor> getAnchorList(){
        return mAnchorList;
    }

}
