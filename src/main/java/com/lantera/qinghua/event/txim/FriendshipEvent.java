package com.lantera.qinghua.event.txim;

import java.util.Observable;

/**
 * 好友关系链事件。Nothing in the app observes it and the IM service sends no such notices, so init, which
 * the logins call before logging in, has nothing to register.
 */
public class FriendshipEvent extends Observable {

    private static volatile FriendshipEvent instance;

    private FriendshipEvent() {
    }

    public static FriendshipEvent getInstance() {
        if (instance == null) {
            synchronized (FriendshipEvent.class) {
                if (instance == null) {
                    instance = new FriendshipEvent();
                }
            }
        }
        return instance;
    }

    public void init() {
    }
}
