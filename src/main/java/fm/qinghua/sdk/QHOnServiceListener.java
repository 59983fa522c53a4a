package fm.qinghua.sdk;

import fm.qinghua.aidl.OnServiceListener;

/**
 * 调用方实现的回调：结果以 onSucess / onFail 的错误码返回（见 QHErrorCode），连接断开时回调 onDisconnect。
 * It is a Binder, so the service in the other process can call it back.
 */
public abstract class QHOnServiceListener extends OnServiceListener.Stub {
}
