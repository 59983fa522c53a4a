/*
 * Daily task reward response: data reports the coins added and the coins left, a host topic
 * string, an Adv merchant record and a Cross record describing a matched person.
 */
package com.lantera.qinghua.bean;

/**
 * 所有日常任务的赠送金币情况
 */
public class RountineInfo extends ErrorInfo {
    public Data data;

    public class Data {
        public String coin_add;
        public String coin_left;
        public String host_topic;
        /**
         * Same fields as CollectionInfo.Shop except time, but a separate type.
         */
        public Adv adv;
        /**
         * Stays null unless it is set, which matches the choice_method 0 case described on Cross.
         */
        public Cross cross;
    }

    public class Adv {
        public String id;
        public String name;
        public String url;
        public String per_capita;
        public String pic;
        public String desc;
        public String shop_loc;
        public String latitude;
        public String longitude;
    }

    /**
     * 交叉对象的信息
     */
    public class Cross {
        /**
         * 当choice_method为1的时候会返回交叉对象信息，同孤单控制页面接口匹配返回值的交叉对象信息。
         * 如果choice_method为0,则不返回此字段
         */
        public String id;
        public String name;
        public String portrait;
        /**
         * 1:机器人，2：真人（距离）
         */
        public String identify;
        public String gender;
        public String model;
        public String vehicle;
        public String longitude;
        public String latitude;
    }
}
