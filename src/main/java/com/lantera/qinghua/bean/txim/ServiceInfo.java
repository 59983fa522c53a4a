/*
 * Command message fixed to cmd "service"; its Info has name, tel, room and service_id strings and
 * double coordinates that default to 0.0.
 */
package com.lantera.qinghua.bean.txim;

public class ServiceInfo extends CmdInfo {

    public ServiceInfo() {
        this.cmd = "service";
    }

    public Info info = new Info();

    public class Info {
        public String name;
        public double latitude;
        public double longtitude;
        public String tel;
        public String room;
        public String service_id;
    }
}
