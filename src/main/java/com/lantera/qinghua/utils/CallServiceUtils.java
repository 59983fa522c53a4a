/*
 * Runs a call to a live service agent. It plays a looping ring tone, posts a service request over
 * HTTP, and on success opens an IM C2C conversation with the assigned waitress and sends her a
 * custom service command. Every result is routed through a main-looper Handler. Its message codes
 * resend the command every 5 s (three sends in all), run a 15 s check that sends a cancel message,
 * and show the busy, off-duty, network or failure toasts, most of which finish the activity. The
 * counters, the conversation and the parsed service info are instance state shared by the HTTP
 * callback, the handler and the public stop/remove/reset methods.
 */
package com.lantera.qinghua.utils;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.event.GetWaitressRequirSuccEvent;
import com.lantera.qinghua.bean.txim.CancelInfo;
import com.lantera.qinghua.bean.txim.ServiceInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.LocationManager;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.txim.CustomMessage;
import com.lantera.qinghua.net.HttpClient;
import com.iflytek.sdk.interfaces.ITtsUiListener;
import com.iflytek.sdk.manager.FlyTtsManager;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/*
 * 管理呼叫客服类
 */
public class CallServiceUtils {

    /**
     * Source of the application context, the layout inflater and finish(). Every toast method here
     * except showHangUpToast finishes this activity.
     */
    private Activity mContext;
    private final String TAG = "CallServiceUtils";
    /**
     * Built from the waitress im_id after each code-0 response. sendCancelIMMsg also builds it
     * lazily if it is still null.
     */
    public TIMConversation mTimConversationC2C; //当前会话对象
    /**
     * Created lazily by playPhoneMusic and released and nulled by stopPhoneMusic, so each ring
     * after a stop uses a new player.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Message codes handled by mHandler. Each is sent either right away or with a delay, from the
     * request callback or from another case.
     */
    private static final int SEND_SERVICE_COMMAND = 501;//发送service命令
    private static final int CHECK_CONNECTING = 502;//检查是否连接上
    private static final int WAITTRESS_BUSY = 503;//没有空闲客服
    private static final int WAITTRESS_BUSY_NOTIFY = 504;
    private static final int CONTINUE_REQUEST_WAITRESS = 505;
    private static final int SET_BTN_ENABLE = 506;
    private static final int NETWORK_ERROR = 507;
    private static final int FAIL = 508;
    /**
     * Cleared on every HTTP response and by reset().
     */
    private int serviceRequirRequestCount = 0;//请求service_requir 的次数
    private boolean needRequestOtherWaitress = false;
    /**
     * Counts sends of the service command, including the first one from the response callback.
     * Sends happen at 0 s (count 1), 5 s (2) and 10 s (3). At 15 s the SEND_SERVICE_COMMAND case
     * sees 3 and stops. reset() sets it back to 0.
     */
    private int mSendServiceCommandCount = 0; //发送service命令的次数
    /**
     * Parsed from the same JSON as ErrorInfo when code is 0. Its waitress im_id, room and
     * service_id feed both the service command and the cancel command.
     */
    public com.lantera.qinghua.bean.ServiceInfo mServiceInfo;
    /**
     * Static, so every instance shares it. It is set to true when a cancel is attempted and reset
     * to false only if that send fails.
     */
    public static boolean mHasSendCancel = false;
    /**
     * Reused command object: created once, then its fields are overwritten on each successful
     * request.
     */
    private ServiceInfo mServiceCmd;
    private CancelInfo mCancelInfo;
    private CustomMessage mCustomServieMessage;
    private CustomMessage mCustomCancelMessage;
    private UserInfo mUserInfo;
    /**
     * Set to true on reconnect. Cleared by the busy notice, the off-duty and failure response
     * paths, and the no-coin path.
     */
    public boolean isRequest = false; //是否请求过空闲客服的数据
    /**
     * User info is read once here and later supplies the coin count, phone and name.
     */
    public CallServiceUtils(Activity context) {
        mContext = context;
        // Only stores references; no request or ring starts until startWaitingWaitress and
        // getLiveService are called.
        mUserInfo = UserInfoManager.getInstance().getUserInfo();
    }

    /**
     * Only starts the ring tone; the request itself is made by getLiveService.
     * CONTINUE_REQUEST_WAITRESS calls both, ring first.
     */
    public void startWaitingWaitress() {
        playPhoneMusic();
    }

    /**
     * 播放来电铃声
     */
    private void playPhoneMusic() {
        if (mMediaPlayer == null) {
            // MediaPlayer.create returns a prepared player, so start() can follow directly.
            mMediaPlayer = MediaPlayer.create(mContext.getApplicationContext(), R.raw.phonemusic);
        }
        mMediaPlayer.start();
        //循环播放
        mMediaPlayer.setLooping(true);
    }

    /**
     * Requires a non-empty coin string that parses as a decimal int (parseInt throws otherwise)
     * and is greater than 0. Otherwise it finishes the activity, stops the ring, shows a toast and
     * speaks the same top-up message. On success it posts id and token asynchronously to the
     * service-require endpoint.
     */
    public void getLiveService() {
        if (!TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().data.coin)) {
            int coinCount = Integer.parseInt(mUserInfo.data.coin);
            if (coinCount > 0) {
                FormBody formBody = new FormBody.Builder()
                        .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                        .add("token", TokenUtils.getToken(false))
                        .build();
                Request request = new Request.Builder()
                        .url(AppConstants.SERVE_URL + AppConstants.SERVICE_REQUIRE)
                        .post(formBody)
                        .build();
                // The OkHttp callbacks run on a background thread, so all UI and IM work is handed
                // to mHandler on the main looper.
                HttpClient.getInstance()
                        .newCall(request)
                        .enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                if (call != null)
                                    call.cancel();
                                // A failure shows the generic FAIL toast when a network is
                                // available and NETWORK_ERROR otherwise. Both stop the ring and
                                // finish the activity.
                                if (NetUtils.isNetworkAvailable(mContext)) {
                                    mHandler.sendEmptyMessage(FAIL);
                                } else {
                                    mHandler.sendEmptyMessage(NETWORK_ERROR);
                                }
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                serviceRequirRequestCount = 0;
                                if (response == null) {
                                    // 请求服务返回为空
                                    mHandler.sendEmptyMessage(FAIL);
                                    return;
                                }
                                ResponseBody body = response.body();
                                if (body == null) {
                                    mHandler.sendEmptyMessage(FAIL);
                                    return;
                                }
                                // string() consumes the body once; jsonData is kept because it is
                                // parsed a second time as ServiceInfo.
                                final String jsonData = body.string();
                                LogUtils.e(TAG, "result=" + jsonData);
                                final ErrorInfo errorInfo;
                                try {
                                    // Parsed first only for its code. Malformed JSON or a null
                                    // result ends in FAIL.
                                    errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                                } catch (JsonParseException e) {
                                    mHandler.sendEmptyMessage(FAIL);
                                    return;
                                }
                                if (errorInfo == null) {
                                    mHandler.sendEmptyMessage(FAIL);
                                    return;
                                }
                                // Branches on the code: 0 means a waitress was assigned, 504 means
                                // busy (handled after 2 s), 505 means off duty, and anything else
                                // is a failure.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (errorInfo.code == 0) {
                                            mServiceInfo = new Gson().fromJson(jsonData, com.lantera.qinghua.bean.ServiceInfo.class);
                                            mTimConversationC2C = null;
                                            if (mTimConversationC2C == null) {
                                                // Without a waitress im_id no conversation can be
                                                // built, so the ring stops and the busy toast
                                                // finishes the activity.
                                                if (mServiceInfo == null ||
                                                        mServiceInfo.data == null ||
                                                        mServiceInfo.data.waitress == null ||
                                                        TextUtils.isEmpty(mServiceInfo.data.waitress.im_id)) {
                                                    LogUtils.e(TAG, "mServiceWaitress 数据不完整,不能构造mTIMConversation对象");
                                                    mHandler.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            stopWaitressService();
                                                            showBusyToast();
                                                        }
                                                    });
                                                    return;
                                                }
                                                // The conversation is keyed by the waitress im_id.
                                                // The EventBus event then passes the full service
                                                // info to subscribers.
                                                mTimConversationC2C = TIMManager.getInstance().getConversation(TIMConversationType.C2C,
                                                        mServiceInfo.data.waitress.im_id);
                                                EventBus.getDefault().post(new GetWaitressRequirSuccEvent(mServiceInfo));
                                            }
                                            //开始向客服发送服务命令,尝试3次
                                            if (mServiceCmd == null)
                                                mServiceCmd = new ServiceInfo();
                                            mServiceCmd.info.room = mServiceInfo.data.waitress.room;
                                            mServiceCmd.info.tel = mUserInfo.data.phone;
                                            mServiceCmd.info.name = mUserInfo.data.name;
                                            mServiceCmd.info.room = mServiceInfo.data.waitress.room;
                                            mServiceCmd.info.service_id = mServiceInfo.data.service_id;
                                            // Longitude and latitude come from LocationManager's
                                            // current location at send time.
                                            mServiceCmd.info.longtitude = LocationManager.get().getLocation().getmLong();
                                            mServiceCmd.info.latitude = LocationManager.get().getLocation().getmLa();
                                            mCustomServieMessage = new CustomMessage(mServiceCmd);
                                            // The first send only logs its result. Retries come
                                            // from the timed SEND_SERVICE_COMMAND whether this
                                            // send succeeds or not.
                                            mTimConversationC2C.sendMessage(mCustomServieMessage.getMessage(),
                                                    new TIMValueCallBack<TIMMessage>() {
                                                        @Override
                                                        public void onError(int code, String desc) {
                                                            LogUtils.e(TAG, "发送 service命令失败:" + code + ":" + desc);
                                                        }

                                                        @Override
                                                        public void onSuccess(TIMMessage timMessage) {
                                                            LogUtils.e(TAG, "第1次发送service命令成功");
                                                        }
                                                    });
                                            mSendServiceCommandCount++;
                                            LogUtils.e(TAG, "发送客服命令mSendServiceCommandCount=" + mSendServiceCommandCount);
                                            // The resend at 5 s reschedules itself. The check at
                                            // 15 s cancels the call unless
                                            // removeCancelCmdAfterFifteen removes it first.
                                            mHandler.sendEmptyMessageDelayed(SEND_SERVICE_COMMAND, 5000);
                                            //15秒后再检查是否连接上呼叫的客服
                                            mHandler.sendEmptyMessageDelayed(CHECK_CONNECTING, 15000);
                                        } else if (errorInfo.code == 504) {
                                            // WAITTRESS_BUSY stops the ring, clears the timers
                                            // and, 1.6 s later, shows the busy toast.
                                            mHandler.sendEmptyMessageDelayed(WAITTRESS_BUSY, 2000);
                                        } else if (errorInfo.code == 505) {
                                            // Two timers on the main thread: at 2 s the ring stops
                                            // and pending messages and counters are cleared; at
                                            // 3.6 s the off-duty toast finishes the activity.
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    stopWaitressService();
                                                    removeCancelCmdAfterFifteen();
                                                    removeSendSeriveCmd();
                                                    reset();
                                                }
                                            }, 2000);

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    showOffDutyToast();
                                                    isRequest = false;
                                                }
                                            }, 3600);

                                        } else {
                                            // Any other code stops the ring, clears isRequest and
                                            // shows the failure toast.
                                            stopWaitressService();
                                            isRequest = false;
                                            showFailToast();
                                        }
                                    }
                                });
                            }
                        });
            } else {
                // No-coin path, the same as the empty-coin branch below.
                mContext.finish();
                isRequest = false;
                stopWaitressService();
                ToastUtils.longShow("金币余额不足，请充值");
                ttsTips("金币余额不足，请充值", mStandardTtsUiListener);
            }
        } else {
            mContext.finish();
            isRequest = false;
            stopWaitressService();
            ToastUtils.longShow("金币余额不足，请充值");
            ttsTips("金币余额不足，请充值", mStandardTtsUiListener);
        }
    }

    /**
     * Speaks only when CAR_TYPE is 1 and START_XF_CLIENT is set. create is called before every
     * speak.
     */
    private void ttsTips(String tip, ITtsUiListener listenner) {
        if (AppConstants.CAR_TYPE == 1) {
            if (AppConstants.START_XF_CLIENT) {
                FlyTtsManager.getInstance().create(3);
                FlyTtsManager.getInstance().speak(tip, listenner);
            }
        }
    }

    /**
     * Listener whose callbacks are all empty, so speech progress and errors are ignored.
     */
    private ITtsUiListener mStandardTtsUiListener = new ITtsUiListener() {
        @Override
        public void onInterrupted() {

        }

        @Override
        public void onError(int i) {

        }

        @Override
        public void onPlayBegin() {

        }

        @Override
        public void onProgress(int i, int i1) {

        }

        @Override
        public void onPlayCompleted() {

        }
    };

    /**
     * Bound to the main looper so every case can show toasts, finish the activity and call the IM
     * SDK on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEND_SERVICE_COMMAND:
                    // A resend needs the count below 3 plus an existing conversation and message.
                    // If either is missing, nothing is rescheduled and the chain ends.
                    if (mSendServiceCommandCount < 3) {
                        if (mTimConversationC2C != null && mCustomServieMessage != null) {
                            mTimConversationC2C.sendMessage(mCustomServieMessage.getMessage(), new TIMValueCallBack<TIMMessage>() {
                                        @Override
                                        public void onError(int i, String s) {
                                            LogUtils.e(TAG, "发送Service命令失败，失败错误码:" + i + ",错误原因:" + s);
                                        }

                                        @Override
                                        public void onSuccess(TIMMessage timMessage) {
                                            LogUtils.e(TAG, "发送Service命令成功");
                                        }
                                    }
                            );
                            mSendServiceCommandCount++;
                            LogUtils.e(TAG, "发送客服命令mSendServiceCommandCount=" + mSendServiceCommandCount);
                            mHandler.sendEmptyMessageDelayed(SEND_SERVICE_COMMAND, 5000);
                        }
                    } else {
                        LogUtils.e(TAG, "已连续发送3次,不再发送");
                    }
                    break;
                // Reached 15 s after the first send if not removed. It clears resends and
                // counters, sends a cancel flagged as timed out, and shows the busy toast 1.2 s
                // later.
                case CHECK_CONNECTING:
                    //仍未连上呼叫的客服则取消
                    stopWaitressService();
                    removeSendSeriveCmd();
                    reset();
                    sendCancelIMMsg(true);
                    mHandler.sendEmptyMessageDelayed(WAITTRESS_BUSY_NOTIFY, 1200);
                    break;
                case WAITTRESS_BUSY:
                    stopWaitressService();
                    // No cancel message is sent here because no service command was sent for a
                    // busy response.
                    removeCancelCmdAfterFifteen();
                    removeSendSeriveCmd();
                    reset();
                    mHandler.sendEmptyMessageDelayed(WAITTRESS_BUSY_NOTIFY, 1600);
                    break;
                // Scheduled by reconnect: it marks a request in progress, restarts the ring and
                // issues a new request.
                case CONTINUE_REQUEST_WAITRESS:
                    LogUtils.e(TAG, "重新请求空闲客服");
                    isRequest = true;
                    startWaitingWaitress();
                    getLiveService();
                    break;
                case WAITTRESS_BUSY_NOTIFY:
                    showBusyToast();
                    isRequest = false;
                    break;
                case NETWORK_ERROR:
                    stopWaitressService();
                    showNetWorkErrorToast();
                    break;
                case FAIL:
                    stopWaitressService();
                    showFailToast();
                    break;
            }
        }
    };

    /**
     * Stops only the ring tone; any pending handler messages remain scheduled.
     */
    public void stopWaitressService() {
        stopPhoneMusic();
    }

    /**
     * 停止铃声
     */
    private void stopPhoneMusic() {
        // stop() then release() frees the player; the next ring creates a new one. Exceptions
        // thrown by either call are only logged.
        if (mMediaPlayer != null) {
            // stop() then release() frees the player; exceptions from either are only logged.
            try {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            } catch (Exception e) {
                LogUtils.e(TAG, "关闭响铃出错:" + e.getMessage());
            }
            mMediaPlayer = null;
        }
    }

    /**
     * Removes the pending 15 s connection check.
     */
    public void removeCancelCmdAfterFifteen() {
        if (mHandler != null)
            mHandler.removeMessages(CHECK_CONNECTING);
    }

    /**
     * Removes the pending resend, which ends the retry chain.
     */
    public void removeSendSeriveCmd() {
        if (mHandler != null)
            mHandler.removeMessages(SEND_SERVICE_COMMAND);
    }

    /**
     * Sets both counters to 0 so the next request starts with three fresh sends.
     */
    public void reset() {
        mSendServiceCommandCount = 0;
        serviceRequirRequestCount = 0;
    }

    private void showOffDutyToast() {
        String busyStr = "客服已下班";
        Toast toast = Toast.makeText(mContext.getApplicationContext(), busyStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mContext.finish();
    }

    /**
     * Uses the custom busy layout as a long toast, then finishes the activity.
     */
    private void showBusyToast() {
        Toast toast = new Toast(mContext.getApplicationContext());
        View view = mContext.getLayoutInflater().inflate(R.layout.toast_waitress_busy,null);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mContext.finish();
    }

    /**
     * The only toast here that leaves the activity open.
     */
    public void showHangUpToast() {
        String busyStr = "擎话小蜜忙,尝试为您安排下一位";
        Toast toast = Toast.makeText(mContext.getApplicationContext(), busyStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showNetWorkErrorToast() {
        String busyStr = "小主,网络开小差~";
        Toast toast = Toast.makeText(mContext.getApplicationContext(), busyStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mContext.finish();
    }

    public void showFailToast() {
        String busyStr = "小主,未能帮您联系到客服,请您重新尝试~";
        Toast toast = Toast.makeText(mContext.getApplicationContext(), busyStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        mContext.finish();
    }

    /**
     * Sets the static flag before any check. Builds the conversation from the waitress im_id if
     * needed, and sends only when waitress data exists. isTimeOut is sent as the string "true" or
     * "false".
     */
    public void sendCancelIMMsg(boolean isTimeOut) {
        mHasSendCancel = true;
        if (mTimConversationC2C == null) {
            if (mServiceInfo == null ||
                    mServiceInfo.data == null ||
                    mServiceInfo.data.waitress == null ||
                    TextUtils.isEmpty(mServiceInfo.data.waitress.im_id)) {
                LogUtils.e(TAG, "mTimConversationC2C 对象为空 且 缺少必要参数,无法构造,不能发送取消命令");
                return;
            }
            mTimConversationC2C = TIMManager.getInstance().getConversation(TIMConversationType.C2C,
                    mServiceInfo.data.waitress.im_id);
        }

        if (mCancelInfo == null)
            mCancelInfo = new CancelInfo();
        if (mServiceInfo != null &&
                mServiceInfo.data != null &&
                mServiceInfo.data.waitress != null) {
            mCancelInfo.info.room = mServiceInfo.data.waitress.room;
            mCancelInfo.info.isTimeOut = String.valueOf(isTimeOut);
            mCancelInfo.info.tel = mUserInfo.data.phone;
            mCancelInfo.info.name = mUserInfo.data.name;
            mCancelInfo.info.room = mServiceInfo.data.waitress.room;
            mCancelInfo.info.service_id = mServiceInfo.data.service_id;
            mCustomCancelMessage = new CustomMessage(mCancelInfo);
            mTimConversationC2C.sendMessage(mCustomCancelMessage.getMessage(),
                    new TIMValueCallBack<TIMMessage>() {
                        @Override
                        public void onError(int i, String s) {
                            LogUtils.e(TAG, "发送Cancel命令失败，失败错误码:" + i + ",错误原因:" + s);
                            // Clearing the flag on a failed send lets callers see that the cancel
                            // was not delivered.
                            mHasSendCancel = false;
                        }

                        @Override
                        public void onSuccess(TIMMessage timMessage) {
                            LogUtils.e(TAG, "发送Cancel命令成功");
                        }
                    });
        } else {
            LogUtils.e(TAG, "mServiceWaitress中数据不完整,不发送Cancel命令");
        }
    }

    /**
     * After 1.5 s, CONTINUE_REQUEST_WAITRESS rings again and makes a new request.
     */
    public void reconnect() {
        mHandler.sendEmptyMessageDelayed(CONTINUE_REQUEST_WAITRESS, 1500);
    }
}
