/*
 * Receives WeChat SDK callbacks for login authorization and for sharing, and drives the login
 * chain through a series of asynchronous requests. An authorization code is exchanged for an
 * access token, the token for the user's profile, and the profile for an app-server account
 * through a form post. The account's identifier and signature are then used for the
 * instant-messaging login. Each step starts inside the previous step's success callback, and most
 * failures show a toast and finish the activity. Login outcomes are also posted as WxLoginEvent on
 * EventBus, and a completed chain opens HomeActivity.
 */
package com.lantera.qinghua.wxapi;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.event.WeChatLoginBackPressedEvent;
import com.lantera.qinghua.bean.event.WxLoginEvent;
import com.lantera.qinghua.bean.wechat.WxTokenInfo;
import com.lantera.qinghua.bean.wechat.WxUserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.event.txim.FriendshipEvent;
import com.lantera.qinghua.event.txim.GroupEvent;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.LoginUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.huawei.android.pushagent.PushManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/*微信登陆回调*/
public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * Log tag taken from the runtime class name.
     */
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Server login response; assigned in login()'s success callback and read only there.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Passes the launching intent to the shared WeChat API object, which parses it and calls
        // back onReq or onResp on this activity.
        QingHuaApplication.iwxapi.handleIntent(getIntent(), this);
    }

    /**
     * The lifecycle overrides from here to onDestroy only call through to the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so getIntent() returns the new intent; otherwise the original
        // launch intent would be parsed again.
        setIntent(intent);
        QingHuaApplication.iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests coming from WeChat are only logged.
     */
    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.e(TAG, "onReq 回调了");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e(TAG, "onResp 回调了");
        // Authorization results start or end the login chain; share results are handled in the
        // branch below.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (baseResp.errCode) {
                // A user cancel shows a toast, posts a "cancel" event for the login screen, and
                // closes the activity.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    LogUtils.e(TAG, "发送取消:" + BaseResp.ErrCode.ERR_USER_CANCEL);
                    ToastUtils.showShort("取消了微信登录");
                    EventBus.getDefault().post(new WxLoginEvent("cancel"));
                    finish();
                    break;
                // A denied authorization posts "deny" so listeners can tell it apart from a
                // cancel.
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    LogUtils.e(TAG, "发送被拒绝:" + BaseResp.ErrCode.ERR_AUTH_DENIED);
                    ToastUtils.showShort("微信登录发生错误,请尝试使用");
                    EventBus.getDefault().post(new WxLoginEvent("deny"));
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    LogUtils.e(TAG, "发送成功:" + BaseResp.ErrCode.ERR_OK);
                    //登录成功,用code 请求token
                    SendAuth.Resp sendResp = (SendAuth.Resp) baseResp;
                    if (sendResp != null) {
                        LogUtils.e("sendResp ", "sendResp != null");
                        String wxCode = sendResp.code;
                        getAccess_token(wxCode);//得到token OpenId 等微信头像数据
                    }
                    break;
                // Any other authorization code closes the activity without a toast or an event.
                default:
                    LogUtils.e(TAG, "走了default");
                    finish();
                    break;
            }
        } else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {//分享
            // Each share result ends the activity, after a toast for the known codes; no EventBus
            // event is posted for sharing.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK://分享成功
                    LogUtils.e(TAG, "分享成功");
                    ToastUtils.showShort("分享成功");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://分享取消
                    LogUtils.e(TAG, "分享取消");
                    ToastUtils.showShort("取消了分享");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED: //分享拒绝
                    LogUtils.e(TAG, "ERR_AUTH_DENIED");
                    ToastUtils.showShort("分享被拒绝");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT: //不支持
                    LogUtils.e(TAG, "ERR_UNSUPPORT");
                    ToastUtils.showShort("分享失败:不支持");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    LogUtils.e(TAG, "ERR_COMM");
                    ToastUtils.showShort("分享失败:ERR_COMM");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    LogUtils.e(TAG, "ERR_SENT_FAILED");
                    ToastUtils.showShort("分享失败:请求发送失败");
                    finish();
                    break;
                default:
                    LogUtils.e(TAG, "分享走了default:" + baseResp.errCode);
                    finish();
                    break;
            }
        }
    }

    /**
     * Exchanges the one-time auth code for an access token and openid with a GET request. The
     * callback wrapper is given WxTokenInfo.class, and the success result is cast to that type.
     */
    private void getAccess_token(String code) {
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code";
        Request request = new Request.Builder().url(path).build();
        HttpClient.getInstance().newCall(request).enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                                                                                    @Override
                                                                                    public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
                                                                                        // A network failure shows a toast and closes the
                                                                                        // activity, which ends the login chain.
                                                                                        LogUtils.e(TAG, msg);
                                                                                        ToastUtils.showShort("微信登录失败,未获取到微信token");
                                                                                        finish();
                                                                                    }

                                                                                    @Override
                                                                                    public <T> void onSucess(T result, OkHttpCallBackIml callBackIml) {
                                                                                        WxTokenInfo wxTokenInfo = (WxTokenInfo) result;
                                                                                        if (wxTokenInfo != null) {
                                                                                            LogUtils.e(TAG, "微信token已获取");
                                                                                            LogUtils.e(TAG, "微信openId:" + wxTokenInfo.openid);
                                                                                            // The token object carries both values the profile
                                                                                            // request needs: access_token and openid.
                                                                                            getWxUserInfo(wxTokenInfo);
                                                                                        }
                                                                                    }
                                                                                }
                , WxTokenInfo.class));
    }

    /**
     * Fetches the profile (openid, nickname, avatar URL) with the token and openid from the
     * previous step; a null argument sends no request.
     */
    private void getWxUserInfo(WxTokenInfo wxTokenInfo) {
        if (wxTokenInfo != null) {
            String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + wxTokenInfo.access_token + "&openid=" + wxTokenInfo.openid;
            Request request = new Request.Builder().url(path).build();
            HttpClient.getInstance().newCall(request).enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                                                                                        @Override
                                                                                        public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
                                                                                            ToastUtils.showShort("微信登录失败onFailure,为获取到微信资料");
                                                                                            finish();
                                                                                        }

                                                                                        @Override
                                                                                        public <T> void onSucess(T result, OkHttpCallBackIml callBackIml) {
                                                                                            WxUserInfo wxUserInfo = (WxUserInfo) result;
                                                                                            // Continues only when the profile has a non-empty
                                                                                            // openid, because it becomes the wechat field of the
                                                                                            // server login. Otherwise it shows a toast and
                                                                                            // finishes.
                                                                                            if (wxUserInfo != null && !TextUtils.isEmpty(wxUserInfo.openid)) {
                                                                                                LogUtils.e(TAG, "微信资料WxUserInfo:" + wxUserInfo.openid + ":" + wxUserInfo.nickname + ":" + wxUserInfo.headimgurl);
                                                                                                login(wxUserInfo);
                                                                                            } else {
                                                                                                LogUtils.e(TAG, "微信资料WxUserInfo = null");
                                                                                                ToastUtils.showShort("微信登录失败,为获取到微信资料");
                                                                                                finish();
                                                                                            }
                                                                                        }
                                                                                    }
                    , WxUserInfo.class));
        }
    }


    /**
     * 用户登录请求
     */

    private void login(WxUserInfo wxUserInfo) {
        // Posts the app token together with the WeChat openid, nickname and avatar URL as a form
        // to the server login endpoint.
        RequestBody formBody = new FormBody.Builder()
                .add("token", TokenUtils.getToken(true))
                .add("wechat", wxUserInfo.openid)
                .add("wechat_name", wxUserInfo.nickname)
                .add("wechat_portrait", wxUserInfo.headimgurl)
                .build();
        Request request = new Request.
                Builder().
                url(AppConstants.SERVE_URL + AppConstants.LOGIN_URL).
                post(formBody).
                build();
        HttpClient.getInstance().newCall(request).enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                                                                                    @Override
                                                                                    public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {//失败
                                                                                        // A transport failure shows a network-settings toast
                                                                                        // and closes the activity.
                                                                                        ToastUtils.longShow("登录失败，请检查网络设置");
                                                                                        finish();
                                                                                    }

                                                                                    @Override
                                                                                    public <T> void onSucess(T result, OkHttpCallBackIml callBackIml) {
                                                                                        mUserInfo = (UserInfo) result;
                                                                                        // Success needs both code 0 and non-null data. The
                                                                                        // user info must be stored before imLogin(), which
                                                                                        // reads identify and sig back from UserInfoManager.
                                                                                        if (mUserInfo.code == 0 && mUserInfo.data != null) {//微信登录成功用户信息
                                                                                            LogUtils.e(TAG, "微信登录UserInfo=" + mUserInfo.data.name + ":" + mUserInfo.data.identify);
                                                                                            UserInfoManager.getInstance().setUserInfo(mUserInfo);
                                                                                            imLogin();
                                                                                        } else {
                                                                                            ToastUtils.longShow("登录失败，未能获取个人数据");
                                                                                            finish();
                                                                                        }
                                                                                    }
                                                                                }
                , UserInfo.class));
    }


    /**
     * Logs into the instant-messaging SDK as the server-provided user, and on success sets up
     * push, records the login state and opens the home screen.
     */
    private void imLogin() {
        //腾讯云相关初始化
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();
        //设置登录用户
        TIMUser user = new TIMUser();
        // The account type and the third-party app id are set as strings; the identifier is the
        // identify value from the server login.
        user.setAccountType(String.valueOf(8044));
        user.setAppIdAt3rd(String.valueOf(AppConstants.SDK_APPID));
        user.setIdentifier(UserInfoManager.getInstance().getUserInfo().data.identify);
        //执行登录
        TIMManager.getInstance().login(AppConstants.SDK_APPID, user, UserInfoManager.getInstance().getUserInfo().data.sig,
                new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        // Failure only logs and finishes: no toast and no WxLoginEvent are posted.
                        LogUtils.e(TAG, "IM登录失败");
                        //失败
                        finish();
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.e(TAG, "IM登录成功");
                        // The return values are discarded; these two calls only obtain the
                        // singletons.
                        MessageEvent.getInstance();
                        com.lantera.qinghua.utils.PushUtil.getInstance();
                        // Build.MANUFACTURER is compared with exact, case-sensitive strings, so
                        // only "Xiaomi" or "HUAWEI" selects a push service; other devices register
                        // neither.
                        String deviceMan = android.os.Build.MANUFACTURER;
                        // The Mi push client is registered only when shouldMiInit() confirms this
                        // is the app's main process.
                        if (deviceMan.equals("Xiaomi") && shouldMiInit()) {
                            LogUtils.e(TAG, "注册小米推送(微信登录 IM登录成功 )");
                            MiPushClient.registerPush(getApplicationContext(), AppConstants.MI_PUSH_APPID, AppConstants.MI_PUSH_APPKEY);
                        } else if (deviceMan.equals("HUAWEI")) {
                            LogUtils.e(TAG, "注册华为推送(微信登录 IM登录成功 )");
                            PushManager.requestToken(getApplicationContext());
                        }
                        // Offline push is enabled on every successful login, whichever vendor push
                        // service (if any) was registered.
                        TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                        settings.setEnabled(true);
                        TIMManager.getInstance().configOfflinePushSettings(settings);
                        // The login type is kept in memory in AppConstants and also persisted
                        // through LoginUtils, both as "wechat".
                        AppConstants.CurrentLoginState = "wechat";
                        LoginUtils.saveLoginState("wechat");
                        // The "succ" event is posted before HomeActivity starts, so listeners
                        // already know the login finished.
                        EventBus.getDefault().post(new WxLoginEvent("succ"));
                        AppConstants.IM_LOGIN_SUCC = true;
                        // HomeActivity is started before this activity finishes.
                        startActivity(new Intent(getApplicationContext(), HomeActivity.class));
                        finish();
                    }
                });
    }

    /**
     * Returns true when the current pid belongs to a running process whose name equals the package
     * name, which is the main process. A secondary process such as "<package>:remote" has a
     * different name, so it returns false.
     */
    private boolean shouldMiInit() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The event is posted before super so that subscribers hear of the back press before the
        // activity closes.
        EventBus.getDefault().post(new WeChatLoginBackPressedEvent());//微信登录 退出
        super.onBackPressed();
    }
}
