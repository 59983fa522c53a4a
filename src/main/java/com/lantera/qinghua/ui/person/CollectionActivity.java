/*
 * Shows the signed-in user's collected shops as a paged list with pull-to-refresh and load-more.
 * Both gestures lead to getShopList, which posts the user id, token, start index and a page length
 * of 10 to the shop-list endpoint. A start of 0 marks a refresh and any other value marks a page
 * append. The network callback runs off the main thread and passes every UI change to
 * runOnUiThread, where bindData either replaces or extends shopList, the same list instance the
 * adapter was built on. bindData then moves startIndex to the list size and switches between the
 * list and the empty-data layout.
 */
package com.lantera.qinghua.ui.person;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.CollectionAdapter;
import com.lantera.qinghua.bean.CollectionInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.view.LoadMoreFooterView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CollectionActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private IRecyclerView iRecyclerView;
    private CollectionAdapter collectionAdapter;
    /**
     * Backing list shared with collectionAdapter: bindData changes it in place and then calls
     * notifyDataSetChanged, so assigning a new list to this field would leave the adapter showing
     * the old one.
     */
    private List<CollectionInfo.Shop> shopList = new ArrayList<>();
    private LoadMoreFooterView loadMoreFooterView;
    /**
     * Offset sent as index on the next load-more. bindData sets it to shopList.size() after every
     * response that reaches it, e.g. 10 after a first full page, then 14 if the next page returns
     * 4 shops.
     */
    private int startIndex;
    private LinearLayout mNoDataLl;
    /**
     * Glide request manager bound to this activity in onCreate. It is released in onDestroy, and
     * bindData also requires it to be non-null before it shows the empty-data layout.
     */
    private RequestManager mRequestManager;
    private ImageView mNoDataIv;
    private int encounterCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestManager = Glide.with(this);
    }

    @Override
    protected void initView() {
        mLeftTextView.setText("我的收藏"); // 设置标题
        setContentView(R.layout.activity_collection); // 设置显示内容
        iRecyclerView = (IRecyclerView) findViewById(R.id.irv_collection_list);
        mNoDataLl = (LinearLayout) findViewById(R.id.ll_no_data);
        mNoDataIv = (ImageView) findViewById(R.id.iv_collect_no_data);
        iRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The footer's status is the only record of load-more state; onLoadMore checks it before
        // starting another page.
        loadMoreFooterView = (LoadMoreFooterView) iRecyclerView.getLoadMoreFooterView();

        iRecyclerView.setOnRefreshListener(this);
        iRecyclerView.setOnLoadMoreListener(this);
        collectionAdapter = new CollectionAdapter(shopList, this);
        // Posted to the view's message queue so the refresh indicator is switched on after
        // initView returns rather than during view setup.
        iRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                iRecyclerView.setRefreshing(true);
            }
        });
        iRecyclerView.setIAdapter(collectionAdapter);
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Fetches one page of shops, with start as the offset and length as the page size. In every
     * callback path, start == 0 selects the refresh branch (stop the spinner, replace the list)
     * and any other value selects the load-more branch (set the footer status, append).
     */
    private void getShopList(final int start, int length) {
        //请求网络
        RequestBody requestBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("index", String.valueOf(start))
                .add("lenth", String.valueOf(length))
                .build();
        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.SHOP_LIST) // 店铺列表
                .post(requestBody)
                .build();
        // OkHttp delivers these callbacks on a worker thread, so every view change below is
        // wrapped in runOnUiThread.
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed refresh only stops the spinner and keeps the current list; a
                        // failed load-more shows ERROR in the footer.
                        if (start == 0) {
                            iRecyclerView.setRefreshing(false);
                        } else {
                            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                        }
                        ToastUtils.longShow("加载出错，请检查网络设置！");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status is logged and ends the request without parsing the body.
                if (!response.isSuccessful()) {
                    LogUtils.e(TAG, "SHOP_LIST 接口错误!response.isSuccessful():" + response.code());
                    response.close();
                    // Routing through onFailure reuses its spinner or footer reset and its
                    // network-error toast.
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }

                String jsonData;
                try {
                    jsonData = response.body().string(); // 获取返回数据
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                final ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                // Code 0 means success, and the same body is then parsed a second time as
                // CollectionInfo. Any other code is logged and handled like a network failure,
                // using the server's msg.
                if (errorInfo.code == 0) {
                    final CollectionInfo collectionInfo = new Gson().fromJson(jsonData, CollectionInfo.class);
                    // A page without data stops the refresh spinner and binds nothing, or ends
                    // load-more with THE_END.
                    if (collectionInfo == null || collectionInfo.data == null || collectionInfo.data.shop == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (start == 0) {
                                    iRecyclerView.setRefreshing(false);
                                    // Passing null still runs the end of bindData, so startIndex
                                    // is resynced and the empty-data layout appears if the list is
                                    // already empty.
                                    bindData(null, true);
                                } else {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                }
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (start == 0) {
                                iRecyclerView.setRefreshing(false);
                                bindData(collectionInfo, true);
                            } else {
                                // An empty page ends paging with THE_END, but bindData still runs
                                // so startIndex stays equal to the list size.
                                if (collectionInfo.data == null || collectionInfo.data.shop == null
                                        || collectionInfo.data.shop.size() == 0) {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);

                                } else {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                }
                                bindData(collectionInfo, false);
                            }
                        }
                    });
                } else {
                    LogUtils.e(TAG, "SHOP_LIST 接口错误:" + errorInfo.code + ":" + errorInfo.msg);
                    onFailure(call, new IOException(errorInfo.msg));
                }
            }
        });
    }

    /**
     * 绑定数据
     *
     * @param collectionInfo
     * @param isRefresh
     */
    private void bindData(CollectionInfo collectionInfo, boolean isRefresh) {
        // On refresh the list is cleared and refilled only when the response carries a shop list;
        // a null response leaves the previous items in place.
        if (isRefresh) {
            if (collectionInfo != null && collectionInfo.data != null && collectionInfo.data.shop != null) {
                shopList.clear();
                shopList.addAll(collectionInfo.data.shop);
                collectionAdapter.notifyDataSetChanged();
            }
        } else {
            if (collectionInfo != null && collectionInfo.data != null && collectionInfo.data.shop != null) {
                shopList.addAll(collectionInfo.data.shop);
                collectionAdapter.notifyDataSetChanged();
            }
        }

        startIndex = shopList.size();

        // An empty list swaps the RecyclerView for the no-data layout, and any item swaps it back.
        if (shopList != null && shopList.size() == 0 && mRequestManager != null) {
            mNoDataLl.setVisibility(View.VISIBLE);
            iRecyclerView.setVisibility(View.GONE);

        } else {
            mNoDataLl.setVisibility(View.GONE);
            iRecyclerView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoadMore() {
        // Load-more starts only when the footer allows it and the adapter already holds items, so
        // an empty list never requests an offset page and the first page must come from a refresh.
        if (loadMoreFooterView.canLoadMore() && collectionAdapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadMore();
        }
    }

    @Override
    public void onRefresh() {
        // Hides the footer so a THE_END or ERROR status from the previous list does not carry over
        // into the refreshed one.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        refresh();
    }

    private void refresh() {
        getShopList(0, 10);
    }

    private void loadMore() {
        // Requests 10 shops starting at startIndex, which equals the current list length.
        getShopList(startIndex, 10);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy(); // 回收资源
        if (mRequestManager != null) {
            // Tells Glide to stop the image requests tied to this activity's request manager.
            mRequestManager.onDestroy();
        }
    }
}
