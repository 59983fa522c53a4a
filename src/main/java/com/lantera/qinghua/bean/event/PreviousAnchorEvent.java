/*
 * Event holding an anchor name plus a TAG constant; its only constructor requires the name.
 */
package com.lantera.qinghua.bean.event;

public class PreviousAnchorEvent {
    public static final String TAG = "PreviousAnchorEvent";
    public PreviousAnchorEvent(String name) {
        mAnchorName = name;
    }

    public String mAnchorName;
}
