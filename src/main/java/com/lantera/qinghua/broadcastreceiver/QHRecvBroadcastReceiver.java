/*
 * Only logs the QH_RECV_EXTRA_CODE string extra of the received broadcast, printing null when it
 * is absent; nothing else happens.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QHRecvBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = QHRecvBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String code = intent.getStringExtra("QH_RECV_EXTRA_CODE");
        Log.e(TAG, "收到了讯飞发出的广播" + ":" + code);
    }
}
