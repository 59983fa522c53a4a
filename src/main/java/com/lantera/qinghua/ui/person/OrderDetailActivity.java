/*
 * Shows one order passed in the launching Intent, sorts it into unpaid, canceled or finished, and
 * fills the price, buyer, coin and item views to match. For an unpaid order the user can cancel it
 * through a form POST, or pay. If coins cover the whole total, a confirmation dialog sends a
 * coin-only payment; otherwise a popup picks WeChat or Alipay and a charge request is sent, with
 * or without a coin discount. Charge responses carry a QR link that opens ZxingActivity, and any
 * OrderPaySuccEvent arriving on the EventBus reloads user info and closes the screen. The coin
 * switch, the remaining cash amount and the chosen channel are fields shared by these steps.
 */
package com.lantera.qinghua.ui.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.OrderListInfo;
import com.lantera.qinghua.bean.PayOrderInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.event.OrderPaySuccEvent;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.ui.ZxingActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.NetUtils;
import com.lantera.qinghua.utils.ScreenUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.CustomDialog;
import com.lantera.qinghua.view.QHToolBar;
import com.pingplusplus.android.Pingpp;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toolbar clicks arrive through QHToolBar.ComponentOnClickListener; only the left button does
 * anything, closing the screen.
 */
public class OrderDetailActivity extends BaseActivity implements QHToolBar.ComponentOnClickListener {
    private TextView textViewOrderTime;
    private TextView textViewOrderStatus;
    private TextView textViewSum_Cost;
    private TextView textViewCancleOrder;
    private TextView textViewConfirmOrder;
    private LinearLayout linearLayoutContainer;
    /**
     * Read from the "orderinfo" extra in initView. binData tolerates null, but addItem,
     * cancleOrder and the payment paths use it directly, so the extra must be present.
     */
    private OrderListInfo.Order orderInfo;

    private TextView mUserNameTv;
    private TextView mUserPhoneTv;
    private TextView mUserAddressTv;
    private TextView mUserNoteTv;
    private RelativeLayout mRl_pay_coin;
    private TextView mTv_can_pay; //金币可抵扣的金额
    private TextView mTv_count_coin;//金币数
    /**
     * Holds the order total as plain text; computePrice, the confirm click and the coin-only tip
     * parse it back as a number, so it must stay numeric.
     */
    private TextView mTv_count_price;
    private ImageView mIv_sup_coin;  //是否启用金币
    private TextView mTv_sure_pay;//确定支付多少钱
    /**
     * State of the coin switch; chargeOrder and the confirm button read it to choose between
     * coin-assisted, coin-only and cash payment.
     */
    private boolean mIsSupport_coin = false;
    private TextView mTv_yet_pay;//已支付
    private TextView mTv_coin_pay;//自动抵扣金币
    private TextView mTv_send_info;

    private LinearLayout mLl_sum_cost; //总计金额
    private LinearLayout mLl_yet_pay;
    private LinearLayout mLl_coin_pay;
    private LinearLayout mLl_sure_pay;
    private LinearLayout mLl_send_info;
    private LinearLayout mLl_submit_or_cancel; //取消,支付

    private PopupWindow popupWindowPay;
    /**
     * Set by the popup just before chargeOrder runs; the asynchronous charge callbacks compare it
     * later to choose which QR link to open.
     */
    private String mDefault_channel;

    private QHToolBar mToolBar;
    private SimpleDateFormat mSimpleDateFormat;
    /**
     * 订单是否为未支付且未超时的订单,如果为true则展示金币相关信息
     */
    private boolean isNotPayOrder = false;
    /**
     * 订单是否为已取消的订单,如果为true在订单状态的展示处显示订单状态为已取消,
     * 且展示总计金额,否则显示已选支付和自动抵扣金币
     */
    private boolean isCancel = false;
    /**
     * 订单是否为结束的的订单,如果为true展示发送信息
     */
    private boolean isFinish = false;
    /**
     * Set in binData when the cached balance exists and is not "0"; while it is false, the coin
     * switch only shows a toast and never turns on.
     */
    private boolean isFullCoin = false; //是否有金币

    private RelativeLayout mLl_order_detail_msg;
    /**
     * Cash left to pay in yuan after the coin deduction, set by computePrice and never below zero;
     * a value of 0 with the switch on sends the confirm button to the coin-only dialog.
     */
    private float mDur_price;
    private CustomDialog mDialog;
    private final long MISTIMING = 1000 * 60 * 15;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps onReceivePaySucess receiving
        // events for the activity's whole lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // The order is read and classified before setContentView so that the flags are already set
        // when binData runs at the end of this method.
        orderInfo = (OrderListInfo.Order) getIntent().getSerializableExtra("orderinfo");
        LogUtils.e(TAG, "订单详情:" + orderInfo);
        // A "new" order that Utils.isMistime accepts for its time counts as canceled; otherwise it
        // is unpaid. "canceled" sets isCancel and "finish" sets isFinish. Any other status,
        // including "parchase", leaves all three flags false, and binData then shows the paid
        // layout.
        if (null != orderInfo && null != orderInfo.status && orderInfo.status.equals("new")) {
            if (Utils.isMistime(Utils.getTime(orderInfo.time))) {
                isCancel = true;
            } else {
                isNotPayOrder = true;
            }
        } else if (null != orderInfo && null != orderInfo.status && orderInfo.status.equals("canceled")) {
            isCancel = true;
        } else if (null != orderInfo && null != orderInfo.status && orderInfo.status.equals("finish")) {
            isFinish = true;
        }
        setContentView(R.layout.activity_order_detail);
        textViewOrderTime = (TextView) findViewById(R.id.tv_order_time);
        textViewOrderStatus = (TextView) findViewById(R.id.tv_order_status);
        textViewSum_Cost = (TextView) findViewById(R.id.tv_sum_cost);
        textViewCancleOrder = (TextView) findViewById(R.id.tv_cancle_order);
        textViewConfirmOrder = (TextView) findViewById(R.id.tv_confirm_order);
        linearLayoutContainer = (LinearLayout) findViewById(R.id.ll_item_container);


        textViewCancleOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleOrder();
            }
        });
        textViewConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //金币足够抵扣全部金额时
                if (mIsSupport_coin && mDur_price == 0) {
                    StringBuilder tip = new StringBuilder();
                    UserInfo info = UserInfoManager.getInstance().getUserInfo();
                    if (info != null) {
                        if (info.data != null) {
                            float count_price = Float.parseFloat(mTv_count_price.getText().toString().trim());
                            // Converts at ten coins per yuan, the same rate binData uses for
                            // mTv_can_pay: a total of 12.5 becomes 125 coins in the tip.
                            tip.append("亲~是否确认用").append((int) (count_price * 10)).append("金币抵扣").append(Utils.formatNumber(count_price)).append("元?");
                        }
                    }
                    mDialog = new CustomDialog(OrderDetailActivity.this, getResources().getString(R.string.order_coin_pay), tip.toString(),
                            getResources().getString(R.string.confirm), getResources().getString(R.string.cancel));
                    // mListener sends the coin-only payment on the positive button and dismisses
                    // the dialog for any button.
                    mDialog.setCustonClickDialogListener(mListener);
                    mDialog.show();
                } else {
                    initPayPopWin();
                }

            }
        });
        mUserNameTv = (TextView) findViewById(R.id.tv_order_detail_name);
        mUserPhoneTv = (TextView) findViewById(R.id.tv_order_detail_phone);
        mUserAddressTv = (TextView) findViewById(R.id.tv_order_detail_address);
        mUserNoteTv = (TextView) findViewById(R.id.tv_order_detail_note);
        mRl_pay_coin = (RelativeLayout) findViewById(R.id.rl_pay_coin);
        mTv_can_pay = (TextView) findViewById(R.id.tv_can_pay);
        mTv_count_coin = (TextView) findViewById(R.id.tv_remain_coin);
        mTv_count_price = (TextView) findViewById(R.id.tv_count_price);
        mIv_sup_coin = (ImageView) findViewById(R.id.iv_start_coinpay);
        mTv_coin_pay = (TextView) findViewById(R.id.tv_coin_pay);
        mTv_sure_pay = (TextView) findViewById(R.id.tv_sure_pay);
        mTv_yet_pay = (TextView) findViewById(R.id.tv_yet_pay);
        mTv_send_info = (TextView) findViewById(R.id.tv_send_info);

        mLl_sum_cost = (LinearLayout) findViewById(R.id.ll_sum_cost);
        mLl_yet_pay = (LinearLayout) findViewById(R.id.ll_yet_pay);
        mLl_coin_pay = (LinearLayout) findViewById(R.id.ll_order_coin_pay);
        mLl_sure_pay = (LinearLayout) findViewById(R.id.ll_order_sure_pay);
        mLl_send_info = (LinearLayout) findViewById(R.id.ll_send_info);
        mLl_submit_or_cancel = (LinearLayout) findViewById(R.id.ll_submit_or_cancel);
        mLl_order_detail_msg = (RelativeLayout) findViewById(R.id.ll_order_detail_msg);
        mToolBar = (QHToolBar) findViewById(R.id.toolbar);
        mToolBar.setOnComponentListener(this);
        // binData must run after every findViewById above, since it writes to all the bound views;
        // addItem then builds the item rows.
        binData();
        addItem();
    }

    /**
     * Fills the views from orderInfo, using placeholder text for missing fields, and sets
     * visibility from the flags set in initView. Unpaid orders show the coin switch and the cancel
     * and pay buttons. Paid and finished orders show the paid amount, coin deduction and final
     * amount. Canceled orders show only the total.
     */
    private void binData() {
        if (null != orderInfo) {
            if (!TextUtils.isEmpty(orderInfo.time)) {
                textViewOrderTime.setText(orderInfo.time);
            } else {
                textViewOrderTime.setText("神秘时间");
            }
            if (!TextUtils.isEmpty(orderInfo.status)) {
                if (orderInfo.status.equals("new")) {
                    // Repeats the expiry test from initView so that an expired "new" order reads
                    // as canceled, matching isCancel.
                    if (Utils.isMistime(Utils.getTime(orderInfo.time))) {
                        textViewOrderStatus.setText("已取消");
                    } else {
                        textViewOrderStatus.setText("未支付");
                        textViewOrderStatus.setTextColor(Color.parseColor("#d10843"));
                    }
                } else if (orderInfo.status.equals("parchase")) {
                    textViewOrderStatus.setText("已支付");
                } else if (orderInfo.status.equals("finish")) {
                    textViewOrderStatus.setText("已完成");
                } else if (orderInfo.status.equals("canceled")) {
                    textViewOrderStatus.setText("已取消");
                }
            } else {
                textViewOrderStatus.setText("未知");
            }


            if (!TextUtils.isEmpty(orderInfo.getPrice())) {
                // Appends a literal "0" to the price string, so "12.5" displays as 12.50.
                // mTv_count_price gets the same text and is later parsed as the order total.
                textViewSum_Cost.setText("￥" + orderInfo.getPrice() + "0");
                mTv_count_price.setText(orderInfo.getPrice() + "0");
            } else {
                textViewSum_Cost.setText("￥ 神秘金额");
            }
            if (!TextUtils.isEmpty(orderInfo.user)) {
                mUserNameTv.setText(orderInfo.user);
            } else {
                mUserNameTv.setText("神秘用户");
            }
            if (!TextUtils.isEmpty(orderInfo.user_phone)) {
                mUserPhoneTv.setText(orderInfo.user_phone);
            } else {
                mUserPhoneTv.setText("神秘电话");
            }
            if (!TextUtils.isEmpty(orderInfo.address)) {
                mUserAddressTv.setText(orderInfo.address);
            } else {
                mUserAddressTv.setText("神秘地址");
            }
            if (!TextUtils.isEmpty(orderInfo.desc)) {
                mLl_order_detail_msg.setVisibility(View.VISIBLE);
                mUserNoteTv.setText(orderInfo.desc);
            } else {
                mLl_order_detail_msg.setVisibility(View.GONE);
            }

            // The coin balance is divided by ten to get its yuan value, so 85 coins become 8.5
            // before formatting. If the user info or its data is null, isFullCoin keeps its
            // default of false.
            UserInfo info = UserInfoManager.getInstance().getUserInfo();
            if (info != null) {
                if (info.data != null) {
                    String coin = info.data.coin;
                    if (coin != null && !coin.equals("0")) {
                        mTv_count_coin.setText(coin);
                        mTv_can_pay.setText("" + Utils.formatNumber(Float.parseFloat(coin) / 10));
                        isFullCoin = true;
                    } else {
                        isFullCoin = false;
                    }
                }
            }
            mTv_send_info.setText(orderInfo.source);

            if (isNotPayOrder) {  //是否为未支付状态
                mRl_pay_coin.setVisibility(View.VISIBLE);
                textViewCancleOrder.setVisibility(View.VISIBLE);
                textViewConfirmOrder.setVisibility(View.VISIBLE);
                mLl_submit_or_cancel.setVisibility(View.VISIBLE);

                mLl_yet_pay.setVisibility(View.GONE);
                mLl_coin_pay.setVisibility(View.GONE);
                mLl_sure_pay.setVisibility(View.GONE);
                // computePrice writes the amount to pay into the confirm button label; with the
                // switch still off, that is the full total.
                computePrice();
            } else { //已支付或已取消

                // For closed orders the discount is read as coins and converted at ten per yuan. A
                // price of 20 with a discount of 50 gives a deduction of 5 and a final amount of
                // 15; a deduction larger than the price sets the final amount to 0.
                if (null != orderInfo.price && null != orderInfo.discount) {
                    float price = Float.parseFloat(orderInfo.getPrice());
                    float d = Float.parseFloat(orderInfo.discount);
                    d = d / 10;
                    LogUtils.e(TAG, "P = " + price + "," + "d = " + d);
                    float p = price - d;
                    if (p < 0) {
                        p = 0;
                    }
                    mTv_coin_pay.setText("-￥" + Utils.formatNumber(d));
                    mTv_sure_pay.setText("￥" + Utils.formatNumber(p));
                    mTv_yet_pay.setText("￥" + Utils.formatNumber(Float.parseFloat(orderInfo.getPrice())));
                }

                textViewCancleOrder.setVisibility(View.GONE);
                textViewConfirmOrder.setVisibility(View.GONE);
                mLl_submit_or_cancel.setVisibility(View.GONE);
                mRl_pay_coin.setVisibility(View.GONE);
                if (!isCancel) { //是否为未取消状态
                    mLl_coin_pay.setVisibility(View.VISIBLE);
                    mLl_sure_pay.setVisibility(View.VISIBLE);
                    mLl_yet_pay.setVisibility(View.VISIBLE);
                    mLl_sum_cost.setVisibility(View.GONE);
                    if (isFinish) {  //是否为已完成状态
                        mLl_send_info.setVisibility(View.VISIBLE);
                    } else {
                        mLl_send_info.setVisibility(View.GONE);
                    }
                } else {
                    textViewSum_Cost.setTextColor(getResources().getColor(R.color.color_333333));
                    mLl_coin_pay.setVisibility(View.GONE);
                    mLl_sure_pay.setVisibility(View.GONE);
                    mLl_yet_pay.setVisibility(View.GONE);
                    mLl_sum_cost.setVisibility(View.VISIBLE);
                }
            }

            mIv_sup_coin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching is refused when the user has no coins; each toggle recomputes the
                    // amount shown on the pay button.
                    if (!isFullCoin) {
                        ToastSimple.makeText(OrderDetailActivity.this, R.string.tip_order_null_coin, 1000).show();
                    } else {
                        //切换是否使用金币抵扣
                        if (mIsSupport_coin) {
                            mIv_sup_coin.setImageResource(R.drawable.order_switch_off);
                            mIsSupport_coin = false;
                            computePrice();

                        } else {
                            mIv_sup_coin.setImageResource(R.drawable.order_switch_on);
                            mIsSupport_coin = true;
                            computePrice();

                        }
                    }
                }
            });


        }

    }

    @Override
    protected boolean showActionBar() {
        return false;
    }

    /**
     * Posts the user id, token, a fixed reason and the order id. A reply with code 0 closes the
     * screen; a nonzero code or a failed request only shows a toast. It expects cached user info
     * to be loaded, because it reads data.id directly.
     */
    private void cancleOrder() {
        RequestBody formBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("reason", "下单错误")
                .add("order", orderInfo.id)
                .build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.CANCLE_ORDER)
                .post(formBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                LogUtils.e(TAG, msg);
                ToastUtils.longShow("取消订单失败");
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {
                ErrorInfo errorInfo = (ErrorInfo) t;
                if (errorInfo.code == 0) {
                    ToastUtils.longShow("取消订单成功");
                    finish();
                } else {
                    ToastUtils.longShow("取消订单失败");
                }
            }
        }, ErrorInfo.class));

    }

    /**
     * Converts the amount to fen for the charge request and picks the request by the coin switch.
     * With the switch on, it sends the remaining mDur_price together with the coin balance from
     * mTv_count_coin; with it off, it sends the full order price.
     */
    private void chargeOrder(String channel) {
        int price = 0;
        if ((orderInfo != null) && (orderInfo.getPrice() != null)) {
            LogUtils.e(TAG, "PPPP=" + mDur_price);
            if (mIsSupport_coin) {
                // Coin-assisted amount in fen: the remaining yuan times 100, so 8.5 yuan becomes
                // 850. Rounding absorbs any fraction left by float error.
                price = Math.round(mDur_price * 10 * 10);
            } else {
                // Full price in fen: 12.5 yuan becomes 1250.
                price = Math.round(Float.parseFloat(orderInfo.getPrice()) * 100);
            }
            LogUtils.e(TAG, "PPPP====" + price);
        }
        // The coin-assisted call passes the whole balance shown in mTv_count_coin as payCoin, so
        // that label must hold a plain integer.
        if (mIsSupport_coin)
            pay_support_coin(channel, orderInfo.id, price, Integer.parseInt(mTv_count_coin.getText().toString().trim()));
        else pay_Coustom(channel, orderInfo.id, price);

    }

    /**
     * Handles the result of the Pingpp payment activity. Only RESULT_OK is processed, and its
     * extras are read without checks, so they must be present. A "success" result posts
     * OrderPaySuccEvent, sets the cached coin balance to "0" and closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //支付页面返回处理
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    ToastUtils.longShow("支付成功");
                    EventBus.getDefault().post(new OrderPaySuccEvent(orderInfo));
                    UserInfoManager.getInstance().getUserInfo().data.coin = "0";
                    finish();
                } else if (NetUtils.isNetworkAvailable(getApplicationContext())) {
                    ToastUtils.longShow("支付失败，请重新支付");
                } else {
                    ToastUtils.longShow("支付失败，请检查网络设置！！！");
                }
                String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                String extraMsg = data.getExtras().getString("extra_msg"); // 额外信息
                LogUtils.e(TAG, "result:" + result);
                // This second chain runs for every result, whatever the block above did. "succeed"
                // posts the event and closes; "cancel", "failed" and "invalid" only show a toast.
                // A WeChat error code of -1 in extra_msg gets its own message, and anything else
                // is only logged.
                if (TextUtils.equals(result, "succeed")) {
                    ToastUtils.showShort("充值成功");
                    EventBus.getDefault().post(new OrderPaySuccEvent(orderInfo));
                    finish();
                } else if (TextUtils.equals(result, "cancel")) {
                    ToastUtils.showShort("取消了充值");
                } else if (TextUtils.equals(result, "failed")) {
                    ToastUtils.showShort("充值失败:" + errorMsg + ":" + extraMsg);
                } else if (TextUtils.equals(result, "invalid")) {
                    ToastUtils.showShort("充值失败:" + errorMsg + ":" + extraMsg);
                } else if (TextUtils.equals("wx_err_code:-1", extraMsg)) {
                    LogUtils.e(TAG, "充值:微信错误:" + errorMsg + ":" + extraMsg);
                    ToastUtils.showShort("擎话正在申请微信支付功能,请静候");
                } else {
                    LogUtils.e(TAG, "充值失败:" + errorMsg + ":" + extraMsg);
                }
            }
        }
    }

    /**
     * Clears the container first so that repeated calls rebuild the list instead of adding rows
     * twice. Each row shows the name, the quantity and the line total.
     */
    private void addItem() {
        linearLayoutContainer.removeAllViews();

        for (OrderListInfo.Item item : orderInfo.item) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_order, null, false);
            TextView textViewOrderName = (TextView) view.findViewById(R.id.tv_item_order_name);
            TextView textViewOrderPrice = (TextView) view.findViewById(R.id.tv_item_order_price);
            // The dimen is fetched in pixels and converted back to sp, because the one-argument
            // setTextSize takes sp.
            textViewOrderName.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.s_16sp)));
            textViewOrderPrice.setTextSize(DensityUtils.px2sp(getResources().getDimensionPixelSize(R.dimen.s_16sp)));
            if (!(TextUtils.isEmpty(item.name)) && !(TextUtils.isEmpty(item.amount))) {
                String name = item.name;
                // Names of 12 or more characters keep their first 9 characters plus "...", so a
                // 15-character name shows as 12 characters.
                if (name.length() >= 12) {
                    name = name.substring(0, 9) + "...";
                }
                textViewOrderName.setText(name + " * " + item.amount);
            }
            if (!(TextUtils.isEmpty(item.getPrice()))) {
                // The line total is unit price times quantity with a literal "0" appended: 3.5
                // times 2 gives 7.0, which shows as ￥7.00.
                textViewOrderPrice.setText("￥" + Float.valueOf(item.getPrice()) * Integer.valueOf(item.amount) + "0");

            }

            linearLayoutContainer.addView(view);

        }


    }


    //支付窗口选支付方式
    private void initPayPopWin() {
        // Dims the window while the popup is open; the dismiss listener restores it, so every way
        // of closing the popup undoes the dimming.
        makeWindowDark();
        // Reuses a two-button popup layout and relabels its buttons as WeChat and Alipay.
        View replacePhotoView = LayoutInflater.from(this).inflate(R.layout.popwindow_replace_photo, null);
        TextView textViewWX = (TextView) replacePhotoView.findViewById(R.id.tv_take_photo);
        TextView textViewAliPay = (TextView) replacePhotoView.findViewById(R.id.tv_select_photo);
        textViewWX.setText("微信");
        textViewAliPay.setText("支付宝");
        // The popup is screen-wide and 194 dp high, and the final true makes it focusable so it
        // takes key and touch input.
        popupWindowPay = new PopupWindow(replacePhotoView, ScreenUtils.getScreenWidth(this),
                DensityUtils.dp2px(194), true);
        popupWindowPay.setTouchable(true);
        popupWindowPay.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindowPay.setOutsideTouchable(false);
        popupWindowPay.showAtLocation(textViewOrderTime, Gravity.CENTER, 0, 0);
        popupWindowPay.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                makeWindowLight();
            }
        });
        // 选微信
        textViewWX.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewWX.setBackgroundResource(R.drawable.shape_rectangle_top_radius);
                // The channel is stored in the field before charging because the asynchronous
                // callbacks read it later to choose the QR link.
                mDefault_channel = "wx_pub_qr";
                // 微信支付调用
                chargeOrder(mDefault_channel);
                popupWindowPay.dismiss();

            }
        });
        // 支付宝支付
        textViewAliPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textViewAliPay.setBackgroundResource(R.drawable.shape_rectangle_bottom_radius);
                // 支付宝支付
                mDefault_channel = "alipay_qr";
                chargeOrder(mDefault_channel);
                popupWindowPay.dismiss();


            }
        });
    }

    /**
     * 设置添加屏幕背景透明度
     */
    private void makeWindowDark() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Half alpha shades the content behind the popup; makeWindowLight sets it back to 1.
        lp.alpha = 0.5f;
        window.setAttributes(lp);
    }

    /**
     * 屏幕恢复正常
     */
    private void makeWindowLight() {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = 1f;
        window.setAttributes(lp);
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
        // Unregisters so the bus stops delivering events to the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * The left toolbar button closes the screen; onClickRight below does nothing.
     */
    @Override
    public void onClickLeft(View view) {
        finish();
    }

    @Override
    public void onClickRight(View view) {

    }

    /**
     * Shows the amount to pay on the confirm button, keeping the first four characters of its
     * current label as the prefix. Repeated calls therefore replace the amount suffix instead of
     * appending to it, but the label's base text must have at least four characters. The switch
     * can only be on when isFullCoin is true, so mTv_can_pay is filled whenever the coin branch
     * parses it.
     */
    public void computePrice() {
        if (mIsSupport_coin) {
            float count_price = Float.parseFloat(mTv_count_price.getText().toString().trim());
            float count_coin_price = Float.parseFloat(mTv_can_pay.getText().toString().trim());
            BigDecimal bigDecimal_price = new BigDecimal(mTv_count_price.getText().toString().trim());
            BigDecimal bigDecimal_coin_price = new BigDecimal(mTv_can_pay.getText().toString().trim());
            // The subtraction uses BigDecimal on the displayed texts, so 12.50 minus 8.5 gives
            // exactly 4.00 rather than a float approximation. A coin value equal to or above the
            // total gives 0.
            mDur_price = (count_price > count_coin_price) ? bigDecimal_price.subtract(bigDecimal_coin_price).floatValue() : 0;
            textViewConfirmOrder.setText(textViewConfirmOrder.getText().toString().trim().substring(0, 4) +
                    "(￥" + Utils.formatNumber(mDur_price) + ")");
        } else {
            textViewConfirmOrder.setText(textViewConfirmOrder.getText().toString().trim().substring(0, 4) +
                    "(￥" + Utils.formatNumber(Float.parseFloat(mTv_count_price.getText().toString().trim())) + ")");
        }
    }

    /**
     * Only the positive button starts a payment; every click, including cancel, dismisses the
     * dialog.
     */
    private CustomDialog.CustomClickDialogListener mListener = new CustomDialog.CustomClickDialogListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_positive:
                    // Coin-only payment sends the order id and the whole coins of the price, the
                    // count that the dialog asked for.
                    pay_coin(Integer.parseInt(orderInfo.id), (int) Float.parseFloat(orderInfo.price));
                    break;
            }
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    };
    /**
     * Handles the coin-assisted charge reply, parsed as PayOrderInfo. It takes the WeChat or
     * Alipay QR link according to mDefault_channel and opens the scanner screen with the charge id
     * and amount; an empty link opens nothing. One specific error message is reported as a
     * timeout; any other failure shows the raw message.
     */
    private OkHttpCallBackIml mPay_Sup_Coin_CallBack = new
            OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(String msg, OkHttpCallBackIml callBack) {
                    if (TextUtils.equals("参数错误/invalid_request_error", msg)) {
                        LogUtils.e(TAG, "支付失败:请求超时");
                        ToastUtils.longShow("支付失败:请求超时");
                    } else {
                        LogUtils.e(TAG, "支付失败:请重试");
                        ToastUtils.longShow("支付失败:请重试(" + msg + ")");
                    }
                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                    PayOrderInfo info = (PayOrderInfo) t;
                    String pay_id = info.data.charge.id;
                    int amount = info.data.charge.amount;
                    String url = null;
                    if (mDefault_channel.equals("wx_pub_qr")) {

                        url = info.data.charge.credential.getWx_pub_qr();
                    } else if (mDefault_channel.equals("alipay_qr")) {
                        url = info.data.charge.credential.getAlipay_qr();
                    }

                    if (!TextUtils.isEmpty(url)) {
                        startZxingActivity(OrderDetailActivity.this, mDefault_channel, url, pay_id, amount);
                    }
                }
            }, PayOrderInfo.class);

    /**
     * Stores payCoin in mDiscount before sending, so that mPay_Coin_CallBack can report the
     * consumed coins if it runs afterwards.
     */
    public void pay_support_coin(String channel, String order_id, int price, int payCoin) {
        LogUtils.e(TAG, "orderId==" + order_id);
        mDiscount = payCoin;
        QhHttpInterfaceIml.getInstance().orderPay_Support_Coin(channel, price, order_id, payCoin, mPay_Sup_Coin_CallBack);
    }

    /**
     * Coin count from the last pay_support_coin call. mPay_Coin_CallBack reports it when nonzero,
     * and clears it after a failure, a parsed reply or a JSON error.
     */
    private int mDiscount = 0;

    /**
     * Passing null as the bean class makes the reply arrive as a raw string. Its "data" field
     * holds a nested JSON string: "msg" is shown as a toast and "coin_left" replaces the cached
     * coin balance. On success it posts OrderPaySuccEvent and closes the screen; on a JSON error
     * it shows an unknown-result toast and reloads user info.
     */
    private OkHttpCallBackIml mPay_Coin_CallBack = new
            OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(String msg, OkHttpCallBackIml callBack) {
                    if (TextUtils.equals("参数错误/invalid_request_error", msg)) {
                        LogUtils.e(TAG, "支付失败:请求超时");
                        ToastUtils.longShow("支付失败:请求超时");
                    } else {
                        LogUtils.e(TAG, "支付失败:请重试");
                        ToastUtils.longShow("支付失败:请重试(" + msg + ")");
                    }
                    mDiscount = 0;

                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                    try {
                        JSONObject jsonObject = new JSONObject((String) t);
                        String result = jsonObject.getString("data");
                        if (result != null) {
                            JSONObject json_test = new JSONObject(result);
                            result = json_test.optString("msg");
                            String coin = json_test.optString("coin_left");
                            UserInfoManager.getInstance().getUserInfo().data.coin = coin == null ? "0" : coin;
                            EventBus.getDefault().post(new OrderPaySuccEvent(orderInfo));
                            ToastUtils.longShow(result);
                            if (mDiscount != 0)
                                SensorsDataUtil.consumeCoin(getApplicationContext(), "订单部分抵扣消耗", String.valueOf(mDiscount), "touch");
                            mDiscount = 0;
                            finish();
                        }
                    } catch (JSONException e) {
                        mDiscount = 0;
                        e.printStackTrace();
                        ToastUtils.longShow("支付结果未知,请稍后查看订单");
                        Utils.getUserInfo();
                    }
                }
            }, null);

    /**
     * Sends a coin-only payment for the order; the reply is handled by mPay_Coin_CallBack.
     */
    public void pay_coin(int order_id, int price) {
        QhHttpInterfaceIml.getInstance().orderPay_Coin(price, order_id, mPay_Coin_CallBack);

    }

    /**
     * Sends a cash charge through the chosen channel, with the price in fen; mPay_custom_callBack
     * handles the reply.
     */
    public void pay_Coustom(String channel, String order_id, int price) {
        QhHttpInterfaceIml.getInstance().pay_Custom(channel, order_id, price, mPay_custom_callBack);
    }

    /**
     * Uses the same QR handling as mPay_Sup_Coin_CallBack, but any failure gets a short generic
     * toast.
     */
    private OkHttpCallBackIml mPay_custom_callBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {
            LogUtils.e(TAG, msg);
            ToastSimple.makeText(OrderDetailActivity.this, "支付失败", 1200).show();
        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {
            PayOrderInfo info = (PayOrderInfo) t;
            String pay_id = info.data.charge.id;
            int amount = info.data.charge.amount;
            String url = null;
            if (mDefault_channel.equals("wx_pub_qr")) {
                url = info.data.charge.credential.getWx_pub_qr();
            } else if (mDefault_channel.equals("alipay_qr")) {
                url = info.data.charge.credential.getAlipay_qr();
            }
            if (!TextUtils.isEmpty(url)) {
                startZxingActivity(OrderDetailActivity.this, mDefault_channel, url, pay_id, amount);
            }

        }
    }, PayOrderInfo.class);

    /**
     * Passes the channel, QR link, charge id and amount to ZxingActivity as extras. The context
     * argument only sets the Intent's source; the launch uses this activity's startActivity.
     */
    public void startZxingActivity(Context context, String channel, String url, String pay_id, int price) {
        Intent intent = new Intent(context, ZxingActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("zxing_url", url);
        intent.putExtra("price", price);
        intent.putExtra("pay_id", pay_id);
        startActivity(intent);
    }

    /**
     * Runs for every OrderPaySuccEvent, including those this activity posts itself. It reloads
     * user info through Utils.getUserInfo and closes the screen.
     */
    @Subscribe
    public void onReceivePaySucess(OrderPaySuccEvent orderPaySuccEvent) {
        LogUtils.e(TAG, "订单详情页面:收到支付成功");
        Utils.getUserInfo();
        finish();
    }
}
