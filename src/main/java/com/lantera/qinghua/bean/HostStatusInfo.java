/*
 * Response naming the anchor id of the room entered and the room status, both as strings inside
 * data.
 */
package com.lantera.qinghua.bean;

/**
 * 进入直播间的主播ID及直播间状态
 */
public class HostStatusInfo extends ErrorInfo {
    /**
     * data : {"host_id":"1000","status":"0"}
     */

    public Data data;

    public class Data {
        /**
         * host_id : 1000
         * status : 0
         */

        public String host_id;
        public String status; // 直播间状态：0，正常，1：直播间无人
    }
}
