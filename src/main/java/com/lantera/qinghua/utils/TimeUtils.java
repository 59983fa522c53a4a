package com.lantera.qinghua.utils;

public class TimeUtils {

    /**
     * Formats a listen total given in minutes: "45分", "2小时5分". A value that is not a number is
     * returned as it came.
     */
    public static String getListenTime(String listen) {
        long minutes;
        try {
            minutes = (long) Double.parseDouble(listen.trim());
        } catch (Exception e) {
            return listen;
        }
        if (minutes < 60) {
            return minutes + "分";
        }
        return (minutes / 60) + "小时" + (minutes % 60) + "分";
    }
}
