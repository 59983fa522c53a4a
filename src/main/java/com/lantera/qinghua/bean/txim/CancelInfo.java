/*
 * Command message whose constructor fixes cmd to "cancel"; its Info holds name, tel, room,
 * service_id and an isTimeOut flag, all stored as strings, including the flag.
 */
package com.lantera.qinghua.bean.txim;

public class CancelInfo extends CmdInfo {

    public CancelInfo() {
        this.cmd = "cancel";
    }

    public Info info = new Info();

    public class Info {
        public String name;
        public String tel;
        public String room;
        public String isTimeOut;
        public String service_id;
    }
}
