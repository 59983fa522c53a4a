// Stand-in for the Tencent IM SDK (com.tencent imsdk): told of messages that reach a session
// while no activity of the app is started, so the app can show a notification.
package com.tencent;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
