/*
 * Response whose data reports the coins left and a message string, alongside the inherited code
 * and msg.
 */
package com.lantera.qinghua.bean;

public class CoinHeartInfo extends ErrorInfo{

    /**
     * data : {"coin_left":"5","msg":"金币已到账"}
     */

    public Data data;

    public class Data {
        /**
         * coin_left : 5
         * msg : 金币已到账
         */

        public String coin_left;
        public String msg;
    }
}
