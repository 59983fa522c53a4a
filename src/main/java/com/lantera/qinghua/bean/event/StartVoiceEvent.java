/*
 * Event holding a long duration, which is 0 when the no-arg constructor is used.
 */
package com.lantera.qinghua.bean.event;

public class StartVoiceEvent {

    public long mDuration;

    public StartVoiceEvent() {
    }

    public StartVoiceEvent(long duration) {
        mDuration = duration;
    }
}
