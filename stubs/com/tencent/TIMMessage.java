// Stand-in for the Tencent IM SDK (com.tencent imsdk): a message, its elements and, once sent,
// its sender, conversation and time. Every message gets a unique id when it is built; sending
// an already sent message again gives it a new id, as it goes out as a new message.
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMMessage {
    String msgId = IMHub.nextId();
    final List<TIMElem> elements = new ArrayList<>();
    String sender;
    TIMUserProfile senderProfile;
    TIMConversation conversation;
    boolean self;
    long timestamp = System.currentTimeMillis() / 1000;
    boolean sent;

    public int addElement(TIMElem elem) {
        elements.add(elem);
        return 0;
    }

    /** The element at index i, or null when the message has none there. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elements.size() ? elements.get(i) : null;
    }

    public String getMsgId() {
        return msgId;
    }

    /** Identifier of the sender; null before the message is sent. */
    public String getSender() {
        return sender;
    }

    /** The sender's profile as it was when the message was sent; null before that. */
    public TIMUserProfile getSenderProfile() {
        return senderProfile;
    }

    /** True when the session holding this message sent it. */
    public boolean isSelf() {
        return self;
    }

    /** The conversation this message belongs to, seen from the session holding it. */
    public TIMConversation getConversation() {
        return conversation;
    }

    /** Sending time in seconds since the epoch (build time until it is sent). */
    public long timestamp() {
        return timestamp;
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    /**
     * This sent message as the session of viewer sees it. Called on the sender's message or on a
     * copy the hub keeps, whose conversation is the sender's (its peer the receiver or the group).
     */
    TIMMessage viewFor(TIMManager viewer) {
        TIMConversationType type = conversation.getType();
        String target = conversation.getPeer();
        TIMMessage m = new TIMMessage();
        m.msgId = msgId;
        m.elements.addAll(elements);
        m.sender = sender;
        m.senderProfile = senderProfile == null ? null : senderProfile.copy();
        m.self = sender.equals(viewer.identifier);
        m.timestamp = timestamp;
        m.sent = true;
        String peer = type == TIMConversationType.Group || m.self ? target : sender;
        m.conversation = new TIMConversation(viewer, type, peer);
        return m;
    }
}
