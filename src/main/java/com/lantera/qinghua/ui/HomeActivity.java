/*
 * Runs the app's home screen. It fetches the list of live rooms over HTTP, shows it in a
 * horizontal RecyclerView, and keeps it current with a five-minute Timer poll that only sends
 * requests while the screen is shown. Scroll callbacks record the visible window (mPosition,
 * mOneScreenCount and the first and last visible positions), which pageUp, pageDown and the
 * wake-word handler read to page or to pick a room by ordinal. Push payloads and EventBus events
 * become room or web-page launches through mHandler, which waits until GET_HOST_LIST_SUCC is set
 * before acting. After the first list refresh it checks once for a newer version, downloads it,
 * and installs it only if the archive's signatures equal this app's.
 */
package com.lantera.qinghua.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.base.framework.common.ViewInject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.HomeAdapter;
import com.lantera.qinghua.aidl.QHServiceConstants;
import com.lantera.qinghua.aidl.QHServiceSpUtils;
import com.lantera.qinghua.album.CommonUtil;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.bean.LiveFinishEvent;
import com.lantera.qinghua.bean.NewDbInfo;
import com.lantera.qinghua.bean.OrderListInfo;
import com.lantera.qinghua.bean.QHVersionInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.event.BindPhoneSuccEvent;
import com.lantera.qinghua.bean.event.CrashEvent;
import com.lantera.qinghua.bean.event.HomeActivityLoadSuccEvent;
import com.lantera.qinghua.bean.event.HuaWeiPushHasExtEvent;
import com.lantera.qinghua.bean.event.NextAnchorEvent;
import com.lantera.qinghua.bean.event.PreviousAnchorEvent;
import com.lantera.qinghua.bean.event.PushHasExtEvent;
import com.lantera.qinghua.bean.event.SubscribeEvent;
import com.lantera.qinghua.bean.event.UnSubscribeEvent;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.manager.LocationManager;
import com.lantera.qinghua.manager.QHLibraryManager;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.net.onRequsetCallBack;
import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;
import com.lantera.qinghua.ui.login.LoginActivity;
import com.lantera.qinghua.ui.person.ChargeActivity;
import com.lantera.qinghua.ui.person.HomePageActivity;
import com.lantera.qinghua.ui.person.OrderListActivity;
import com.lantera.qinghua.ui.person.PersonSettingActivity;
import com.lantera.qinghua.utils.AddVirtualUserUtils;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.DialogBuilder;
import com.lantera.qinghua.utils.DownloadUtil;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SendBroadcastUtils;
import com.lantera.qinghua.utils.SharedPreferencesUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.EmptyActivity;
import com.iflytek.sdk.interfaces.IInitListener;
import com.iflytek.sdk.interfaces.ISvwUiListener;
import com.iflytek.sdk.interfaces.ITtsUiListener;
import com.iflytek.sdk.interfaces.IWakupListener;
import com.iflytek.sdk.manager.FlySDKManager;
import com.iflytek.sdk.manager.FlySvwManager;
import com.iflytek.sdk.manager.FlyTtsManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;

import fm.qinghua.aidl.OnServiceListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.litepal.crud.DataSupport;

/**
 * Registered as a MessageEvent observer from onStart to onStop, and as an EventBus subscriber from
 * onCreate until onDestroy. Taps on the bottom-bar views go through onClick.
 */
public class HomeActivity extends BaseActivity implements View.OnClickListener, Observer {
    private Context mContext;

    @ViewInject(value = R.id.rv_home_anchor)
    public RecyclerView mRv_home_anchor;

    @ViewInject(value = R.id.rl_settings)
    private RelativeLayout mRl_setting;

    @ViewInject(value = R.id.ll_my_coin)
    private LinearLayout mLl_my_coin;

    @ViewInject(value = R.id.ll_not_pay)
    private LinearLayout mLl_not_pay;

    @ViewInject(value = R.id.ll_custom_service)
    private LinearLayout mLl_custom_service;

    @ViewInject(value = R.id.tv_not_pay_count)
    private TextView mTv_not_pay_count;

    @ViewInject(value = R.id.tv_order_title)
    private TextView mTv_order_title;

    @ViewInject(value = R.id.tv_my_coin_number)
    private TextView mTv_my_coin_number;

    /**
     * Time of the last accepted first press, shared by onBackPressed and the exit area's
     * double-tap check. A press on one therefore counts toward the other within the same
     * two-second window.
     */
    private long perviousTime;

    private UserInfo mUserInfo;

    /**
     * Filled in place by both list callbacks (clear, then addAll). The same reference is published
     * to QHServiceConstants.ANCHOR_LIST, so that field sees each later refresh without being
     * reassigned.
     */
    protected List<AnchorListInfo.Anchor> anchorList = new ArrayList<>();

    private String[] tips = {"导航、订咖啡，小蜜全程为您服务~", "1v1万能小蜜时刻准备为您服务~", "任何资讯都可询问擎话小蜜"};

    private String userId = "";

    private String imId = "";

    private int indexTips = 0;

    /**
     * Message codes handled by mHandler; ENTERLIVE and LOAD_URL re-post themselves until the list
     * has loaded.
     */
    private static final int ENTERLIVE = 101;

    private static final int LOAD_URL = 102;

    private static final int SHOW_UPDATE = 103;

    private static final int DOWNLOAD_ERROR = 104;

    private static final int DATE_CHANGED = 105;

    private static final int REGET_LIST = 106;

    public static final int ENTER_CALL_SERVICE = 888;

    /**
     * Static, so once any instance has loaded the list it stays true for later instances in the
     * same process. ENTERLIVE and LOAD_URL re-post themselves every 300 ms until it is true.
     */
    private static boolean GET_HOST_LIST_SUCC = false;

    /**
     * Room id cut from a push payload; the ENTERLIVE case reads it once the list is loaded.
     */
    private String host_need_enter = "";

    private RequestManager mGlideManger;

    /**
     * URL decoded from a push payload; startWebActivity passes it to WebViewActivity.
     */
    private String url_need_load = "";

    private HomeAdapter mAnchorAdapter;

    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * True from creation and again at each onResume, false after onStop. While false, the poll
     * sends no request, refreshAnchorList leaves the adapter alone, and wake-word results are
     * ignored.
     */
    private boolean isShow = true;

    /**
     * In-flight guard shared by the startup load and the poll. Each path sets it false before
     * sending and its callback sets it back to true, so a poll tick does not start a second
     * request while one is pending.
     */
    private boolean isRequestSucess = true;

    /**
     * Running sum of horizontal scroll deltas from onScrolled, used only in logs. For example,
     * scrolls of +300 and -120 px leave 180.
     */
    private int mScroolCount = 0;

    public int mCurrentPage = 0;

    public int mAllPage = 0;


    /**
     * Width of the first visible item, refreshed on every scroll callback and used by the
     * half-visible test when scrolling stops.
     */
    public int mItemWidth = 0;

    /**
     * Adapter position of the first visible item, possibly only partly visible, as of the last
     * scroll callback. It is 0 before any scroll and is the base for paging and for voice ordinal
     * selection.
     */
    public int mPosition = 0;

    /**
     * Display width in pixels read in onCreate; only logged.
     */
    int mScreenWidth;

    private Dialog mProgressDialog;

    @ViewInject(R.id.tv_home_call_service)
    private TextView mCallServiceTv;

    /**
     * Message for the delayed fallback that sends the load-complete broadcast when onScrolled has
     * not already sent it.
     */
    private final int CHECK_BROAD_SEND = 201;

    /**
     * Visible-window bounds recorded by onScrolled; canPageUp and canPageDown compare them against
     * 0 and the last list index.
     */
    private int mFirstVisblePosition = 0;
    private int mLastVisblePosition = 0;
    @ViewInject(R.id.ll_bottom)
    private LinearLayout mBottomLl;
    @ViewInject(R.id.ll_exit)
    private LinearLayout mExitLl;
    @ViewInject(R.id.rl_exit)
    private RelativeLayout mExitQHRl;

    private int mDefautPage = 3;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mContext = HomeActivity.this;
        // This Glide RequestManager is bound to the activity and handed to HomeAdapter, so the
        // adapter's image loads follow this screen's lifecycle.
        mGlideManger = Glide.with(mContext);

        WindowManager wm = getWindowManager();
        mScreenWidth = wm.getDefaultDisplay().getWidth();
        LocationManager.get().start();
        // Undone in onDestroy; the @Subscribe methods below receive events only in between.
        EventBus.getDefault().register(this);

        StatService.start(this);  //百度统计

        // Sends the first list request only when userId is already set and no request is pending.
        // A failed request posts REGET_LIST after five seconds, which retries through this same
        // method.
        getAnchorList();

        // The first poll fires five minutes after creation, then every five minutes after that.
        pollingHostListing();

        // Dismissed by either branch of anchorListCallBack, or by onDestroy.
        showProgressDialog("正在加载...");

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRv_home_anchor.setLayoutManager(mLayoutManager);
        mRv_home_anchor.setHasFixedSize(true);
        // Adds 15 px before every item except position 0, so rooms are spaced apart without a
        // leading gap.
        mRv_home_anchor.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.left = 15;
                }
            }
        });

        // Stores true under "sp_user_login" through QHServiceSpUtils.
        QHServiceSpUtils.put("sp_user_login", true);

        // One-shot listener: it removes itself on the first layout pass, so the list width is
        // logged only once.
        mRv_home_anchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = mRv_home_anchor.getWidth();
                LogUtils.e(TAG, "主播列表宽度:" + width);
                mRv_home_anchor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        mRv_home_anchor.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {//新的滑动状态
                super.onScrollStateChanged(recyclerView, newState);
                // Only for CAR_TYPE 1. When scrolling stops, the list snaps so that a whole room
                // sits at the left edge.
                if (AppConstants.CAR_TYPE == 1) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        LogUtils.e(TAG, "适配讯飞,滑动静止回调了");
                        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                                .getLayoutManager();
                        int firstVisibleItemPosition = linearLayoutManager
                                .findFirstVisibleItemPosition();
                        RecyclerView.ViewHolder viewHolderForLayoutPosition = recyclerView
                                .findViewHolderForLayoutPosition(firstVisibleItemPosition);
                        if (viewHolderForLayoutPosition != null) {
                            int[] location = new int[2];
                            View itemView = viewHolderForLayoutPosition.itemView;
                            mItemWidth = itemView.getWidth();
                            viewHolderForLayoutPosition.itemView.getLocationOnScreen(location);
                            int x = location[0];
                            int y = location[1];
                            // The test reduces to x >= -itemWidth / 2. With a 400 px item at x =
                            // -150, the right edge is at 250, which is at least 200, so the list
                            // scrolls back to mPosition. At x = -300 the edge is at 100, so the
                            // next room is aligned to the left edge instead.
                            if (x + mItemWidth >= mItemWidth * 0.5) {
                                // 条目可见部分不少于一半时回到当前位置
                                recyclerView.smoothScrollToPosition(mPosition);
                                LogUtils.e(TAG, "滑动静止回调,滑动到当前直播间");
                            } else {
                                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                layoutManager.scrollToPositionWithOffset(mPosition + 1, 0);
                                LogUtils.e(TAG, "滑动静止回调,滑动到下一个直播间");
                            }
                        }
                    }
                }
                // Glide requests are paused while the user drags or the list settles, and resumed
                // once it is idle.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Glide.with(getApplicationContext()).resumeRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Glide.with(getApplicationContext()).pauseRequests();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Glide.with(getApplicationContext()).pauseRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                mScroolCount = mScroolCount + dx;
                LogUtils.e(TAG, "列表滚动,滚动长度:" + mScroolCount + ",屏幕宽度:" + mScreenWidth);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                int findFirstCompletelyVisibleItemPosition = linearLayoutManager
                        .findFirstCompletelyVisibleItemPosition();
                int firstVisibleItemPosition = linearLayoutManager
                        .findFirstVisibleItemPosition();

                RecyclerView.ViewHolder viewHolderForLayoutPosition =
                        recyclerView.findViewHolderForLayoutPosition(findFirstCompletelyVisibleItemPosition);
                RecyclerView.ViewHolder viewHolderForLayoutPosition1 = recyclerView.findViewHolderForLayoutPosition(firstVisibleItemPosition);

                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                RecyclerView.ViewHolder begen = recyclerView
                        .findViewHolderForLayoutPosition(lastVisibleItemPosition);

                // Proceeds only when both the first and the last visible holders exist; otherwise
                // the window fields keep their previous values.
                if (viewHolderForLayoutPosition1 != null && begen != null) {
                    int[] location = new int[2];

                    View itemView1 = viewHolderForLayoutPosition1.itemView;
                    mItemWidth = itemView1.getWidth();
                    viewHolderForLayoutPosition1.itemView.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    mFirstVisblePosition = firstVisibleItemPosition;
                    mLastVisblePosition = lastVisibleItemPosition;
                    // Partly visible items count: a first index of 3 and a last index of 6 give 4
                    // rooms on screen.
                    mOneScreenCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                    mPosition = firstVisibleItemPosition;
                    LogUtils.e(TAG, "x=" + x + ",y=" + y + ",item宽度=" + mItemWidth + ",当前被选中的位置:" + mPosition + ",第一个完全可见:" + findFirstCompletelyVisibleItemPosition
                            + ",第一个可见" + firstVisibleItemPosition + ",当前屏幕中直播间数量" + mOneScreenCount + ",最后一个可见直播间index" + lastVisibleItemPosition);
                    // The first scroll that sees laid-out holders with a non-empty list sends the
                    // load-complete broadcast. The shared flag stops CHECK_BROAD_SEND from sending
                    // it a second time.
                    if (!mHasSendOnComleteBroadcast && anchorList != null && anchorList.size() > 0) {
                        sendBroad();
                        mHasSendOnComleteBroadcast = true;
                    }
                } else {
                    LogUtils.e(TAG, "有值为空::" + viewHolderForLayoutPosition + ":" + viewHolderForLayoutPosition1);
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // Daily cleanup. When Utils.getDay() exceeds the stored "time" value (0 on first run), the
        // stored day and "page" are reset. NewDbInfo rows dated before the time 86,400,000 ms
        // earlier than now are then deleted. Later openings on the same day skip this block.
        int last_day = (int) SharedPreferencesUtils.get("time", 0);  //上次打开的日期
        int current_day = Utils.getDay();   //今天的日期

        if (current_day > last_day) {    //删除昨天前的数据
            SharedPreferencesUtils.put("time", current_day); //重新保存时间
            SharedPreferencesUtils.put("page", 1);           //重新保存页数

            DataSupport.deleteAll(NewDbInfo.class, "date < ? ", Utils.getTime(System.currentTimeMillis() - 1000 * 60 * 60 * 24));
        }

        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
        LogUtils.e(TAG, "渠道:" + deviceInfo.channel);
        // Only one channel value shows this exit area. Its click needs two taps within two
        // seconds, like the back key.
        if (TextUtils.equals(deviceInfo.channel, "jianghuai")) {
            mExitQHRl.setVisibility(View.VISIBLE);
            //退出放开
            mExitQHRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((System.currentTimeMillis() - perviousTime) > 2 * 1000) {
                        perviousTime = System.currentTimeMillis();
                        ToastUtils.showShort("再按一次返回键就要退出应用啦");
                    } else {
                        // Finishes every activity in the application's registry and empties it.
                        // Removal goes through the iterator, because removing through the map
                        // while iterating its key set would throw ConcurrentModificationException.
                        if (QingHuaApplication.mExistedActivitys != null && QingHuaApplication.mExistedActivitys.size() > 0) {
                            HashMap<String, Activity> hashMap = QingHuaApplication.mExistedActivitys;
                            Iterator<String> iterator = hashMap.keySet().iterator();
                            while (iterator.hasNext()) {
                                Activity activity = hashMap.get(iterator.next());
                                activity.finish();
                                iterator.remove();//使用迭代器的remove()方法删除元素
                                LogUtils.e("ACTIVITY SIZE =", "" + QingHuaApplication.mExistedActivitys.size());
                            }
                        }
                    }
                }
            });
        } else {
            mExitQHRl.setVisibility(View.GONE);
        }
        //退出放开
        mExitLl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mExitLl.setBackgroundResource(R.drawable.shape_exit_down);
                        break;
                    case MotionEvent.ACTION_UP:
                        mExitLl.setBackgroundResource(R.drawable.shape_exit_app);
                        break;
                }
                return false;
            }
        });

        // Unlike the channel exit area above, this button finishes the registered activities on a
        // single tap.
        mExitLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (QingHuaApplication.mExistedActivitys != null && QingHuaApplication.mExistedActivitys.size() > 0) {
                    HashMap<String, Activity> hashMap = QingHuaApplication.mExistedActivitys;
                    Iterator<String> iterator = hashMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        Activity activity = hashMap.get(iterator.next());
                        activity.finish();
                        iterator.remove();//使用迭代器的remove()方法删除元素
                        LogUtils.e("ACTIVITY SIZE =", "" + QingHuaApplication.mExistedActivitys.size());
                    }
                }
            }
        });

        // Visible on one other channel value only; hidden everywhere else.
        if (TextUtils.equals(deviceInfo.channel, "qr")) {
            mExitLl.setVisibility(View.VISIBLE);
        } else {
            mExitLl.setVisibility(View.GONE);
        }
        final View decorView = getWindow().getDecorView();
        // Runs once after the first layout, then removes itself.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                float density = dm.density;
                int widthPixels = dm.widthPixels;
                int heightPixels = dm.heightPixels;
                LogUtils.e(TAG, "屏幕宽:" + decorView.getMeasuredWidth() + ",高=" + decorView.getMeasuredHeight() + ",wid=" + widthPixels + ",hei=" + heightPixels);
                // An 800x480 display takes the first branch: a 38dp bar, a shorter service label
                // and 12sp text. A 1920x720 display takes the second (14sp). A 1280x720 display
                // takes neither, because the width must exceed 1280. getOrderList repeats this
                // size test after setting its own sizes.
                if (heightPixels < 500) {
                    LogUtils.e(TAG, "适配480x800车机,更改首页底部高度");
                    ViewGroup.LayoutParams layoutParams = mBottomLl.getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.d_38dp);
                    mCallServiceTv.setText("擎话小蜜");
                    mCallServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
                    mTv_not_pay_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
                    mTv_order_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
                    mTv_my_coin_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
                } else if (widthPixels > 1280 && heightPixels > 500 && heightPixels <= 720) {
                    mCallServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_14sp));
                    mTv_not_pay_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_14sp));
                    mTv_order_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_14sp));
                    mTv_my_coin_number.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_14sp));
                }
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Does nothing if the screen is not shown at call time; the Timer and task are created only
     * when null. The task runs on the Timer's own thread and calls updateAnchorList, which checks
     * isShow and isRequestSucess on every tick.
     */
    private void pollingHostListing() {//轮询获取主播列表
        if (isShow) {
            if (mTimer == null) {
                mTimer = new Timer();
            }
            if (mTimerTask == null) {
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        updateAnchorList();
                    }
                };
            }
            mTimer.schedule(mTimerTask, 5 * 60 * 1000, 5 * 60 * 1000);
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void initView() {
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();
        // Returns early if view injection has not filled these fields, which leaves the buttons
        // without listeners.
        if (mLl_my_coin == null || mLl_not_pay == null || mLl_custom_service == null || mRl_setting == null) {
            return;
        }
        mLl_my_coin.setOnClickListener(this);
        mLl_not_pay.setOnClickListener(this);
        mLl_custom_service.setOnClickListener(this);
        mRl_setting.setOnClickListener(this);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onApplyData() {
        super.onApplyData();
        getUidandIMid();
    }

    /**
     * Loads the cached user and stops if any id is missing. An anonymous ("anony") login keeps the
     * ids but skips the server refresh. Setting userId here is what later lets getAnchorList send
     * a request.
     */
    private void getUidandIMid() {
        mUserInfo = UserInfoManager.getInstance().getUserInfo();
        if (mUserInfo == null || mUserInfo.data == null || TextUtils.isEmpty(mUserInfo.data.id) || TextUtils.isEmpty(mUserInfo.data.identify)) {
            LogUtils.e(TAG, "mUserInfo 为空 or userId为空 or imId为空");
            return;
        }
        userId = mUserInfo.data.id;
        imId = mUserInfo.data.identify;
        if (TextUtils.equals(AppConstants.CurrentLoginState, "anony")) {
            return;
        }
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(imId)) {
            return;
        }

        // On success the user is read back from UserInfoManager. The coin label shows "0" when the
        // coin value is null or "0", and the trimmed value otherwise.
        UserInfoManager.getInstance().requestCommonUserInfo(userId, imId, new onRequsetCallBack() {
            @Override
            public void onSuccess() {
                mUserInfo = UserInfoManager.getInstance().getUserInfo();
                if (mTv_my_coin_number != null) {
                    mTv_my_coin_number.setText((mUserInfo.data.coin != null && !mUserInfo.data.coin.equals("0")) ? mUserInfo.data.coin.toString().trim() : "0");
                }
            }

            @Override
            public void onFail() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Utils.checkQuickClick, given the current time, filters rapid repeat taps; a filtered tap
        // does nothing.
        if (Utils.checkQuickClick(System.currentTimeMillis())) {
            return;
        }
        switch (v.getId()) {
            case R.id.rl_settings://我的设置
                startPersonalSetting(false);
                break;

            case R.id.ll_my_coin://充值
                startRechargeActivity();
                break;

            case R.id.ll_not_pay://待消费
                startOrderListActivity();
                break;

            // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK. The
            // "touch" value tells the service screen how it was opened; the wake-word handler
            // sends "voice".
            case R.id.ll_custom_service:
                Intent intent = new Intent(mContext.getApplicationContext(), CustomServiceActivity.class);
                intent.putExtra("wake_type", "touch");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with deleteObserver in onStop.
        MessageEvent.getInstance().addObserver(this);//观察
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the cached user on every return, so the coin label and the pending-order badge
        // reflect changes made on other screens.
        mUserInfo = UserInfoManager.getInstance().getUserInfo();
        isShow = true;//页面有没有展示
        if (mUserInfo != null) {
            mTv_my_coin_number.setText(mUserInfo.data.coin);
            // getOrderList reads getUserInfo().data.id directly, so it is called only when a user
            // is cached.
            getOrderList();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void updateAnchorList() {
        // Called from the Timer thread every five minutes, and skipped while hidden or while
        // another list request is pending. Both list requests pass 0.0, 0.0 as coordinates.
        if (isRequestSucess && isShow) {
            isRequestSucess = false;
            QhHttpInterfaceIml.getInstance().getAnchorList(0.0, 0.0, mUpDataAnchorCallBack);
        }
    }

    private void getAnchorList() {
        // Needs a non-empty userId. ANCHOR_ROOM_COUNT moves from -1 to 0 before the request; the
        // success branch later replaces it with the list size.
        if (!TextUtils.isEmpty(userId) && isRequestSucess) {
            isRequestSucess = false;
            if (QHServiceConstants.ANCHOR_ROOM_COUNT == -1) {
                QHServiceConstants.ANCHOR_ROOM_COUNT = 0;
            }
            QhHttpInterfaceIml.getInstance().getAnchorList(0.0, 0.0, this.anchorListCallBack);
        }
    }

    /**
     * Poll callback. A reply with two or more rooms replaces the list and refreshes it without the
     * first-load steps. A single room leaves the current list untouched. A missing or empty list
     * only calls goPersionalSetting. Both outcomes clear the in-flight guard.
     */
    private OkHttpCallBackIml mUpDataAnchorCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {
            LogUtils.e(TAG, "轮询 host/listing 接口出错");
            isRequestSucess = true;
        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
            isRequestSucess = true;
            AnchorListInfo anchorListInfo = (AnchorListInfo) t;
            if (anchorListInfo != null && anchorListInfo.data != null && anchorListInfo.data.host != null && anchorListInfo.data.host.size() > 0) {
                if (anchorListInfo.data.host.size() > 1) {
                    anchorList.clear();
                    anchorList.addAll(anchorListInfo.data.host);
                    QHServiceConstants.ANCHOR_LIST = anchorList;
                    refreshAnchorList(false);
                } else {
                    LogUtils.e(TAG, "主播列表为空");
                }
            } else {
                goPersionalSetting();
                LogUtils.e(TAG, "未获取到主播列表");
            }
        }
    }, AnchorListInfo.class);

    /**
     * Limits the extra timestamp toast for a "签名Token错误" failure to the first such failure in this
     * activity instance.
     */
    private boolean mHasShowError = false;

    /**
     * Startup-load callback. On failure it clears the guard and schedules REGET_LIST after five
     * seconds, so retries continue until a reply arrives. On success it fills the list (even with
     * a single room), records the room count, sets GET_HOST_LIST_SUCC, and posts
     * HomeActivityLoadSuccEvent. For users not on a first visit, it then replays any push payload
     * from the launch intent.
     */
    private OkHttpCallBackIml anchorListCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {
            dismissProgressDialog();
            ToastUtils.showShort("获取直播间列表失败,正在重新请求(" + msg + ")");
            if ("签名Token错误".equals(msg)) {
                if (!mHasShowError) {
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
                    long l = System.currentTimeMillis();
                    String format = df.format(l);
                    // The local device time is shown only on the channel that isQiRuiChannel
                    // matches.
                    if (AppUtils.isQiRuiChannel(getApplicationContext())) {
                        ToastUtils.showShort("时间:" + format);
                    }
                    mHasShowError = true;
                }
            }
            isRequestSucess = true;
            mHandler.sendEmptyMessageDelayed(REGET_LIST, 5 * 1000);
        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBack) {//获取房间列表成功后，会进行处理
            isRequestSucess = true;
            dismissProgressDialog();
            AnchorListInfo anchorListInfo = (AnchorListInfo) t;
            // A non-zero code or missing data still calls refreshAnchorList, which binds the
            // adapter (creating it if needed) with whatever list is currently held.
            if (anchorListInfo == null || anchorListInfo.code != 0 || anchorListInfo.data == null) {
                refreshAnchorList(true);
                goPersionalSetting();
                LogUtils.e(TAG, "未获取到主播列表anchorListInfo.code == 0 || anchorListInfo.data == null");
                return;
            }
            if (anchorListInfo.data.host != null && anchorListInfo.data.host.size() > 0) {

                anchorList.clear();
                anchorList.addAll(anchorListInfo.data.host);

                QHServiceConstants.ANCHOR_LIST = anchorList;
                // Unlike the poll callback, this path accepts a list of one room and also updates
                // ANCHOR_ROOM_COUNT.
                QHServiceConstants.ANCHOR_ROOM_COUNT = anchorList.size();

                if (anchorList.size() > 1) {
                    LogUtils.e(TAG, "主播列表加载完毕,列表长度:" + anchorList.size());
                } else {
                    LogUtils.e(TAG, "主播列表为空");
                }
                refreshAnchorList(true);
                GET_HOST_LIST_SUCC = true;
                EventBus.getDefault().post(new HomeActivityLoadSuccEvent());
                goPersionalSetting();
                // A user still on a first visit is sent to profile setup by goPersionalSetting
                // instead, so the launch payload is not replayed for them.
                if (!checkFirstEnter()) {
                    jumpLogic();
                }
            } else {
                refreshAnchorList(true);
                goPersionalSetting();
                LogUtils.e(TAG, "未获取到主播列表");
            }
        }
    }, AnchorListInfo.class);

    /**
     * Called from every list-load outcome. It opens PersonSettingActivity in first-time mode when
     * checkFirstEnter holds and the login is not anonymous. It needs mUserInfo.data because
     * startPersonalSetting reads the identify field.
     */
    private void goPersionalSetting() {//第一次进入主页且不是游客时，跳转到个人设置
        if (!checkFirstEnter()) {
            return;
        }
        if (!TextUtils.equals(AppConstants.CurrentLoginState, "anony")) {//当前不是游客模式
            LogUtils.e(TAG, "第一次进入主页,且不是老用户，需要跳转到个人主页设置昵称和头像");
            if (mUserInfo == null || mUserInfo.data == null) {
                return;
            }
            startPersonalSetting(true);
        } else {
            LogUtils.e(TAG, "游客登录,不需要进入个人主页");
        }
    }

    /**
     * The adapter is created once; each refresh copies anchorList into it and calls
     * notifyDataSetChanged. While hidden, the adapter is not touched, but the
     * broadcast check, wake-word rebuild and one-time version check still run.
     */
    private synchronized void refreshAnchorList(boolean isFirst) {
        // Runs before the adapter receives the list, so the adapter and printLog both see
        // anchorList as AddVirtualUserUtils.setRobot leaves it.
        AddVirtualUserUtils.setRobot(anchorList);
        if (isShow) {
            // Created here rather than in onCreate, so the RecyclerView has no adapter until the
            // first refresh.
            if (mAnchorAdapter == null) {
                mAnchorAdapter = new HomeAdapter(getApplicationContext(), mGlideManger);
                mRv_home_anchor.setAdapter(mAnchorAdapter);
            }
            mAnchorAdapter.setData(anchorList);
            mAnchorAdapter.notifyDataSetChanged();
        }
        if (anchorList != null && anchorList.size() > 0) {
            // Every refresh that has rooms queues the five-second broadcast fallback; the flag
            // check inside CHECK_BROAD_SEND still limits the broadcast to one.
            mHandler.sendEmptyMessageDelayed(CHECK_BROAD_SEND, 5 * 1000);
        }
        // Besides logging, printLog rebuilds the wake words from the refreshed rooms and restarts
        // listening when the voice client is enabled.
        printLog();

        if (!mHasCheckUpdate) {
            checkVersion();
            mHasCheckUpdate = true;
        }
        System.gc();
    }

    /**
     * Created on the main thread along with the activity, so every case runs on the UI thread
     * whichever thread posted the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ENTERLIVE:
                    // Polls every 300 ms until the first load succeeds. It then opens the first
                    // room whose id equals host_need_enter. An id not in the list opens nothing,
                    // and the polling ends.
                    if (GET_HOST_LIST_SUCC) {
                        if (anchorList != null) {
                            for (int i = 0; i < anchorList.size(); i++) {
                                AnchorListInfo.Anchor anchor = anchorList.get(i);
                                if (TextUtils.equals(anchor.id, host_need_enter)) {
                                    startLiveAnchorActivity(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(ENTERLIVE, 300);
                    }
                    break;
                case LOAD_URL:
                    // Waits like ENTERLIVE, then opens the decoded URL.
                    if (GET_HOST_LIST_SUCC) {
                        startWebActivity();
                    } else {
                        mHandler.sendEmptyMessageDelayed(LOAD_URL, 300);
                    }

                    break;
                case SHOW_UPDATE:
                    LogUtils.e(TAG, "展示更新框");
                    Dialog dialog = DialogBuilder.createUpdateDialog(mContext, "啦啦啦啦啦", new DialogBuilder.OnUpdateStateLisener() {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onConfimUpdate() {
                        }
                    });
                    dialog.show();
                    break;
                case DOWNLOAD_ERROR:
                    ToastUtils.showShort("下载更新包时发生了网络错误:请去设置页面重新下载.");
                    break;
                case DATE_CHANGED:
                    // Rebinds rows after a subscribe or unsubscribe event has changed an item's
                    // is_subscribe flag.
                    if (mAnchorAdapter != null) {
                        mAnchorAdapter.notifyDataSetChanged();
                    }
                    break;
                // Retry path for the startup load. If getAnchorList skips because userId is empty
                // or a request is pending, no further retry is scheduled.
                case REGET_LIST:
                    getAnchorList();
                    break;
                // Fallback for when onScrolled never saw both visible holders with a non-empty
                // list.
                case CHECK_BROAD_SEND:
                    if (!mHasSendOnComleteBroadcast) {    //没发送
                        sendBroad();                      //发送
                        mHasSendOnComleteBroadcast = true;  //保存状态
                    }
                    break;
            }
        }
    };

    /**
     * Replays the "ext" extra from the intent that launched this instance; a missing extra is
     * logged and ignored.
     */
    private void jumpLogic() {
        String ext = getIntent().getStringExtra("ext");
        jumpByExt(ext);
    }

    private void showProgressDialog(String string) {
        mProgressDialog = DialogBuilder.createLoadingDialog(mContext, string);
        mProgressDialog.show();
    }

    /**
     * True only when the stored "firstEnterHome" flag is true (true when absent) and, for a loaded
     * user, both portrait and name are empty. For example, flag true with an empty portrait and
     * name "A" gives false. With no user loaded, the stored flag alone decides.
     */
    private boolean checkFirstEnter() {//首次进入主页且未设置头像和昵称
        boolean firstEnterHome = (boolean) SharedPreferencesUtils.get("firstEnterHome", true);
        if (mUserInfo != null && mUserInfo.data != null) {
            boolean emptyPortrait = TextUtils.isEmpty(mUserInfo.data.portrait);
            boolean emptyName = TextUtils.isEmpty(mUserInfo.data.name);
            firstEnterHome = firstEnterHome && emptyPortrait && emptyName;
        }
        return firstEnterHome;
    }

    /**
     * The reference is cleared after dismissing, so later calls do nothing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Acts only on intents with exit=true: it opens the login screen and finishes this one. Other
     * new intents are not handled here, so their "ext" payload is not replayed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            boolean exit = intent.getBooleanExtra("exit", false);
            if (exit) {
                super.onNewIntent(intent);
                startLoginActivity();
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MessageEvent.getInstance().deleteObserver(this);
        // Hiding starts at onStop, not onPause, so a partly covered screen still counts as shown.
        isShow = false;
    }

    /**
     * A cancelled Timer or task cannot be scheduled again. Nulling both means pollingHostListing
     * would build fresh ones if called again.
     */
    private void clearTimerTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();//取消
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimerTask = null;
        mTimer = null;
    }

    @Override
    protected void onDestroy() {
        // Teardown order: first the timer, so no tick starts a request; then EventBus; then the
        // pending poll call. Finally every queued handler message and runnable is removed, so
        // delayed ENTERLIVE, REGET_LIST, startLive or wake-word retries do not run.
        dismissProgressDialog();
        clearTimerTask();
        EventBus.getDefault().unregister(this);
        if (mUpDataAnchorCallBack != null && mUpDataAnchorCallBack.mCall != null) {
            mUpDataAnchorCallBack.mCall.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
        LogUtils.e(TAG, "被销毁");
        super.onDestroy();
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void onBackPressed() {
        // A press at 10,000 ms shows the toast and stores that time. A second press at 11,500 ms
        // is within 2,000 ms and goes to super.onBackPressed. A second press at 12,500 ms would
        // only restart the window.
        if ((System.currentTimeMillis() - perviousTime) > 2 * 1000) {
            perviousTime = System.currentTimeMillis();
            ToastUtils.showShort("再按一次返回键就要退出应用啦");
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Both push events route their payload through jumpByExt, the same path used for the launch
     * intent.
     */
    @Subscribe
    public void onReceiveHuaWeiPushHasExtEvent(HuaWeiPushHasExtEvent event) {
        LogUtils.e(TAG, "收到 HuaWeiPushHasExtEvent:" + event.mExtContent);
        jumpByExt(event.mExtContent);
    }

    @Subscribe
    public void onReceivePushHasExtEvent(PushHasExtEvent event) {
        LogUtils.e(TAG, "收到 PushHasExtEvent:" + event.mExtContent);
        jumpByExt(event.mExtContent);
    }

    /**
     * Payloads start with a four-character prefix, and the text after index 4 is the argument.
     * "@>2&" and "@>3&" carry a room id, e.g. "@>2&abc" gives "abc". "@>6&" carries a URL-encoded
     * address that Uri.decode restores, e.g. "a%20b" becomes "a b". Both go through mHandler so
     * they wait for the room list. Any other prefix causes no navigation.
     */
    private void jumpByExt(String ext) {
        if (TextUtils.isEmpty(ext)) {
            LogUtils.e(TAG, "extStr 内容为空");
            return;
        }

        if (ext.startsWith("@>2&") || ext.startsWith("@>3&")) {//跳转到主播间
            LogUtils.e(TAG, "首页收到,跳转主播页面，推送ext = " + ext);
            host_need_enter = ext.substring(4);//取的就是主播的id
            mHandler.sendEmptyMessage(ENTERLIVE);
        } else if (ext.startsWith("@>6&")) {//跳转到H5页面
            String substring = ext.substring(4);
            url_need_load = Uri.decode(substring);
            mHandler.sendEmptyMessage(LOAD_URL);
        } else if (ext.startsWith("@>1&")) {
            ext.substring(4);
        } else if (!ext.startsWith("@>4") && ext.startsWith("@>5")) {

        }
    }

    /**
     * The index must be valid for anchorList; the ENTERLIVE case passes the index it has just
     * matched.
     */
    private void startLiveAnchorActivity(int i) { //进入到了直播页面
        Intent intent = new Intent(getApplicationContext(), LiveAnchorActivity.class);
        intent.putExtra(AppConstants.PARAM_ANCHOR, anchorList.get(i));
        LogUtils.e(TAG, "进入直播间 i=" + i);
        startActivity(intent);
    }

    /**
     * Reads mUserInfo.data.identify, so callers need a loaded user. isFirst becomes the "first"
     * extra: true from goPersionalSetting, false from the settings button.
     */
    private void startPersonalSetting(boolean isFirst) {//跳转到个人主页设置
        Intent intent = new Intent(getApplicationContext(), PersonSettingActivity.class);
        intent.putExtra("first", isFirst);
        intent.putExtra("imid", mUserInfo.data.identify);
        startActivity(intent);
    }

    private void startSetting() {
        Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
        startActivity(intent);
    }

    private void startWebActivity() {//H5页面
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url_need_load);
        startActivity(intent);
    }

    private void startLoginActivity() {
        Intent intent = new Intent(HomeActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    private void startHomePageActivity() {//跳转到个人主页
        Intent intent = new Intent(HomeActivity.this, HomePageActivity.class);
        intent.putExtra("imid", imId);
        startActivity(intent);
    }

    private void startOrderListActivity() {//订单列表
        // Does nothing when no user is cached.
        if (mUserInfo != null) {
            Intent intent = new Intent(HomeActivity.this, OrderListActivity.class);
            startActivity(intent);
        }
    }

    private void startRechargeActivity() {//充值
        // Needs a cached user, and passes the identify id and the current coin string.
        if (mUserInfo != null && imId != null) {
            Intent intent = new Intent(HomeActivity.this, ChargeActivity.class);
            intent.putExtra("imid", imId);
            intent.putExtra("coinCount", mUserInfo.data.coin);
            startActivity(intent);
        }
    }

    /**
     * When CAR_TYPE is 1 and START_XF_CLIENT is set, rebuilds SCENE_KEYWORDS from scratch: the
     * scene_keywords resource joined with commas, then for each room its name and three ordinal
     * phrases using the zero-based index, then the same three phrases for the list size. With two
     * rooms this yields ordinals 0, 1 and 2. It ends by restarting wake-word listening with the
     * new words.
     */
    private void printLog() {
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("主播列表: ");
            String[] keywords = getResources().getStringArray(R.array.scene_keywords);
            SCENE_KEYWORDS = "";
            for (int j = 0; j < keywords.length; j++) {
                if (j == (keywords.length - 1)) {
                    SCENE_KEYWORDS = SCENE_KEYWORDS + keywords[j];
                } else {
                    SCENE_KEYWORDS = SCENE_KEYWORDS + keywords[j] + ",";
                }
            }
            for (int i = 0; i < anchorList.size(); i++) {
                AnchorListInfo.Anchor anchor = anchorList.get(i);
                if (i == (anchorList.size() - 1)) {
                    stringBuilder.append(i + "=" + anchor.name);
                } else {
                    stringBuilder.append(i + "=" + anchor.name + ",");
                }
                SCENE_KEYWORDS = SCENE_KEYWORDS + "," + anchor.name;
                SCENE_KEYWORDS = SCENE_KEYWORDS + ",第" + i + "个";
                SCENE_KEYWORDS = SCENE_KEYWORDS + ",第" + i + "个主播";
                SCENE_KEYWORDS = SCENE_KEYWORDS + ",第" + i + "个直播间";
            }
            SCENE_KEYWORDS = SCENE_KEYWORDS + ",第" + anchorList.size() + "个";
            SCENE_KEYWORDS = SCENE_KEYWORDS + ",第" + anchorList.size() + "个主播";
            SCENE_KEYWORDS = SCENE_KEYWORDS + ",第" + anchorList.size() + "个直播间";
            startHomeMvw();
            LogUtils.e(TAG, stringBuilder.toString());

        }
    }

    @Subscribe
    public void onEventMainThread(BindPhoneSuccEvent event) {
        // Only the "bind_phone_success" command copies the ids from the refreshed cache. Any other
        // command, or a user missing either id, clears both, and getAnchorList then skips until
        // they are set again.
        if (event.cmd.equals("bind_phone_success")) {//绑定电话成功
            mUserInfo = UserInfoManager.getInstance().getUserInfo();
            if (mUserInfo != null && mUserInfo.data != null && !TextUtils.isEmpty(mUserInfo.data.id) && !TextUtils.isEmpty(mUserInfo.data.identify)) {
                userId = mUserInfo.data.id;
                imId = mUserInfo.data.identify;
            } else {
                userId = "";
                imId = "";
            }
        } else {
            userId = "";
            imId = "";
        }
    }

    @Subscribe
    public void onReceiveCrashEvent(CrashEvent event) {
        LogUtils.e(TAG, "收到了崩溃事件");
        ToastUtils.showShort("崩溃了");
        finish();
    }

    private void exit() { //退出登录
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                ToastUtils.longShow("退出登录失败，请重试！");
                LogUtils.e(TAG, "退出登录im错误:" + i + ":s");
                SharedPreferencesUtils.clear();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("exit", true);
                startActivity(intent);
            }

            @Override
            public void onSuccess() {
                LogUtils.e(TAG, "退出登录succ");
                SharedPreferencesUtils.clear();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.putExtra("exit", true);
                startActivity(intent);
            }
        });
    }

    /**
     * Called from onResume only when a user is cached. It counts orders that are not "canceled"
     * and for which Utils.isMistime is false on the formatted order time. For example, three
     * orders with one canceled and one failing that time check give 1. A non-zero count shows the
     * badge and the pending title at 12sp; otherwise the badge is hidden and the plain title is
     * shown at 16sp.
     */
    public void getOrderList() {
        QhHttpInterfaceIml.getInstance().getOrderList(UserInfoManager.getInstance().getUserInfo().data.id, false, 0, Integer.MAX_VALUE, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                OrderListInfo info = (OrderListInfo) t;
                if (info != null && info.data.order != null && info.data.order.size() > 0) {
                    List<OrderListInfo.Order> orders = info.data.order;
                    int count = 0;
                    for (OrderListInfo.Order o : orders) {

                        if (!o.status.equals("canceled") && !Utils.isMistime(Utils.getTime(o.time))) {
                            count++;
                        }
                    }
                    if (mLl_not_pay != null && mTv_not_pay_count != null) {
                        if (count != 0) {
                            mTv_not_pay_count.setText("" + count);
                            mTv_not_pay_count.setVisibility(View.VISIBLE);
                            mTv_order_title.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.s_12sp)));
                            mTv_order_title.setText(getResources().getString(R.string.not_pay_order));
                        } else {
                            mTv_not_pay_count.setVisibility(View.GONE);
                            mTv_order_title.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.s_16sp)));
                            mTv_order_title.setText(getResources().getString(R.string.my_order));
                        }
                    }
                } else {
                    mTv_not_pay_count.setVisibility(View.GONE);
                    mTv_order_title.setText(getResources().getString(R.string.my_order));
                    mTv_order_title.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.s_16sp)));
                }
                // Runs after the sizes set above. On the two screen classes used in onCreate's
                // layout pass these sizes win; other screens keep the 12sp or 16sp choice.
                Resources resources = getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                float density = dm.density;
                int widthPixels = dm.widthPixels;
                int heightPixels = dm.heightPixels;
                if (heightPixels < 500) {
                    mTv_order_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
                    mTv_not_pay_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
                } else if (widthPixels > 1280 && heightPixels > 500 && heightPixels <= 720) {
                    mTv_not_pay_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_14sp));
                    mTv_order_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_14sp));
                }
            }
        }, OrderListInfo.class));
    }

    public void enterRoom(int liveRoomToEnter) {//进入到哪个直播间
        if (anchorList != null) {
            int size = anchorList.size();
            if (size == 0) {//主播的个数
                return;
            }
            int i = liveRoomToEnter - 1;
        }
    }

    private void smoothMoveToPosition(int n) {
        // 第一个可见位置
        int firstItem = ((LinearLayoutManager) mRv_home_anchor.getLayoutManager())
                .findFirstVisibleItemPosition();
        // 最后一个可见位置
        int lastItem = ((LinearLayoutManager) mRv_home_anchor.getLayoutManager())
                .findLastVisibleItemPosition();
        // 然后区分情况
        int m = firstItem + n;
        if (m <= 0) {
            m = 0;
        } else if (m > mAnchorAdapter.getItemCount()) {
            m = mAnchorAdapter.getItemCount();
        }

        if (m <= firstItem) {
            mRv_home_anchor.smoothScrollToPosition(m);
        } else if (m <= lastItem) {
            int top = mRv_home_anchor.getChildAt(m - firstItem).getTop();
            mRv_home_anchor.smoothScrollBy(0, top);
        } else {
            mRv_home_anchor.smoothScrollToPosition(m);
            move = true;
        }

    }

    private boolean move = false;

    private void moveToPosition(int n) {
        LogUtils.e(TAG, "pageup=" + n);
        // 第一个可见位置
        int firstItem = ((LinearLayoutManager) mRv_home_anchor.getLayoutManager())
                .findFirstVisibleItemPosition();
        // 最后一个可见位置
        int lastItem = ((LinearLayoutManager) mRv_home_anchor.getLayoutManager())
                .findLastVisibleItemPosition();
        // 然后区分情况
        int m = 0;
        if (n > 0) {
            m = lastItem + n;

        } else if (n < 0) {
            m = firstItem + n;
        }

        if (m <= 0) {
            m = 0;
        } else if (m > mAnchorAdapter.getItemCount()) {
            m = mAnchorAdapter.getItemCount();
        }
        LogUtils.e(TAG, "M=" + m);
        if (m <= firstItem) {
            mRv_home_anchor.scrollToPosition(m);
        } else if (m <= lastItem) {
            int top = mRv_home_anchor.getChildAt(m - firstItem).getTop();
            mRv_home_anchor.scrollBy(0, top);
        } else {
            if (mAnchorAdapter.getItemCount() == m) {
                mRv_home_anchor.scrollBy(mRv_home_anchor.getWidth(), 0);
            } else {
                mRv_home_anchor.scrollToPosition(m);
            }
            move = true;
        }
    }

    public int mOneScreenCount;

    /**
     * Moves back one screen: position = mPosition - mOneScreenCount, floored at 0 and aligned to
     * the left edge. mPosition 5 with 3 on screen goes to 2; mPosition 2 goes to 0. A non-null
     * listener gets 30006 on success or 30038 when canPageUp is false. A RemoteException from the
     * listener is only printed.
     */
    public void pageUp(OnServiceListener listener) {
        if (canPageUp()) {
            int position = mPosition - mOneScreenCount;
            LogUtils.e(TAG, "翻页,上一页:" + position);
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRv_home_anchor.getLayoutManager();
            if (position < 0) {
                position = 0;
            }
            layoutManager.scrollToPositionWithOffset(position, 0);

            if (listener != null) {
                try {
                    listener.onSucess(30006, "翻页成功-上一页");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (listener != null) {
                try {
                    listener.onFail(30038, "翻页失败-已处于第一页");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves forward one screen: mPosition + mOneScreenCount, capped at anchorList.size().
     * mPosition 4 with 4 on screen and 10 rooms goes to 8. The listener gets 30006 on success or
     * 30039 when canPageDown is false. Voice commands call this with a null listener.
     */
    public void pageDown(OnServiceListener listener) {
        if (canPageDown()) {
            int position = mPosition + mOneScreenCount;
            LogUtils.e(TAG, "翻页,下一页:" + position);
            LinearLayoutManager layoutManager = (LinearLayoutManager) mRv_home_anchor.getLayoutManager();
            if (position > anchorList.size()) {
                position = anchorList.size();
            }
            layoutManager.scrollToPositionWithOffset(position, 0);
            if (listener != null) {
                try {
                    listener.onSucess(30006, "翻页成功-切换到下一页");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (listener != null) {
                try {
                    listener.onFail(30039, "翻页失败-已处于最后一页");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the window recorded by the last onScrolled, not a fresh layout query. Before any scroll
     * both bounds are 0, so paging up is refused.
     */
    public boolean canPageUp() {
        LogUtils.e(TAG, "是否可以向上翻页,mFirstVisblePosition=" + mFirstVisblePosition + ",mPosition=" + mPosition + ",是否:" + (mFirstVisblePosition != 0));
        return mFirstVisblePosition != 0;
    }

    /**
     * With 10 rooms, a recorded last index of 9 refuses paging down. Before any scroll the bound
     * is 0, so paging down is allowed whenever there is more than one room.
     */
    public boolean canPageDown() {
        LogUtils.e(TAG, "是否可以向下翻页,mLastVisblePosition=" + mLastVisblePosition + ",mPosition=" + mPosition + ",是否:" + (mLastVisblePosition != (anchorList.size() - 1)));
        return mLastVisblePosition != (anchorList.size() - 1);
    }

    public int getPosition() {
        return mPosition;
    }

    private boolean mHasSendOnComleteBroadcast = false;

    /**
     * Both callers check and then set mHasSendOnComleteBroadcast, so this runs at most once per
     * instance.
     */
    private void sendBroad() {
        LogUtils.e(TAG, "发出了系统数据加载完毕通知");
        SendBroadcastUtils.sendLoadCompleteBroadcast(getApplicationContext());
    }

    /**
     * Room count from the last scroll window, counting partly visible items.
     */
    public int getCurrentPageRoomCount() {
        return mOneScreenCount;
    }

    public boolean checkBroadSend() {
        return mHasSendOnComleteBroadcast;
    }

    private boolean mHasCheckUpdate = false;

    /**
     * Skipped on the channel that isQiRuiChannel matches. The server list is scanned for entries
     * whose name equals the library channel's OS and whose channel equals this device's. The first
     * such entry newer than the installed versionName shows the update dialog and ends the scan,
     * so at most one dialog appears. Equal or older entries are only logged.
     */
    private void checkVersion() {
        if (!AppUtils.isQiRuiChannel(getApplicationContext())) {
            LogUtils.e(TAG, "走了检查更新");
            QhHttpInterfaceIml.getInstance().systemVersion(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(final String msg, OkHttpCallBackIml callBack) {
                    LogUtils.e(TAG, "走了检查更新:出错:" + msg);
                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                    QHVersionInfo versionInfo = (QHVersionInfo) t;
                    if (versionInfo == null) {
                        LogUtils.e(TAG, "走了检查更新:versionInfo == null");
                        return;
                    }
                    List<QHVersionInfo.VersionBean> data = versionInfo.data;
                    if (data == null) {
                        LogUtils.e(TAG, "走了检查更新:data == null");
                        return;
                    }
                    int size = data.size();
                    if (size >= 1) {
                        DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
                        // Reverses the server list in place, so entries later in the server's
                        // order are checked first.
                        Collections.reverse(data);
                        Iterator<QHVersionInfo.VersionBean> iterator = data.iterator();
                        while (iterator.hasNext()) {
                            final QHVersionInfo.VersionBean versionBean = iterator.next();
                            if (TextUtils.equals(versionBean.name, QHLibraryManager.getInstance().getChannel().getOs())) {
                                LogUtils.e(TAG, "渠道:" + versionBean.channel + ":" + deviceInfo.channel);
                                if (TextUtils.equals(versionBean.channel, deviceInfo.channel)) {//增加了渠道判断
                                    LogUtils.e(TAG, "版本:" + deviceInfo.versionName + ":" + versionBean.version);
                                    int i = compareVersion(versionBean.version, String.valueOf(deviceInfo.versionName));
                                    if (i > 0) {//版本号按点分隔的各段数字比较
                                        LogUtils.e(TAG, "当前版本与服务器版本不一致,需要升级:" + versionBean.description);//并且弹出弹框
                                        Dialog dialog = DialogBuilder.createUpdateDialog(mContext, versionBean.description, new DialogBuilder.OnUpdateStateLisener() {
                                            @Override
                                            public void onCancel() {
                                                LogUtils.e(TAG, "用户选择不更新");
                                            }

                                            @Override
                                            public void onConfimUpdate() {//用户需要更新的时候
                                                ToastUtils.showShort("开始下载更新包");
                                                String source = versionBean.source;
                                                // The download starts only for a non-empty source
                                                // ending in ".apk"; otherwise confirming does
                                                // nothing after the toast.
                                                if (!TextUtils.isEmpty(source) && source.endsWith(".apk")) {
                                                    String store_path = "/Download/QH/apk";
                                                    DownloadUtil.get().download(getApplicationContext(), source, store_path, new DownloadUtil.OnDownloadListener() {
                                                        @Override
                                                        public void onDownloadSuccess(String pathString) {
                                                            LogUtils.e(TAG, "下载完成");
                                                            // A package whose signatures differ from the
                                                            // installed app's is not installed and reports
                                                            // DOWNLOAD_ERROR, the same toast as a failed
                                                            // download.
                                                            if (!isSignedLikeThisApp(pathString)) {
                                                                LogUtils.e(TAG, "更新包签名与当前应用不一致");
                                                                mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
                                                                return;
                                                            }
                                                            // The path is saved under "new_apk" before the
                                                            // installer is started.
                                                            SharedPreferencesUtils.put("new_apk", pathString);
                                                            installApk(pathString);
                                                        }

                                                        @Override
                                                        public void onDownloading(int progress) {
                                                        }

                                                        @Override
                                                        public void onDownloadFailed() {
                                                            LogUtils.e(TAG, "下载失败");
                                                            mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                        dialog.show();
                                        break;
                                    } else {
                                        LogUtils.e(TAG, "当前版本与服务器版本一致,不需要升级");
                                    }
                                }
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "走了检查更新:data 长度为0");
                    }
                }
            }, QHVersionInfo.class));
        }
    }

    /** Compares dot-separated versions part by part as numbers, so "1.0.10" is above "1.0.3". */
    private static int compareVersion(String version, String other) {
        // Missing parts count as 0, so "1.2" against "1.2.0" gives 0, and "1.3" against "1.2.9" is
        // positive at the second part. A part that is not a plain integer, such as "2-beta", makes
        // Integer.parseInt throw NumberFormatException. The sign of the result follows
        // Integer.compare.
        String[] a = version.split("\\."), b = other.split("\\.");
        for (int k = 0; k < Math.max(a.length, b.length); k++) {
            int diff = Integer.compare(k < a.length ? Integer.parseInt(a[k]) : 0, k < b.length ? Integer.parseInt(b[k]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * True only when the archive parses, carries at least one signature, declares this app's
     * package name, and has a signature set equal to the installed one. Sets ignore order and
     * duplicates. An unreadable archive makes getPackageArchiveInfo return null and gives false;
     * NameNotFoundException also gives false.
     */
    private boolean isSignedLikeThisApp(String apkPath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !TextUtils.equals(archive.packageName, getPackageName())) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hands the file via ACTION_VIEW with the package-archive MIME type to whatever activity
     * handles it. Request code 999 gets no handling in onActivityResult beyond super.
     */
    protected void installApk(String outPath) {   //安装apk的方法
        Intent i = new Intent(Intent.ACTION_VIEW);
        //设置安装的类型
        String type = "application/vnd.android.package-archive";
        //文件作为数据源
        Uri data = Uri.fromFile(new File(outPath));
        //设置数据和类型
        i.setDataAndType(data, type);
        i.addCategory(i.CATEGORY_DEFAULT);
        i.setFlags(i.FLAG_ACTIVITY_NEW_TASK);  //重要设置
        startActivityForResult(i, 999);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        boolean isActivityFound = false;
        List<ActivityManager.RunningAppProcessInfo> list = activityManager
                .getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo app : list) {
                if (app.processName.equals(packageName)
                        && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    isActivityFound = true;
                    break;
                }

            }

        }
        return isActivityFound;

    }

    /**
     * Comma-separated wake words, rebuilt by printLog and passed to FlySvwManager.start. The
     * wake-word handler also checks ordinal results against this text.
     */
    private String SCENE_KEYWORDS;

    /**
     * mIsFirst limits the EmptyActivity launch to the first startHomeMvw call in this instance.
     */
    private boolean mIsFirst = true;
    private int mResult = -1;
    /**
     * Counts failed wake-word starts. It is reset to 0 after a successful start, and the error
     * listener retries only while it is below 5.
     */
    private int mRetryCount = 0;
    private final String SCENE_HOME = "home";

    /**
     * Active only when CAR_TYPE is 1 and START_XF_CLIENT is set. It starts the "home" scene with
     * the current SCENE_KEYWORDS and mHomeISvwListener. A result of 0 resets the retry count and
     * initialises the SDK; any other result shows its code. Called after list refreshes, after
     * spoken prompts, on live-finish events and on error retries.
     */
    private void startHomeMvw() {
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            if (mIsFirst) {
                Intent intent = new Intent(getApplicationContext(), EmptyActivity.class);
                startActivity(intent);
                mIsFirst = false;
            }
            mResult = FlySvwManager.getInstance(getApplicationContext()).start(SCENE_HOME, SCENE_KEYWORDS, mHomeISvwListener);
            if (mResult == 0) {
                mRetryCount = 0;
                initIFlay();
            } else {
                ToastUtils.longShow("讯飞唤醒词设置失败,错误码:" + mResult);
            }
            LogUtils.e(TAG, "讯飞 startMvw home :result==" + mResult + ",唤醒词:" + SCENE_KEYWORDS);
        }
    }

    private void stopHomeMvw(String where) {
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            LogUtils.e(TAG, "讯飞 stopMvw:" + where);
            FlySvwManager.getInstance(getApplicationContext()).stop(SCENE_HOME);
        }
    }

    private ISvwUiListener mHomeISvwListener = new ISvwUiListener() {
        @Override
        public void onError(int arg0) {
            LogUtils.e(TAG, "讯飞唤醒词 onError:code==" + arg0);
            // Retries up to five times, each three seconds after an error, through mHandler so
            // that onDestroy drops pending retries. Once five retries pass without a successful
            // start, the next error speaks a failure prompt instead.
            if (mRetryCount < 5) {
                mRetryCount++;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startHomeMvw();
                    }
                }, 3000);
            } else {
                ttsTips("语音功能初始化失败,暂不支持语音交互,请重启擎话", mStandardTtsUiListener);
            }
        }

        @Override
        public void onCusWakeup(String scene, int id, String result, int score) {
            LogUtils.e(TAG, "讯飞唤醒词 onCusWakeup home:result==" + result + ",scene==" + scene + ",score==" + score + ",id=" + id);
            // Results are ignored while this screen is not shown, so only the visible home screen
            // reacts to wake words.
            if (!HomeActivity.this.isShow) {
                LogUtils.e(TAG, "讯飞唤醒词 onCusWakeup home: 当前页面未展示");
                return;
            }
            switch (result) {
                case "上一页":
                case "向上翻页":
                    // Posted to the UI thread because paging scrolls the RecyclerView. If the
                    // recorded window is already at that end, a spoken prompt is given instead of
                    // a move.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (canPageUp()) {
                                pageUp(null);
                            } else {
                                ttsTips("已经处于第一页", mStandardTtsUiListener);
                            }
                        }
                    });
                    break;

                case "下一页":
                case "向下翻页":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (canPageDown()) {
                                pageDown(null);
                            } else {
                                ttsTips("已经处于最后一页", mStandardTtsUiListener);
                            }
                        }
                    });
                    break;

                case "擎话小蜜":
                case "呼叫小蜜":
                case "呼叫擎话小蜜":
                case "呼叫擎话客服":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext.getApplicationContext(), CustomServiceActivity.class);
                            intent.putExtra("wake_type", "voice");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    });
                    break;

                default:

                    // An exact room-name match opens that room. If QHServiceConstants.IN_LIVE is
                    // set, nothing opens and the result falls through to ordinal parsing.
                    for (AnchorListInfo.Anchor a : anchorList) {
                        if (TextUtils.equals(a.name, result)) {
                            LogUtils.e(TAG, "讯飞:匹配到了主播");
                            if (!QHServiceConstants.IN_LIVE) {
                                Intent intent = new Intent(mContext, LiveAnchorActivity.class);
                                intent.putExtra(AppConstants.PARAM_ANCHOR, a);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                    // Ordinal phrases look like "第N个", optionally followed by more text. The
                    // digits between index 1 and the first "个" are parsed, so "第3个主播" gives 3. A
                    // phrase without digits there stops here.
                    if (SCENE_KEYWORDS.contains(result) && result != null && result.length() > 1) {
                        int index = result.indexOf("个");
                        if (index < 1 || !result.substring(1, index).matches("\\d+")) {
                            break;
                        }
                        String substring = result.substring(1, index);
                        LogUtils.e(TAG, "讯飞:识别到的数字:" + substring);
                        int i = Integer.parseInt(substring);
                        // N counts from the first visible room: index_p = N + mPosition, and the
                        // room at index_p - 1 opens (index 0 when index_p is 0). With mPosition 4
                        // and N 3, index 6 opens, the third room on screen. If index_p exceeds the
                        // list size, room N from the start opens, e.g. 10 rooms, mPosition 8, N 5
                        // opens index 5. N equal to the size opens the last room; larger N speaks
                        // the room count.
                        if (i < anchorList.size()) {
                            int position = getPosition();
                            int index_p = i + position;
                            if (index_p > anchorList.size()) {
                                AnchorListInfo.Anchor anchor = anchorList.get(i);
                                Intent intent = new Intent(mContext, LiveAnchorActivity.class);
                                intent.putExtra(AppConstants.PARAM_ANCHOR, anchor);
                                startActivity(intent);
                            } else {
                                int need_index = 0;
                                if (index_p == 0) {
                                    need_index = 0;
                                } else {
                                    need_index = index_p - 1;
                                }
                                AnchorListInfo.Anchor anchor = anchorList.get(need_index);
                                Intent intent = new Intent(mContext, LiveAnchorActivity.class);
                                intent.putExtra(AppConstants.PARAM_ANCHOR, anchor);
                                startActivity(intent);
                            }
                        } else if (i == anchorList.size()) {
                            AnchorListInfo.Anchor anchor = anchorList.get(anchorList.size() - 1);
                            Intent intent = new Intent(mContext, LiveAnchorActivity.class);
                            intent.putExtra(AppConstants.PARAM_ANCHOR, anchor);
                            startActivity(intent);
                        } else {
                            ttsTips("目前只有" + anchorList.size() + "个直播间", mStandardTtsUiListener);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Stops the home wake-word scene when a spoken prompt starts and restarts it when playback
     * completes. Errors and interruptions are only logged and do not restart the scene.
     */
    private ITtsUiListener mStandardTtsUiListener = new ITtsUiListener() {

        @Override
        public void onError(int arg0) {
            LogUtils.e(TAG, "讯飞 ITtsUiListener 播放出错");
        }

        @Override
        public void onInterrupted() {
            LogUtils.e(TAG, "讯飞 ITtsUiListener 播放被打断");
        }

        @Override
        public void onPlayBegin() {
            stopHomeMvw("onPlayBegin");
        }

        @Override
        public void onPlayCompleted() {
            startHomeMvw();
        }

        @Override
        public void onProgress(int arg0, int arg1) {
        }
    };

    /**
     * Does nothing unless CAR_TYPE is 1 and START_XF_CLIENT is set. It calls create(3) on the TTS
     * manager before every speak.
     */
    private void ttsTips(String text, ITtsUiListener listenner) {
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            FlyTtsManager.getInstance().create(3);
            FlyTtsManager.getInstance().speak(text, listenner);
        }
    }

    /**
     * Finds the first room whose name equals the event's name and opens the room after it,
     * wrapping from the last to the first. With 5 rooms, index 4 leads to index 0. An unknown name
     * or an empty list speaks a prompt instead.
     */
    @Subscribe
    public void onReceiveNextAnchorEvent(NextAnchorEvent event) {
        LogUtils.e(TAG, "EventBus事件:" + event.getClass().getSimpleName());
        if (anchorList == null) {
            LogUtils.e(TAG, "未获取直播间列表,无法获取下一个直播间内容");
            ttsTips("未匹配到下一个直播间", mStandardTtsUiListener);
            return;
        }
        if (anchorList.size() > 0) {
            int index = -1;
            for (int i = 0; i < anchorList.size(); i++) {
                AnchorListInfo.Anchor anchor = anchorList.get(i);
                if (TextUtils.equals(anchor.name, event.mAnchorName)) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                LogUtils.e(TAG, "未匹配到主播");
                ttsTips("未匹配到下一个直播间", mStandardTtsUiListener);
                return;
            }
            if (index == (anchorList.size() - 1)) {
                startLive(anchorList.get(0));
            } else {
                startLive(anchorList.get(index + 1));
            }
        } else {
            LogUtils.e(TAG, "未获取直播间列表,无法获取下一个直播间内容");
            ttsTips("未匹配到下一个直播间", mStandardTtsUiListener);
        }
    }


    /**
     * Mirror of the next-room handler: opens the previous room, wrapping from index 0 to the last,
     * so index 0 of 5 leads to index 4.
     */
    @Subscribe
    public void onReceivePreviousAnchorEvent(PreviousAnchorEvent event) {
        LogUtils.e(TAG, "EventBus事件:" + event.getClass().getSimpleName());
        if (anchorList == null) {
            LogUtils.e(TAG, "未获取直播间列表,无法获取上一个直播间内容");
            ttsTips("未匹配到上一个直播间", mStandardTtsUiListener);
            return;
        }
        if (anchorList.size() > 0) {
            int index = -1;
            for (int i = 0; i < anchorList.size(); i++) {
                AnchorListInfo.Anchor anchor = anchorList.get(i);
                if (TextUtils.equals(anchor.name, event.mAnchorName)) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                LogUtils.e(TAG, "未匹配到主播");
                ttsTips("未匹配到上一个直播间", mStandardTtsUiListener);
                return;
            }
            if (index == 0) {
                startLive(anchorList.get(anchorList.size() - 1));
            } else {
                startLive(anchorList.get(index - 1));
            }
        } else {
            LogUtils.e(TAG, "未获取直播间列表,无法获取上一个直播间内容");
            ttsTips("未匹配到上一个直播间", mStandardTtsUiListener);
        }
    }

    /**
     * The launch is delayed 600 ms through mHandler, so onDestroy's removeCallbacksAndMessages
     * drops it if the screen is destroyed first. A null anchor is ignored.
     */
    private void startLive(final AnchorListInfo.Anchor anchor) {
        if (anchor != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(mContext, LiveAnchorActivity.class);
                    intent.putExtra(AppConstants.PARAM_ANCHOR, anchor);
                    mContext.startActivity(intent);
                }
            }, 600);
        }
    }

    /**
     * Marks the first room with the event's id as subscribed and posts DATE_CHANGED. The adapter
     * refresh then runs on the main thread, whichever thread EventBus delivered on. An empty list
     * skips both steps.
     */
    @Subscribe
    public void OnReceiveSubsCribeEvent(SubscribeEvent event) {
        String mAnchorId = event.mAnchorId;
        if (anchorList != null && anchorList.size() > 0) {
            for (AnchorListInfo.Anchor a : anchorList) {
                if (TextUtils.equals(a.id, mAnchorId)) {
                    a.is_subscribe = true;
                    break;
                }
            }
            mHandler.sendEmptyMessage(DATE_CHANGED);
        }
    }

    /**
     * Same as the subscribe handler, but clears the flag on the matching room.
     */
    @Subscribe
    public void OnReceiveUnSubsCribeEvent(UnSubscribeEvent event) {
        String mAnchorId = event.mAnchorId;
        if (anchorList != null && anchorList.size() > 0) {
            for (AnchorListInfo.Anchor a : anchorList) {
                if (TextUtils.equals(a.id, mAnchorId)) {
                    a.is_subscribe = false;
                    break;
                }
            }
            mHandler.sendEmptyMessage(DATE_CHANGED);
        }
    }

    /**
     * Both SDK listeners only log their callbacks.
     */
    private IInitListener mInitListener = new IInitListener() {

        @Override
        public void onError(int arg0, String arg1) {
            LogUtils.e(TAG, "讯飞:IInitListener onError:" + arg0 + ":" + arg1);
        }

        @Override
        public void onSuccess() {
            LogUtils.e(TAG, "讯飞:IInitListener onSuccess");
        }
    };

    private IWakupListener mWakeupListener = new IWakupListener() {

        @Override
        public void onOneshotWakeup(String result, int id) {
            LogUtils.e(TAG, "讯飞" + getClass().getSimpleName() + ",onMainUIWakeup:" + result + ":" + id);
        }

        @Override
        public void onMainUIWakeup(String result, int id) {
            LogUtils.e(TAG, "讯飞" + getClass().getSimpleName() + ",onMainUIWakeup:" + result + ":" + id);
        }

        @Override
        public void onGlobalWakeup(String result, int id) {
            LogUtils.e(TAG, "讯飞" + getClass().getSimpleName() + ",onGlobalWakeup:" + result + ":" + id);
        }
    };

    /**
     * Initialises the SDK with the two logging listeners; startHomeMvw calls this after every
     * successful scene start.
     */
    public void initIFlay() {
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            LogUtils.e(TAG, "初始化讯飞");
            FlySDKManager.getInstance().init(getApplicationContext(), mInitListener, mWakeupListener);
        }
    }

    /**
     * When a live session ends, restarts listening on the home scene with the current
     * SCENE_KEYWORDS.
     */
    @Subscribe
    public void onReceiveLiveFinishEvent(LiveFinishEvent event) {
        startHomeMvw();
    }
}
