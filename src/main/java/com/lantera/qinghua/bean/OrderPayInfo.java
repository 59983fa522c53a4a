/*
 * Payment result response: data carries the order id, price, coins left, coins spent and a state
 * string.
 */
package com.lantera.qinghua.bean;

public class OrderPayInfo extends ErrorInfo {
    public Data data;

    public class Data {
        public String order_id;
        public String price;
        public String coin_left;
        public String coin_coast; // 实际花费总金币数
        public String state; // 0：付款成功，1：金币不足
    }
}
