/*
 * Chooses the Message subclass from the type of element 0 only: text, sound or custom. Any other
 * element type returns null, so callers must handle a null result.
 */
package com.lantera.qinghua.model.txim;

import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;

/**
 * 消息工厂，按消息的第一个元素类型包装IM消息
 */
public class MessageFactory {

    /**
     * There are no instances; only the static factory is used.
     */
    private MessageFactory() {
    }

    /**
     * 返回null表示消息为空或元素类型不支持
     */
    public static Message getMessage(TIMMessage message) {
        if (message == null) {
            return null;
        }
        // Only the first element decides; later elements are not inspected.
        TIMElem elem = message.getElement(0);
        if (elem instanceof TIMTextElem) {
            return new TextMessage(message);
        } else if (elem instanceof TIMSoundElem) {
            return new VoiceMessage(message);
        } else if (elem instanceof TIMCustomElem) {
            return new CustomMessage(message);
        }
        return null;
    }
}
