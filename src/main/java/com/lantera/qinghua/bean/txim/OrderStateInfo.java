/*
 * Command message fixed to cmd "orderState"; its Info carries isCancel as a string.
 */
package com.lantera.qinghua.bean.txim;

public class OrderStateInfo extends CmdInfo {

    public OrderStateInfo() {
        this.cmd = "orderState";
    }

    public Info info = new Info();

    public class Info {
        public String isCancel;
    }
}
