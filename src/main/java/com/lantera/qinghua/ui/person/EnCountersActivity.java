/*
 * Shows the signed-in user's encounter records in a list that is fetched by POST from the server,
 * ten at a time. Pull-to-refresh and load-more both call getEncounterList with a start index: 0
 * for a refresh, startIndex for the next page. The OkHttp callback parses the reply on the network
 * thread, then switches to the UI thread to stop the spinner or set the footer status and pass the
 * page to bindData. bindData owns encounterList, which the adapter shares, and sets startIndex to
 * that list's size. When the launching intent carries an encounter count of 0, the list is never
 * wired up and opening the screen sends no request.
 */
package com.lantera.qinghua.ui.person;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.google.gson.Gson;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.EnCounterAdapter;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.EncounterInfo;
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

public class EnCountersActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    private IRecyclerView iRecyclerView;
    private LoadMoreFooterView loadMoreFooterView;
    private EnCounterAdapter enCounterAdapter;
    /**
     * This list object is the adapter's backing data, so it is changed in place and never
     * replaced.
     */
    private List<EncounterInfo.Encounter> encounterList=new ArrayList<>();
    private EncounterInfo mEncounterInfo;
    private LinearLayout linearLayoutNoData;
    /**
     * Index of the next page to request; bindData sets it to the list size. After two full pages
     * it is 20.
     */
    private int startIndex;
    /**
     * Read once from the intent, with 0 as the default. It only decides whether the list or the
     * no-data view is shown.
     */
    private int encounterCount;
    private ProgressDialog progressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        mLeftTextView.setText("我的邂逅");
        encounterCount=getIntent().getIntExtra("encounterCount",0);
        setContentView(R.layout.activity_encounters);
        iRecyclerView = (IRecyclerView) findViewById(R.id.irv_encounter_list);
        linearLayoutNoData= (LinearLayout) findViewById(R.id.ll_no_data);
        // With a count of 0, the adapter, footer and listeners stay null. Nothing here starts a
        // refresh in that case.
        if(encounterCount==0){
            iRecyclerView.setVisibility(View.GONE);
            linearLayoutNoData.setVisibility(View.VISIBLE);
        }else {
            iRecyclerView.setVisibility(View.VISIBLE);
            linearLayoutNoData.setVisibility(View.GONE);
            LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
            iRecyclerView.setLayoutManager(linearLayoutManager);
            loadMoreFooterView = (LoadMoreFooterView) iRecyclerView.getLoadMoreFooterView();
            enCounterAdapter = new EnCounterAdapter(this, encounterList);
            iRecyclerView.setIAdapter(enCounterAdapter);
            iRecyclerView.setOnRefreshListener(this);
            iRecyclerView.setOnLoadMoreListener(this);
            // Posted so that it runs after the view is attached. The first page loads through the
            // refresh this starts.
            iRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    iRecyclerView.setRefreshing(true);
                }
            });
        }
    }

    /**
     * start also tells the callbacks which request this was. A value of 0 is handled as a refresh
     * (spinner), and any other value as a load-more (footer status).
     */
    private void getEncounterList(final int start, int length) {
        RequestBody formBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("index", String.valueOf(start))
                .add("lenth", String.valueOf(length))
                .build();
        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.ENCOUNTER_LIST)
                .post(formBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                EnCountersActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure leaves the list unchanged and only resets the
                        // indicator that belongs to this kind of request.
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
                // A non-success HTTP status is closed and passed to onFailure, so the user sees
                // the same feedback as for a lost connection.
                if (!response.isSuccessful()) {
                    response.close();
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
                // The same JSON is parsed twice: first as ErrorInfo, to read the result code, then
                // as EncounterInfo for the rows.
                final ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                if(errorInfo.code==0){
                    final EncounterInfo encounterInfo = new Gson().fromJson(jsonData, EncounterInfo.class);
                    if (encounterInfo!=null&&encounterInfo.data!=null&&encounterInfo.data.size()!=0){
                        for (EncounterInfo.Encounter encounter:encounterInfo.data){
                            // Runs on the network thread for each row before the page is handed to
                            // the UI thread. The return value is discarded.
                            encounter.getLocationName();
                        }
                    }
                    EnCountersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mEncounterInfo = encounterInfo;
                            if (start == 0) {
                                iRecyclerView.setRefreshing(false);
                                bindData(mEncounterInfo, true);
                            } else {
                                // An empty or missing page on load-more sets the footer to
                                // THE_END. Only onRefresh sets it back to GONE.
                                if (mEncounterInfo == null || mEncounterInfo.data == null || mEncounterInfo.data.size() == 0) {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                } else {
                                    loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                }
                                bindData(mEncounterInfo, false);
                            }
                        }
                    });
                }else {
                    EnCountersActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (start == 0) {
                                iRecyclerView.setRefreshing(false);
                            } else {
                                loadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                            }
                            // A nonzero result code shows the server's msg and resets the
                            // indicator. The rows already shown stay in place.
                            ToastUtils.showShort("邂逅列表请求失败:"+errorInfo.msg);
                            LogUtils.e(TAG, "邂逅列表出错:"+errorInfo.msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * An empty or null page changes nothing, even on refresh, so the old rows stay. A non-empty
     * refresh replaces the list, and load-more appends to it.
     */
    private void bindData(EncounterInfo encounterInfo, boolean isRefresh) {
        if (isRefresh) {
            if (encounterInfo != null && encounterInfo.data != null && encounterInfo.data.size() != 0) {
                encounterList.clear();
                encounterList.addAll(encounterInfo.data);
                enCounterAdapter.notifyDataSetChanged();
            }
        } else {
            if (encounterInfo != null && encounterInfo.data != null && encounterInfo.data.size() != 0) {
                encounterList.addAll(encounterInfo.data);
                enCounterAdapter.notifyDataSetChanged();
            }
        }
        // Runs in every case. After a refresh of 10 rows it is 10; after an empty load-more it
        // stays at the current size.
        startIndex = encounterList.size();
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
    }

    @Override
    public void onLoadMore() {
        // Ignored unless the footer allows loading and at least one row is shown. The LOADING
        // status is set before the request goes out.
        if (loadMoreFooterView.canLoadMore() && enCounterAdapter.getItemCount() > 0) {
            loadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
            loadMore();
        }
    }

    @Override
    public void onRefresh() {
        // Clears any END or ERROR footer state left by earlier loads, so load-more can run again
        // after the refresh.
        loadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        refresh();
    }
    private void refresh() {
        getEncounterList(0, 10);
    }

    private void loadMore() {
        getEncounterList(startIndex, 10);
    }
    private void showProgressDialog(String string) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(string);
        progressDialog.show();
    }
    /**
     * Nulls the field after dismissing it, so the next showProgressDialog builds a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // For request code 10000 with RESULT_OK, rows whose id matches the returned user take its
        // is_friend value. The adapter is only notified when a value actually changed.
        if(resultCode==RESULT_OK&&requestCode==10000){
            CommonUserInfo commonUserInfo= (CommonUserInfo) data.getExtras().getSerializable("info");
            for (EncounterInfo.Encounter e: encounterList){
                if (android.text.TextUtils.equals(e.id, commonUserInfo.data.id)){
                    if(e.is_friend!=commonUserInfo.data.is_friend){
                        e.is_friend=commonUserInfo.data.is_friend;
                        if(enCounterAdapter!=null){
                            enCounterAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }else {
            refresh();
        }
    }
}
