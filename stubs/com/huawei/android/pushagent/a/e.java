// Plain stand-in for a Huawei push SDK internal (com.huawei.android.pushagent.a.e, not served by a
// registry), as the vendor piece com/huawei/android/pushagent/b/b/b.java uses it: the result of the
// push server's configuration (TRS) query. One built from a Context alone holds no answer, so it is
// not valid.
package com.huawei.android.pushagent.a;

import android.content.Context;

public class e {
    public e(Context context) {
    }

    public boolean V() {
        return false;
    }
}
