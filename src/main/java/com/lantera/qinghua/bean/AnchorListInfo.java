/*
 * Models a response that lists live-stream anchors, along with the inherited code and msg. data
 * wraps an AnchorList, whose host list holds one Anchor per entry. Each Anchor may carry a Topic
 * describing the session in progress. The toString methods render every field for logging, and
 * Anchor's output embeds its Topic's text.
 */
package com.lantera.qinghua.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AnchorListInfo extends ErrorInfo {
    /**
     * Not initialized here, so it stays null on a new instance until it is assigned.
     */
    public AnchorList data;

    /**
     * Static nested and Serializable, so an Anchor can be created without an enclosing
     * AnchorListInfo.
     */
    public static class Anchor implements Serializable {
        public String id;
        public String name;
        public String host_im;
        public String chat_room;
        public String member_amount;
        public String portrait;
        public String city;
        public String portrait_moving; // 动图头像
        public String show_rectangle; // 主播封面图
        public String show_audio;
        public String video; // rtmp 播放流
        public String video_big; // hls 播放流
        public String status; // 0:直播间，1：主播权限被收回
        public String type; // 0: 真人主播，1：娃娃机，2：车镜
        public String play_times; // 直播观看次数
        /**
         * Plain doubles, so coordinates that were never set read as 0.0 rather than null.
         */
        public double longitude;
        public double latitude;
        /**
         * Null when no topic is set; Anchor.toString then prints topic=null instead of failing.
         */
        public Topic topic;
        public boolean is_subscribe; // 是否已经关注
        public String host_income; // 主播收入
        /**
         * Defaults to the string "0", so a count is present even if it is never assigned.
         */
        public String robotCount = "0"; // 机器人个数

        /**
         * 主播直播主题（直播间正在进行的主题）
         */
        public class Topic implements Serializable {
            public String name;
            public String rtmp_url;
            public String hls_url;
            public String place;
            public String create_time;

            @Override
            public String toString() {
                return "Topic{" +
                        "name='" + name + '\'' +
                        ", rtmp_url='" + rtmp_url + '\'' +
                        ", hls_url='" + hls_url + '\'' +
                        ", place='" + place + '\'' +
                        ", create_time='" + create_time + '\'' +
                        '}';
            }
        }

        /**
         * Concatenates every field and quotes the string ones; null fields appear as the text
         * null.
         */
        @Override
        public String toString() {
            return "Anchor{" +
                    "id='" + id + '\'' +
                    ", name='" + name + '\'' +
                    ", host_im='" + host_im + '\'' +
                    ", chat_room='" + chat_room + '\'' +
                    ", member_amount='" + member_amount + '\'' +
                    ", portrait='" + portrait + '\'' +
                    ", city='" + city + '\'' +
                    ", portrait_moving='" + portrait_moving + '\'' +
                    ", show_rectangle='" + show_rectangle + '\'' +
                    ", show_audio='" + show_audio + '\'' +
                    ", video='" + video + '\'' +
                    ", video_big='" + video_big + '\'' +
                    ", status='" + status + '\'' +
                    ", type='" + type + '\'' +
                    ", play_times='" + play_times + '\'' +
                    ", longitude=" + longitude +
                    ", latitude=" + latitude +
                    ", topic=" + topic +
                    ", is_subscribe=" + is_subscribe +
                    ", host_income='" + host_income + '\'' +
                    ", robotCount='" + robotCount + '\'' +
                    '}';
        }
    }

    /**
     * Inner (non-static) class, so building one directly needs an AnchorListInfo instance, as in
     * info.new AnchorList().
     */
    public class AnchorList {
        /**
         * Starts as an empty list, so a freshly built AnchorList never gives a null host.
         */
        public List<Anchor> host = new ArrayList<>();
    }
}
