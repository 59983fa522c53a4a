// Plain stand-in for the Huawei push SDK (com.huawei.android.pushagent, not served by a registry):
// the receiver base type and its event kinds.
package com.huawei.android.pushagent;

import android.content.BroadcastReceiver;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN, PLUGINRSP
    }
}
