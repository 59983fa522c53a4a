/*
 * Order detail response: data gives the order id, the payment channel and a paid flag. Credential
 * wraps one private alipay_qr string behind a setter and a getter.
 */
package com.lantera.qinghua.bean;

public class OrderDetailInfo extends ErrorInfo {
    public Data data;

    public class Data {
        public String id;
        public String channel;
        public boolean paid;
    }

    public class Credential{
        /**
         * 支付宝付款二维码内容
         */
        private String alipay_qr;

        public void setAlipay_qr(String alipay_qr) {
            this.alipay_qr = alipay_qr;
        }

        public String getAlipay_qr() {
            return this.alipay_qr;
        }
    }
}
