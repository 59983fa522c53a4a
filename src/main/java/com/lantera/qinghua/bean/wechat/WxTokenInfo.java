package com.lantera.qinghua.bean.wechat;

/**
 * Field names mirror the keys listed above; expires_in is counted in seconds.
 */
public class WxTokenInfo {

    /**
     * access_token : 接口调用凭证
     * expires_in : access_token接口调用凭证超时时间，单位（秒）
     * refresh_token : 用户刷新access_token
     * openid : 授权用户唯一标识
     * scope : 用户授权的作用域，使用逗号（,）分隔
     * unionid 用户统一标识。不管哪个开发者帐号获取用户信息时都返回同一个 unionid
     */

    public String access_token;
    /**
     * Seconds, not milliseconds; convert before comparing with System.currentTimeMillis().
     */
    public int expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String unionid;
}
