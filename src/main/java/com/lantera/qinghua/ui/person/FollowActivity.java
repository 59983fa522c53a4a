/*
 * Lists the users the signed-in user follows, loaded by POST in pages of ten, with pull-to-refresh
 * and load-more. getFollowerList sends id, token, index and lenth. Its callback parses the reply
 * on the network thread, sends HTTP errors and nonzero result codes alike through onFailure, and
 * posts successful pages to the UI thread. bindData keeps friendList, which it shares with
 * FollowAdapter, sorted, sets startIndex for the next page, and switches between the list and a
 * no-data image loaded with the Glide manager created in onCreate. The adapter reports back
 * through mCallBack, and results for request code 10000 update is_friend in place.
 */
package com.lantera.qinghua.ui.person;

import android.content.Intent;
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
import com.lantera.qinghua.adapter.FollowAdapter;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.FriendInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SortUtils;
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

public class FollowActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private IRecyclerView iRecyclerView;
    private LoadMoreFooterView loadMoreFooterView;
    private FollowAdapter followAdapter;
    /**
     * This list object is shared with FollowAdapter, so it is only cleared, added to and sorted in
     * place.
     */
    private List<FriendInfo.Friend> friendList=new ArrayList<>();
    private FriendInfo mFriendInfo;
    /**
     * Index of the next page to request. It is left unchanged when a page comes back empty.
     */
    private int startIndex;
    private LinearLayout mNoDataLl;
    private ImageView mNoDataIv;
    /**
     * One Glide manager, handed to the adapter and used for the no-data image. onDestroy releases
     * it.
     */
    private RequestManager mRequestManager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestManager=Glide.with(this);
    }

    @Override
    protected void initView() {
        mLeftTextView.setText(getString(R.string.my_attention));
        setContentView(R.layout.activity_follow);
        iRecyclerView = (IRecyclerView) findViewById(R.id.irv_follow_list);
        mNoDataLl= (LinearLayout) findViewById(R.id.ll_no_data);
        mNoDataIv= (ImageView) findViewById(R.id.iv_attention_no_data);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        iRecyclerView.setLayoutManager(linearLayoutManager);
        iRecyclerView.setHasFixedSize(true);
        loadMoreFooterView = (LoadMoreFooterView) iRecyclerView.getLoadMoreFooterView();
        followAdapter = new FollowAdapter(this, friendList,mCallBack,mRequestManager);
        iRecyclerView.setIAdapter(followAdapter);
        iRecyclerView.setOnRefreshListener(this);
        iRecyclerView.setOnLoadMoreListener(this);
        // Posted so that it runs after the view is attached. Setting the refreshing state is what
        // starts the first page load.
        iRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                iRecyclerView.setRefreshing(true);
            }
        });
    }

    /**
     * A start of 0 marks the request as a refresh, and any other value as a load-more. The failure
     * and success paths branch on it.
     */
    private void getFollowerList(final int start, int length) {
        RequestBody formBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("index", String.valueOf(start))
                .add("lenth", String.valueOf(length))
                .build();
        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.FOLLOW_LIST)
                .post(formBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FollowActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Also reached for HTTP errors and server error codes, because onResponse
                        // sends those here. Either way the spinner stops or the footer shows
                        // ERROR.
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
                // A non-success HTTP status is logged and ends the request like a failed load; the
                // body is not parsed.
                if (!response.isSuccessful()) {
                    LogUtils.e(TAG, "FOLLOW_LIST 请求!response.isSuccessful():" + response.code());
                    response.body().close();
                    onFailure(call, new IOException("Unexpected code " + response));
                    return;
                }
                final String jsonData;
                try {
                    jsonData = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                // The same JSON is parsed twice: first as ErrorInfo, to check the code, then as
                // FriendInfo for the rows.
                final ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                if(errorInfo.code==0){
                    final FriendInfo  friendInfo= new Gson().fromJson(jsonData, FriendInfo.class);
                    FollowActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mFriendInfo = friendInfo;
                            if (start == 0) {
                                iRecyclerView.setRefreshing(false);
                                bindData(mFriendInfo, true);
                            } else {
                                // An empty or missing page on load-more marks the footer THE_END.
                                // onRefresh is where it goes back to GONE.
                                if (friendInfo == null || friendInfo.data == null || friendInfo.data.friend== null || friendInfo.data.friend.size() <= 0) {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                } else {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                }
                                bindData(mFriendInfo, false);
                            }
                        }
                    });
                }else {
                    // A nonzero result code is logged and ends the refresh or load-more. The list
                    // stays as it was.
                    LogUtils.e(TAG, "FOLLOW_LIST 列表错误:"+errorInfo.code+":"+errorInfo.msg);
                    onFailure(call, new IOException(errorInfo.msg));
                }

            }
        });
    }

    /**
     * A refresh replaces the list, and an empty first page leaves no rows. Only a non-empty page
     * changes startIndex. After one full page, startIndex is 10.
     * Sorting after each append can move rows that were already shown.
     */
    private void bindData(FriendInfo friendInfo, boolean isRefresh) {
        if (friendInfo != null && friendInfo.data != null && friendInfo.data.friend != null && friendInfo.data.friend.size() > 0) {
            if (isRefresh) {
                friendList.clear();
                friendList.addAll(friendInfo.data.friend);
                SortUtils.followerSort(friendList);
                followAdapter.notifyDataSetChanged();
            } else {
                friendList.addAll(friendInfo.data.friend);
                SortUtils.followerSort(friendList);
                followAdapter.notifyDataSetChanged();
            }
            startIndex = friendList.size();
        } else if (isRefresh) {
            friendList.clear();
            followAdapter.notifyDataSetChanged();
        }
        // Decided from the list after the merge. So an empty load-more page keeps the rows that
        // are already shown, while an empty refresh switches to the no-data image.
        if(friendList!=null&&friendList.size()==0){
            mNoDataLl.setVisibility(View.VISIBLE);
            iRecyclerView.setVisibility(View.GONE);
            mRequestManager.load(R.drawable.follow_nodata).into(mNoDataIv);
        }else {
            mNoDataLl.setVisibility(View.GONE);
            iRecyclerView.setVisibility(View.VISIBLE);
        }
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
        super.onDestroy();
        // Releases the loads started through this Glide manager once the activity is destroyed.
        if(mRequestManager!=null){
            mRequestManager.onDestroy();
        }
    }

    @Override
    public void onLoadMore() {

        // Ignored unless the footer allows loading and the adapter has at least one row. LOADING
        // is set before the request goes out.
        if (loadMoreFooterView.canLoadMore() && followAdapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadMore();
        }
    }

    @Override
    public void onRefresh() {
        // Clears any END or ERROR footer state, so load-more works again after the refresh.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        refresh();
    }
    private void refresh() {
        getFollowerList(0, 10);
    }

    /**
     * Uses startIndex from the last bindData call. After one full page the request index is 10.
     */
    private void loadMore() {
        getFollowerList(startIndex, 10);
    }


   /**
    * Given to FollowAdapter. When called, it only changes the view once the adapter reports zero
    * items; it then shows the no-data image in place of the list.
    */
   private FollowAdapter.OnCancleFollow mCallBack=new FollowAdapter.OnCancleFollow() {
       @Override
       public void update() {
            if(followAdapter.getItemCount()==0){
                iRecyclerView.setVisibility(View.GONE);
                mNoDataLl.setVisibility(View.VISIBLE);
                if (FollowActivity.this != null) {
                    mRequestManager.load(R.drawable.follow_nodata).into(mNoDataIv);
                }
            }
       }
   };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 10000 with RESULT_OK, rows whose id matches the returned user take its
        // is_friend value. The adapter is notified only when a value changed, and the list is not
        // re-sorted.
        if(resultCode==RESULT_OK&&requestCode==10000){
            CommonUserInfo commonUserInfo= (CommonUserInfo) data.getExtras().getSerializable("info");
            for (FriendInfo.Friend f: friendList){
                if(android.text.TextUtils.equals(f.id, commonUserInfo.data.id)){
                    if(f.is_friend!=commonUserInfo.data.is_friend){
                        f.is_friend=commonUserInfo.data.is_friend;
                        if(followAdapter!=null){
                            followAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }else {
            // Any other result, including a cancel, reloads from index 0 instead. In this branch
            // the super method is not called.
            refresh();
        }
    }


}
