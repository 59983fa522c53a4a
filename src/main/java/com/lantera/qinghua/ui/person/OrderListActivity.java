/*
 * Shows the user's orders in two swipeable pages: unpaid orders first, all orders second. Each
 * page is a pull-to-refresh IRecyclerView with load-more paging. getOrderList fetches ten orders
 * at a time, and its callback passes them to updataList, which replaces or appends the backing
 * list, drops unpaid orders whose time is more than fifteen minutes past, and toggles the
 * empty-state image. The page listener keeps isAllOrders and currentIndex matched to the visible
 * page; the shared refresh and load-more callbacks read isAllOrders to pick which list to fetch. A
 * pay-success event removes the paid order from the unpaid page, marks it in the all page and
 * switches to that page.
 */
package com.lantera.qinghua.ui.person;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.aspsine.irecyclerview.OnRefreshListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.OrderAdapter;
import com.lantera.qinghua.bean.OrderListInfo;
import com.lantera.qinghua.bean.event.OrderPaySuccEvent;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ScreenUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.view.LoadMoreFooterView;
import com.lantera.qinghua.view.QHToolBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The activity is the refresh, load-more and toolbar listener for both lists, so those callbacks
 * must work out from page state which list fired them.
 */
public class OrderListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, QHToolBar.ComponentOnClickListener {

    private QHToolBar mToolBar;
    private ViewPager mOrderVp;
    private TextView mNotPayOrderTv, mAllOrderTv, textViewCursor;
    private ImageView mNoOrderIv;
    private LinearLayout mNoOrderLl;
    /**
     * Created on the first call to getTime and reused for every later parse.
     */
    private SimpleDateFormat mSimpleDateFormat;

    /**
     * Order of this list fixes page indexes: 0 is the unpaid list and 1 is the all list. The pager
     * adapter holds this same list instance.
     */
    private List<IRecyclerView> mOrderLists = new ArrayList<IRecyclerView>();
    private IRecyclerView iRecyclerViewAllOrder, iRecyclerViewNotPayOrder;
    private LoadMoreFooterView allLoadMoreFooterView, noPayLoadMoreFooterView;
    private RequestManager mRequestManager;

    private List<OrderListInfo.Order> mAllOrderLists = new ArrayList<OrderListInfo.Order>();
    private List<OrderListInfo.Order> mNoPayOrders = new ArrayList<OrderListInfo.Order>();
    private OrderAdapter allOrderAdapter, noPayOrderAdapter;


    /**
     * The starting value 10 is replaced in initView by a quarter of the screen width, for example
     * 270 on a 1080-pixel screen.
     */
    private int offset = 10;
    /**
     * Last page index seen by onPageSelected. It decides whether the cursor animates and which
     * list the empty-state view checks.
     */
    private int currentIndex = 0;
    /**
     * Start offsets for the next load-more request. Each is set to its list's size after every
     * update, so a list holding 20 orders asks for the page starting at 20.
     */
    private int allOrderCurrentIndex = 0, noPayOrderCurrentIndex = 0;
    /**
     * True while page 1 is showing. onRefresh and onLoadMore use it to choose a list.
     */
    private boolean isAllOrders = false;

    /**
     * 15 * 60 * 1000 = 900000 ms, the age after which isMistime treats an unpaid order as expired.
     */
    private final long MISTIMING = 15 * 60 * 1000;//15分钟


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This one Glide manager loads every empty-state image and is destroyed in onDestroy.
        mRequestManager = Glide.with(this);
        // Registration lets onReceiveOrderPaySuccEvent receive pay-success events; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);

    }

    @Override
    protected void initView() {

        setContentView(R.layout.activity_order_list);

        mToolBar = (QHToolBar) findViewById(R.id.toolbar);
        mToolBar.setOnComponentListener(this);

        mNotPayOrderTv = (TextView) findViewById(R.id.tv_not_pay_order);
        mAllOrderTv = (TextView) findViewById(R.id.tv_all_order);
        textViewCursor = (TextView) findViewById(R.id.tv_cursor);
        mOrderVp = (ViewPager) findViewById(R.id.vp_order_pager);
        mNoOrderIv = (ImageView) findViewById(R.id.iv_orderlist_null);
        mNoOrderLl = (LinearLayout) findViewById(R.id.ll_orderlist_null);
        mNoOrderLl.setVisibility(View.GONE);

        // Both lists are built in code instead of inflated, and the pager adapter adds and removes
        // these same two instances rather than creating pages.
        iRecyclerViewAllOrder = new IRecyclerView(this);
        iRecyclerViewNotPayOrder = new IRecyclerView(this);

        initIRecyclerView(iRecyclerViewAllOrder);
        initIRecyclerView(iRecyclerViewNotPayOrder);

        // Footers are read back after initIRecyclerView installs the footer layout, because that
        // layout supplies the LoadMoreFooterView.
        noPayLoadMoreFooterView = (LoadMoreFooterView) iRecyclerViewNotPayOrder.getLoadMoreFooterView();
        allLoadMoreFooterView = (LoadMoreFooterView) iRecyclerViewAllOrder.getLoadMoreFooterView();

        allOrderAdapter = new OrderAdapter(this, mAllOrderLists);
        noPayOrderAdapter = new OrderAdapter(this, mNoPayOrders);
        iRecyclerViewNotPayOrder.setIAdapter(noPayOrderAdapter);
        iRecyclerViewAllOrder.setIAdapter(allOrderAdapter);

        mOrderLists.add(iRecyclerViewNotPayOrder);
        mOrderLists.add(iRecyclerViewAllOrder);

        mNotPayOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Page 0 is the unpaid list. If that list has no orders yet, the placeholder shows
                // the unpaid-specific image.
                mOrderVp.setCurrentItem(0);
                if (mNoPayOrders != null && mNoPayOrders.size() == 0 && mRequestManager != null) {
                    LogUtils.e(TAG, "noPayOrders订单列表为空");
                    mNoOrderLl.setVisibility(View.VISIBLE);
                    mRequestManager.load(R.drawable.order_no_pay_null).crossFade().into(mNoOrderIv);
                } else {
                    mNoOrderLl.setVisibility(View.GONE);
                }
            }
        });


        // Starting highlight matches page 0, which is the page selected below.
        mNotPayOrderTv.setTextColor(Color.parseColor("#d10843"));
        mAllOrderTv.setTextColor(Color.parseColor("#333333"));

        mAllOrderTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOrderVp.setCurrentItem(1);
                // The placeholder also depends on currentIndex being 1. The page listener sets it
                // when setCurrentItem above changes the page.
                if (mAllOrderLists != null && mAllOrderLists.size() == 0 && mRequestManager != null) {
                    if (currentIndex == 1) {
                        LogUtils.e(TAG, "allOrders订单列表为空");
                        mNoOrderLl.setVisibility(View.VISIBLE);
                        mRequestManager.load(R.drawable.order_all_null).crossFade().into(mNoOrderIv);
                    } else {
                        mNoOrderLl.setVisibility(View.GONE);
                    }
                } else {
                    mNoOrderLl.setVisibility(View.GONE);
                }
            }
        });

        //获取屏幕分辨率宽度
        int width = ScreenUtils.getScreenWidth(this);
        // With a 1080-pixel width, offset is 270, the centre of the left tab when each tab takes
        // half the width.
        offset = width / 4;

        //初始化游标位置
        textViewCursor.setTranslationX(offset - getResources().getDimensionPixelSize(R.dimen.d_480dp) / 2);

        mOrderVp.setAdapter(new OrderPagerAdapter(mOrderLists));
        mOrderVp.setCurrentItem(0);

        mOrderVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Half the width is the distance between the two tab centres. For example, 540 on a
            // 1080-pixel screen is the cursor's slide distance.
            int nextOffset = width / 2;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if (position == 0) {
                    isAllOrders = false;
                } else {
                    isAllOrders = true;
                }

                // The check against currentIndex skips the animation when the selected page did
                // not change. setFillAfter keeps the cursor at its end point after the 250 ms
                // slide.
                if (position == 0 && currentIndex != position) {
                    mNotPayOrderTv.setTextColor(Color.parseColor("#d10843"));
                    mAllOrderTv.setTextColor(Color.parseColor("#333333"));
                    Animation animation = new TranslateAnimation(nextOffset, 0, 0, 0);

                    animation.setFillAfter(true);
                    animation.setDuration(250);
                    textViewCursor.startAnimation(animation);
                } else if (position == 1 && currentIndex != position) {
                    mNotPayOrderTv.setTextColor(Color.parseColor("#333333"));
                    mAllOrderTv.setTextColor(Color.parseColor("#d10843"));
                    Animation animation = new TranslateAnimation(0, nextOffset, 0, 0);

                    animation.setFillAfter(true);
                    animation.setDuration(250);
                    textViewCursor.startAnimation(animation);
                }

                // currentIndex is updated only after the animation checks, because those checks
                // compare against the previous page.
                currentIndex = position;

                if (currentIndex == 0) {

                    if (mNoPayOrders != null && mNoPayOrders.size() == 0 && mRequestManager != null) {
                        LogUtils.e(TAG, "noPayOrders订单列表为空");
                        mNoOrderLl.setVisibility(View.VISIBLE);
                        mRequestManager.load(R.drawable.order_no_pay_null).crossFade().into(mNoOrderIv);
                    } else {
                        mNoOrderLl.setVisibility(View.GONE);
                    }

                } else {
                    if (mAllOrderLists != null && mAllOrderLists.size() == 0) {

                        if (currentIndex == 1) {
                            LogUtils.e(TAG, "allOrders订单列表为空");
                            mNoOrderLl.setVisibility(View.VISIBLE);
                            mRequestManager.load(R.drawable.order_all_null).crossFade().into(mNoOrderIv);
                        } else {
                            mNoOrderLl.setVisibility(View.GONE);
                        }
                    } else {
                        mNoOrderLl.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


    }

    @Override
    protected boolean showActionBar() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //请求数据
        getOrderList(0, 10, false);
        getOrderList(0, 10, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * start 0 means a refresh that replaces the list; any other start is a load-more that appends.
     * isAll picks the all-orders query and list, otherwise the unpaid ones.
     */
    private void getOrderList(final int start, final int length, final boolean isAll) {

        // The user id comes from the stored user info. The response is parsed into OrderListInfo
        // before onSucess receives it.
        QhHttpInterfaceIml.getInstance().getOrderList(UserInfoManager.getInstance().getUserInfo().data.id, isAll, start, length, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                // A refresh failure only stops that list's spinner. A load-more failure sets its
                // footer to ERROR.
                if (isAll) {
                    if (start == 0) {
                        iRecyclerViewAllOrder.setRefreshing(false);
                    } else {
                        allLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                } else {
                    if (start == 0) {
                        iRecyclerViewNotPayOrder.setRefreshing(false);
                    } else {
                        noPayLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.ERROR);
                    }
                }
                ToastUtils.longShow("加载出错，请检查网络设置！");
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {

                OrderListInfo orderListInfo = (OrderListInfo) t;
                if (orderListInfo != null) {

                    // Only code 0 is treated as success. Other codes and a null result are logged
                    // and leave the list and its refresh or footer state as they are.
                    if (orderListInfo.code == 0) {
                        // Missing data ends the refresh or load-more as a failure and leaves the
                        // list unchanged.
                        if (orderListInfo.data != null && orderListInfo.data.order != null) {

                            if (isAll) {//所有订单
                                if (start == 0) {
                                    iRecyclerViewAllOrder.setRefreshing(false);
                                    updataList(isAll, orderListInfo.data.order, true);
                                } else {//加载更多
                                    // An empty load-more page marks the footer THE_END. The list
                                    // is left as it is.
                                    if (orderListInfo.data.order.size() != 0) {
                                        allLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                        updataList(isAll, orderListInfo.data.order, false);

                                    } else {
                                        allLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                    }
                                }
                            } else {//未支付订单
                                if (start == 0) {
                                    iRecyclerViewNotPayOrder.setRefreshing(false);
                                    updataList(isAll, orderListInfo.data.order, true);
                                } else {//加载更多
                                    if (orderListInfo.data.order.size() != 0) {
                                        noPayLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
                                        updataList(isAll, orderListInfo.data.order, false);
                                    } else {
                                        noPayLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.THE_END);
                                    }
                                }

                            }

                        } else {
                            LogUtils.e(TAG, "ORDER_LIST : 未获取到订单数据");
                            onFailue(null, callBackIml);
                        }
                    } else {
                        LogUtils.e(TAG, "ORDER_LIST 出错:" + orderListInfo.code + ":" + orderListInfo.msg);

                    }
                } else {
                    LogUtils.e(TAG, "ORDER_LIST 出错:orderListInfo对象为空");
                }


            }
        }, OrderListInfo.class));
    }

    /**
     * isRefresh true clears the backing list first; false appends. The adapter is notified in both
     * cases, and the stored load-more offset becomes the new list size.
     */
    private void updataList(boolean isAll, List<OrderListInfo.Order> orders, boolean isRefresh) {
        if (isAll) {
            if (isRefresh) {
                mAllOrderLists.clear();
                mAllOrderLists.addAll(orders);
                allOrderAdapter.notifyDataSetChanged();
            } else {
                mAllOrderLists.addAll(orders);
                allOrderAdapter.notifyDataSetChanged();
            }
            allOrderCurrentIndex = mAllOrderLists.size();

        } else {
            if (isRefresh) {
                mNoPayOrders.clear();
                // Each unpaid order is kept only if isMistime is false. An order whose time is
                // empty or fails to parse gets time 0 from getTime, so it counts as expired and is
                // logged instead of added.
                for (OrderListInfo.Order order : orders) {
                    boolean mistime;
                    mistime = isMistime(getTime(order.time));
                    //判断未支付订单是否超过15分钟未支付
                    if (!mistime) {
                        //未过期
                        mNoPayOrders.add(order);
                    } else {
                        //过期
                        LogUtils.e(TAG, "订单:" + order.id + ",过时:" + order.time);
                    }
                }
                noPayOrderAdapter.notifyDataSetChanged();
            } else {
                for (OrderListInfo.Order order : orders) {
                    boolean mistime;
                    mistime = isMistime(getTime(order.time));
                    //判断未支付订单是否超过15分钟未支付
                    if (!mistime) {
                        //未过期
                        mNoPayOrders.add(order);
                    } else {
                        //过期
                        LogUtils.e(TAG, "订单:" + order.id + ",过时:" + order.time);
                    }
                }
                noPayOrderAdapter.notifyDataSetChanged();
            }
            // The unpaid offset counts only orders kept after the expiry filter.
            noPayOrderCurrentIndex = mNoPayOrders.size();
        }

        // The empty-state view is shared by both pages, so after any update it is recomputed for
        // the visible page. Updating the hidden list can still hide or show it.
        if (currentIndex == 0) {
            if (mNoPayOrders != null && mNoPayOrders.size() == 0) {
                LogUtils.e(TAG, "noPayOrders订单列表为空");
                mNoOrderLl.setVisibility(View.VISIBLE);
                mRequestManager.load(R.drawable.order_no_pay_null).crossFade().into(mNoOrderIv);
            } else {
                mNoOrderLl.setVisibility(View.GONE);
            }
        } else {
            if (mAllOrderLists != null && mAllOrderLists.size() == 0) {

                if (currentIndex == 1) {
                    LogUtils.e(TAG, "allOrders订单列表为空");
                    mNoOrderLl.setVisibility(View.VISIBLE);
                    mRequestManager.load(R.drawable.order_all_null).crossFade().into(mNoOrderIv);
                } else {
                    mNoOrderLl.setVisibility(View.GONE);
                }
            } else {
                mNoOrderLl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Both lists get the same setup and both report refresh and load-more to this activity. Any
     * per-list handling must therefore branch on isAllOrders.
     */
    private void initIRecyclerView(IRecyclerView iRecyclerView) {
        if (iRecyclerView != null) {
            iRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            iRecyclerView.setLoadMoreEnabled(true);
            iRecyclerView.setRefreshEnabled(true);
            iRecyclerView.setLoadMoreFooterView(R.layout.layout_irecyclerview_load_more_footer);
            iRecyclerView.setRefreshHeaderView(R.layout.layout_irecyclerview_refresh_header);
            iRecyclerView.setPadding(DensityUtils.dp2px(16), 0, DensityUtils.dp2px(16), 0);
            iRecyclerView.setBackgroundColor(Color.parseColor("#ffffff"));
            iRecyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            iRecyclerView.setOnRefreshListener(this);
            iRecyclerView.setOnLoadMoreListener(this);
        }
    }

    @Override
    protected void onDestroy() {

        // Unregistering before teardown stops pay-success events from reaching a finished
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (mRequestManager != null) {
            // Stops Glide work started through this manager for the placeholder images.
            mRequestManager.onDestroy();
        }
    }


    /**
     * Serves the two prebuilt list views by position. Each page's key object is the view itself,
     * which is why isViewFromObject compares identity.
     */
    public class OrderPagerAdapter extends PagerAdapter {


        private List<IRecyclerView> mOrderLists = new ArrayList<IRecyclerView>();

        public OrderPagerAdapter(List<IRecyclerView> orderLists) {
            // Keeps a reference to the caller's list, replacing the empty list made by the field
            // initialiser.
            this.mOrderLists = orderLists;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Index 0 inserts the page at the front of the container's children. The ViewPager
            // places pages itself, so the order does not affect layout.
            container.addView(mOrderLists.get(position), 0);
            return mOrderLists.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            container.removeView(mOrderLists.get(position));
        }

        @Override
        public int getCount() {
            return mOrderLists.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Override
    public void onLoadMore() {
        if (isAllOrders) {
            // Load-more starts only when the footer allows it and the adapter reports at least one
            // item. This stops paging on an empty list before any refresh has filled it.
            if (allLoadMoreFooterView.canLoadMore() && allOrderAdapter.getItemCount() > 0) {
                allLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                //请求数据
                loadMore(isAllOrders);
            }
        } else {
            if (noPayLoadMoreFooterView.canLoadMore() && noPayOrderAdapter.getItemCount() > 0) {
                noPayLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.LOADING);
                //请求数据
                loadMore(isAllOrders);
            }
        }


    }

    @Override
    public void onRefresh() {
        if (isAllOrders) {
            // The footer is cleared before refreshing, so a previous THE_END or ERROR status does
            // not block paging on the fresh list.
            allLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        } else {
            noPayLoadMoreFooterView.setStatus(LoadMoreFooterView.Status.GONE);
        }
        //请求数据
        refresh(isAllOrders);
    }

    private void refresh(boolean isAllOrders) {
        // Always asks for the first ten orders. updataList then replaces the list instead of
        // appending.
        getOrderList(0, 10, isAllOrders);

    }

    private void loadMore(boolean isAllOrders) {

        if (isAllOrders) {
            // The next page starts at the current list size. For example, 10 orders already loaded
            // gives start 10 and length 10.
            getOrderList(allOrderCurrentIndex, 10, isAllOrders);
        } else {
            getOrderList(noPayOrderCurrentIndex, 10, isAllOrders);
        }


    }

    @Override
    public void onClickLeft(View view) {
        finish();
    }

    @Override
    public void onClickRight(View view) {

    }


    /**
     * Parses the yyyy-MM-dd HH:mm:ss form into epoch milliseconds. Empty input or a parse failure
     * returns 0.
     */
    private long getTime(String time) {

        long times = 0;
        if (!TextUtils.isEmpty(time)) {
            if (mSimpleDateFormat == null) {
                mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            }

            try {
                Date date = mSimpleDateFormat.parse(time);
                times = date.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return times;
    }

    private boolean isMistime(Long time) {

        long now = System.currentTimeMillis();

        // Expired means strictly more than 900000 ms older than now. An order exactly 900000 ms
        // old is still kept.
        return now - time > MISTIMING;
    }

    @Subscribe
    public void onReceiveOrderPaySuccEvent(OrderPaySuccEvent event) {
        LogUtils.e(TAG, "订单列表页面,收到支付成功事件");
        if (event != null) {
            OrderListInfo.Order mOrder = event.mOrder;
            // Only the first unpaid order with a matching id is removed. The loop breaks right
            // after remove, so the index shift from removal never affects iteration.
            if (mOrder != null && mNoPayOrders != null) {


                //更新未支付订单
                for (int i = 0; i < mNoPayOrders.size(); i++) {
                    OrderListInfo.Order order = mNoPayOrders.get(i);
                    if (order != null) {
                        if (TextUtils.equals(order.id, mOrder.id)) {
                            //删除此订单
                            mNoPayOrders.remove(i);
                            noPayOrderAdapter.notifyDataSetChanged();


                            //更新全部订单
                            if (mAllOrderLists != null) {
                                for (int j = 0; j < mAllOrderLists.size(); j++) {
                                    OrderListInfo.Order order1 = mAllOrderLists.get(j);
                                    if (order1 != null && TextUtils.equals(order1.id, mOrder.id)) {
                                        // The matching entry in the all-orders list is changed in
                                        // place to this status string and the adapter is told to
                                        // redraw.
                                        order1.status = "parchase";
                                        allOrderAdapter.notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }

                            break;
                        }
                    }


                }
            }

        }

        // The view switches to the all-orders page even when no unpaid order matched or the event
        // was null.
        mOrderVp.setCurrentItem(1);

    }
}
