/*
 * Builds display text for IM: a tiered welcome line for a user entering a live room, plus a
 * nickname and avatar URL taken from an IM profile or the stored user. When the profile or its
 * data is missing, the code falls back to the logged-in user from UserInfoManager and shortens its
 * identify to the last four characters. When that is empty too, the fixed text 1217 is used.
 * getWelComeContent is static; the other methods read no instance state.
 */
package com.lantera.qinghua.utils;

import android.text.TextUtils;

import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.manager.UserInfoManager;
import com.tencent.TIMUserProfile;

public class IMUtils {
    /**
     * A null argument or null data welcomes the local user by a short id; otherwise a score picks
     * the wording. Any exception gives the generic welcome with no name. Examples are a
     * non-numeric listen or total_gift_price, or a missing local user.
     */
    public static String getWelComeContent(CommonUserInfo commonUserInfo) {
        String content = "";
        try {
            if (null == commonUserInfo) {
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                String identify = userInfo.data.identify;
                if (!TextUtils.isEmpty(identify)) {
                    // Identifiers longer than four characters keep only their last four, so
                    // "abcdef12" gives "ef12".
                    if (identify.length() <= 4) {
                        content = "欢迎" + identify + "亲，初次收听请多关照";
                    } else {
                        content = "欢迎" + identify.substring(identify.length() - 4) + "亲，初次收听请多关照";
                    }
                } else {
                    content = "欢迎1217亲，初次收听请多关照";
                }
            } else if (null == commonUserInfo.data) {
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                String identify = userInfo.data.identify;
                if (!TextUtils.isEmpty(identify)) {
                    if (identify.length() <= 4) {
                        content = "欢迎" + identify + "亲，初次收听请多关照";
                    } else {
                        content = "欢迎" + identify.substring(identify.length() - 4) + "亲，初次收听请多关照";
                    }
                } else {
                    content = "欢迎1217亲，初次收听请多关照";
                }
            } else {
                int listen = 0;
                int total_gift_price = 0;
                if (!TextUtils.isEmpty(commonUserInfo.data.listen)) {
                    // listen is divided by 60 with integer division, so "150" gives 2. Each unit
                    // of total_gift_price adds 5 to the score.
                    listen = Integer.parseInt(commonUserInfo.data.listen) / 60;
                }

                if (!TextUtils.isEmpty(commonUserInfo.data.total_gift_price)) {
                    total_gift_price = Integer.parseInt(commonUserInfo.data.total_gift_price)*5;
                }

                // Score tiers: 0 is a first visit, and 1–10, 11–30, 31–50, 51–100 and above 100
                // each get warmer wording. For example, listen "600" and total_gift_price "3" give
                // 10 + 15 = 25, which falls in the 11–30 tier. Only a negative score reaches the
                // final else.
                int count = listen+total_gift_price;
                if(count == 0){
                    if (!TextUtils.isEmpty(commonUserInfo.data.name)) {
                        content = "欢迎" + commonUserInfo.data.name + "亲，初次收听请多关照";
                    } else {
                        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                        String identify = userInfo.data.identify;
                        if (!TextUtils.isEmpty(identify)) {
                            if (identify.length() <= 4) {
                                content = "欢迎" + identify + "亲，初次收听请多关照";
                            } else {
                                content = "欢迎" + identify.substring(identify.length() - 4) + "亲，初次收听请多关照";
                            }
                        } else {
                            content = "欢迎1217亲，初次收听请多关照";
                        }
                    }
                }else if(count > 0 && count <= 10){
                    // These tiers insert data.name without the empty check used for a score of 0.
                    content = "欢迎"+commonUserInfo.data.name+"亲来到直播间，感谢你的支持呦~";
                }else if(count > 10 && count <= 30){
                    content = "欢迎"+commonUserInfo.data.name+"，又见到你真好";
                }else if(count >30 && count <= 50){
                    content = "欢迎老朋友"+commonUserInfo.data.name+"收听";
                }else if(count >50 && count <= 100){
                    content = "感谢老友"+commonUserInfo.data.name+"一直以来的捧场和收听";
                }else if(count > 100){
                    content = "欢迎老朋友"+commonUserInfo.data.name+"收听，么么哒";
                }else{
                    content = "欢迎亲，初次收听请多关照";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(IMUtils.class.getSimpleName(),"获取欢迎语发生了异常:"+e.getClass().getSimpleName());
            content = "欢迎亲，初次收听请多关照";
        }
        return content;
    }

    /**
     * Prefers the IM profile's nickname, then the last four characters of its identifier, then
     * 1217. With no profile, the second argument only decides whether data exists; the name and
     * identify come from UserInfoManager's user, not from the argument. Both arguments null gives
     * 1217.
     */
    public String getNickName(TIMUserProfile timUserProfile, UserInfo anonymousUserManager) {
        String nickName;
        if (null != timUserProfile || null != anonymousUserManager) {
            if (null == timUserProfile) {
                if (anonymousUserManager.data == null) {
                    return "1217";
                }
                String anonyName = UserInfoManager.getInstance().getUserInfo().data.name;
                String identify = UserInfoManager.getInstance().getUserInfo().data.identify;
                if (TextUtils.isEmpty(anonyName)) {
                    if (identify.length() > 4) {
                        nickName = identify.substring(identify.length() - 4);
                    } else {
                        nickName = identify;
                    }
                } else {
                    nickName = anonyName;
                }
            } else {
                nickName = timUserProfile.getNickName();

                String identifier = timUserProfile.getIdentifier();
                if (TextUtils.isEmpty(identifier)) {
                    identifier = "1217";
                }
                if (TextUtils.isEmpty(nickName)) {
                    if (identifier.length() > 4) {
                        nickName = identifier.substring(identifier.length() - 4);
                    } else {
                        nickName = identifier;
                    }
                }
                if (TextUtils.isEmpty(nickName))
                    nickName = "1217";
            }
        } else {
            nickName = "1217";

        }

        return nickName;
    }


    /**
     * Returns the IM profile's face URL when a profile is given, and the argument's portrait
     * otherwise. Returns an empty string when both are null or the argument has no data.
     */
    public String getFaceUrl(TIMUserProfile timUserProfile, UserInfo anonymousUserManager) {
        if (null != timUserProfile || null != anonymousUserManager) {
            if (null == timUserProfile) {
                if (anonymousUserManager.data == null)
                    return "";
                return anonymousUserManager.data.portrait;

            } else {
                return timUserProfile.getFaceUrl();
            }

        } else {
            return "";

        }
    }

    /**
     * Returns the same value as getFaceUrl for the same arguments.
     */
    public String getGiftContent(TIMUserProfile timUserProfile, UserInfo anonymousUserManager) {
        if (null != timUserProfile || null != anonymousUserManager) {
            if (null == timUserProfile) {
                if (anonymousUserManager.data == null)
                    return "";
                return anonymousUserManager.data.portrait;

            } else {
                return timUserProfile.getFaceUrl();
            }

        } else {
            return "";

        }
    }
}
