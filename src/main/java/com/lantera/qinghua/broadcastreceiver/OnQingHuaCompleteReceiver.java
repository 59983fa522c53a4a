/*
 * Receives a broadcast, but onReceive is empty, so delivery has no effect.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnQingHuaCompleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
