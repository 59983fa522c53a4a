// Stand-in for the Tencent IM SDK (com.tencent imsdk): told when a session's login has completed
// and its conversations may be read afresh.
package com.tencent;

public interface TIMRefreshListener {
    void onRefresh();
}
