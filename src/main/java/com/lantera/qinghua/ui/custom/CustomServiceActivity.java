/*
 * Runs a voice call between the user and a remote service agent. While no agent has answered,
 * CallServiceUtils waits and searches for one. An ACCEPT instant message, delivered to update
 * through the MessageEvent observer, connects the call: it joins the agent's RTC channel,
 * registers headset receivers and EventBus, and starts sending the location. After the join, a
 * one-second runnable drives the call clock and posts COST_COIN, so costCoin debits coins locally
 * and through a server heartbeat, and a zero balance ends the call. Messages from the agent can
 * open an order popup (coin pay, or QR payment with order-state polling), start navigation, or
 * hang up. The main-thread mHandler ties these steps together, and onDestroy tears them down and
 * uploads session statistics.
 */
package com.lantera.qinghua.ui.custom;

import android.Manifest;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.aidl.QHShareActivityUtils;
import com.lantera.qinghua.bean.CoinHeartInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.OrderPayInfo;
import com.lantera.qinghua.bean.OrderState;
import com.lantera.qinghua.bean.PayOrderInfo;
import com.lantera.qinghua.bean.ServiceInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.event.FinishCustomServiceEvent;
import com.lantera.qinghua.bean.event.GetWaitressRequirSuccEvent;
import com.lantera.qinghua.bean.event.SendHangUpEvent;
import com.lantera.qinghua.bean.event.StopServiceEvent;
import com.lantera.qinghua.bean.txim.HangUpInfo;
import com.lantera.qinghua.bean.txim.NaviInfo;
import com.lantera.qinghua.bean.txim.OrderInfo;
import com.lantera.qinghua.bean.txim.OrderStateInfo;
import com.lantera.qinghua.bean.txim.UpdateNavInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.manager.LocationManager;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.txim.CustomMessage;
import com.lantera.qinghua.model.txim.MessageFactory;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.presenter.HeadsetPlugManager;
import com.lantera.qinghua.service.BluetoothHeadsetBroadcastReceiver;
import com.lantera.qinghua.broadcastreceiver.HeadsetBroadcastReceiver;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.ui.navi.NaviActivity;
import com.lantera.qinghua.utils.CallServiceUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.NetUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.ServiceHangupView;
import com.lantera.qinghua.viewfeatures.IHeadsetPlugListener;
import com.lantera.qinghua.workthread.AGEventHandler;
import com.lantera.qinghua.workthread.CustomServiceThread;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import io.agora.rtc.RtcEngine;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomServiceActivity extends BaseActivity implements AGEventHandler, IHeadsetPlugListener, Observer {
    /**
     * Message codes for mHandler's what field; they only need to differ from each other within
     * this handler.
     */
    private static final int COST_COIN = 101;
    private static final int SHOW_PAY_SUCESS = 501;
    private static final int HIDE_PAY_SUCESS = 502;

    private static final int HIDE_PUSH_POPUP = 301;
    private static final int REQUEST_PAY_DELATY = 503;
    private static final int UPDATE_LOCATION = 104;
    private static final int SEND_HANG_UP_CMD = 201;
    /**
     * Created in initView; handles the wait for an agent, and its mTimConversationC2C is the
     * conversation update checks for ACCEPT and HANGUP before the call connects.
     */
    private CallServiceUtils mCallService;
    // 广播接收器
    private HeadsetBroadcastReceiver mHeadsetListener;
    private BluetoothHeadsetBroadcastReceiver mBluetoothHeadsetBroadcastListener;
    /**
     * Flipped only by the confirming hang-up tap, which sets speakerphone to its negated new
     * value; mAudioMuted is applied on channel join, and mWithHeadset comes from
     * notifyHeadsetPlugged.
     */
    private volatile boolean mEarpiece = true;
    private volatile boolean mAudioMuted = false;
    private volatile boolean mWithHeadset = false;
    private BluetoothAdapter mBtAdapter;
    private BluetoothProfile mBluetoothProfile;
    private UserInfo mUserInfo;

    private ImageView circleImageViewCustomServicePhoto;
    private TextView textViewServiceName;
    private RelativeLayout linearLayoutCustomService;
    private RequestManager mRequestManager;
    /**
     * Seconds counted by runnable since the channel join; it drives the mm:ss label and the coin
     * schedule, and onJoinChannelSuccess resets it to 0.
     */
    private int mServiceTime = 0;
    private TextView mTv_call_service_time;
    private LinearLayout mLl_service_layout;
    private LinearLayout mLl_look_service;
    private RelativeLayout mRl_hang_up;
    private ImageView mIv_not_call_hangup;
    /**
     * Set from the agent's room on ACCEPT; initEvent joins it, deinitEvent leaves it, and
     * sendNaviImMsg does nothing while it is empty.
     */
    private String mChannelName;//频道名
    private PopupWindow popupWindowOrdersPush;
    /**
     * Tracks whether the order popup is up; the back key, the agent's HANGUP branch and
     * showHangView read it to decide whether to dismiss the popup first.
     */
    private boolean isPopupWindowOrdersPushShowing = false;
    private RelativeLayout mRl_service_pay_sucess;
    /**
     * Agent record, taken from mCallService.mServiceInfo on ACCEPT or from
     * GetWaitressRequirSuccEvent; its service_id goes into hang-up, heartbeat and navigation
     * requests.
     */
    private ServiceInfo.Service mServiceWaitress;
    /**
     * One-to-one conversation with the agent's im_id once connected; messages from this peer take
     * the second branch of update, and each send method rebuilds it from mImId if it is null.
     */
    private TIMConversation mTimConversation;
    private CustomMessage mCustomHangUpMessage;
    private CustomMessage mCustomUpdateNavInfoMessage;
    private CustomMessage mCustomOrderStateMessage;
    private ServiceHangupView mServiceHangupView;
    private LinearLayout mLl_right;
    private OrderInfo mOrderInfo;

    /**
     * Sum of the item lines shown in the popup, rebuilt from zero by each showOrderInfo call;
     * payment amounts use the order's price field instead.
     */
    float sumPrice = 0;
    private RelativeLayout mRl_left;
    /**
     * startTime is set in onCreate; timeInterval becomes the milliseconds from then to ACCEPT, and
     * onDestroy reports it, or the whole elapsed time if no ACCEPT came.
     */
    private long startTime;
    public long timeInterval;
    boolean mNeedShowGradeAfterOrderPopup = false;
    /**
     * Last clock text written by runnable, in mm:ss form.
     */
    private String mServiceCountTime = "00:00";
    private HangUpInfo mHangUpInfo;
    /**
     * True once a NAVI message has started NaviActivity; in that state a zero balance shows the
     * hang-up view directly, and SendHangUpEvent with type 0 clears it.
     */
    private boolean mHasStartNaviActivity = false;
    private String mImId;
    private UpdateNavInfo mUpdateNavInfo;
    private OrderStateInfo mOrderStateInfo;
    private String mWaitressId;
    /**
     * Set by deinitEvent after leaving the channel, so onDestroy does not run deinitEvent and
     * optionalDestory a second time after the balance ran out.
     */
    private boolean mHasDeinit = false;
    /**
     * Coins debited locally during this session; it is shown on screen, reported in onDestroy and
     * then cleared.
     */
    public int mCostCoinCount = 0;
    private TextView mTv_coin_count;
    /**
     * mLeftCoin is the server-side balance (from user info, heartbeat and order replies) and
     * decides coin payment; mOriginalCoin is the displayed balance, decremented locally on each
     * COST_COIN.
     */
    public int mLeftCoin;
    public int mOriginalCoin;
    private TextView mTv_expend_coin;
    /**
     * Becomes true on ACCEPT; before that, the back key cancels the pending call instead of
     * hanging up.
     */
    private boolean isConnected = false;
    /**
     * Overwritten in onCreate by the intent's "wake_type" extra, which is null when the extra is
     * absent; "touch" only remains if getIntent returns null.
     */
    private String mWakeType = "touch";//记录唤醒方式
    /**
     * Result of computeShowContent for the current order: true sends the confirm button down the
     * coin path, false opens the payment selector.
     */
    private boolean isCoinPay;
    /**
     * Retry state for pay(): the count of retries and the last call and callback, which
     * REQUEST_PAY_DELATY replays.
     */
    private int mReCount;
    private Call mReCall;
    private OkHttpCallBackIml mRc_callBack;
    private TextView mOderCancleTv;
    private TextView mOrderConfirmTv;
    private LinearLayout mOrderContentLl;
    private TextView mSumPriceTv;
    /**
     * True after the order was submitted while the payment selector was open; mOrderId then holds
     * the server's id, so a channel tap pays without submitting again.
     */
    private boolean isCommitSucess = false;
    /**
     * An order that arrives while the activity is stopped is parked here with isHaveNotShowOrder,
     * and onResume shows it.
     */
    private OrderInfo mNotShowOrder = null;
    private boolean isHaveNotShowOrder;
    /**
     * True between onResume and onStop; update only builds the order popup while it is true.
     */
    private boolean isActivityShow = false;
    private String mOrderId;
    private Button mBtn_pay_cancle;
    private ImageView mIv_pay_wechat;
    private ImageView mIv_pay_alipay;
    private ImageView mIv_zxing;
    private RelativeLayout mRl_select_pay;
    private RelativeLayout mRl_zxing;
    private TextView mTv_pay_content;
    private Button mBtn_back;
    private RelativeLayout mRl_pay_bg;
    private Button mBtn_question;
    private ProgressDialog mPressDialog;
    private TextView mTv_pay_tip;
    private TextView mTv_pay_tip_;
    private TextView mTv_hang_up;
    private TextView mTv_laster_pay;
    /**
     * Receives the Bluetooth HEADSET proxy requested in optional(); if any device is connected,
     * headsetPlugged(true) turns the speakerphone off.
     */
    private BluetoothProfile.ServiceListener mBluetoothHeadsetListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothProfile = proxy;
                List<BluetoothDevice> devices = proxy.getConnectedDevices();
                headsetPlugged(devices != null && devices.size() > 0);
            }
        }

        public void onServiceDisconnected(int profile) {
            mBluetoothProfile = null;
        }
    };
    private AudioManager mAudioManager;
    /**
     * Bound to the main looper because the activity is constructed on the main thread; background
     * callbacks post here to reach the UI, and onDestroy clears every pending message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Closes the popup and clears payment flags, so the next order starts from a clean
                // state.
                case HIDE_PUSH_POPUP:
                    dismissPopupWindowOrdersPush();
                    resetParams();
                    break;
                // Re-posts itself every 10000 ms, so after ACCEPT the location is sent every 10 s
                // until onDestroy removes the message.
                case UPDATE_LOCATION:
                    sendNaviImMsg();
                    mHandler.sendEmptyMessageDelayed(UPDATE_LOCATION, 10000);
                    break;
                // First half of setTipViewShow: shows the tip overlay inside the popup and resets
                // payment flags.
                case SHOW_PAY_SUCESS:
                    if (null != mRl_service_pay_sucess) {
                        mRl_service_pay_sucess.setVisibility(View.VISIBLE);
                    }
                    resetParams();
                    break;
                // Posted 2000 ms after SHOW_PAY_SUCESS; it only acts if the popup is still
                // showing, then hides the tip and the popup together.
                case HIDE_PAY_SUCESS:
                    if (null != mRl_service_pay_sucess && null != popupWindowOrdersPush && popupWindowOrdersPush.isShowing()) {
                        mRl_service_pay_sucess.setVisibility(View.GONE);
                        dismissPopupWindowOrdersPush();
                    }
                    break;
                // An OkHttp Call can run only once, so the saved request is sent through a new
                // Call with the same callback.
                case REQUEST_PAY_DELATY:
                    if (null != mReCall && null != mRc_callBack) {
                        HttpClient.getInstance().newCall(mReCall.request()).enqueue(mRc_callBack);
                    }
                    break;
                case COST_COIN://扣费逻辑
                    costCoin();
                    break;
                // Posted by costCoin 1 s after the server reports a zero balance; hangUp(true)
                // sends the no-coin goodbye text.
                case SEND_HANG_UP_CMD:
                    hangUp(true);
                    break;
            }
        }
    };
    /**
     * Retries of the statistics upload in onDestroy: a failure retries after 5 s while it is below
     * 3, so there are at most four attempts, and it returns to 0 on success or after the last
     * failure.
     */
    private int mRetry = 0;
    /**
     * The first back press in a call only shows a toast and sets this; nothing in this class
     * clears it, so every later press sends the hang-up.
     */
    private boolean isTwoClickBack_hangup = false;
    /**
     * Loop condition of the checkOrderState poller: setting it true stops polling, and
     * checkOrderState sets it false before starting.
     */
    private boolean isPayComplete = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // getStringExtra returns null for a missing key, so mWakeType can be null from here on.
        if (null != intent)
            mWakeType = intent.getStringExtra("wake_type");
        /**
         * 添加状态监听，接受单聊命令
         */
        MessageEvent.getInstance().addObserver(this);

        // Clears the shared cancel flag so update honours an ACCEPT for this call; the observer
        // registered just above already routes incoming instant messages to update.
        CallServiceUtils.mHasSendCancel = false;
        // Start of the session; on ACCEPT, timeInterval is measured from here.
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Waits 300 ms before asking for permissions and skips the request if the activity is
        // already finishing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing())
                    checkPermission();
            }
        }, 300);
    }

    @Override
    protected void getData() {
        super.getData();
    }


    /**
     * 是否显示标题栏
     */
    protected boolean showActionBar() {
        // The call screen runs without a title bar.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the screen visible and shows an order that arrived while it was stopped, then
        // drops the parked copy.
        isActivityShow = true;
        if (isHaveNotShowOrder) {
            initOrdersPush(mNotShowOrder);
            mNotShowOrder = null;
            isHaveNotShowOrder = false;
        }

    }

    @Override
    protected void onPause() {
        LogUtils.e(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged===" + newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStop() {
        LogUtils.e(TAG, "onStop");
        // From here until onResume, update parks new orders instead of building the popup.
        isActivityShow = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtils.e(TAG, "onDestroy");
        // deinitEvent and optionalDestory already ran if the balance reached zero during the call.
        if (!mHasDeinit) {
            deinitEvent();
            optionalDestory();
        }

        /**
         * 移除聊天监听
         */
        MessageEvent.getInstance().deleteObserver(this);
        EventBus.getDefault().unregister(this);

        // Stops the location and coin loops before the waiting service is stopped and Glide is
        // released.
        mHandler.removeMessages(UPDATE_LOCATION);
        mHandler.removeMessages(COST_COIN);
        mCallService.stopWaitressService();
        mRequestManager.onDestroy();
        // Ends any order-state polling loop, and cancels a payment request still waiting for a
        // retry.
        isPayComplete = true;
        if (null != mReCall) {
            mReCall.cancel();
        }

        // Duration in seconds: the (int) cast applies to the whole conditional and /1000 then
        // truncates, so 12345 ms before ACCEPT is reported as 12.
        SensorsDataUtil.customerService(getApplicationContext(), (int) (timeInterval == 0 ? (System.currentTimeMillis() - startTime) : timeInterval) / 1000, mServiceHangupView.getGrade(), mServiceTime, mCostCoinCount, mWakeType
        );

        // Same statistics for the server, with an empty service id when no hang-up message was
        // built.
        final HashMap<String, String> paramMap = QhHttpInterfaceIml.getInstance().createCallServiceMap(
            "engine", mWakeType, mCostCoinCount + "",
            mHangUpInfo != null ? mHangUpInfo.info.service_id : "",
            mServiceTime + "", ((int) (timeInterval == 0 ? (System.currentTimeMillis() - startTime) : timeInterval) / 1000) + ""
        );
        // On failure, resends the same parameters after 5 s and increments mRetry; success or the
        // fourth failure resets it to 0.
        final OkHttpCallBackIml callBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, final OkHttpCallBackIml callBack) {
                if (mRetry < 3)
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            QhHttpInterfaceIml.getInstance().systemMovement_add(paramMap, callBack);
                            mRetry++;
                        }
                    }, 5000);
                else
                    mRetry = 0;
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                mRetry = 0;
            }
        });
        QhHttpInterfaceIml.getInstance().systemMovement_add(paramMap, callBack);
        // Cleared after both reports have taken the value.
        mCostCoinCount = 0;

        QHShareActivityUtils.recycleCustomServiceActivity();

        //清空handler
        mHandler.removeCallbacksAndMessages(null);
        // Releases the focus requested in initView with the same listener.
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        super.onDestroy();

    }


    @Override
    protected void setLeftView() {
        mLeftImageView = (ImageView) findViewById(R.id.iv_left);
        mLeftTextView = (TextView) findViewById(R.id.tv_left);
        // Clicks on the left icon are consumed with no action.
        mLeftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

            }
        });
    }

    /**
     * 返回键
     */
    @Override
    public void onBackPressed() {
        // Order of checks: a pending call is cancelled first, then the QR panel, the payment
        // selector and the popup are closed one per press, and only after that does the two-step
        // hang-up run.
        if (!isConnected && null != mCallService) {
            onStopCallService();
        } else if (isShowZxing) {
            mRl_zxing.setVisibility(View.GONE);
            isShowZxing = false;
            // Closing a payment panel also stops polling the order state.
            isPayComplete = true;

        } else if (isShowSelect) {
            mRl_select_pay.setVisibility(View.GONE);
            isShowSelect = false;
            isPayComplete = true;
        } else if (isPopupWindowOrdersPushShowing) {
            dismissPopupWindowOrdersPush();
        } else {

            if (!isTwoClickBack_hangup) {
                ToastSimple.makeText(this, getResources().getString(R.string.sure_hang_up), 1200).show();
                isTwoClickBack_hangup = true;
            } else {
                // Sends a "user hung up" goodbye with the agent's service id and stops the clock
                // and coin ticks; unlike hangUp, this path does not show the hang-up view itself.
                if (null == mHangUpInfo)
                    mHangUpInfo = new HangUpInfo();
                mHangUpInfo.info.goodbye = "用户已挂断";
                mHangUpInfo.info.service_id = mServiceWaitress.service_id;
                mCustomHangUpMessage = new CustomMessage(mHangUpInfo);
                mTimConversation.sendMessage(mCustomHangUpMessage.getMessage(), new TIMValueCallBack<TIMMessage>() {
                    @Override
                    public void onError(int i, String s) {
                        LogUtils.e(TAG, "发送 HangUp 命令失败，失败错误码:" + i + ",错误原因:" + s);
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        LogUtils.e(TAG, "发送 HangUp 命令成功:" + mServiceWaitress.service_id);
                    }
                });
                stopCountServiceTime();
                stopCostCoin();
            }

        }
    }

    /**
     * Cancels the search for an agent before connection: stops the wait, removes the scheduled
     * cancel and service commands, resets, sends the cancel message and closes the screen.
     */
    private void onStopCallService() {
        mCallService.stopWaitressService();
        mCallService.removeCancelCmdAfterFifteen();
        mCallService.removeSendSeriveCmd();
        mCallService.reset();
        mCallService.sendCancelIMMsg(false);
        finish();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the order popup is showing, every touch on the activity window is consumed here;
        // the popup has its own window, so its buttons still get their touches.
        boolean isConsume = false;
        if (null != popupWindowOrdersPush && popupWindowOrdersPush.isShowing()) {
            LogUtils.e(TAG, "popupWindowOrdersPush 拦截了触摸事件，不再向下分发,避免挂断按钮被点中");
            isConsume = true;
        } else {
            isConsume = super.dispatchTouchEvent(ev);
        }
        return isConsume;
    }

    @Override
    protected void initView() {
        // Takes transient audio focus for the call; onDestroy abandons it with the same listener,
        // whose callbacks only log.
        mAudioManager = (AudioManager) QingHuaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, 14, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        // Glide is bound to the application context, so onDestroy calls mRequestManager.onDestroy
        // itself.
        mRequestManager = Glide.with(getApplicationContext());
        mUserInfo = UserInfoManager.getInstance().getUserInfo();
        // The stored balance is a string; Integer.valueOf throws NumberFormatException if it is
        // not a whole number.
        mOriginalCoin = Integer.valueOf(mUserInfo.data.coin);
        LogUtils.e(TAG, "初始金币:" + mOriginalCoin);
        setContentView(R.layout.activity_custom_service);
        linearLayoutCustomService = (RelativeLayout) findViewById(R.id.ll_custom_service_bg);
        circleImageViewCustomServicePhoto = (ImageView) findViewById(R.id.civ_custom_service_photo);
        textViewServiceName = (TextView) findViewById(R.id.tv_servicer_name);
        mLl_look_service = (LinearLayout) findViewById(R.id.ll_look_service);
        mLl_service_layout = (LinearLayout) findViewById(R.id.ll_service_layout);
        mRl_hang_up = (RelativeLayout) findViewById(R.id.rl_hang_up);
        mIv_not_call_hangup = (ImageView) findViewById(R.id.iv_not_call_hang_up);
        mTv_call_service_time = (TextView) findViewById(R.id.tv_call_service_time);
        mTv_coin_count = (TextView) findViewById(R.id.tv_coin_count);
        mTv_expend_coin = (TextView) findViewById(R.id.tv_expend_coin);
        mTv_hang_up = (TextView) findViewById(R.id.tv_hang_up);
        if (null != mTv_coin_count)
            mTv_coin_count.setText(mOriginalCoin + "");
        // Both hang-up views share mHangUpListener, which tells them apart by view id.
        if (null != mRl_hang_up && null != mIv_not_call_hangup) {
            mRl_hang_up.setOnClickListener(mHangUpListener);
            mIv_not_call_hangup.setOnClickListener(mHangUpListener);
        }
        mServiceHangupView = (ServiceHangupView) findViewById(R.id.shv_view);
        mRl_left = (RelativeLayout) findViewById(R.id.rl_left);
        mLl_right = (LinearLayout) findViewById(R.id.rl_right);
        // Starts the countdown that cancels the request and the query for an online agent; their
        // replies come back as ACCEPT or HANGUP messages in update.
        mCallService = new CallServiceUtils(this);
        mCallService.startWaitingWaitress();//开始倒计时取消服务
        mCallService.getLiveService();//查询在线客服
        // Shows the default round avatar until bindData loads the agent's picture.
        mRequestManager.load(R.drawable.service_mov)
            .
                bitmapTransform(new CropCircleTransformation(getApplicationContext()))
            .
                dontAnimate().
                into(circleImageViewCustomServicePhoto);
    }


    /**
     * Called once on ACCEPT; it loads the agent's round avatar or the default drawable, falls back
     * to a default name, and refreshes mLeftCoin from the stored user info for later coin-pay
     * checks.
     */
    private void bindData() {// 设置客服头像
        if (mServiceWaitress == null) {
            LogUtils.e(TAG, "客服数据为空 无法设置头像 昵称");
        } else {

            if (!TextUtils.isEmpty(mServiceWaitress.waitress.show_cycle)) {
                LogUtils.e(TAG, "URL ==" + mServiceWaitress.waitress.show_cycle);
                mRequestManager.load(mServiceWaitress.waitress.show_cycle)
                    .
                        bitmapTransform(new CropCircleTransformation
                        (getApplicationContext()))
                    .
                        dontAnimate().
                        into(circleImageViewCustomServicePhoto);
            } else {
                mRequestManager.load(R.drawable
                    .service_mov).
                    bitmapTransform(new CropCircleTransformation
                    (getApplicationContext())).into
                    (circleImageViewCustomServicePhoto);
            }
            if (!TextUtils.isEmpty(mServiceWaitress.waitress.name)) {
                textViewServiceName.setText(mServiceWaitress.waitress.name);
            } else {
                textViewServiceName.setText("擎话小蜜");
            }
            mLeftCoin = Integer.valueOf(UserInfoManager.getInstance().getUserInfo().data.coin);
        }
    }


    /**
     * Shared ending for the confirming hang-up tap (false) and the zero-balance path (true): sends
     * the goodbye, stops clock and coin ticks, and shows the grading view.
     */
    private void hangUp(boolean isNoCoin) {
        sendHangUpImMsg(isNoCoin);
        stopCountServiceTime();
        stopCostCoin();
        showHangView();
    }

    /**
     * Builds a new popup for each order; an order with no info or no items only gets a log. The
     * popup fills half the decor width and the full height, anchored to the left edge.
     */
    private void initOrdersPush(OrderInfo orders) {
        LogUtils.e(TAG, orders.toString());
        if (orders == null) {
            LogUtils.e(TAG, "无法初始化订单弹框，信息不完整");
        } else if (orders.info == null) {
            LogUtils.e(TAG, "无法初始化订单弹框，信息不完整");
        } else if (orders.info.items == null) {
            LogUtils.e(TAG, "无法初始化订单弹框，信息不完整");

        } else {
            mOrderInfo = orders;
            View ordersPushPopwindow = LayoutInflater.from(this).inflate(R.layout.popwindow_confirm_orders, null);

            // Example: a decor view 1280 px wide gives a popup 640 px wide.
            popupWindowOrdersPush = new PopupWindow(ordersPushPopwindow, getWindow().getDecorView().getWidth() / 2, ActionBar.LayoutParams.MATCH_PARENT);
            popupWindowOrdersPush.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.LEFT, 0, 0);

            popupWindowOrdersPush.setBackgroundDrawable(new BitmapDrawable());
            // Not focusable and not closed by outside touches, so the back key still reaches
            // onBackPressed, which dismisses it there.
            popupWindowOrdersPush.setFocusable(false); // 不获取焦点
            popupWindowOrdersPush.setOutsideTouchable(false); // 点击外部不会消失
            isPopupWindowOrdersPushShowing = true;
            mOrderContentLl = (LinearLayout) ordersPushPopwindow.findViewById(R.id.ll_item_container);
            mOderCancleTv = (TextView) ordersPushPopwindow.findViewById(R.id.tv_cancle_order);
            mOrderConfirmTv = (TextView) ordersPushPopwindow.findViewById(R.id.tv_confirm_order);
            mSumPriceTv = (TextView) ordersPushPopwindow.findViewById(R.id.tv_sum_cost);
            mTv_laster_pay = (TextView) ordersPushPopwindow.findViewById(R.id.tv_laster_pay);
            TextView userName = (TextView) ordersPushPopwindow.findViewById(R.id.tv_order_detail_name);
            TextView userPhone = (TextView) ordersPushPopwindow.findViewById(R.id.tv_order_detail_phone);
            TextView userAddress = (TextView) ordersPushPopwindow.findViewById(R.id.tv_order_detail_address);
            TextView userNote = (TextView) ordersPushPopwindow.findViewById(R.id.tv_order_detail_note);

            // Empty name, phone or address fields get fixed placeholder texts; an empty note is
            // hidden.
            if (!TextUtils.isEmpty(orders.info.name)) {
                userName.setText(orders.info.name);
            } else {
                userName.setText("神秘用户");
            }

            if (!TextUtils.isEmpty(orders.info.phone)) {
                userPhone.setText(orders.info.phone);
            } else {
                userPhone.setText("神秘电话");
            }

            if (!TextUtils.isEmpty(orders.info.address)) {
                userAddress.setText(orders.info.address);
            } else {
                userAddress.setText("神秘地址");
            }

            if (!TextUtils.isEmpty(orders.info.desc)) {
                userNote.setVisibility(View.VISIBLE);
                userNote.setText(orders.info.desc);
            } else {
                userNote.setVisibility(View.GONE);
            }


            // Fills the item rows and recomputes sumPrice, which the total below formats.
            showOrderInfo(orders, mOrderContentLl);
            // Cancelling closes the popup, clears payment flags and tells the agent the order was
            // cancelled.
            mOderCancleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isPopupWindowOrdersPushShowing = false;
                    dismissPopupWindowOrdersPush();
                    resetParams();
                    sendOrderStateImMsg(true);//发送订单取消命令
                }
            });
            // 判断用户剩余金币是否足以支付订单中所有的商品 决定是否直接调用 提交并支付订单的接口
            computeShowContent(orders);

            // The confirm, later-pay, tip and payment buttons all use mListener, which tells them
            // apart by view id.
            mOrderConfirmTv.setOnClickListener(mListener);
            // The pattern ".00" has no required integer digit, so 0.5 formats as ".50"; the "0"
            // prefix gives "￥0.50", while 15 formats as "￥15.00".
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            String sumStr = decimalFormat.format(sumPrice);
            if (sumPrice < 1) {
                mSumPriceTv.setText("￥0" + sumStr);
            } else {
                mSumPriceTv.setText("￥" + sumStr);
            }

            // Tip overlay inside the popup; tapping it closes the popup and clears payment flags.
            mRl_service_pay_sucess = (RelativeLayout) ordersPushPopwindow.findViewById(R.id.rl_service_pay_sucesstip);
            if (null != mRl_service_pay_sucess) {
                mRl_service_pay_sucess.setOnClickListener(mListener);
            }

            if (null != mTv_laster_pay) {
                mTv_laster_pay.setOnClickListener(mListener);
            }

            // The payment selector and QR panels live inside this popup, so these fields always
            // point at the newest popup's views.
            mBtn_pay_cancle = (Button) ordersPushPopwindow.findViewById(R.id.btn_cancel);
            mIv_pay_wechat = (ImageView) ordersPushPopwindow.findViewById(R.id.iv_wechatpay);
            mIv_pay_alipay = (ImageView) ordersPushPopwindow.findViewById(R.id.iv_alipy);
            mIv_zxing = (ImageView) ordersPushPopwindow.findViewById(R.id.iv_zixing);
            mTv_pay_content = (TextView) ordersPushPopwindow.findViewById(R.id.tv_pay_content);
            mBtn_back = (Button) ordersPushPopwindow.findViewById(R.id.btn_back);
            mBtn_question = (Button) ordersPushPopwindow.findViewById(R.id.btn_pay_question);

            mTv_pay_tip = (TextView) ordersPushPopwindow.findViewById(R.id.tv_pay_tip);
            mTv_pay_tip_ = (TextView) ordersPushPopwindow.findViewById(R.id.tv_pay_tip_);
            mBtn_pay_cancle.setOnClickListener(mListener);
            mBtn_question.setOnClickListener(mListener);
            mBtn_back.setOnClickListener(mListener);
            mIv_pay_alipay.setOnClickListener(mListener);
            mIv_pay_wechat.setOnClickListener(mListener);

            mRl_select_pay = (RelativeLayout) ordersPushPopwindow.findViewById(R.id.rl_money_pay);
            mRl_zxing = (RelativeLayout) ordersPushPopwindow.findViewById(R.id.rl_zxing_view);
            mRl_pay_bg = (RelativeLayout) ordersPushPopwindow.findViewById(R.id.rl_pay_bg);
        }
    }

    /**
     * Coin payment needs mLeftCoin strictly above the price plus 10: for price "150", 161 coins
     * gives a "150币" coin button, while 160 gives a cash button showing 150 / 10 = 15 and the
     * later-pay option. costCoin calls this again on each tick while isCoinPay holds, so the
     * button can switch to cash during the call.
     */
    private void computeShowContent(OrderInfo orders) {
        int coin_count = mLeftCoin;
        float order_price = Float.parseFloat(orders.info.price);
        if (coin_count > (order_price + 10)) {
            isCoinPay = true;
            mOrderConfirmTv.setText("金币抵扣\n(" + ((int) order_price) + "币)");

            if (null != mTv_laster_pay)
                mTv_laster_pay.setVisibility(View.GONE);
        } else {
            isCoinPay = false;
            mOrderConfirmTv.setText("支付\n(￥" + Utils.formatNumber(order_price / 10) + ")");
            if (null != mTv_laster_pay)
                mTv_laster_pay.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Each row shows price * count / 10 and adds it to sumPrice; items with an empty price or
     * count are skipped. Example: price "25", count "3" gives 7.5, shown as "￥7.50".
     */
    private void showOrderInfo(OrderInfo orders, LinearLayout viewGroup) {
        sumPrice = 0;
        for (int i = 0; i < orders.info.items.size(); i++) {
            OrderInfo.Item item = orders.info.items.get(i);

            if (null != item) {
                View itemOrderView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_push_order, null);
                TextView textViewOrderName = (TextView) itemOrderView.findViewById(R.id.tv_order_name);
                TextView textViewOrderPrice = (TextView) itemOrderView.findViewById(R.id.tv_order_price);
                textViewOrderName.setTextSize(24);
                textViewOrderPrice.setTextSize(24);

                if (!TextUtils.isEmpty(item.price) && !TextUtils.isEmpty(item.count)) {
                    String name = item.name;
                    // Names of 12 or more characters are cut to their first 9 characters plus
                    // "...".
                    if (!TextUtils.isEmpty(name) && name.length() >= 12) {
                        name = name.substring(0, 9) + "...";
                    }
                    textViewOrderName.setText(name + "*" + item.count);
                    float price = (Float.parseFloat(item.price) * (Float.parseFloat(item.count))) / 10;
                    DecimalFormat decimalFormat = new DecimalFormat(".00");
                    String priceStr = decimalFormat.format(price);
                    if (price < 1) {
                        textViewOrderPrice.setText("￥0" + priceStr);
                    } else {
                        textViewOrderPrice.setText("￥" + priceStr);
                    }

                    sumPrice += price;
                    viewGroup.addView(itemOrderView);
                }
            }
        }

    }

    /**
     * Registers this activity for RTC events before joining mChannelName with the engine's
     * configured uid, so onJoinChannelSuccess reaches this class; the worker thread must already
     * exist, which update ensures by calling initWorkerThread first.
     */
    protected void initEvent() {
        ((QingHuaApplication) getApplication()).getCustomServiceThread().getmEngineEventHandler().addEventHandler(this);
        ((QingHuaApplication) getApplication()).getCustomServiceThread().joinChannel(mChannelName, ((QingHuaApplication) getApplication()).getCustomServiceThread().getmEngineConfig().mUid);
    }

    /**
     * Runs on the main thread from mHandler. It debits the local counters at once, then posts a
     * heartbeat so the server debits its balance; the reply arrives on an OkHttp thread, so UI
     * work goes through runOnUiThread.
     */
    private void costCoin() {
        // 扣除本地数据的金币
        if (null != mTv_coin_count && null != mTv_expend_coin) {
            mOriginalCoin--;
            mCostCoinCount++;
            mTv_coin_count.setText(mOriginalCoin + "");
            mTv_expend_coin.setText(mCostCoinCount + "");
            // Rechecks whether an open order can still be paid in coins after the debit.
            if (isCoinPay) {
                computeShowContent(mOrderInfo);
            }
        }

        // 心跳包 向服务端发送请求 让服务端扣除用户金币

        if (null != UserInfoManager.getInstance() && null != UserInfoManager.getInstance().getUserInfo()
            && null != UserInfoManager.getInstance().getUserInfo().data && TextUtils.isEmpty(
            UserInfoManager.getInstance().getUserInfo().data.id)) {
            // The heartbeat is skipped when the stored user id is empty or the agent has no
            // service id, and only the local counters change.
            LogUtils.e(TAG, "扣费逻辑 用于id为空");
        } else if (TextUtils.isEmpty(mServiceWaitress.service_id)) {
            LogUtils.e(TAG, "mServiceWaitress.service_id 服务id为空,不能发起扣费逻辑");
        } else {
            RequestBody formBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("service_id", mServiceWaitress.service_id)

                .build();
            // POSTs the user id, token and service id to the heartbeat endpoint.
            Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.SERVICE_HEARTBEAT)
                .post(formBody)
                .build();

            HttpClient.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    LogUtils.e(TAG, "请求金币扣除接口失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx reply is logged and its body closed without reading.
                    if (!response.isSuccessful()) {
                        LogUtils.e(TAG, "金币扣除失败:!response.isSuccessful()");
                        response.close();
                        return;
                    }
                    String jsonData = response.body().string();

                    final ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);

                    // Code 0 means the debit succeeded; the same JSON is parsed again as
                    // CoinHeartInfo to read coin_left.
                    if (errorInfo.code == 0) {
                        SensorsDataUtil.consumeCoin(getApplicationContext(), "呼叫客服消耗", String.valueOf(1), mWakeType);
                        LogUtils.e(TAG, "SERVICE_HEARTBEAT接口返回" + jsonData);

                        CoinHeartInfo coinHeartInfo = new Gson().fromJson(jsonData, CoinHeartInfo.class);
                        if (null != coinHeartInfo && null != coinHeartInfo.data && !TextUtils.isEmpty(coinHeartInfo.data.coin_left)) {
                            // The server's balance replaces the cached user info and mLeftCoin.
                            UserInfoManager.getInstance().getUserInfo().data.coin = coinHeartInfo.data.coin_left;
                            mLeftCoin = Integer.valueOf(coinHeartInfo.data.coin_left);
                            LogUtils.e(TAG, "剩余金币:" + mLeftCoin);
                            final int leftCoin = Integer.parseInt(coinHeartInfo.data.coin_left);
                            // From 1 to 5 coins left, a warning toast shows the count, for example
                            // 3. At 0 the call leaves the channel, drops the headset receivers and
                            // ends: through SEND_HANG_UP_CMD after 1 s on this screen, or by
                            // showing the hang-up view directly once navigation was opened.
                            if (leftCoin <= 5 && mLeftCoin != 0) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(leftCoin);
                                    }
                                });
                            } else if (mLeftCoin == 0) {
                                LogUtils.e(TAG, "金币没有啦..");
                                deinitEvent();
                                optionalDestory();
                                if (!mHasStartNaviActivity) {
                                    LogUtils.e(TAG, "客服界面 发送挂断命令");
                                    mHandler.sendEmptyMessageDelayed(SEND_HANG_UP_CMD, 1000);

                                } else {
                                    LogUtils.e(TAG, "导航界面 发送挂断命令");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showHangView();
                                        }
                                    });
                                }
                                // Handler.removeMessages may be called from this OkHttp thread.
                                stopCostCoin();
                            }
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort("扣费请求 SERVICE_HEARTBEAT失败:" + errorInfo.msg);
                            }
                        });
                    }

                }
            });
        }

    }

    /**
     * Shows a toast only for a non-zero count; the same number appears as coins and as minutes
     * left.
     */
    private void showToast(int leftCoin) {
        if (leftCoin != 0)
            ToastUtils.longShow("您还剩" + leftCoin + "个金币," + leftCoin + "分钟后将自动挂断通话。");
    }

    /**
     * Leaves the channel and removes this event handler; mHasDeinit is only set when the worker
     * thread exists.
     */
    private void deinitEvent() {

        CustomServiceThread thread = ((QingHuaApplication) getApplication()).getCustomServiceThread();
        if (thread != null) {
            thread.leaveChannel(mChannelName);

            thread.getmEngineEventHandler().removeEventHandler(this);
            mHasDeinit = true;
        }

    }

    /**
     * Called on ACCEPT. It registers this class for wired-headset changes, listens for Bluetooth
     * headset connection, audio and SCO broadcasts, and asks for the HEADSET proxy if one is
     * already connected so its routing is applied. The volume keys then control the voice-call
     * stream.
     */
    private void optional() {
        // 注册耳机监听
        HeadsetPlugManager.getInstance().registerHeadsetPlugListener(this);
        mHeadsetListener = new HeadsetBroadcastReceiver();
        registerReceiver(mHeadsetListener, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // 注册蓝牙耳机监听
        mBluetoothHeadsetBroadcastListener = new BluetoothHeadsetBroadcastReceiver();
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != mBtAdapter && BluetoothHeadset.STATE_CONNECTED == mBtAdapter.getProfileConnectionState(
            BluetoothProfile.HEADSET)) {
            mBtAdapter.getProfileProxy(getBaseContext(), mBluetoothHeadsetListener, BluetoothProfile.HEADSET);
            mBtAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
        }
        IntentFilter filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
        filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        registerReceiver(mBluetoothHeadsetBroadcastListener, filter);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
    }

    /**
     * Each receiver and the Bluetooth proxy is nulled after release, so a second call does not
     * unregister them again.
     */
    private void optionalDestory() {
        // 注销蓝牙耳机监听
        if (mBtAdapter != null) {
            mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothProfile);
            mBluetoothProfile = null;
            mBtAdapter = null;
        }

        // 注销耳机监听
        if (mBluetoothHeadsetBroadcastListener != null) {
            unregisterReceiver(mBluetoothHeadsetBroadcastListener);
            mBluetoothHeadsetBroadcastListener = null;
        }

        if (mHeadsetListener != null) {
            unregisterReceiver(mHeadsetListener);
            mHeadsetListener = null;
        }

        HeadsetPlugManager.getInstance().unregisterHeadsetPlugListener(this);
    }


    private void checkPermission() {
        // One request at a time: Android answers a second pending one with no grant. Storage is asked
        // once audio is granted, here or in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO, 2))
            checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
    }


    /**
     * Returns true only if the permission is already granted, and for audio it then starts the
     * worker thread. Otherwise it requests the permission and returns false, and the answer
     * arrives in onRequestPermissionsResult under the same request code.
     */
    public boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this,
            permission)
            != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                new String[]{permission},
                requestCode);
            return false;
        } else {
            if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
                ((QingHuaApplication) getApplication()).initWorkerThread();
            }
        }
        return true;
    }

    /**
     * On a new thread, waits 1000 ms and then sets the speakerphone to the opposite of plugged, so
     * a connected headset turns it off; nothing happens if the activity is finishing by then.
     */
    private void headsetPlugged(final boolean plugged) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isFinishing()) {
                    RtcEngine rtcEngine = ((QingHuaApplication) getApplication()).
                        getCustomServiceThread().
                        getmRtcEngine();
                    rtcEngine.setEnableSpeakerphone(!plugged);
                }
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 2 is audio and 4 is storage. A denial, or an empty result when the dialog is
        // dismissed, closes the screen; granted audio requests storage next and starts the worker
        // thread.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 4);
                    ((QingHuaApplication) getApplication()).initWorkerThread();
                } else {
                    finish();
                }
                break;
            }
            case 4: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Applies the mute flag and turns on the speakerphone, then starts runnable one second later
     * with the clock reset to zero; from then on runnable also schedules COST_COIN.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        // 加入房间后设置静音状态并打开扬声器
        ((QingHuaApplication) getApplication()).getCustomServiceThread().
            getmRtcEngine()

            .
                muteLocalAudioStream(mAudioMuted);
        ((QingHuaApplication) getApplication()).getCustomServiceThread().
            getmRtcEngine()
            .
                setEnableSpeakerphone(true);

        // 通话计时部分
        mServiceTime = 0;
        mHandler.postDelayed(runnable, 1000);

        LogUtils.e(TAG, "客服:加入房间成功");
    }


    /**
     * Only logged; the call ends through instant messages, not through this callback.
     */
    @Override
    public void onUserOffline(int uid, int reason) {
        LogUtils.e(TAG, "客服:用户离线onUserOffline:" + uid+",reason="+reason);

    }

    @Override
    public void onExtraCallback(int type, Object... data) {
        LogUtils.e(TAG, "客服:onExtraCallback:" + type+",reason="+data);

    }

    /**
     * Routes audio for the new headset state and records it, so the confirming hang-up tap knows
     * whether to switch the speakerphone.
     */
    @Override
    public void notifyHeadsetPlugged(final boolean plugged, Object... extraData) {
        if (null != extraData && extraData.length > 0) {
            int cmd = (int) extraData[0];
            if (cmd == 2) {
            }
        }

        headsetPlugged(plugged);
        mWithHeadset = plugged;
    }


    /**
     * 回调给UI消息
     */
    @Override
    public void update(Observable o, Object arg) {
        LogUtils.e(TAG, "收到命令");
        if (o instanceof MessageEvent) {
            // 判断消息的类型
            final TIMMessage message = (TIMMessage) arg;

            if (null != message && null != mCallService.mTimConversationC2C && message.getConversation().getPeer().equals(mCallService.mTimConversationC2C.getPeer())
                && message.getConversation().getType() == mCallService.mTimConversationC2C.getType()) {
                final com.lantera.qinghua.model.txim.Message message1 = MessageFactory.getMessage(message);
                if ((message1 != null) && (message1 instanceof CustomMessage)) {
                    // An ACCEPT is ignored once a cancel has been sent for this call.
                    if (((CustomMessage) message1).getType() == CustomMessage.Type.ACCEPT) {
                        if (!CallServiceUtils.mHasSendCancel) {
                            // Stops the waiting logic, takes the agent's room, IM id and id from
                            // the query result, and opens the conversation used from now on.
                            timeInterval = System.currentTimeMillis() - startTime;
                            LogUtils.e(TAG, "收到了接通命令");
                            isConnected = true;
                            mCallService.stopWaitressService();
                            mCallService.removeCancelCmdAfterFifteen();
                            mCallService.removeSendSeriveCmd();
                            mCallService.reset();
                            mCallService.isRequest = false;
                            mServiceWaitress = mCallService.mServiceInfo.data;
                            if (null != mServiceWaitress && null != mServiceWaitress.waitress) {
                                mChannelName = mServiceWaitress.waitress.room;
                                mImId = mServiceWaitress.waitress.im_id;
                                mWaitressId = mServiceWaitress.waitress.id;
                            }
                            mTimConversation = TIMManager.getInstance().getConversation(
                                TIMConversationType.C2C,    //会话类型：单聊
                                mImId);   //会话对方用户帐号
                            // Clearing the pending conversation sends later messages from the
                            // agent to the second branch.
                            mCallService.mTimConversationC2C = null;
                            mLl_look_service.setVisibility(View.GONE);
                            mLl_service_layout.setVisibility(View.VISIBLE);

                            ((QingHuaApplication) getApplication()).initWorkerThread();

                            // Runs after the worker thread is started, because initEvent reads the
                            // engine from it.
                            initEvent();

                            optional();
                            bindData();
                            // First location message after 100 ms; UPDATE_LOCATION then repeats
                            // every 10 s.
                            mHandler.sendEmptyMessageDelayed(UPDATE_LOCATION, 100);
                            // EventBus is registered only here, so its events reach this class
                            // only after a connection.
                            EventBus.getDefault().register(this);

                        }
                    } else if (((CustomMessage) message1).getType() == CustomMessage.Type.HANGUP) {
                        // A HANGUP before connection: the current agent is given up and
                        // mCallService reconnects to look for another.
                        LogUtils.e(TAG, "收到了挂断命令");
                        mCallService.stopWaitressService();
                        mCallService.showHangUpToast();

                        mCallService.removeSendSeriveCmd();
                        mCallService.removeCancelCmdAfterFifteen();
                        mCallService.reset();
                        mCallService.reconnect();
                    }
                }
            } else if (null != mTimConversation && null != message && message.getConversation().getPeer().equals(mTimConversation.getPeer())
                && message.getConversation().getType() == mTimConversation.getType()) {
                final com.lantera.qinghua.model.txim.Message message1 = MessageFactory.getMessage(message);
                if ((message1 != null) && (message1 instanceof CustomMessage)) {

                    // A new order replaces a popup already showing and clears its payment state;
                    // while the screen is stopped the order is parked for onResume.
                    if (((CustomMessage) message1).getType() == CustomMessage.Type.ORDER) {
                        if (((CustomMessage) message1).getCmdInfo() instanceof OrderInfo) {
                            OrderInfo orders = (OrderInfo) ((CustomMessage) message1).getCmdInfo();
                            LogUtils.e(TAG, orders.toString());

                            if (isActivityShow) {
                                if (null != popupWindowOrdersPush && popupWindowOrdersPush.isShowing()) {
                                    popupWindowOrdersPush.dismiss();
                                    isPopupWindowOrdersPushShowing = false;
                                    resetParams();
                                }
                                initOrdersPush(orders);
                            } else {
                                isHaveNotShowOrder = true;
                                mNotShowOrder = orders;
                            }
                        }
                    } else if (((CustomMessage) message1).getType() == CustomMessage.Type.NAVI) {
                        // Opens navigation with the route info, the agent's service id and IM id,
                        // and marks it started so a zero balance shows the hang-up view directly.
                        if (((CustomMessage) message1).getCmdInfo() instanceof NaviInfo) {
                            NaviInfo navi = (NaviInfo) ((CustomMessage) message1).getCmdInfo();
                            LogUtils.e(TAG, "导航命令:" + navi);
                            Intent intent = new Intent(this, NaviActivity.class);
                            intent.putExtra("navi", navi.info);
                            intent.putExtra("service_id", mServiceWaitress.service_id);
                            intent.putExtra("im_id", mImId);
                            startActivity(intent);
                            mHasStartNaviActivity = true;

                        }

                    } else if (((CustomMessage) message1).getType() == CustomMessage.Type.HANGUP) {
                        // A HANGUP from the agent is answered with a goodbye message, then the
                        // clock and coin ticks stop and the grading view appears, after closing
                        // the order popup if it was up.
                        sendHangUpImMsg(false);
                        if (isPopupWindowOrdersPushShowing) {
                            LogUtils.e(TAG, "收到了挂断命令,但是正在展示订单框");
                            stopCountServiceTime();
                            stopCostCoin();
                            popupWindowOrdersPush.dismiss();
                            showHangView();
                        } else {
                            LogUtils.e(TAG, "收到了挂断命令,展示评分");
                            stopCountServiceTime();
                            stopCostCoin();
                            showHangView();
                        }
                    } else {
                        LogUtils.e(TAG, "收到导航命令 ==== 2");
                    }
                }
            }

        }
    }


    /**
     * 提交订单
     */
    private void submitOrder(final OrderInfo info, final int status) {
        // Submits only when the address, phone and a non-empty item list are present; otherwise
        // nothing is sent. status 0 only submits, 1 or 2 also starts payment on mDefault_Channel.
        // The optional note is sent only when set, and the items are sent as JSON wrapped in an
        // "items" object.
        if (null != info && info.info != null && !TextUtils.isEmpty(info.info.address)
            && !TextUtils.isEmpty(info.info.phone) && null != info.info.items && info.info.items.size() != 0) {
            RequestBody formBody;
            if (TextUtils.isEmpty(info.info.desc)) {
                formBody = new FormBody.Builder()
                    .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                    .add("token", TokenUtils.getToken(false))
                    .add("address", info.info.address)
                    .add("user_phone", info.info.phone)
                    .add("waitress", mServiceWaitress.waitress.id)
                    .add("items", "{\"items\":" + new Gson().toJson(info.info.items) + "}")
                    .build();
            } else {
                formBody = new FormBody.Builder()
                    .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                    .add("token", TokenUtils.getToken(false))
                    .add("desc", info.info.desc)
                    .add("address", info.info.address)
                    .add("user_phone", info.info.phone)
                    .add("waitress", mServiceWaitress.waitress.id)
                    .add("items", "{\"items\":" + new Gson().toJson(info.info.items) + "}")
                    .build();
            }

            Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.ORDER_SUBMIT)
                .post(formBody)
                .build();

            HttpClient.getInstance().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtils.e(TAG, "提交订单失败");
                    if (null != mPressDialog)
                        mPressDialog.dismiss();
                    // A failed submit leaves isCommitSucess false, so the next tap submits again.
                    isCommitSucess = false;
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        LogUtils.e(TAG, "提交订单失败:" + response.code());
                        isCommitSucess = false;
                        if (null != mPressDialog)
                            mPressDialog.dismiss();
                        response.close();
                        return;
                    }
                    String jsonData;
                    try {
                        jsonData = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    final ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                    if (errorInfo.code == 0) {
                        OrderPayInfo orderPayInfo = new Gson().fromJson(jsonData, OrderPayInfo.class);
                        // With the payment selector open, the order id is kept for later payment.
                        // A non-zero status pays at once, with the price times 10 as the amount:
                        // "150" becomes 1500.
                        if (isShowSelect) {
                            isCommitSucess = true;
                            mOrderId = orderPayInfo.data.order_id;
                            if (status != 0) {
                                LogUtils.e(TAG, "START_price=" +sumPrice);
                                pay(mDefault_Channel, (int) ((Double.parseDouble(mOrderInfo.info.price) * 10)), orderPayInfo.data.order_id, status);
                            }

                        } else {
                            // On the coin or later-pay path, the server's remaining balance
                            // updates both coin fields and the label.
                            if (!TextUtils.isEmpty(orderPayInfo.data.coin_left)) {
                                UserInfoManager.getInstance().getUserInfo().data.coin = orderPayInfo.data.coin_left;
                                mLeftCoin = Integer.parseInt(orderPayInfo.data.coin_left);
                                mOriginalCoin = mLeftCoin;
                                LogUtils.e(TAG, "剩余金币:" + mLeftCoin);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mTv_coin_count.setText(mLeftCoin + "");
                                    }
                                });
                            }
                            if (null != mPressDialog)
                                mPressDialog.dismiss();
                            // A coin payment that is not a later-pay shows the success tip; a
                            // later-pay only closes the popup.
                            if (!isLastPay &&   isCoinPay ) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        setTipViewShow("支付成功");
                                    }
                                });
                                SensorsDataUtil.consumeCoin(getApplicationContext(), "订单完全抵扣消耗" , info.info.price, mWakeType);
                            }else{
                                mHandler.sendEmptyMessage(HIDE_PUSH_POPUP);
                            }
                            LogUtils.e(TAG, "订单提交成功");
                        }
                    } else {
                        LogUtils.e(TAG, "提交订单时出错:" + errorInfo.code + "," + errorInfo.msg);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (null != mPressDialog)
                                    mPressDialog.dismiss();
                                ToastUtils.showShort("提交订单时出错:" + errorInfo.msg);
                            }
                        });
                    }


                }
            });
        }
    }


    /**
     * Removing the runnable freezes the clock, and because runnable posts COST_COIN, no further
     * debits are scheduled.
     */
    private void stopCountServiceTime() {
        mHandler.removeCallbacks(runnable);
    }

    private void stopCostCoin() {
        mHandler.removeMessages(COST_COIN);
    }

    /**
     * Always clears the showing flag, even when the popup was already gone.
     */
    private void dismissPopupWindowOrdersPush() {
        if (null != popupWindowOrdersPush && popupWindowOrdersPush.isShowing()) {
            popupWindowOrdersPush.dismiss();
        } else {
            LogUtils.e(TAG, "popupWindowOrdersPush为null or popupWindowOrdersPush不在展示中");
        }
        isPopupWindowOrdersPushShowing = false;
    }


    /**
     * Runs every second on mHandler. Example: 75 s formats as "01:15", and minutes past 99 print
     * in full. Debits fall at seconds 10, 70, 130 and so on.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            mServiceTime++;
            String minu =
                mServiceTime / 60 > 9 ? String.valueOf(mServiceTime / 60) : ("0" +
                    String.valueOf(mServiceTime / 60));
            String sec = (
                mServiceTime % 60 > 9 ? String.valueOf
                    (mServiceTime % 60) : ("0" +
                    String.valueOf(mServiceTime % 60))
            );
            mServiceCountTime = minu + ":" + sec;
            mTv_call_service_time.

                setText
                (mServiceCountTime);
            // 第10秒起每分钟扣一次金币
            if (mServiceTime > 0 && (mServiceTime == 10 || (mServiceTime - 10) % 60 == 0)) {
                mHandler.sendEmptyMessage(COST_COIN);
            }
            mHandler.postDelayed(runnable, 1000);
        }
    };

    private void requstRoutine() {
    }


    /**
     * Needs both the agent record and the agent id; the conversation is rebuilt from mImId if
     * needed. noCoin picks the goodbye text, and the reused HangUpInfo carries the agent's service
     * id.
     */
    private void sendHangUpImMsg(final boolean noCoin) {
        if (null == mServiceWaitress) {
            LogUtils.e(TAG, "发送HangUp命令失败,mServiceWaitress 值为空");
            return;
        } else if (TextUtils.isEmpty(mWaitressId)) {
            LogUtils.e(TAG, "发送HangUp命令失败,mServiceWaitress 值为空");
            return;
        }
        if (null == mTimConversation) {
            if (TextUtils.isEmpty(mImId)) {
                LogUtils.e(TAG, "发送HangUp命令失败,mImId值为空,无法构造mTimConversation");
                return;
            }
            mTimConversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,    //会话类型：单聊
                mImId);   //会话对方用户帐号
        }
        if (null == mHangUpInfo)
            mHangUpInfo = new HangUpInfo();

        if (noCoin) {
            mHangUpInfo.info.goodbye = "没有金币,自动挂断";
        } else {
            mHangUpInfo.info.goodbye = "用户已挂断";
        }

        mHangUpInfo.info.service_id = mServiceWaitress.service_id;
        mCustomHangUpMessage = new CustomMessage(mHangUpInfo);
        mTimConversation.sendMessage(mCustomHangUpMessage.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {

                LogUtils.e(TAG, "发送 HangUp 命令失败，失败错误码:" + i + ",错误原因:" + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtils.e(TAG, "发送 HangUp 命令成功:" + mServiceWaitress.service_id);
            }
        });
    }

    /**
     * Sends the room and the current latitude and longitude as strings, so the agent can follow
     * the user's position.
     */
    private void sendNaviImMsg() {
        if (TextUtils.isEmpty(mChannelName)) {
            LogUtils.e(TAG, "发送Navi命令失败,mChannelName 值为空");
            return;
        }
        if (null == mTimConversation) {
            if (TextUtils.isEmpty(mImId)) {
                LogUtils.e(TAG, "发送Navi命令失败,mImId值为空,无法构造mTimConversation");
                return;
            }
            mTimConversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,    //会话类型：单聊
                mImId);   //会话对方用户帐号
        }
        double latitude = LocationManager.get().getLocation().getmLa();
        double longitude = LocationManager.get().getLocation().getmLong();
        if (latitude == 0.0) {
            latitude = 0.000000;
        }
        if (longitude == 0.0) {
            longitude = 0.000000;
        }
        if (null == mUpdateNavInfo)
            mUpdateNavInfo = new UpdateNavInfo();
        mUpdateNavInfo.info.room = mChannelName;
        mUpdateNavInfo.info.longitude = String.valueOf(longitude);
        mUpdateNavInfo.info.latitude = String.valueOf(latitude);
        mCustomUpdateNavInfoMessage = new CustomMessage(mUpdateNavInfo);
        mTimConversation.sendMessage(mCustomUpdateNavInfoMessage.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                LogUtils.e(TAG, "发送UpdateNav失败:" + i + ":" + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtils.e(TAG, "发送UpdateNav成功");

            }
        });


    }

    /**
     * Sends isCancel as the text "true" or "false": true from the popup's cancel button, false
     * when a coin payment covers the order.
     */
    private void sendOrderStateImMsg(boolean isOrderCancled) {
        if (null == mTimConversation) {
            if (TextUtils.isEmpty(mImId)) {
                LogUtils.e(TAG, "发送OrderState命令失败,mImId值为空,无法构造mTimConversation");
                return;
            }
            mTimConversation = TIMManager.getInstance().getConversation(
                TIMConversationType.C2C,    //会话类型：单聊
                mImId);   //会话对方用户帐号
        }
        if (null == mOrderStateInfo)
            mOrderStateInfo = new OrderStateInfo();
        if (isOrderCancled) {
            mOrderStateInfo.info.isCancel = "true";
        } else {
            mOrderStateInfo.info.isCancel = "false";
        }
        mCustomOrderStateMessage = new CustomMessage(mOrderStateInfo);
        mTimConversation.sendMessage(mCustomOrderStateMessage.getMessage(), new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                LogUtils.e(TAG, "OrderState命令发送失败:" + i + ":" + s);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtils.e(TAG, "OrderState命令发送成功");

            }
        });
    }

    /**
     * Closes the screen when another part of the app asks; onDestroy then does the teardown.
     */
    @Subscribe
    public void onReceiveFinishCustomServiceEvent(FinishCustomServiceEvent event) {
        LogUtils.e(TAG, "收到了关闭服务页面事件");
        finish();
    }

    /**
     * Stops the clock and coin ticks without sending a hang-up message.
     */
    @Subscribe
    public void onReceiveStopServiceEvent(StopServiceEvent event) {
        LogUtils.e(TAG, "收到了停止服务事件");
        stopCostCoin();
        stopCountServiceTime();
    }

    /**
     * Runs when connected, or when navigation is not open. It closes the popup, shows the grading
     * view filled with the current clock, spent and remaining coin texts, hides both side panels,
     * and closes the screen once grading is finished.
     */
    public void showHangView() {
        if (isConnected || !mHasStartNaviActivity) {
            if (isPopupWindowOrdersPushShowing) {
                popupWindowOrdersPush.dismiss();
            }

            mServiceHangupView.setOnGradeFinishListener(new ServiceHangupView.OnGradeFinishListener() {
                @Override
                public void onFinish() {
                    finish();
                }
            });

            mServiceHangupView.setVisibility(View.VISIBLE);
            mServiceHangupView.setGlideManager(mRequestManager);
            mServiceHangupView.setServiceInfo(mTv_call_service_time.getText().toString(), mTv_expend_coin.getText().toString(), mTv_coin_count.getText().toString());
            mServiceHangupView.setServiceWaitInfo(mServiceWaitress);
            mLl_right.setVisibility(View.GONE);
            mRl_left.setVisibility(View.GONE);
        }
    }

    /**
     * Type 0 clears the navigation flag and shows the grading view; type 1 does nothing.
     */
    @Subscribe
    public void onReceiveSendHangUpEvent(SendHangUpEvent event) {
        LogUtils.e(TAG, "导航页面销毁的命令 ==" + event.type);
        if (null != event) {
            if (event.type == 0) {
                mHasStartNaviActivity = false;
                showHangView();
            } else if (event.type == 1) {

            }
        }
    }

    /**
     * Payment channel picked by the last channel tap; submitOrder's reply reads it when it starts
     * payment.
     */
    private String mDefault_Channel;
    /**
     * rl_hang_up needs two taps, the first only changing its label; iv_not_call_hang_up cancels a
     * call that has not connected yet.
     */
    private View.OnClickListener mHangUpListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rl_hang_up:

                    if (!isSureHangup) {
                        isSureHangup = true;
                        mTv_hang_up.setText(R.string.sure_hang_up);
                    } else {
                        // The confirming tap hangs up. Only without a headset, as reported through
                        // notifyHeadsetPlugged, does it also switch the speakerphone first.
                        if (!mWithHeadset) {
                            RtcEngine rtcEngine = ((QingHuaApplication) getApplication()).
                                getCustomServiceThread().
                                getmRtcEngine();
                            // mEarpiece is flipped first and the speakerphone set to its negation:
                            // from the initial true, mEarpiece becomes false and the speakerphone
                            // is turned on.
                            rtcEngine.
                                setEnableSpeakerphone
                                    (!(mEarpiece =
                                        !
                                            mEarpiece));
                        }
                        hangUp(false);
                    }

                    break;
                case R.id.iv_not_call_hang_up:

                    onStopCallService();
                    break;
            }
        }
    };

    private boolean isSureHangup = false;
    /**
     * Which payment panel is open; the back key closes them in this order, and resetParams clears
     * both.
     */
    private boolean isShowZxing = false;
    private boolean isShowSelect = false;
    /**
     * Handles the popup's buttons; Utils.checkQuickClick drops taps that come too close to the
     * previous one.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!Utils.checkQuickClick(System.currentTimeMillis())) { // 防止多次点击
                switch (view.getId()) {
                    case R.id.tv_laster_pay:// 稍后支付
                        // The first tap submits the order for later payment; after a submit, or on
                        // a repeated tap, it only closes the popup.
                        if (isCommitSucess || isLastPay) {
                            mHandler.sendEmptyMessage(HIDE_PUSH_POPUP);
                        } else {
                            isLastPay = true;
                            submitOrder(mOrderInfo, 0);
                        }
                        ToastUtils.longShow("稍后请到 \"我的订单\" 支付");
                        break;
                    case R.id.tv_confirm_order:// 确定订单
                        LogUtils.e(TAG, "订单金额:" + sumPrice);
                        // Shows a progress dialog and submits. The agent is told the order is paid
                        // only if the displayed balance covers the price plus 10, for example at
                        // least 160 coins for price "150".
                        if (isCoinPay) {//金币足够完全支付

                            mPressDialog = new ProgressDialog(CustomServiceActivity.this);
                            mPressDialog.show();
                            if (mOriginalCoin >= (Float.parseFloat(mOrderInfo.info.price) + 10)) {
                                sendOrderStateImMsg(false);
                                LogUtils.e(TAG, "金币完全抵扣");
                                ToastUtils.longShow("订单已支付,正在准备中");
                            }
                            submitOrder(mOrderInfo, 0);
                        } else {
                            LogUtils.e(TAG, "订单确认按钮,金币不足以完全抵扣");
                            mRl_select_pay.setVisibility(View.VISIBLE);
                            isShowSelect = true;
                            if (!isCommitSucess) {//如果订单没有提交成功则 先提交
                                submitOrder(mOrderInfo, 0);
                            }
                        }
                        break;
                    case R.id.rl_service_pay_sucesstip:
                        //支付成功提示框
                        dismissPopupWindowOrdersPush();
                        resetParams();
                        break;

                    case R.id.btn_cancel://取消弹框
                        mRl_select_pay.setVisibility(View.GONE);
                        isShowSelect = false;
                        isPayComplete = true;
                        break;

                    // Requires a network. The empty click listener on the panel background
                    // consumes taps. The channel pays directly if the order is already submitted
                    // (status 1), or through submitOrder otherwise, with the label showing the
                    // price divided by 10.
                    case R.id.iv_wechatpay:
                        if (!NetUtils.isNetworkAvailable(CustomServiceActivity.this)) {
                            ToastSimple.makeText(CustomServiceActivity.this, "网络异常，请检查网络设置", 1200).show();
                            break;
                        }
                        mDefault_Channel = "wx_pub_qr";
                        mRl_pay_bg.setBackgroundResource(R.color.color_26b947);
                        mRl_pay_bg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        mIv_zxing.setImageResource(R.color.color_00ffffff);
                        mPressDialog = new ProgressDialog(CustomServiceActivity.this);
                        mPressDialog.show();
                        if (isCommitSucess) {
                            pay(mDefault_Channel, (int) ((Double.parseDouble(mOrderInfo.info.price) * 10)), mOrderId, 1);
                        } else {
                            submitOrder(mOrderInfo, 1);
                        }
                        String order_price = Utils.formatNumber((Float.parseFloat(mOrderInfo.info.price) / 10));

                        mTv_pay_content.setText("微信支付(￥" + order_price + ")");
                        mRl_zxing.setVisibility(View.VISIBLE);
                        isShowZxing = true;
                        break;
                    // Same flow as the channel above, with status 2 and its own colour and label.
                    case R.id.iv_alipy:
                        if (!NetUtils.isNetworkAvailable(CustomServiceActivity.this)) {
                            ToastSimple.makeText(CustomServiceActivity.this, "网络异常，请检查网络设置", 1200).show();
                            break;
                        }
                        mDefault_Channel = "alipay_qr";
                        mRl_pay_bg.setBackgroundResource(R.color.color_00aff2);
                        mRl_pay_bg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        mIv_zxing.setImageResource(R.color.color_00ffffff);
                        mPressDialog = new ProgressDialog(CustomServiceActivity.this);
                        mPressDialog.show();
                        if (isCommitSucess) {
                            pay(mDefault_Channel, (int) ((Double.parseDouble(mOrderInfo.info.price) * 10)), mOrderId, 2);
                        } else {
                            submitOrder(mOrderInfo, 2);
                        }
                        String order_price2 = Utils.formatNumber((Float.parseFloat(mOrderInfo.info.price) / 10));

                        mTv_pay_content.setText("支付宝支付(￥" + order_price2 + ")");
                        mRl_zxing.setVisibility(View.VISIBLE);
                        isShowZxing = true;
                        break;
                    // Going back to channel selection hides the QR panel and stops polling.
                    case R.id.btn_back: //返回支付选择
                        mRl_zxing.setVisibility(View.GONE);
                        isShowZxing = false;
                        isPayComplete = true;
                        break;

                    // Stops polling, shows a fixed tip and clears payment flags; the tip's timer
                    // then closes the popup.
                    case R.id.btn_pay_question:
                        isPayComplete = true;
                        setTipViewShow("支付未成功\n请前往我的订单进行查看");
                        resetParams();
                        break;
                }
            }
        }
    };

    /**
     * Fetches a QR image for the payment URL and shows it. On success it closes the progress
     * dialog and starts order-state polling; on failure it only closes the dialog.
     */
    public void makeZxing(final ImageView imageView, String url) {
        LogUtils.e(TAG, "URL ==" + url);
        QhHttpInterfaceIml.getInstance().makeZxing(url, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                if (null != mPressDialog)
                    mPressDialog.dismiss();
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                if (null != mPressDialog)
                    mPressDialog.dismiss();
                checkOrderState();
                if (null != t) {
                    Bitmap zxing = Utils.byteToBitmap((byte[]) t);
                    if (null != zxing) {
                        imageView.setImageBitmap(zxing);
                    }
                }
            }

        }, InputStream.class));
    }


    /**
     * Requests a charge for the order. A failure whose message contains "invalid_request_error" is
     * retried through REQUEST_PAY_DELATY 1 s later, up to 5 times; any other failure, or the
     * sixth, cancels the call and shows a toast.
     */
    public void pay(final String channel, int amount, String orderId, final int type) {
        LogUtils.e(TAG, "channel ==" + channel + "  price =" + amount + "  id=" + orderId);
        QhHttpInterfaceIml.getInstance().pay_Custom(channel, orderId, amount, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {

            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                LogUtils.e(TAG, "支付失败 ==" + msg);
                if (msg.contains("invalid_request_error") && mReCount < 5) {
                    mReCount++;
                    mReCall = callBack.mCall;
                    mRc_callBack = callBack;
                    mHandler.sendEmptyMessageDelayed(REQUEST_PAY_DELATY, 1000);
                } else {
                    mReCount = 0;
                    callBack.mCall.cancel();
                    if (null != mPressDialog)
                        mPressDialog.dismiss();
                    ToastUtils.longShow("二维码生成失败");
                }
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                PayOrderInfo payOrderInfo = (PayOrderInfo) t;
                String data = null;
                mReCount = 0;
                // Picks the QR credential matching the channel; an unknown channel leaves data
                // null, so no QR is requested.
                if (channel.equals("wx_pub_qr")) {
                    data = payOrderInfo.data.charge.credential.getWx_pub_qr();
                } else if (channel.equals("alipay_qr")) {
                    data = payOrderInfo.data.charge.credential.getAlipay_qr();
                }
                // Charge id that the order-state poller sends on each check.
                checkId = payOrderInfo.data.charge.id;

                if (!TextUtils.isEmpty(data)) {
                    makeZxing(mIv_zxing, data);
                }
                checkOrderState();


                LogUtils.e(TAG, "DATA ==" + data);
            }
        }, PayOrderInfo.class));
    }

    private String checkId;
    private Thread mCheckThread;
    /**
     * A status of "parchase" ends polling and shows the success tip; failures are ignored and the
     * next poll tries again.
     */
    private OkHttpCallBackIml mCheckOrder_callBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {

        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
            OrderState orderState = (OrderState) t;
            OrderState.DataBean data = orderState.data;
            if (null != data) {
                if (TextUtils.equals(data.status, "parchase")) {
                    isPayComplete = true;
                    setTipViewShow("支付成功");
                }
            }
        }
    }, OrderState.class);

    /**
     * Without a network nothing is polled. Otherwise a new thread calls orderCheck every 1000 ms
     * until isPayComplete becomes true, which happens on success, a panel closing, the question
     * button or onDestroy.
     */
    public void checkOrderState() {
        isPayComplete = false;
        if (NetUtils.isNetworkAvailable(this)) {
            mCheckThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!isPayComplete) {
                        QhHttpInterfaceIml.getInstance().orderCheck(checkId, mCheckOrder_callBack);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            if (!mCheckThread.isAlive())
                mCheckThread.start();
        }
    }

    /**
     * Sets the tip text now; the overlay appears through mHandler and disappears with the popup
     * 2000 ms later.
     */
    public void setTipViewShow(String content) {
        mTv_pay_tip.setText(content);
        mHandler.sendEmptyMessage(SHOW_PAY_SUCESS);
        mHandler.sendEmptyMessageDelayed(HIDE_PAY_SUCESS, 2000);
    }

    /**
     * Clears payment state after an order is closed, so the next order is submitted and priced
     * anew.
     */
    public void resetParams() {
        isShowSelect = false;
        isShowZxing = false;
        isLastPay = false;
        isCommitSucess = false;
        isCoinPay = false;
        mOrderId = null;
    }

    /**
     * Updates the agent's avatar and name after a later agent query; it is delivered only after
     * the EventBus registration on ACCEPT.
     */
    @Subscribe
    public void onReceive(GetWaitressRequirSuccEvent event) {
        mServiceWaitress = event.mServiceInfo.data;
        mRequestManager.load(mServiceWaitress.waitress.show_cycle)
            .bitmapTransform(new CropCircleTransformation(getApplicationContext()))
            .into(circleImageViewCustomServicePhoto);
        textViewServiceName.setText(TextUtils.isEmpty(mServiceWaitress.waitress.name) ? "擎话小蜜"
            : mServiceWaitress.waitress.name);
    }

    /**
     * Set by the first later-pay tap; submitOrder's reply then closes the popup instead of showing
     * the success tip.
     */
    private boolean isLastPay = false;

    /**
     * Focus changes are only logged; the call audio is not paused or ducked here.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.e(TAG, "AUDIOFOCUS_GAIN 你已经得到了音频焦点");
                    break;
                //你已经失去了音频焦点很长时间了。你必须停止所有的音频播放。因为你应该不希望长时间等待焦点返回，这将是你尽可能清除你的资源的一个好地方。例如，你应该释放MediaPlayer。
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.e(TAG, "AUDIOFOCUS_LOSS 你已经失去了音频焦点很长时间了。你必须停止所有的音频播放。因为你应该不希望长时间等待焦点返回，这将是你尽可能清除你的资源的一个好地方。例如，你应该释放MediaPlayer。");
                    break;
                //你暂时失去了音频焦点，但很快会重新得到焦点。你必须停止所有的音频播放，但是你可以保持你的资源，因为你可能很快会重新获得焦点。
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtils.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT:你暂时失去了音频焦点，但很快会重新得到焦点。你必须停止所有的音频播放，但是你可以保持你的资源，因为你可能很快会重新获得焦点。\n");
                    break;
                //你暂时失去了音频焦点，但你可以小声地继续播放音频（低音量）而不是完全扼杀音频。
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtils.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 你暂时失去了音频焦点，但很快会重新得到焦点。你必须停止所有的音频播放，但是你可以保持你的资源，因为你可能很快会重新获得焦点。");
                    break;
            }
        }
    };

}
