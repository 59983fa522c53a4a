/*
 * Shows a payment QR code for one order and reports the outcome to the launching screen.
 * onApplyData reads the pay id, QR link, channel and price from the intent and styles the page for
 * the channel. makeZxing then downloads the QR image, and only after it loads does setTimerTask
 * begin polling the order state every two seconds. The success callback, the timeout branch, the
 * toolbar button and the back key all call createResult, which carries mResult ("succ", "timeout",
 * "ewmfail" or the default "cancel") back under "pay". stopTimer runs before leaving so no poll
 * outlives the page.
 */
package com.lantera.qinghua.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.framework.common.ViewInject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.OrderDetailInfo;
import com.lantera.qinghua.bean.OrderState;
import com.lantera.qinghua.bean.event.OrderPaySuccEvent;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.NetUtils;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.QHToolBar;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建二维码的页面
 */

public class ZxingActivity extends BaseActivity implements QHToolBar.ComponentOnClickListener {


    /**
     * Created only once the QR image loads and nulled by stopTimer, so it is non-null exactly
     * while polling runs.
     */
    private Timer mTimer;
    @ViewInject(R.id.iv_zixing)
    private ImageView mIv_zxing;
    @ViewInject(R.id.ll_zxing_bg)
    private LinearLayout mLl_zxing_bg;
    @ViewInject(R.id.toolbar)
    private QHToolBar mToolBar;
    @ViewInject(R.id.tv_pay_content)
    private TextView mTv_pay_content;

    // 支付类型
    private String mChannel;
    // 支付金额
    private String mPrice;
    // ping++ 生成的二维码链接
    private String mZxingUrl;
    // ping++ 生成的二维码的支付id
    private String mPay_id;
    private ProgressDialog mPressDialog;
    /**
     * Bound to this activity and released in onDestroy.
     */
    private RequestManager mGlideManager;
    // 生成二维码的次数
    private int mCreateEWMCount;
    // 用户支付结果
    private String mResult = "cancel";
    private int mCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        mGlideManager = Glide.with(this);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void onApplyData() {
        super.onApplyData();
        Intent intent = getIntent();
        mPay_id = intent.getStringExtra("pay_id");
        mZxingUrl = intent.getStringExtra("zxing_url");
        mChannel = intent.getStringExtra("channel");
        // The price extra is divided by 100 before formatting, e.g. 1999 becomes 19.99; a missing
        // extra gives 0.
        mPrice = Utils.formatNumber(intent.getIntExtra("price", 0) / 100f);
        // Channels other than the two below leave this label empty and keep the default toolbar
        // title and background.
        String content = "";
        if (mChannel.equals("alipay_qr")) {
            mToolBar.setLeft_Text("支付宝支付");
            content = "支付宝支付" + "(￥" + mPrice + ")";
            mLl_zxing_bg.setBackgroundColor(getResources().getColor(R.color.color_00aff2));
        } else if (mChannel.equals("wx_pub_qr")) {
            content = "微信支付" + "(￥" + mPrice + ")";
            mToolBar.setLeft_Text("微信支付");
            mLl_zxing_bg.setBackgroundColor(getResources().getColor(R.color.color_26b947));
        }
        mTv_pay_content.setText(content);
        mToolBar.setOnComponentListener(this);
        // Polling does not start here; it waits until the image has loaded in makeZxing.
        makeZxing(mIv_zxing, mZxingUrl);
    }

    private void setTimerTask() {
        mTimer = new Timer();
        // First run after 2 s, then every 2 s. Ticks with mCount 0 to 29 send 30 checks, at 2 s to
        // 60 s. The 31st tick, at about 62 s, reports "timeout" and closes the page.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtils.e(TAG, "支付,第 " + mCount + " 次请求");
                if (mCount < 30) {
                    QhHttpInterfaceIml.getInstance().orderCheck(mPay_id, mOrderState_callBack);
                    mCount++;
                } else {
                    mResult = "timeout";
                    createResult();
                    stopTimer();
                    finish();
                }
            }
        }, 1000 * 2, 1000 * 2);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGlideManager.onDestroy();
        stopTimer();
        // Also ends the checkOrderState loop if it is running.
        isPayComplete = true;
    }

    /**
     * 支付成功后callBack
     */

    private OkHttpCallBackIml mOrderState_callBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callback) {
            if (callback != null && callback.mCall != null) {
                callback.mCall.cancel();
            }
        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callback) {
            if (t != null) {
                OrderState state = (OrderState) t;
                OrderState.DataBean data = state.data;
                // Only the status string "parchase" counts as paid; any other status leaves the
                // timer polling.
                if (data != null && TextUtils.equals(data.status, "parchase")) {
                    EventBus.getDefault().post(new OrderPaySuccEvent());
                    mResult = "succ";
                    // The result is set before finish so the caller receives "succ" rather than
                    // "cancel".
                    createResult();
                    stopTimer();
                    finish();
                }
            }

        }
    }, OrderState.class);
    private Thread mCheckThread;
    private boolean isPayComplete = false;

    /**
     * 每隔1S请求后台，查询支付结果
     */
    public void checkOrderState() {
        // Polls once a second on a background thread until isPayComplete turns true, then resets
        // the flag to false so a later call can loop again. Does nothing when no network is
        // available.
        if (NetUtils.isNetworkAvailable(this)) {
            mCheckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isPayComplete) {
                        // http请求
                        QhHttpInterfaceIml.getInstance().checkOrderState(mPay_id, mCheckOrder_callBack);
                        LogUtils.e(TAG, "查询支付结果");
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    isPayComplete = false;
                }
            });
            if (!mCheckThread.isAlive()) {
                mCheckThread.start();
            }
        }
    }

    private OkHttpCallBackIml mCheckOrder_callBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callback) {
            LogUtils.e(TAG, "检查订单状态 回调了onFailue");
        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callback) {
            OrderDetailInfo info = (OrderDetailInfo) t;
            // A paid order posts the success event, closes the page and sets isPayComplete to stop
            // the checkOrderState loop.
            if (info.data.paid) {
                // 当前支付结果成功，停止while循环
                EventBus.getDefault().post(new OrderPaySuccEvent());
                finish();
                isPayComplete = true;
                callback.mCall.cancel();
            }
        }
    }, OrderDetailInfo.class);

    /**
     * Requests the QR image for zxingUrl and shows it in imageView. The response is handed over as
     * bytes and loaded by Glide with no disk cache, so each order's image is fetched fresh.
     */
    public void makeZxing(final ImageView imageView, final String zxingUrl) {
        LogUtils.e(TAG, "URL ==" + zxingUrl);
        QhHttpInterfaceIml.getInstance().makeZxing(zxingUrl, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callback) {
                if (mPressDialog != null) {
                    mPressDialog.dismiss();
                }
                if (callback != null && callback.mCall != null) {
                    callback.mCall.cancel();
                }
                // mCreateEWMCount starts at 0, so failures at counts 0, 1 and 2 each send another
                // request: one first attempt plus three retries. The fourth failure sets "ewmfail"
                // but does not close the page.
                if (mCreateEWMCount < 3) {
                    makeZxing(imageView, zxingUrl);
                    mCreateEWMCount++;
                } else {
                    mResult = "ewmfail";
                    createResult();
                }
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callback) {
                if (mPressDialog != null) {
                    mPressDialog.dismiss();
                }
                if (t != null) {
                    LogUtils.e(TAG, "" + (byte[]) t);
                    if (t != null) {
                        mGlideManager.load((byte[]) t).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
                        // Order polling begins only once a QR image has been shown.
                        setTimerTask();
                    }
                }
            }
        }, InputStream.class));
    }

    @Override
    public void onClickLeft(View view) {
        // Reports whatever mResult holds, normally "cancel" when the user leaves before paying.
        createResult();
        stopTimer();
        finish();
    }

    @Override
    public void onClickRight(View view) {

    }

    @Override
    public void onBackPressed() {
        createResult();
        stopTimer();
        super.onBackPressed();
    }

    /**
     * Always reports RESULT_OK; the outcome is carried only by the "pay" extra.
     */
    private void createResult() {
        Intent intent = new Intent();
        intent.putExtra("pay", mResult);
        setResult(RESULT_OK, intent);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            // Nulling the field makes repeated calls no-ops and lets setTimerTask create a fresh
            // timer.
            mTimer = null;
        }
    }
}
