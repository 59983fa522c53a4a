/*
 * Timed-message command using cmd "LBS"; only the package-private constructor sets cmd and info.
 */
package com.lantera.qinghua.bean.txim;

/**
 * @Description: 定时消息Info
 */
public class RoutineAdvInfo extends CmdInfo {
    /**
     * Leaves cmd and info null; use build to obtain a filled message.
     */
    public RoutineAdvInfo() {
    }

    RoutineAdvInfo(String distance, String business, String sender) {
        cmd = "LBS";
        Info info = new Info();
        info.distance = distance;
        info.business = business;
        info.sender = sender;
        this.info = info;

    }

    /**
     * Returns a new instance rather than filling this one, so the receiver keeps its null cmd and
     * info; callers must use the return value.
     */
    public RoutineAdvInfo build(String distance, String business, String sender) {
        return new RoutineAdvInfo(distance, business, sender);
    }

    public Info info;

    public class Info {
        public String distance;
        public String business;
        public String sender;
    }
}
