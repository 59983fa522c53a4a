/*
 * Response for the friends list: data.friend holds Friend entries with id, name, portrait, gender,
 * time, IM and model strings and an is_friend flag.
 */
package com.lantera.qinghua.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友功能返回信息
 */
public class FriendInfo extends ErrorInfo {
    public Friends data;

    public class Friends {
        public List<Friend> friend = new ArrayList<>();
    }

    public class Friend {
        public String id;
        public String name;
        public String portrait;
        public String gender;
        public String time;
        public String IM;
        public String model;
        public boolean is_friend;
    }

}
