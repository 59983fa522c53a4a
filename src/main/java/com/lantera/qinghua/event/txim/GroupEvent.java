package com.lantera.qinghua.event.txim;

import java.util.Observable;

/**
 * 群组事件。Nothing in the app observes it and the IM service sends no such notices, so init, which
 * the logins call before logging in, has nothing to register.
 */
public class GroupEvent extends Observable {

    private static volatile GroupEvent instance;

    private GroupEvent() {
    }

    public static GroupEvent getInstance() {
        if (instance == null) {
            synchronized (GroupEvent.class) {
                if (instance == null) {
                    instance = new GroupEvent();
                }
            }
        }
        return instance;
    }

    public void init() {
    }
}
