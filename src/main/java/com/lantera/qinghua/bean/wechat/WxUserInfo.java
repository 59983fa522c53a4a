package com.lantera.qinghua.bean.wechat;

/**
 * openid identifies the user only within the current developer account.
 */
public class WxUserInfo {

    /**
     * openid : 普通用户的标识，对当前开发者帐号唯一
     * nickname : 普通用户昵称
     * headimgurl : 用户头像
     */

    public String openid;
    public String nickname;
    public String headimgurl;
}
