// Stand-in for the Tencent IM SDK (com.tencent imsdk): a session's conversation with one peer
// (C2C) or one group. Sending delivers through the in-process IM hub (see TIMManager).
package com.tencent;

import java.util.List;

public class TIMConversation {
    final TIMManager session;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(TIMManager session, TIMConversationType type, String peer) {
        this.session = session;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Sends to the peer, or to every other member of the group, and keeps the message in the
     * conversation's history. The sender's own listeners are not told.
     */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMHub.send(this, msg, cb, true);
    }

    /** Like sendMessage, but only sessions logged in now get it and no history keeps it. */
    public void sendOnlineMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        IMHub.send(this, msg, cb, false);
    }

    /**
     * Up to count messages of the history older than last (the newest ones when last is null),
     * newest first.
     */
    public void getMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        IMHub.history(this, count, last, cb);
    }

    /** Nothing in the hub counts unread messages, so there is nothing to mark. */
    public void setReadMessage() {
    }
}
