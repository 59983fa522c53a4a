/*
 * Maps the controller_order extra to EventBus events: order_play posts a PlayEvent, order_pause
 * posts a PauseEvent, and any other value, including a missing extra, posts nothing.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantera.qinghua.bean.event.PauseEvent;
import com.lantera.qinghua.bean.event.PlayEvent;

import org.greenrobot.eventbus.EventBus;

public class POWER_ON_ToPlayReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String stateInfo = intent.getStringExtra("controller_order");
        if ("order_play".equals(stateInfo)) {
            EventBus.getDefault().post(new PlayEvent());
        } else if ("order_pause".equals(stateInfo)) {
            EventBus.getDefault().post(new PauseEvent());
        }
    }
}
