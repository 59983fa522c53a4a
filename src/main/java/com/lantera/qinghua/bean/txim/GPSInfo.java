/*
 * Command message fixed to cmd "gps"; its Info holds latitude and longitude as doubles, each 0.0
 * until set.
 */
package com.lantera.qinghua.bean.txim;

public class GPSInfo extends CmdInfo {
    public GPSInfo() {
        this.cmd = "gps";
    }

    public Info info = new Info();

    public class Info {
        public double latitude;
        public double longitude;
    }
}
