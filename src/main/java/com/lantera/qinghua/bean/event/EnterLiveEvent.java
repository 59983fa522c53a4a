/*
 * Event holding a host id string, which stays null when the no-arg constructor is used.
 */
package com.lantera.qinghua.bean.event;

public class EnterLiveEvent {

    public EnterLiveEvent() {
    }

    public EnterLiveEvent(String hostId) {
        mHostId = hostId;
    }

    public String mHostId;
}
