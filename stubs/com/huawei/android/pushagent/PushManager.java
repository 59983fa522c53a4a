// Plain stand-in for the Huawei push SDK (com.huawei.android.pushagent, not served by a registry;
// the push service is not rebuilt): the token request is only logged and no token arrives, as on a
// device without Huawei's push service.
package com.huawei.android.pushagent;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void requestToken(Context context) {
        Log.i("PushManager", "requestToken - no Huawei push service in this build");
    }
}
