package com.lantera.qinghua.utils;

import com.lantera.qinghua.bean.FriendInfo;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 列表排序工具
 */
public class SortUtils {

    private SortUtils() {
    }

    /**
     * Sorts the followed users in place, latest follow time first. Entries without a time go
     * last; equal times keep their order.
     */
    public static void followerSort(List<FriendInfo.Friend> friends) {
        if (friends == null || friends.size() < 2) {
            return;
        }
        Collections.sort(friends, new Comparator<FriendInfo.Friend>() {
            @Override
            public int compare(FriendInfo.Friend f1, FriendInfo.Friend f2) {
                String t1 = f1 == null ? null : f1.time;
                String t2 = f2 == null ? null : f2.time;
                if (t1 == null || t2 == null) {
                    return t1 == null ? (t2 == null ? 0 : 1) : -1;
                }
                return t2.compareTo(t1);
            }
        });
    }
}
