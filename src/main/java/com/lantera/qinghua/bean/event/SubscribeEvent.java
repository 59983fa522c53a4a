/*
 * Event holding an anchor id string; the no-arg constructor leaves it null.
 */
package com.lantera.qinghua.bean.event;

public class SubscribeEvent {

    public String mAnchorId;

    public SubscribeEvent() {
    }

    public SubscribeEvent(String anchorId) {
        mAnchorId = anchorId;
    }
}
