/*
 * Connects one IM conversation, chosen by type and peer at construction, to a ChatView. start()
 * registers the presenter with the MessageEvent and RefreshEvent singletons and pulls the newest
 * history, and stop() unregisters it. Every send helper wraps its payload (text, gift, room join,
 * voice or command) in a message model and goes through sendMessage. sendMessage posts the
 * outgoing message to MessageEvent at once, so it reaches the view through update(), then posts
 * null when the send succeeds. update() keeps only messages for this peer and type, and a refresh
 * clears the view and fetches history again; isGetingMessage stops history pulls from overlapping.
 */
package com.lantera.qinghua.presenter;

import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;

import com.lantera.qinghua.bean.txim.CmdInfo;
import com.lantera.qinghua.bean.txim.GiftInfo;
import com.lantera.qinghua.bean.txim.JoinGroupInfo;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.event.txim.RefreshEvent;
import com.lantera.qinghua.model.txim.CustomMessage;
import com.lantera.qinghua.model.txim.Message;
import com.lantera.qinghua.model.txim.TextMessage;
import com.lantera.qinghua.model.txim.VoiceMessage;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.viewfeatures.ChatView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import fm.qinghua.aidl.OnServiceListener;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 聊天消息Presenter层，监听新消息事件和刷新事件，并负责发送消息
 */
public class ChatPresenter implements Observer {
    /**
     * Fetched once in the constructor. sendMessage, sendOnlineMessage, getMessage and readMessages
     * use it without a null check, while the send helpers check it before calling sendMessage.
     */
    private TIMConversation        conversation;
    /**
     * True while a history request is in flight. Both callbacks reset it, so a failed fetch does
     * not block later calls.
     */
    private boolean                isGetingMessage = false;
    private ChatView               view;

    public ChatPresenter(ChatView view,String identify,TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type,identify);
    }

    /**
     * Until this runs, MessageEvent and RefreshEvent do not reach this presenter; pair it with
     * stop() so the singletons do not keep the presenter and its view alive.
     */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        getMessage(null);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof MessageEvent) {
            // The cast assumes MessageEvent always sends a TIMMessage or null. Because && binds
            // tighter than ||, null passes without the peer check, and a real message must match
            // both the peer and the conversation type.
            TIMMessage msg = (TIMMessage) arg;
            // 空消息也交给界面处理
            if (msg == null || msg.getConversation().getPeer().equals(conversation.getPeer())
                    && msg.getConversation().getType() == conversation.getType()) {
                view.showMessage(msg);
                // Both view methods receive the same message, including null.
                view.showSingleMessage(msg);
                // 收到新消息，设置当前会话的所有消息为已读
                readMessages();
            }
        } else if (o instanceof RefreshEvent) {
            // 清理所有消息
            view.clearAllMessage();
            // Null asks for the newest messages. The call does nothing if a fetch is already
            // running.
            getMessage(null);
        }
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
    }

    /**
     * 发送文本消息，Text为发送的文本内容
     */
    public void sendTextMsg(Editable Text) {
        // Empty text is dropped silently, and no message is built.
        if (!TextUtils.isEmpty(Text.toString())) {
            TextMessage textMessage = new TextMessage(Text);
            if(conversation!=null) {
                sendMessage(textMessage.getMessage(), null);
            }
        }
    }

    public void sendGiftMsg(int giftType) {
        // The gift type is handed to GiftInfo.build, and the resulting info is sent as a custom
        // message.
        GiftInfo giftInfo = new GiftInfo().build(giftType);
        CustomMessage customMessage = new CustomMessage(giftInfo);
        if(conversation!=null) {
            sendMessage(customMessage.getMessage(), null);
        }
    }

    public void sendInRoomMsg(String userId, String userName) {
        JoinGroupInfo joinGroupInfo = new JoinGroupInfo().build(userId,userName);
        CustomMessage customMessage = new CustomMessage(joinGroupInfo);
        if(conversation!=null) {
            sendMessage(customMessage.getMessage(), null);
        }
    }

    /**
     * 发送语音消息
     *
     * @param length 语音长度
     * @param path   语音文件地址
     */
    public void sendVoiceMsg(long length, String path, OnServiceListener listener) {
        // A zero or negative length, or an empty path, reports code 30010 to the listener and
        // returns without sending. For example, length 0 with any path fails here.
        if (length<=0|| TextUtils.isEmpty(path)) {
            if(listener!=null){
                try {
                    listener.onFail(30010,"voice file is empty");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        Message message = new VoiceMessage(length,path);
        // If there is no conversation, nothing is sent and the listener is never called.
        if (conversation != null) {
            sendMessage(message.getMessage(),listener);
        }
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * 发送消息
     *
     * @param message 要发送的消息
     */
    public void sendMessage(TIMMessage message, final OnServiceListener listener) {

        // On failure the listener gets 30010 with the IM code and description, and the view marks
        // the message as failed; on success the listener gets 30009 and null is posted.
        // RemoteException from the listener is only printed. The local post of the message after
        // this call means the view shows it before the send result arrives.
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            // 发送IM消息的结果回调
            @Override
            public void onError(int code, String desc) {
                if(listener!=null){
                    try {
                        listener.onFail(30010,"send imMessage code ="+code+",desc="+desc);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                // 消息状态变更
                view.onSendMessageFail(code, desc, message);
            }

            // 发送IM消息的结果回调
            @Override
            public void onSuccess(TIMMessage timMessage) {
                if(listener!=null){
                    try {
                        listener.onSucess(30009,"send imMessage sucess");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // 通知观察者刷新消息
                MessageEvent.getInstance().onNewMessage(null);

            }
        });

        // 有新的消息到来，则直接在列表中显示该消息
        MessageEvent.getInstance().onNewMessage(message);
    }

    /**
     * 发送在线消息
     *
     */
    public void sendOnlineMessage(final TIMMessage message) {
        // Failures are reported to the view. Success is ignored, and unlike sendMessage no local
        // copy is posted to MessageEvent.
        conversation.sendOnlineMessage(message, new TIMValueCallBack<TIMMessage>() {
            // 发送IM消息的结果回调
            @Override
            public void onError(int code, String desc) {
                // 消息状态变更
                view.onSendMessageFail(code, desc, message);
            }

            // 发送IM消息的结果回调
            @Override
            public void onSuccess(TIMMessage timMessage) {
            }
        });
    }

    /**
     * 拉取历史消息
     *
     * @param message 比这个消息更早的消息，如果为空则获取最新消息
     */
    public void getMessage(@Nullable final TIMMessage message) {
        // A call made while a fetch is pending is dropped, not queued.
        if (!isGetingMessage) {
            isGetingMessage = true;
            // Fetches up to 200 messages older than the given message, or the newest 200 when it
            // is null.
            conversation.getMessage(200, message, new TIMValueCallBack<List<TIMMessage>>() {
                // 获取消息回调
                @Override
                public void onError(int code, String desc) {
                    isGetingMessage = false;
                }

                // 获取消息回调
                @Override
                public void onSuccess(List<TIMMessage> msgs) {
                    // Logs the batch size; this reads msgs.size() without a null check.
                    LogUtils.e(getClass().getSimpleName(),"拉取消息,拉取历史消息,获取到的消息数量:"+msgs.size());
                    isGetingMessage = false;
                    // The whole batch goes to the view in one list.
                    view.showMessage(msgs);
                }
            });
        }
    }

    /**
     * 设置消息已读
     *
     */
    public void readMessages() {
        // Marks every message in this conversation as read; update() calls it after each accepted
        // message.
        conversation.setReadMessage();
    }

    public void sendCustomMessage(CmdInfo customInfo) {
        // Command info is wrapped like gifts and room joins and goes through sendMessage without a
        // listener.
        CustomMessage customMessage = new CustomMessage(customInfo);
        if(conversation!=null) {
            sendMessage(customMessage.getMessage(), null);
        }
    }
}
