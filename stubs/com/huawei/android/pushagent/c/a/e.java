// Plain stand-in for a Huawei push SDK internal (com.huawei.android.pushagent.c.a.e, not served by a
// registry), as the vendor piece com/huawei/android/pushagent/b/b/b.java calls it: logging.
package com.huawei.android.pushagent.c.a;

import android.util.Log;

public class e {

    public static void b(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void c(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
