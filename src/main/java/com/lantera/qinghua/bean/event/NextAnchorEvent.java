/*
 * Event holding an anchor name; it has no no-arg constructor, so the name must be given.
 */
package com.lantera.qinghua.bean.event;

public class NextAnchorEvent {
    public NextAnchorEvent(String name) {
        mAnchorName = name;
    }

    public String mAnchorName;
}
