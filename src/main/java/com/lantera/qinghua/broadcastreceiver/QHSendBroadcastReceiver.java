/*
 * Only logs the QH_SEND_EXTRA_CODE string extra of the received broadcast, printing null when it
 * is absent; nothing else happens.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QHSendBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = QHSendBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra("QH_SEND_EXTRA_CODE");
        Log.e(TAG, "收到了擎话发出的广播:" + code);
    }
}
