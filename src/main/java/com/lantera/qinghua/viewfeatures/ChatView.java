/*
 * Interface a chat screen implements so other code can push incoming, single or sent messages to
 * it, report send failures, and clear the list.
 */
package com.lantera.qinghua.viewfeatures;

import com.tencent.TIMMessage;

import java.util.List;

public interface ChatView {

    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> message);

    void showSingleMessage(TIMMessage message);

    void clearAllMessage();

    void onSendMessageSuccess(TIMMessage message);

    void onSendMessageFail(int code, String desc, TIMMessage message);
}
