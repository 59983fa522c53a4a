// Stand-in for the Tencent IM SDK (com.tencent imsdk): a session's offline-push switch.
package com.tencent;

public class TIMOfflinePushSettings {
    boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
