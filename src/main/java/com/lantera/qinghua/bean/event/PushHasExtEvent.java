/*
 * Event holding one extra-content string; it stays null when the no-arg constructor is used.
 */
package com.lantera.qinghua.bean.event;

public class PushHasExtEvent {
    public PushHasExtEvent() {
    }
    public PushHasExtEvent(String extContent) {
        mExtContent = extContent;
    }

    public String mExtContent;
}
