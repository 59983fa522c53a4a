/*
 * Abstract wrapper of one IM message. Subclasses render it into a chat row, a standalone view and
 * a notification summary. The shared helpers pick the left or right bubble by isSelf, empty a
 * reused row and open the content screen. TextMessage, for one, calls clearView first and then
 * adds its body into getBubbleView.
 */
package com.lantera.qinghua.model.txim;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lantera.qinghua.adapter.ChatAdapter;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.ui.live.NewContentActivity;
import com.tencent.TIMMessage;

/**
 * 消息数据基类，包装一条IM消息并负责把它画进聊天列表的一行
 */
public abstract class Message {

    /**
     * Subclass constructors set this field, and the accessors below read it without a null check.
     */
    protected TIMMessage message;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 是否为本方发出的消息
     */
    public boolean isSelf() {
        return message.isSelf();
    }

    /**
     * 发送者的IM帐号，未发送的消息为空串
     */
    public String getSender() {
        // An empty string instead of null lets callers use the result directly.
        return message.getSender() == null ? "" : message.getSender();
    }

    /**
     * 本方消息用右侧气泡，对方消息用左侧气泡；显示所用的一侧并隐藏另一侧
     */
    public ViewGroup getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        // Both panels are set on every call because adapter rows are reused and may still show the
        // other side.
        viewHolder.relativeLayoutLeftPanel.setVisibility(isSelf() ? View.GONE : View.VISIBLE);
        viewHolder.relativeLayoutRightPanel.setVisibility(isSelf() ? View.VISIBLE : View.GONE);
        return isSelf() ? viewHolder.relativeLayoutRightMessage : viewHolder.relativeLayoutLeftMessage;
    }

    /**
     * 清除气泡原有的内容和点击事件
     */
    public void clearView(ChatAdapter.ViewHolder viewHolder) {
        ViewGroup bubble = getBubbleView(viewHolder);
        // A reused row still holds the previous message's body and click handler, so both are
        // dropped here.
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
    }

    /**
     * 打开内容界面，显示content
     */
    public void startNewActivity(Context context, String content) {
        Intent intent = new Intent(context, NewContentActivity.class);
        intent.putExtra("content", content);
        // A non-Activity Context, such as the application, needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 在聊天列表的一行中显示消息
     */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context, AnchorListInfo.Anchor anchor);

    /**
     * 单条消息的视图
     */
    public abstract View showSingleMessage(Context context);

    /**
     * 消息摘要，用于通知栏
     */
    public abstract String getSummary();

    public abstract void save();
}
