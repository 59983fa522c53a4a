/*
 * Timed-message command using cmd "Meet", carrying the names and car models of the meet user and
 * the sender; only the package-private constructor fills cmd and info.
 */
package com.lantera.qinghua.bean.txim;

/**
 * @Description: 定时消息Info
 */
public class RoutineMeetInfo extends CmdInfo {

    /**
     * Leaves cmd and info null; an instance made this way serves only as a factory through build.
     */
    public RoutineMeetInfo() {
    }

    RoutineMeetInfo(String meetUserName, String meetUserCarModel, String sender, String senderCarModel) {
        cmd = "Meet";
        Info info = new Info();
        info.meetUserName = meetUserName;
        info.meetUserCarModel = meetUserCarModel;
        info.sender = sender;
        info.senderCarModel = senderCarModel;
        this.info = info;
    }

    /**
     * Creates and returns a separate message and does not modify this object; for example, calling
     * x.build(a, b, c, d) leaves x.info null.
     */
    public RoutineMeetInfo build(String meetUserName, String meetUserCarModel, String sender, String senderCarModel) {
        return new RoutineMeetInfo(meetUserName, meetUserCarModel, sender, senderCarModel);
    }

    public Info info;

    public class Info {
        public String meetUserName;
        public String meetUserCarModel;
        public String sender;
        public String senderCarModel;
    }
}
