// Plain stand-in for the Huawei push SDK (com.huawei.android.pushagent.api, not served by a
// registry). It hands the push broadcasts the manifest routes to the receiver on to its callbacks:
// ...push.intent.REGISTRATION -> onToken (token in the byte[] extra "device_token"),
// ...push.intent.RECEIVE -> onPushMsg (message in the byte[] extra "msg_data"),
// ...push.intent.CLICK -> onEvent(NOTIFICATION_OPENED); the other extras go along as the Bundle.
// Nothing in this build sends them; a run can.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.PushReceiver;

import java.nio.charset.StandardCharsets;

public class PushEventReceiver extends PushReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if ("com.huawei.android.push.intent.REGISTRATION".equals(action)) {
            byte[] token = intent.getByteArrayExtra("device_token");
            onToken(context, token != null ? new String(token, StandardCharsets.UTF_8) : "", extras);
        } else if ("com.huawei.android.push.intent.RECEIVE".equals(action)) {
            byte[] msg = intent.getByteArrayExtra("msg_data");
            onPushMsg(context, msg != null ? msg : new byte[0], extras);
        } else if ("com.huawei.android.push.intent.CLICK".equals(action)) {
            onEvent(context, Event.NOTIFICATION_OPENED, extras);
        }
    }

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
