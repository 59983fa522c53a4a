// Plain stand-in for a Huawei push SDK internal (com.huawei.android.pushagent.b.b.a, not served by
// a registry), as the vendor piece com/huawei/android/pushagent/b/b/b.java (its query thread) uses
// it: the context, the query it sends, and where a valid answer is kept.
package com.huawei.android.pushagent.b.b;

import android.content.Context;

import com.huawei.android.pushagent.a.e;

class a {
    final Context d;
    private final String mQuery;
    private e mResult;

    a(Context context, String query) {
        d = context;
        mQuery = query;
    }

    /** The query, as it appears in the log. */
    String a() {
        return mQuery;
    }

    /** The query, as it is sent. */
    String b() {
        return mQuery;
    }

    static e access$8100(a owner, e result) {
        owner.mResult = result;
        return result;
    }
}
