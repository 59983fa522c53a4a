/*
 * Payment request response: data.charge carries the charge id, the total amount as an int and a
 * Credential holding the QR code payload for each payment method.
 */
package com.lantera.qinghua.bean;

public class PayOrderInfo extends ErrorInfo {
    public Data data;

    public class Data {
        public Charge charge;
    }

    public class Charge {
        public String id; // 支付后返回的值
        public int amount; // 总金额
        public Credential credential;
    }

    /**
     * Fields are private, so reads and writes go through the accessor pairs below.
     */
    public class Credential{
        /**
         * 微信付款二维码内容
         */
        private String wx_pub_qr;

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

        public void setWx_pub_qr(String wx_pub_qr) {
            this.wx_pub_qr = wx_pub_qr;
        }

        public String getWx_pub_qr() {
            return this.wx_pub_qr;
        }
    }
}
