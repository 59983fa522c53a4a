// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by a registry; the push
// service is not rebuilt): registerPush answers as the push service does, with a registration id
// made for this app and device, delivered as a register result to the app's receiver (the one its
// manifest declares for com.xiaomi.mipush.RECEIVE_MESSAGE). No message or notification is delivered.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device + "/" + appId)
                .getBytes(StandardCharsets.UTF_8)).toString();
        MiPushCommandMessage message = new MiPushCommandMessage(COMMAND_REGISTER, ErrorCode.SUCCESS,
                Collections.singletonList(regId));
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE)
                .setPackage(context.getPackageName()).putExtra(PushMessageReceiver.KEY_MESSAGE, message));
    }

    /**
     * Clears the notifications this SDK posted; the stand-in posts none.
     */
    public static void clearNotification(Context context) {
    }
}
