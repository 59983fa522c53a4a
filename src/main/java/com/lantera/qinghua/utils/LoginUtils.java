/*
 * Reads and writes login state in SharedPreferences under the key login_state, and stores the
 * anonymous user's IM credentials. saveLoginState writes the value that isUserLogin and
 * getLoginState later read. getLoginState copies it into the static
 * AppConstants.CurrentLoginState.
 */
package com.lantera.qinghua.utils;

import android.text.TextUtils;

import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.entity.AnonymousUserInfo;
import com.lantera.qinghua.manager.AnonymousUserManager;

public class LoginUtils {
    public static void saveLoginState(String state){
        SharedPreferencesUtils.put("login_state",state);
    }

    public static boolean isFirstLogin(){
        // Defaults to true when firstlogin was never stored.
        boolean b = (boolean) SharedPreferencesUtils.get("firstlogin", true);
        return  b;
    }

    public static boolean isUserLogin(){
        String o_state = (String) SharedPreferencesUtils.get("login_state", "");
        // Any non-empty stored value counts as logged in, even one getLoginState does not
        // recognise.
        if(TextUtils.isEmpty(o_state)){
            return false;
        }else{
            return true;
        }
    }

    public static void getLoginState(){
        String o_state = (String) SharedPreferencesUtils.get("login_state", "");
        if(TextUtils.equals(o_state,"wechat")){
            AppConstants.CurrentLoginState = "wechat";
        }else if(TextUtils.equals(o_state,"phone")){
            AppConstants.CurrentLoginState = "phone";
        }else if(TextUtils.equals(o_state,"anony")){
            AppConstants.CurrentLoginState = "anony";
        }else{
            // Values other than wechat, phone and anony become an empty state.
            AppConstants.CurrentLoginState = "";
        }
    }

    // 存储匿名用户的信息
    public static void saveAnonymousUser(UserInfo o) {
        // Skips null input; otherwise it copies id, identify as the IM id and sig as the user
        // signature.
        if (null != o) {
            if (null != o.data) {
                AnonymousUserInfo userManager = new AnonymousUserInfo();
                userManager.setId(o.data.id);
                userManager.setImId(o.data.identify);
                userManager.setUserSig(o.data.sig);
                AnonymousUserManager.get().updateAnonymousUser(userManager);
            }
        }
    }
}
