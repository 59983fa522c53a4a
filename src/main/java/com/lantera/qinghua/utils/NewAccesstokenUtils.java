/*
 * Builds a token from the current epoch minute followed by Md5Utils.md5Password of a fixed prefix
 * plus that minute, all upper-cased, so it changes once a minute.
 */
package com.lantera.qinghua.utils;

public class NewAccesstokenUtils {
    public static String getAccesstoken(){
        long oMinute = System.currentTimeMillis()/60/1000;
        String s = Md5Utils.md5Password("YOUR_HTTP_SECRET"+oMinute);
        return (oMinute+s).toUpperCase();
    }
}
