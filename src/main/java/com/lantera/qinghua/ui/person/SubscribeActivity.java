/*
 * Lists the anchors the user subscribes to in an IRecyclerView with pull-to-refresh and load-more
 * paging. mCurrent_position is the offset of the next request and mCount is the page size. Refresh
 * resets both and loads from 0, and load-more continues from the current list size. Every request
 * shares mCallBack, which uses isLoadMore to decide whether a reply replaces or extends mAnchors
 * and which footer or spinner state to show. initView posts setRefreshing(true), so the first
 * refresh starts after the view is attached.
 */
package com.lantera.qinghua.ui.person;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.SubscribeActivityAdapter;
import com.lantera.qinghua.bean.SubscribeInfo;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.view.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

public class SubscribeActivity extends BaseActivity implements View.OnClickListener,OnRefreshListener,OnLoadMoreListener {

    private SubscribeActivityAdapter mAdapter;

    private Context mContext;

    /**
     * The adapter holds this same list instance. It is only cleared and refilled, never
     * reassigned, so notifyDataSetChanged shows the changes.
     */
    private List<SubscribeInfo.Anchor> mAnchors = new ArrayList<>();

    private LoadMoreFooterView mLoadMoreView;

    private int mCurrent_position = 0;
    private int mCount = 20;

    private IRecyclerView mIrv_Subscribe;

    /**
     * Read by mCallBack to choose between refresh handling (replace the list, stop the spinner)
     * and load-more handling (append, update the footer).
     */
    private boolean isLoadMore = false;

    private ProgressDialog mProgressDialog;

    private LinearLayout mLl_no_data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_subscribe);

        mLeftTextView.setText(R.string.subscribe_title);
        mContext = this;
        mAdapter = new SubscribeActivityAdapter(mContext, mAnchors);
        mLl_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
        mIrv_Subscribe = (IRecyclerView) findViewById(R.id.irv_subscribe);

        LinearLayoutManager linearLayoutManager =  new LinearLayoutManager(this);
        mIrv_Subscribe.setLayoutManager(linearLayoutManager);


        mLoadMoreView = (LoadMoreFooterView) mIrv_Subscribe.getLoadMoreFooterView();
        mIrv_Subscribe.setIAdapter(mAdapter);
        mIrv_Subscribe.setOnRefreshListener(this);
        mIrv_Subscribe.setOnLoadMoreListener(this);

        // Posting delays the refresh start until the view has been laid out.
        mIrv_Subscribe.post(new Runnable() {
            @Override
            public void run() {
                mIrv_Subscribe.setRefreshing(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected void onBindListener() {

    }

    @Override
    protected void onQueryArguments(Intent intent) {
        super.onQueryArguments(intent);
    }

    @Override
    protected void getData() {
        // The flag is set after the request is issued. If the reply arrives later in mCallBack, it
        // is handled as a load-more page and appended.
        getSubscribeList(mCurrent_position,mCount);
        isLoadMore = true;
    }

    public void getSubscribeList(int start,int count){
        QhHttpInterfaceIml.getInstance().getSubscribeList(null, start, count,mCallBack);
    }

    /**
     * A reply with a non-zero code is ignored completely. The spinner and footer stay as they
     * were.
     */
    private OkHttpCallBackIml mCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {
            LogUtils.e(TAG,"ERROR ="+msg);
            if(!isLoadMore){
                mIrv_Subscribe.setRefreshing(false);
            }else{
                mLoadMoreView.setStatus(LoadMoreFooterView.Status.ERROR);
            }

        }
        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
            SubscribeInfo subscribeInfo = (SubscribeInfo) t;
            if(subscribeInfo.code == 0){
                List<SubscribeInfo.Anchor> anchors = subscribeInfo.data;
                if(anchors != null && anchors.size() > 0){
                    // A refresh replaces the list. A short first page, for example 7 rows when 20
                    // were asked for, marks the end at once.
                    if(!isLoadMore){
                        mAnchors.clear();
                        mIrv_Subscribe.setRefreshing(false);
                        if(anchors.size() <  mCount){
                            mLoadMoreView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }else{
                        // A full load-more page hides the footer so the next scroll can load
                        // again. A short page, for example 12 of 20, marks the end.
                        if(anchors.size() ==  mCount){
                            mLoadMoreView.setStatus(LoadMoreFooterView.Status.GONE);
                        }else{
                            mLoadMoreView.setStatus(LoadMoreFooterView.Status.THE_END);
                        }
                    }
                    mAnchors.addAll(anchors);
                    // The next request starts at the list size, e.g. 20 rows give start 20.
                    mCurrent_position = mAnchors.size();
                    mAdapter.notifyDataSetChanged();
                }else if(isLoadMore){
                    // An empty load-more page keeps the loaded rows and marks the end.
                    mLoadMoreView.setStatus(LoadMoreFooterView.Status.THE_END);
                }else{
                    // A null or empty refresh page hides the list and shows the no-data view.
                    mIrv_Subscribe.setVisibility(View.GONE);
                    mLl_no_data.setVisibility(View.VISIBLE);
                }
            }
        }
    },SubscribeInfo.class);

    @Override
    public void onLoadMore() {
        // canLoadMore gates on the footer status, so no load starts after THE_END. The item count
        // check stops load-more on an empty list.
        if(mLoadMoreView.canLoadMore() && mAdapter.getItemCount() > 0){
            mLoadMoreView.setStatus(LoadMoreFooterView.Status.LOADING);
            isLoadMore = true;
            getSubscribeList(mCurrent_position,mCount);
        }
    }

    @Override
    public void onRefresh() {
        // Resetting the offset, page size and flag makes the reply replace the whole list from the
        // first row.
        mLoadMoreView.setStatus(LoadMoreFooterView.Status.GONE);
        mCurrent_position = 0;
        mCount = 20;
        isLoadMore = false;
        getSubscribeList(mCurrent_position,mCount);
    }
}
