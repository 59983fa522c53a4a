/*
 * Command message fixed to cmd "updateNav"; its Info carries a room and string longitude and
 * latitude.
 */
package com.lantera.qinghua.bean.txim;

public class UpdateNavInfo extends CmdInfo {

    public UpdateNavInfo() {
        this.cmd = "updateNav";
    }

    public Info info = new Info();

    public class Info {
        public String room;
        public String longitude;
        public String latitude;
    }
}
