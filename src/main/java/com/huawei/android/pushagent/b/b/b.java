/*
 * Worker thread tied to an outer a instance: it looks up an e through f.a, then either hands the
 * result to that instance or logs a failure, and no exception escapes run().
 */
package com.huawei.android.pushagent.b.b;

import com.huawei.android.pushagent.a.e;
import com.huawei.android.pushagent.c.c.f;

class b extends Thread {
    final a this$0;

    b(a this$0, String name) {
        super(name);
        this.this$0 = this$0;
    }

    @Override
    public void run() {
        try {
            e info = f.a(this.this$0.d, this.this$0.b());
            // A null lookup result is replaced by a new e built from the same field, so V() below
            // is never called on null.
            if (info == null) {
                info = new e(this.this$0.d);
            }
            if (info.V()) {
                a.access$8100(this.this$0, info);
            } else {
                com.huawei.android.pushagent.c.a.e.b("PushLogSC2705", "query trs error:" + this.this$0.a());
            }
        } catch (Exception ex) {
            com.huawei.android.pushagent.c.a.e.c("PushLogSC2705", ex.toString(), ex);
        }
    }
}
