/*
 * Event with an int type that must be supplied, since there is no no-arg constructor.
 */
package com.lantera.qinghua.bean.event;

/**
 * @Description: 发送挂断指令
 */
public class SendHangUpEvent {

    public SendHangUpEvent(int type) {
        this.type = type;
    }

    public int type;

}
