// Plain stand-in for a Huawei push SDK internal (com.huawei.android.pushagent.c.c.f, not served by a
// registry), as the vendor piece com/huawei/android/pushagent/b/b/b.java calls it: the query to
// Huawei's push server, which is not rebuilt, so there is never an answer (null).
package com.huawei.android.pushagent.c.c;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

public class f {

    public static e a(Context context, String query) {
        return null;
    }
}
