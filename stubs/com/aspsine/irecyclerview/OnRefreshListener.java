// Stand-in for IRecyclerView (com.aspsine:irecyclerview, not served by a registry): refresh callback.
package com.aspsine.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
