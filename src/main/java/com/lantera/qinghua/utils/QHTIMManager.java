/*
 * Logs the current user into the Tencent IM SDK and handles what follows: setup after success,
 * retries and recovery after errors, logout and forced offline. imLogin builds a TIMUser from
 * UserInfoManager and passes mImCallBack to the SDK. On success, sucessInit registers push and
 * offline settings and reports to the stored CallBack. On certain errors the class fetches a fresh
 * signature from the system config endpoint and calls imLogin again. The CallBack, the retry
 * counters and the saved error code are instance fields shared across calls, and clearData and the
 * forced-offline handler reset the same global login state.
 */
package com.lantera.qinghua.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.aidl.QHServiceConstants;
import com.lantera.qinghua.aidl.QHServiceSpUtils;
import com.lantera.qinghua.aidl.QHShareActivityUtils;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.bean.SystemConfig;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.event.txim.FriendshipEvent;
import com.lantera.qinghua.event.txim.GroupEvent;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.ui.HomeActivity;
import com.huawei.android.pushagent.PushManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.imcore.ERROR_CODE;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class QHTIMManager {

    private final String TAG = "QHTIMManager";

    /**
     * The stored callback is cleared after it fires, so each login reports at most once. If the
     * config request keeps failing, it reports onFail with the original login error code.
     */
    public interface CallBack {
        /**
         * Invoked from sucessInit after push registration and offline push settings, before the
         * analytics and profile updates.
         */
        void onSucess();

        /**
         * Receives an IM SDK error code: the no-network code when offline, the login error from
         * the SDK, or the saved signature error when the config path fails.
         */
        void onFail(int code);
    }

    private Context mContext;
    /**
     * Set by each imLogin call and nulled after it fires; a later imLogin replaces it, so only the
     * most recent caller is told the result.
     */
    private CallBack mCallBack;

    public QHTIMManager(Context context) {
        this.mContext = context;
    }

    private TIMUser mImUser;

    public void imLogin(CallBack callBack) {
        this.mCallBack = callBack;
        // With no network it fails at once with the SDK's no-network code and makes no login
        // attempt.
        if (!NetUtils.isNetworkAvailable(QingHuaApplication.getInstance())) {
            if (mCallBack != null)
                mCallBack.onFail(ERROR_CODE.ERR_REQ_NO_NET_ON_REQ.swigValue());
            return;
        }

        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();

        mImUser = new TIMUser();
        mImUser.setAccountType(String.valueOf("8044"));
        mImUser.setAppIdAt3rd(String.valueOf(AppConstants.SDK_APPID));
        // Identifier and sig come from the cached UserInfo, whose data must be non-null here; the
        // retry paths read sig again, so a refreshed sig is used.
        mImUser.setIdentifier(UserInfoManager.getInstance().getUserInfo().data.identify);

        LogUtils.e(TAG, "Splash IM 发起登录请求:" + UserInfoManager.getInstance().getUserInfo().data.identify);

        //登录
        TIMManager.getInstance().login(
                AppConstants.SDK_APPID,
                mImUser,
                UserInfoManager.getInstance().getUserInfo().data.sig,
                mImCallBack);
    }

    private TIMCallBack mImCallBack = new TIMCallBack() {
        @Override
        public void onError(int errorCode, String errorDesc) {
            LogUtils.e(TAG, "IM 登录失败,错误码:" + errorCode + ", 错误原因:" + errorDesc);
            try {
                // Codes 6208, 6013 and 6023 clear all local login data and fail without retrying;
                // 6206 and 6017 save the code and ask the server for a new sig; 6200 fails without
                // clearing. Any other code falls through to the retry below.
                if (errorCode == 6208 || errorCode == 6013 || errorCode == 6023) {
                    clearData();
                    if (mCallBack != null) {
                        mCallBack.onFail(errorCode);
                        mCallBack = null;
                    }
                    return;
                } else if (errorCode == 6206 || errorCode == 6017) {
                    mSigErrorCode = errorCode;
                    requestSystemConfigApi();
                    return;
                } else if (errorCode == 6200) {
                    if (mCallBack != null) {
                        mCallBack.onFail(errorCode);
                        mCallBack = null;
                    }
                    return;
                }
            } catch (IllegalArgumentException e) {
                LogUtils.e(TAG, "error=" + e.getMessage());
            }
            // mIMReLogin is never reset in this class, so it counts over the instance's life:
            // errors one to three give counts 1 to 3 and retry with this same callback, and error
            // four gives 4, a toast and onFail.
            mIMReLogin++;
            if (mIMReLogin <= 3) {
                TIMManager.getInstance().login(
                        AppConstants.SDK_APPID,
                        mImUser,
                        UserInfoManager.getInstance().getUserInfo().data.sig,
                        this);
            } else {
                ToastUtils.longShow("登录失败,请重新登录");
                if (mCallBack != null) {
                    mCallBack.onFail(errorCode);
                    mCallBack = null;
                }
            }
        }

        @Override
        public void onSuccess() {
            LogUtils.e("QHTIMManager", "Splash IM登录成功");


            sucessInit();
        }
    };

    public void sucessInit() {
        MessageEvent.getInstance();
        // getInstance creates the PushUtil singleton, whose constructor subscribes it to
        // MessageEvent, so background notifications are active from this point.
        PushUtil.getInstance();
        setTIMUserStatusListener();


        //注册推送
        String deviceMan = android.os.Build.MANUFACTURER;
        // MANUFACTURER is compared exactly and case-sensitively; the Xiaomi branch also requires
        // the main process, and devices reporting other strings register neither push service.
        if (deviceMan.equals("Xiaomi") && shouldMiInit()) {
            LogUtils.e(TAG, "注册小米推送(Splash IM登录成功 )");
            MiPushClient.registerPush(QingHuaApplication.getInstance(), AppConstants.MI_PUSH_APPID, AppConstants.MI_PUSH_APPKEY);
        } else if (deviceMan.equals("HUAWEI")) {
            LogUtils.e(TAG, "注册华为推送(Splash IM登录成功)");
            PushManager.requestToken(QingHuaApplication.getInstance());
        }
        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
        settings.setEnabled(true);
        TIMManager.getInstance().configOfflinePushSettings(settings);

        // The login state is recorded as "phone" in memory and in storage, and IM_LOGIN_SUCC
        // becomes true before the callback runs.
        AppConstants.CurrentLoginState = "phone";

        LoginUtils.saveLoginState("phone");
        AppConstants.IM_LOGIN_SUCC = true;

        if (mCallBack != null) {
            mCallBack.onSucess();
            mCallBack = null;
        }
        SensorsDataUtil.login(mContext, "手机号");
        SensorsDataUtil.setProfile(mContext, "phone", UserInfoManager.getInstance().getUserInfo().data.phone);

        // The device description is written into the IM profile's self-signature field.
        UpdateImProfile.updateImCustomPofile("Tag_Profile_IM_SelfSignature", new DeviceInfo(mContext).getInfoStr());
    }

    // 仅在主进程中注册小米推送
    private boolean shouldMiInit() {
        if (mContext != null) {
            // Returns true only if a running process has this pid and a name equal to the package
            // name, the name Android gives the default process; a null context returns false.
            ActivityManager am = ((ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
            String mainProcessName = mContext.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processInfos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void exit() {
        // Both outcomes relaunch HomeActivity with the extra exit=true, and NEW_TASK is needed
        // because the application context is not an Activity. A failed logout clears only
        // SharedPreferencesUtils, while success runs the full clearData.
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                ToastUtils.longShow("退出登录失败，请重试！");
                LogUtils.e(TAG, "退出登录im错误:" + code + ":s");
                SharedPreferencesUtils.clear();
                Intent intent = new Intent(QingHuaApplication.getInstance(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("exit", true);
                QingHuaApplication.getInstance().startActivity(intent);
            }

            @Override
            public void onSuccess() {
                LogUtils.e(TAG, "退出登录succ");
                clearData();
                Intent intent = new Intent(QingHuaApplication.getInstance(), HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("exit", true);
                QingHuaApplication.getInstance().startActivity(intent);
            }
        });
    }

    /**
     * Resets the shared activity references, the anchor list, the live flags and the IM flag,
     * wipes both preference stores and saves an empty login state; it does not log out of the SDK.
     */
    public void clearData() {
        QHShareActivityUtils.setHomeActivity(null);
        QHShareActivityUtils.setLiveActivity(null);
        if (QHServiceConstants.ANCHOR_LIST != null)
            QHServiceConstants.ANCHOR_LIST.clear();

        QHServiceConstants.CURRENT_ANCHOR = null;
        QHServiceConstants.IN_LIVE = false;

        AppConstants.IM_LOGIN_SUCC = false;

        QHServiceSpUtils.clear();
        SharedPreferencesUtils.clear();
        LoginUtils.saveLoginState("");
    }

    public void setTIMUserStatusListener() {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                // Acts only when a login is recorded; it repeats clearData's steps inline and then
                // opens the login screen if a context was given.
                if (LoginUtils.isUserLogin()) {
                    LogUtils.d(TAG, "多端互踢receive force offline message");
                    //被踢下线,强制退出
                    ToastUtils.showShort("您的账号在其他地方登陆");
                    QHShareActivityUtils.setHomeActivity(null);
                    QHShareActivityUtils.setLiveActivity(null);
                    if (QHServiceConstants.ANCHOR_LIST != null)
                        QHServiceConstants.ANCHOR_LIST.clear();

                    QHServiceConstants.CURRENT_ANCHOR = null;
                    QHServiceConstants.IN_LIVE = false;

                    AppConstants.IM_LOGIN_SUCC = false;

                    QHServiceSpUtils.clear();
                    SharedPreferencesUtils.clear();
                    LoginUtils.saveLoginState("");
                    if (mContext != null) {
                        Utils.startLoginActivity(mContext);
                    }
                }
            }

            @Override
            public void onUserSigExpired() {
                // An expired ticket only shows a toast; nothing here clears data or logs in again.
                ToastUtils.showShort("票据过期，需要重新登录");
            }
        });
    }


    private int mIMReLogin;

    /**
     * Holds the 6206 or 6017 code that started the config request, so its failure paths can report
     * that code.
     */
    private int mSigErrorCode;

    /**
     * Config retry counter shared across calls and not reset in this class, so a later config
     * request gets no retries once the limit is used up.
     */
    private int currentRequestCount;


    private void requestSystemConfigApi() {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // A null phone is sent as an empty field; id and the token derived from it are sent as
        // they are.
        RequestBody formBody = new FormBody.Builder()
                .add("phone", userInfo.data.phone == null ? "" : userInfo.data.phone)
                .add("id", userInfo.data.id)
                .add("token", TokenUtils.getToken(userInfo.data.id))
                .add("type", "user")
                .build();
        final Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.SYSTEM_CONFIG).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml okHttpCallBack) {
                if (currentRequestCount < AppConstants.MAX_REQUEST_COUNT) {
                    currentRequestCount++;
                    LogUtils.e(TAG, "currentRequestCount值为=" + currentRequestCount);
                    ToastUtils.showShort("网络故障,重新发起登录请求...");
                    // Reuses the same callback object, so the count keeps rising. Once the limit
                    // is reached, the login callback reports onFail.
                    HttpClient.getInstance().newCall(request).enqueue(okHttpCallBack);
                } else {
                    ToastUtils.longShow("登录时发生了网络错误,请尝试重新开启 擎话APP.." + msg);
                    LogUtils.e(TAG, "请求system/config接口出错");
                    if (mCallBack != null) {
                        mCallBack.onFail(mSigErrorCode);
                        mCallBack = null;
                    }
                }
            }

            @Override
            public <T> void onSucess(T response, OkHttpCallBackIml callBack) {
                SystemConfig systemConfig = (SystemConfig) response;
                // A new sig is accepted only when code is 0 and update_sig is non-empty and
                // differs from the current sig; e.g. the server returning the same sig counts as a
                // failure.
                if (systemConfig.code == 0 && !TextUtils.isEmpty(systemConfig.data.update_sig)
                        && !systemConfig.data.update_sig.equals(UserInfoManager.getInstance().getUserInfo().data.sig)) {
                    LogUtils.e(TAG, "保存了新的userSig");
                    SharedPreferencesUtils.put("sig", systemConfig.data.update_sig);
                    // Stored both in preferences under "sig" and in the cached UserInfo, which is
                    // where imLogin and the retry read it.
                    UserInfoManager.getInstance().getUserInfo().data.sig = systemConfig.data.update_sig;
                } else {
                    LogUtils.e(TAG, "请求system/config接口出错:" + systemConfig.msg);
                    if (mCallBack != null) {
                        mCallBack.onFail(mSigErrorCode);
                        mCallBack = null;
                    }
                    return;
                }
                // Logs in again with the new sig through the application-wide manager with this
                // instance's callback. A config without a new sig ends the login with onFail.
                QingHuaApplication.mQHTIManager.imLogin(mCallBack);
            }
        }, SystemConfig.class));
    }

}
