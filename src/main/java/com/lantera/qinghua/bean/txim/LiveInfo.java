/*
 * Command message fixed to cmd "live"; its Info carries a single welcome string.
 */
package com.lantera.qinghua.bean.txim;

public class LiveInfo extends CmdInfo {

    public LiveInfo() {
        this.cmd = "live";
    }

    public Info info = new Info();

    public class Info {
        public String welcome;
    }
}
