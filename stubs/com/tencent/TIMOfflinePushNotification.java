// Stand-in for the Tencent IM SDK (com.tencent imsdk): the notification of a message that reached
// a session while the app was in the background. doNotify shows it as a system notification.
package com.tencent;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

public class TIMOfflinePushNotification {
    private static final String CHANNEL = "im_offline_push";

    private String title;
    private String content;
    private final byte[] ext;
    private final String senderIdentifier;
    private final String conversationId;
    private final TIMConversationType conversationType;
    private final TIMGroupReceiveMessageOpt groupReceiveMsgOpt;

    TIMOfflinePushNotification(TIMMessage msg) {
        TIMElem elem = msg.getElement(0);
        TIMUserProfile sender = msg.getSenderProfile();
        title = sender != null && !TextUtils.isEmpty(sender.getNickName()) ? sender.getNickName() : msg.getSender();
        content = elem == null ? "" : elem.summary();
        byte[] e = elem instanceof TIMCustomElem ? ((TIMCustomElem) elem).ext : null;
        ext = e == null ? new byte[0] : e;
        senderIdentifier = msg.getSender();
        conversationId = msg.getConversation().getPeer();
        conversationType = msg.getConversation().getType();
        groupReceiveMsgOpt = msg.getRecvFlag();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public byte[] getExt() {
        return ext;
    }

    public String getSenderIdentifier() {
        return senderIdentifier;
    }

    public String getConversationId() {
        return conversationId;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public TIMGroupReceiveMessageOpt getGroupReceiveMsgOpt() {
        return groupReceiveMsgOpt;
    }

    /** Posts the notification; a tap opens the app's launcher activity. */
    public void doNotify(Context context, int iconRes) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "IM", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconRes).setContentTitle(title).setContentText(content).setAutoCancel(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        nm.notify((conversationType + conversationId).hashCode(), builder.build());
    }
}
