// Plain stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by a registry; the push
// service is not rebuilt): registration is only logged and no registration id or message ever
// arrives, as on a device without Xiaomi's push service.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    private static final String TAG = "MiPushClient";

    public static void registerPush(Context context, String appId, String appKey) {
        Log.i(TAG, "registerPush(" + appId + ") - no Xiaomi push service in this build");
    }

    /**
     * Clears the notifications this SDK posted; the stand-in posts none.
     */
    public static void clearNotification(Context context) {
    }
}
