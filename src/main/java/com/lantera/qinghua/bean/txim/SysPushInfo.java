/*
 * Command message fixed to cmd "sys_push"; its Info carries a status and a host_id string.
 */
package com.lantera.qinghua.bean.txim;

public class SysPushInfo extends CmdInfo {

    public SysPushInfo() {
        this.cmd = "sys_push";
    }

    public Info info = new Info();

    public class Info {
        public String status;
        public String host_id;
    }
}
