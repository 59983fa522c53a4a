/*
 * Quick reply list response: data is a list of id and content pairs. The outer toString prints the
 * list through List formatting, which calls each entry's toString.
 */
package com.lantera.qinghua.bean;

import java.util.List;

/**
 * 快捷回复列表返回信息
 */
public class QuickReplyListInfo extends ErrorInfo {
    public List<QuickReplyInfo> data;

    public class QuickReplyInfo {
        public String id;
        public String content;

        @Override
        public String toString() {
            return "QuickReplyInfo{" +
                    "id='" + id + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "QuickReplyListInfo{" +
                "data=" + data +
                '}';
    }
}
