/*
 * Gift result response whose data holds the remaining coin count as a string.
 */
package com.lantera.qinghua.bean;

/**
 * 送礼成功后的返回数据
 */
public class GiftInfo extends ErrorInfo {
    public Data data;

    public class Data {
        public String coin_left;
    }
}
