/*
 * Command message fixed to cmd "hangup"; its Info carries a goodbye text and a service_id.
 */
package com.lantera.qinghua.bean.txim;

public class HangUpInfo extends CmdInfo {

    public HangUpInfo() {
        this.cmd = "hangup";
    }

    public Info info = new Info();

    public class Info {
        public String goodbye;
        public String service_id;
    }
}
