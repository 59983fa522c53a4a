/*
 * Shows a system notification for incoming IM messages while the app is in the background. The
 * single instance is created eagerly when the class loads, and its constructor registers it as an
 * Observer of MessageEvent, so calling getInstance is enough to start delivery. update forwards
 * each TIMMessage to PushNotify, which filters it and posts or replaces one notification that
 * opens HomeActivity. reset removes that notification.
 */
package com.lantera.qinghua.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.model.txim.CustomMessage;
import com.lantera.qinghua.model.txim.Message;
import com.lantera.qinghua.model.txim.MessageFactory;
import com.lantera.qinghua.ui.HomeActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMMessage;

import java.util.Observable;
import java.util.Observer;

public class PushUtil implements Observer {

    private final static String TAG = PushUtil.class.getSimpleName();
    /**
     * Fixed notification id: each new message replaces the previous notification instead of adding
     * another, and reset cancels it by the same id.
     */
    private final int pushId = 1;
    private static int pushNum = 0;

    private static PushUtil instance = new PushUtil();

    public static PushUtil getInstance() {
        return instance;
    }

    private PushUtil() {
        MessageEvent.getInstance().addObserver(this);
    }

    private void PushNotify(TIMMessage msg) {
        // Notifies only when the app is not in the foreground, the conversation is a group or
        // one-to-one chat, this user did not send the message, its receive option is not
        // ReceiveNotNotify, and it does not map to a CustomMessage.
        if (msg != null  && !Foreground.get().isForeground() && (msg.getConversation().getType() == TIMConversationType.Group || msg.getConversation().getType() == TIMConversationType.C2C) && !msg.isSelf() && msg.getRecvFlag() != TIMGroupReceiveMessageOpt.ReceiveNotNotify && !(MessageFactory.getMessage(msg) instanceof CustomMessage)) {
            Message message = MessageFactory.getMessage(msg);
            if (message != null) {
                String senderStr = message.getSender();
                String contentStr = message.getSummary();
                LogUtils.d(TAG, "recv msg " + contentStr);
                NotificationManager mNotificationManager = (NotificationManager) QingHuaApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(QingHuaApplication.getInstance());
                Intent notificationIntent = new Intent(QingHuaApplication.getInstance(), HomeActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing HomeActivity to the front and hands
                // it the intent rather than stacking a new copy.
                notificationIntent
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(QingHuaApplication.getInstance(), 0, notificationIntent, 0);
                mBuilder.setContentTitle("擎话")
                        .setContentText(contentStr)
                        .setContentIntent(pendingIntent)
                        .setTicker(senderStr + ":" + contentStr)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setSmallIcon(R.drawable.icon_push);

                Notification notify = mBuilder.build();
                // AUTO_CANCEL dismisses the notification when the user taps it.
                notify.flags |= Notification.FLAG_AUTO_CANCEL;
                mNotificationManager.notify(pushId, notify);

            }
        }
    }

    public static void resetPushNum() {
        pushNum = 0;
    }

    public void reset() {
        NotificationManager notificationManager =
                (NotificationManager) QingHuaApplication.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(pushId);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Updates from any other Observable are ignored; data is cast to TIMMessage, and a null
        // payload produces nothing.
        if (observable instanceof MessageEvent) {
            TIMMessage msg = (TIMMessage) data;
            if (msg != null)
                PushNotify(msg);
        }
    }
}
