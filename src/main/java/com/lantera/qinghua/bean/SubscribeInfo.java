/*
 * Followed-anchors response: data lists Anchor entries, each with a status, follow time, refresh
 * id and a Topic that may be null.
 */
package com.lantera.qinghua.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 关注的主播信息
 */
public class SubscribeInfo extends ErrorInfo implements Serializable{
    public List<Anchor> data;

    public class Anchor implements Serializable {
        public String host_id;
        public String name;
        public String portrait;
        public String status; // 状态（直播间状态）：0：正常，1：直播间无人
        public String subscribe_time;
        public int refresh_id;
        /**
         * Initialized to true, so every new Anchor counts as followed until code sets it to false.
         */
        public boolean isSubscribe = true; // 自己补充的字段，判断是否取消关注
        public Topic topic;
    }

    /**
     * 主播的主题信息
     */
    public class Topic implements Serializable {
        public String name;
        public String rtmp_url;
        public String hls_url;
        public String place; // 正在直播的地点
        public String create_time;
    }
}
