/*
 * Event holding one extra-content string; it stays null when the no-arg constructor is used.
 */
package com.lantera.qinghua.bean.event;

public class HuaWeiPushHasExtEvent {
    public HuaWeiPushHasExtEvent() {
    }
    public HuaWeiPushHasExtEvent(String extContent) {
        mExtContent = extContent;
    }

    public String mExtContent;
}
