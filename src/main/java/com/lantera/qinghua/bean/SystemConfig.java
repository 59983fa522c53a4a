/*
 * System config response: DataBean holds the location upload, heartbeat and robot intervals, the
 * ad display duration, action and update_sig, all as strings that callers must parse.
 */
package com.lantera.qinghua.bean;

/**
 * 系统配置信息
 */
public class SystemConfig extends ErrorInfo {

    /**
     * data : {"lbs_interval":"2000","svc_interval":"7000","adv_last":"5","action":"0",
     * "update_sig":"1"}
     */

    public DataBean data;

    /**
     * Chains into DataBean.toString so the whole config logs as one line.
     */
    @Override
    public String toString() {
        return "SystemConfig{" +
                "data=" + data +
                '}';
    }

    public static class DataBean {
        /**
         * lbs_interval : 2000
         * svc_interval : 7000
         * adv_last : 5
         * action : 0
         * update_sig : 1
         */

        public String lbs_interval;   // 上传位置信息时间
        public String svc_interval;   // 心跳间隔
        public String adv_last;  // 全屏广告显示时长
        public String action;
        public String update_sig;
        /**
         * Absent from the sample above; it stays null if never set, and toString then prints null.
         */
        public String robot_interval;

        @Override
        public String toString() {
            return "DataBean{" +
                    "lbs_interval='" + lbs_interval + '\'' +
                    ", svc_interval='" + svc_interval + '\'' +
                    ", adv_last='" + adv_last + '\'' +
                    ", action='" + action + '\'' +
                    ", update_sig='" + update_sig + '\'' +
                    ", robot_interval='" + robot_interval + '\'' +
                    '}';
        }
    }
}
