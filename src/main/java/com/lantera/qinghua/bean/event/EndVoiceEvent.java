/*
 * Event carrying one of three EndResult outcomes; the no-arg constructor leaves mEndResult null.
 */
package com.lantera.qinghua.bean.event;

public class EndVoiceEvent {

    public EndResult mEndResult;

    public EndVoiceEvent() {
    }

    public EndVoiceEvent(EndResult endResult) {
        mEndResult = endResult;
    }

    public enum EndResult {
        Succ, Exception, Error
    }
}
