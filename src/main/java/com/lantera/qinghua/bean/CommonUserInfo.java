/*
 * Response describing one user's profile, nested under data, with the inherited code and msg. Both
 * the outer class and Data implement Serializable. toString chains into Data.toString so the whole
 * record can be logged as one line.
 */
package com.lantera.qinghua.bean;

import java.io.Serializable;

/**
 * ErrorInfo is not Serializable, so Java serialization does not write code and msg. After
 * deserialization they come back as 0 and null.
 */
public class CommonUserInfo extends ErrorInfo implements Serializable{
    public Data data;

    @Override
    public String toString() {
        return "CommonUserInfo{" +
                "data=" + data +
                '}';
    }

    /**
     * Inner class, so it holds a reference to its CommonUserInfo; serializing a Data on its own
     * also writes that enclosing object.
     */
    public class Data implements Serializable {
        public String id;
        public String name;
        public String phone;
        public String wechat;
        public String portrait;
        public String vehicle;
        public String model;
        public String coin;
        public String gender;
        public String listen;
        public String meet;
        public String address_home;
        public String address_office;
        public String address_custom1;
        public String address_custom2;
        public String service_time; // 管家服务星期，“1112000”，从左到右依次表示星期一到星期天
                                    // 1表示有服务，0表示当天无服务
        public String total_gift_price;
        /**
         * Both flags default to false when they are never set.
         */
        public boolean is_friend;
        public boolean have_new_order;

        @Override
        public String toString() {
            return "Data{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", phone='" + phone + '\'' +
                    ", wechat='" + wechat + '\'' +
                    ", portrait='" + portrait + '\'' +
                    ", vehicle='" + vehicle + '\'' +
                    ", model='" + model + '\'' +
                    ", coin='" + coin + '\'' +
                    ", gender='" + gender + '\'' +
                    ", listen='" + listen + '\'' +
                    ", meet='" + meet + '\'' +
                    ", address_home='" + address_home + '\'' +
                    ", address_office='" + address_office + '\'' +
                    ", address_custom1='" + address_custom1 + '\'' +
                    ", address_custom2='" + address_custom2 + '\'' +
                    ", service_time='" + service_time + '\'' +
                    ", total_gift_price='" + total_gift_price + '\'' +
                    ", is_friend=" + is_friend +
                    ", have_new_order=" + have_new_order +
                    '}';
        }
    }
}
