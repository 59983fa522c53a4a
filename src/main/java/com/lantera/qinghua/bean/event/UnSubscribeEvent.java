/*
 * Event holding an anchor id string; the no-arg constructor leaves it null.
 */
package com.lantera.qinghua.bean.event;

public class UnSubscribeEvent {
    public UnSubscribeEvent() {
    }

    public UnSubscribeEvent(String anchorId) {
        mAnchorId = anchorId;
    }

    public String mAnchorId;
}
