/*
 * Order status response; the static DataBean holds only the status code, as a string.
 */
package com.lantera.qinghua.bean;

public class OrderState extends ErrorInfo {

    /**
     * code : 0
     * msg :
     * data : {"status":"2"}
     */

    public DataBean data;

    public static class DataBean {
        /**
         * 订单状态：0：未支付，1：未接，2：接单，3：服务完成，4：取消（待支付）
         */
        public String status;
    }
}
