/*
 * Turns the system headset-plug broadcast into a plugged or unplugged call on the shared
 * HeadsetPlugManager singleton, and ignores broadcasts of other actions or ones that carry no
 * state extra.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lantera.qinghua.presenter.HeadsetPlugManager;

public class HeadsetBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
            if (intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", -1);// 1 表示插入 0表示拔出
                String deviceName = intent.getStringExtra("name");
                int microphone = intent.getIntExtra("microphone", -1);
                // Only states 0 and 1 reach the manager; the -1 fallback or any other value is
                // just logged, so listeners hear nothing.
                switch (state) {
                    case 0:
                        HeadsetPlugManager.getInstance().notifyHeadsetPlugged(false);
                        break;
                    case 1:
                        HeadsetPlugManager.getInstance().notifyHeadsetPlugged(true);
                        break;
                    default:
                        Log.e("error", "illegal state from ACTION_HEADSET_PLUG");
                }
            }
        }
    }
}
