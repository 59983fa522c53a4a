/*
 * Basic user profile response: data holds identity, contact, vehicle, coin, address, location, sig
 * and gift total fields, all as strings.
 */
package com.lantera.qinghua.bean;

/**
 * 用户基本信息返回值
 */
public class UserInfo extends ErrorInfo {
    /**
     * Created eagerly, so a new UserInfo has a non-null data whose fields all start null.
     */
    public Data data = new Data();

    public class Data {
        public String id;
        public String name;
        public String phone; // 加密手机号码
        public String wechat;
        public String qq;
        public String portrait;
        public String vehicle;
        public String model;
        public String coin;
        public String gender;
        public String identify;
        public String action;
        public String create_time;
        public String address_home;
        public String address_office;
        public String address_custom1;
        public String address_custom2;
        public String listen;
        public String meet;
        public String longitude;
        public String latitude;
        public String sig;
        public String total_gift_price;
    }
}
