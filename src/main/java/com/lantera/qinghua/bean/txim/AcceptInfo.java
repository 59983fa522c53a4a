/*
 * Command message whose constructor fixes cmd to "accept" and whose nested Info carries a room
 * string.
 */
package com.lantera.qinghua.bean.txim;

public class AcceptInfo extends CmdInfo {

    public AcceptInfo() {
        this.cmd = "accept";
    }

    public Info info = new Info();

    public class Info {
        public String room;
    }
}
