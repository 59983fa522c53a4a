/*
 * Event holding a single token string; it is null after the no-arg constructor.
 */
package com.lantera.qinghua.bean.event;

public class MiPushTokenEvent {
    public MiPushTokenEvent() {
    }
    public MiPushTokenEvent(String token) {
        this.token = token;
    }
    public String token;
}
