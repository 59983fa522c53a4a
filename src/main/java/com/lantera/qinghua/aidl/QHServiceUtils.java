/*
 * Turns a string into a non-negative int count. Only plain decimal digits are parsed; other input
 * falls back to -1.
 */
package com.lantera.qinghua.aidl;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 提供的公用类
 */
public class QHServiceUtils {

    /**
     * The pattern is compiled on each call. matches() needs the whole string to be ASCII digits,
     * so "12" passes while "12a", " 12" and "" fail, and null throws.
     */
    public static boolean isNumeric(String str){
        Pattern pattern = Pattern.compile("[0-9]+");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * An all-digit string is parsed, e.g. "42" gives 42 and "007" gives 7; every other string, the
     * empty one included, leaves count at -1. A digit string above Integer.MAX_VALUE, such as
     * "3000000000", makes parseInt throw NumberFormatException, and null throws inside isNumeric
     * before the empty check.
     */
    public static int getNumber(String str){
        int count = -1;
        if(isNumeric(str)){
            count = Integer.parseInt(str);
        } else if (!TextUtils.isEmpty(str)) {
            if((str.toUpperCase().startsWith("YI") || str.toUpperCase().startsWith("ER") || str.toUpperCase().startsWith("SAN")
                    || str.toUpperCase().startsWith("SI") || str.toUpperCase().startsWith("WU") || str.toUpperCase().startsWith("LIU")
                    || str.toUpperCase().startsWith("QI") || str.toUpperCase().startsWith("BA") || str.toUpperCase().startsWith("JIU")
                    || str.toUpperCase().startsWith("SHI")) && (str.toUpperCase().endsWith("YI") || str.toUpperCase().endsWith("ER") || str.toUpperCase().endsWith("SAN")
                    || str.toUpperCase().endsWith("SI") || str.toUpperCase().endsWith("WU") || str.toUpperCase().endsWith("LIU") || str.toUpperCase().endsWith("QI")
                    || str.toUpperCase().endsWith("BA") || str.toUpperCase().endsWith("JIU") || str.toUpperCase().endsWith("SHI"))) {

                if(!str.toUpperCase().contains("YI") && !str.toUpperCase().contains("ER") && !str.toUpperCase().contains("SAN")
                        && !str.toUpperCase().contains("SI") && !str.toUpperCase().contains("WU") && !str.toUpperCase().contains("LIU")
                        && !str.toUpperCase().contains("QI") && !str.toUpperCase().contains("BA") && !str.toUpperCase().contains("JIU") && !str.toUpperCase().contains("SHI") &&
                        !str.toUpperCase().contains("BAI") && !str.toUpperCase().contains("QIAN") && !str.toUpperCase().contains("WAN") && !str.toUpperCase().contains("ZHAO")
                        && !str.toUpperCase().contains("LING")) {

                }
            }
        }
        return  count;
    }
}
