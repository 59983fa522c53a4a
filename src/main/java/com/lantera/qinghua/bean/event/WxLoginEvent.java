/*
 * Event holding a state string; the no-arg constructor leaves it null.
 */
package com.lantera.qinghua.bean.event;

public class WxLoginEvent {
    public String state;

    public WxLoginEvent() {
    }

    public WxLoginEvent(String state) {
        this.state = state;
    }
}
