/*
 * Keeps one process-wide user profile in memory, loaded from local preferences when the singleton
 * is first built. The profile is written back whenever it changes. Callers read it with
 * getUserInfo, replace it with setUserInfo, or refresh it from the server with
 * requestCommonUserInfo. That method posts a form request and, on a zero response code, hands the
 * reply to updateUserInfo before signalling the caller. Both update paths swap the whole object
 * and then save it, so the memory copy and the stored copy stay in step.
 */
package com.lantera.qinghua.manager;

import android.text.TextUtils;

import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.onRequsetCallBack;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SharedPreferencesUtils;
import com.lantera.qinghua.utils.TokenUtils;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * desc   : 用户信息管理类
 */
public class UserInfoManager {

    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that sees a
     * non-null reference also sees the constructed object.
     */
    private static volatile UserInfoManager instance;
    private String TAG = "UserInfoManager";
    /**
     * 通用用户信息
     */
    private UserInfo mUserInfo;

    private UserInfoManager() {
        // Preferences are read only here, on the first getInstance call; after that every read
        // comes from this in-memory object.
        mUserInfo = createUserInfo();
    }

    public static UserInfoManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner one stops two threads
        // that both saw null from building two instances.
        if (instance == null) {
            synchronized (UserInfoManager.class) {
                if (instance == null) {
                    instance = new UserInfoManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取用户信息
     *
     * @param id        用户id
     * @param whoId     后端识别id
     * @param callBack  回调接口
     */
    public void requestCommonUserInfo(String id, String whoId, onRequsetCallBack callBack) {
        RequestBody body = new FormBody.Builder()
                .add("id", id)
                .add("token", TokenUtils.getToken(false))
                .add("who", whoId)
                .build();

        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.USER_INFO).post(body).build();

        Call call = HttpClient.getInstance().newCall(request);
        // The call is asynchronous, so this method returns before either callback runs; the
        // success branch casts its result to CommonUserInfo.
        call.enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                // On failure only a log line is written and the caller's callBack is not told.
                LogUtils.e(TAG, "请求个人信息时出错" + msg);
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {

                CommonUserInfo mCommonUserInfo = (CommonUserInfo) t;
                // Code 0 marks success; any other code is logged with the server message and
                // callBack is again not invoked.
                if (mCommonUserInfo.code == 0) {
                    LogUtils.e(TAG, "CommonUserInfo 用户昵称:" + mCommonUserInfo.data.name);
                    //把mCommonuserInfo里面的内容 存储到unserInfo里面 并存入本地
                    updateUserInfo(mCommonUserInfo);
                    // The caller is signalled only after mUserInfo has been replaced and saved, so
                    // getUserInfo already returns the new data inside onSuccess.
                    callBack.onSuccess();
                } else {
                    LogUtils.e(TAG, "请求个人信息出错:" + mCommonUserInfo.msg);
                }
            }
        }, CommonUserInfo.class));

    }

    /**
     * Builds a fresh UserInfo from the server data and swaps it in; null input or null data
     * changes nothing. Fields not copied here, such as qq, sig, longitude and latitude, are not
     * carried over from the old object.
     */
    public void updateUserInfo(CommonUserInfo mCommonUserInfo) {
        if (mCommonUserInfo != null && mCommonUserInfo.data != null) {
            LogUtils.e(TAG, "更新updateUserInfo");
            UserInfo userInfo = new UserInfo();
            userInfo.data.id = mCommonUserInfo.data.id;
            userInfo.data.name = mCommonUserInfo.data.name;
            userInfo.data.coin = mCommonUserInfo.data.coin;
            userInfo.data.address_custom1 = mCommonUserInfo.data.address_custom1;
            userInfo.data.address_custom2 = mCommonUserInfo.data.address_custom2;
            userInfo.data.address_home = mCommonUserInfo.data.address_home;
            userInfo.data.address_office = mCommonUserInfo.data.address_office;
            userInfo.data.gender = mCommonUserInfo.data.gender;
            userInfo.data.listen = mCommonUserInfo.data.listen;
            userInfo.data.meet = mCommonUserInfo.data.meet;
            userInfo.data.model = mCommonUserInfo.data.model;
            userInfo.data.phone = mCommonUserInfo.data.phone;
            userInfo.data.portrait = mCommonUserInfo.data.portrait;
            userInfo.data.total_gift_price = mCommonUserInfo.data.total_gift_price;
            userInfo.data.vehicle = mCommonUserInfo.data.vehicle;
            userInfo.data.wechat = mCommonUserInfo.data.wechat;
            // identify is kept from the current profile, not taken from the response; this reads
            // mUserInfo, which is non-null unless setUserInfo was given null.
            userInfo.data.identify = mUserInfo.data.identify;
            mUserInfo = userInfo;
            SharedPreferencesUtils.saveUserInfo(mUserInfo);
            LogUtils.e(TAG, "储存userInfo");
        }


    }

    /**
     * 从本地创建用户信息
     */
    private UserInfo createUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.code = 0;
        userInfo.data.id = getUserValue("id");
        userInfo.data.identify = getUserValue("identify");
        userInfo.data.phone = getUserValue("phone");
        userInfo.data.wechat = getUserValue("wechat");
        userInfo.data.qq = getUserValue("qq");
        userInfo.data.model = getUserValue("model");
        userInfo.data.vehicle = getUserValue("vehicle");
        userInfo.data.portrait = getUserValue("portrait");
        userInfo.data.longitude = getUserValue("longitude");
        userInfo.data.latitude = getUserValue("latitude");
        userInfo.data.coin = getUserValue("coin");
        userInfo.data.listen = getUserValue("listen");
        userInfo.data.meet = getUserValue("meet");
        userInfo.data.address_home = getUserValue("address_home");
        userInfo.data.address_office = getUserValue("address_office");
        userInfo.data.address_custom1 = getUserValue("address_custom1");   //自定义地址
        userInfo.data.address_custom2 = getUserValue("address_custom2");   //自定义地址
        userInfo.data.create_time = getUserValue("update_time");
        userInfo.data.sig = getUserValue("sig");
        userInfo.data.action = getUserValue("action");
        return userInfo;
    }

    private String getUserValue(String key) {
        String value = (String) SharedPreferencesUtils.get(key, "");
        // Missing keys and saved empty strings both end up null, e.g. an unsaved "wechat" gives ""
        // and then null, so each field is either null or non-empty.
        if (TextUtils.isEmpty(value)) {
            value = null;
        }
        return value;
    }

    /**
     * 获取用户信息
     */
    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    /**
     * 保存用户信息到本地
     */
    public void setUserInfo(UserInfo userInfo) {
        // The caller's object itself is kept, so later edits to it show in getUserInfo but are not
        // stored until another save.
        mUserInfo = userInfo;
        SharedPreferencesUtils.saveUserInfo(mUserInfo);
    }


}
