package com.lantera.qinghua.utils;

import com.github.promeg.pinyinhelper.Pinyin;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * True for a CJK ideograph (汉字).
     */
    public static boolean isChinese(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS;
    }

    /**
     * Pinyin initials, one letter per character: "奥迪" gives "AD". Other characters are kept.
     */
    public static String toSimplePinyin(String str) {
        StringBuilder builder = new StringBuilder();
        for (String word : Pinyin.toPinyin(str, " ").split(" ")) {
            if (word.length() > 0) {
                builder.append(word.charAt(0));
            }
        }
        return builder.toString();
    }
}
