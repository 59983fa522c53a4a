/*
 * Builds the request token from the current minute and an MD5 hash of a fixed key, the user id and
 * that minute, for either the administrator or the logged-in user.
 */
package com.lantera.qinghua.utils;

import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.manager.UserInfoManager;

/**
 * 接口签名 Token,与 NewAccesstokenUtils 同一规则:当前分钟数 + MD5(密钥 + 用户id + 分钟数),整体大写
 * 服务端按请求中的 id(没有 id 时按 administrator)校验,设备时间偏差过大时返回"签名Token错误"
 */
public class TokenUtils {
    private static final String ADMINISTRATOR = "administrator";

    /**
     * @param isAdministrator true:匿名(administrator)的 Token,false:当前登录用户的 Token
     */
    public static String getToken(boolean isAdministrator) {
        if (isAdministrator) {
            return getToken(ADMINISTRATOR);
        }
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        // With no stored user or no user data the id is null, and the string concatenation in
        // getToken(String) then hashes the text "null" in its place.
        return getToken(userInfo == null || userInfo.data == null ? null : userInfo.data.id);
    }

    public static String getToken(String userId) {
        // Whole minutes since the epoch, so 125,000 ms gives 2; the same number starts the token
        // and goes into the hash.
        long oMinute = System.currentTimeMillis() / 60 / 1000;
        String s = Md5Utils.md5Password("YOUR_HTTP_SECRET" + userId + oMinute);
        return (oMinute + s).toUpperCase();
    }
}
