// Stand-in for IRecyclerView (com.aspsine:irecyclerview, not served by a registry): load-more
// callback, without argument as the app's lists implement it.
package com.aspsine.irecyclerview;

public interface OnLoadMoreListener {
    void onLoadMore();
}
