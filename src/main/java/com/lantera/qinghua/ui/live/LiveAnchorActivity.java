/*
 * Runs a live-room screen. It hosts a LiveAnchorFragment for the anchor passed in the intent,
 * records the in-room state in QHServiceConstants, QHServiceSpUtils and QHShareActivityUtils, and
 * adds voice control through two keyword-spotting scenes. The "live" scene is active while
 * watching and the "message" scene while recording a message: recording start swaps live for
 * message, and recording stop or any finished prompt brings live back. Spoken prompts go through
 * FlyTtsManager, and their listeners pause the fragment's business while a prompt plays and resume
 * it afterwards. Delayed steps run as NoLeakedHandler messages: resuming after a voice message,
 * clearing a gift confirmation, and completing a sent message. The flags mReceiveGift,
 * mLeavingMessage and mHasShowGiftView are shared by the voice callbacks, the UI-thread runnables
 * and the handler.
 */
package com.lantera.qinghua.ui.live;

import android.animation.Animator;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.aspsine.irecyclerview.SimpleAnimatorListener;
import com.base.framework.common.ViewInject;
import com.lantera.qinghua.R;
import com.lantera.qinghua.aidl.QHServiceConstants;
import com.lantera.qinghua.aidl.QHServiceSpUtils;
import com.lantera.qinghua.aidl.QHShareActivityUtils;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.LiveFinishEvent;
import com.lantera.qinghua.bean.event.CheckCrossTalkEvent;
import com.lantera.qinghua.bean.event.GiftViewDismissEvent;
import com.lantera.qinghua.bean.event.HideBackBottonEvent;
import com.lantera.qinghua.bean.event.NextAnchorEvent;
import com.lantera.qinghua.bean.event.PauseEvent;
import com.lantera.qinghua.bean.event.PlayEvent;
import com.lantera.qinghua.bean.event.PreviousAnchorEvent;
import com.lantera.qinghua.bean.event.ShowBackBottonEvent;
import com.lantera.qinghua.bean.event.StartVoiceEvent;
import com.lantera.qinghua.broadcastreceiver.POWER_ON_ToPlayReceiver;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.receiver.NetWorkStateChangedReceiver;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.view.GiveGiftPopWindow;
import com.iflytek.sdk.interfaces.ISvwUiListener;
import com.iflytek.sdk.interfaces.ITtsUiListener;
import com.iflytek.sdk.manager.FlySvwManager;
import com.iflytek.sdk.manager.FlyTtsManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import fm.qinghua.aidl.OnServiceListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LiveAnchorActivity extends BaseActivity implements View.OnClickListener {
    /**
     * dispatchTouchEvent hands each MotionEvent to every listener here, in registration order,
     * before normal dispatch. Adding the same listener twice makes it receive each event twice,
     * and remove drops only the first copy.
     */
    private List<CustomTouchListener> customTouchListeners = new ArrayList<>();

    private boolean hasStartShare = false;
    public LiveAnchorFragment mLiveAnchorFragment;
    @ViewInject(R.id.fl_container)
    private FrameLayout mContainer;
    @ViewInject(R.id.ll_live_anchor)
    private LinearLayout mCloseLl;

    /**
     * Read from the intent in initView. It is also published as QHServiceConstants.CURRENT_ANCHOR,
     * passed to the fragment as "anchorInfo", and its name is sent in the previous/next anchor
     * events.
     */
    AnchorListInfo.Anchor mCurrentAnchor;

    private static final String SCENE_LIVE = "live";
    private static final String SCENE_MESSAGE = "message";
    /**
     * Comma-separated phrases registered for the "live" scene in startLiveMvw. mLiveISvwListener
     * matches the exact result string, so a phrase can only trigger a case if it appears both here
     * and in that switch.
     */
    private String SCENE_KEYWORDS_LIVE = "结束留言,发送发送,发送留言,发留言,取消取消,取消,不送了,取消送礼,关闭送礼,玫瑰花,金话筒,堵车求安慰,豪华跑车,上一个主播,下一个主播,呼叫小蜜,擎话小蜜," +
            "呼叫擎话小蜜,呼叫擎话客服,换个主播,换个直播间,上一个直播间,下一个直播间,送玫瑰花,送金话筒,送堵车求安慰,送豪华跑车,确认,是的,送出,确认送出,发语音,发消息,送礼,给主播送礼,打赏主播,退出直播间,退出直播,关闭直播间,关闭直播";
    /**
     * Registered only while recording; mMessageISvwListener handles just these stop and cancel
     * phrases.
     */
    private String SCENE_KEYWORDS_MESSAGE = "结束留言,发送留言,取消取消,发送发送";

    /**
     * Set when the network drops. A later WiFi or data callback restarts media only if this is
     * true, so a connect callback with no earlier loss does nothing.
     */
    private boolean mHasDisConnect = false;
    /**
     * Defaults to "touch" but is replaced by the intent's "wake_type" extra whenever the intent is
     * non-null. getStringExtra returns null if that extra is missing. The value feeds the
     * enter-room analytics.
     */
    private String mWake_type = "touch";

    /**
     * Message codes for NoLeakedHandler.handleMessage; only their distinctness matters.
     */
    private static final int RESET_RECEIVE_SEND_GIFT = 301;
    private static final int CONTINUE_BUSINESS = 201;
    private static final int PAUSE_BUSINESS = 202;
    private static final int LEAVING_MESSAGE = 302;
    private static final int UPDATEDISTANCE = 11;

    /**
     * Created in onCreate. onDestroy removes all of its pending messages and posted runnables.
     */
    private NoLeakedHandler mNoLeakedHandler;
    /**
     * True from a voice gift choice until a confirm phrase, a cancel, the start of a message, or
     * RESET_RECEIVE_SEND_GIFT five seconds after the confirmation prompt ends. Confirm phrases
     * send a gift only while this is true.
     */
    private boolean mReceiveGift = false;
    /**
     * Set after the select-gift prompt opens the gift view and cleared by GiftViewDismissEvent.
     * Spoken gift names are accepted only while this is true.
     */
    private boolean mHasShowGiftView = false;

    private LottieAnimationView mLottieAnimationViewRose;
    private LottieAnimationView mLottieAnimationViewMic;
    private LottieAnimationView mLottieAnimationViewTrafficJam;
    private LottieAnimationView mLottieAnimationViewCar;

    private NetWorkStateChangedReceiver mNetWorkStateChangedReceiver;

    /**
     * Handles the "message" scene, which is active during recording. Each fragment call is posted
     * with runOnUiThread.
     */
    private ISvwUiListener mMessageISvwListener = new ISvwUiListener() {
        @Override
        public void onCusWakeup(String scene, int id, String result, int score) {
            LogUtils.e(TAG, "讯飞唤醒词 onCusWakeup :" + "result==" + result + ",scene==" + scene + ",score==" +
                    score + ",id=" + id);

            switch (result) {

                // Stopping keeps mLeavingMessage as it is, so onRecordStop still schedules
                // LEAVING_MESSAGE and the message is sent three seconds later.
                case "结束留言":
                case "发送留言":
                case "发送发送":
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLiveAnchorFragment.stopRecord();
                        }
                    });
                    break;
                // The cancel prompt uses the standard listener, so playing it also pauses business
                // and stops the live scene. While recording, clearing mLeavingMessage before
                // stopRecord means onRecordStop schedules nothing. After recording, the pending
                // LEAVING_MESSAGE inside its three-second window is removed instead.
                case "取消取消":
                    ttsTips("取消了留言", mLiveStandardTtsUiListener);
                    if (isInRecording()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e(TAG, "讯飞 留言(录音中):取消命令,取消留言");
                                mLeavingMessage = false;
                                mLiveAnchorFragment.stopRecord();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLiveAnchorFragment.stopRecord();
                                if (mLeavingMessage) {
                                    LogUtils.e(TAG, "讯飞 留言(录音结束):取消命令,取消留言");
                                    mLeavingMessage = false;
                                    mNoLeakedHandler.removeMessages(LEAVING_MESSAGE);
                                } else {
                                    LogUtils.e(TAG, "讯飞 留言(录音结束):取消命令,取消留言else");
                                }
                            }
                        });

                    }
                    break;
            }
        }

        @Override
        public void onError(int errorCode) {
            // Retries restarting the message scene every three seconds. A successful start resets
            // mRetryCount to 0. Once five failed retries have accumulated, the next error speaks
            // the failure prompt.
            if (mRetryCount < 5) {
                int delay = 3000;
                mRetryCount++;
                mNoLeakedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLeaveMessageMvw();
                    }
                }, delay);
            } else {
                ttsTips("语音功能初始化失败,暂不支持语音交互,请重新进入直播间", mLiveStandardTtsUiListener);
            }
        }
    };

    /**
     * Shared by both scene listeners, so errors in either scene count toward the same limit of
     * five.
     */
    private int mRetryCount = 0;
    /**
     * Handles the "live" scene. Each phrase group below maps to one action.
     */
    private ISvwUiListener mLiveISvwListener = new ISvwUiListener() {

        // Remembers the last spoken gift, so a later confirm phrase sends that gift. It is not
        // cleared after sending.
        GiveGiftPopWindow.GiftType giftType;

        @Override
        public void onError(int code) {
            LogUtils.e(TAG, "讯飞唤醒词 onError:code==" + code);
            if (mRetryCount < 5) {
                int delay = 3000;
                mRetryCount++;
                mNoLeakedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startLiveMvw("onError");
                    }
                }, delay);
            } else {
                ttsTips("语音功能初始化失败,暂不支持语音交互,请重新进入直播间", mLiveStandardTtsUiListener);
            }
        }

        @Override
        public void onCusWakeup(String scene, int id, String result, int score) {

            LogUtils.e(TAG, "讯飞唤醒词 onCusWakeup live:" + "result==" + result + ",scene==" + scene + ",score==" +
                    score + ",id=" + id);

            switch (result) {
                // Exit phrases only call finish(); clearing the global state, the receivers and
                // the handler is left to onDestroy.
                case "退出直播间":
                case "退出直播":
                case "关闭直播":
                case "关闭直播间":
                    finish();
                    break;
                // This stop runs immediately on the callback; callService stops the scene again
                // later on the UI thread before calling the fragment.
                case "擎话小蜜":
                case "呼叫小蜜":
                case "呼叫擎话小蜜":
                case "呼叫擎话客服":
                    callService();
                    stopLiveMvw("呼叫擎话客服");
                    break;
                // If the gift view is already open, the user is asked to choose a gift. Otherwise
                // the question is spoken with mSelectGiftTtsUiListener, which opens the gift view
                // once the question finishes.
                case "送礼":
                case "给主播送礼":
                case "打赏主播":
                    if (mHasShowGiftView) {
                        ttsTips("请选择要送出的礼物", mLiveStandardTtsUiListener);
                    } else {
                        ttsTips("您要送哪个?", mSelectGiftTtsUiListener);
                    }
                    break;
                // A bare gift name and its prefixed form map to the same type. They act only while
                // the gift view is open and lead to a spoken confirmation request, not an
                // immediate send.
                case "玫瑰花":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.ROSE;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                case "金话筒":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.GOLDMIC;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                case "堵车求安慰":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.DCQAW;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                case "豪华跑车":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.PORSCHE;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                case "送玫瑰花":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.ROSE;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                case "送金话筒":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.GOLDMIC;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                case "送堵车求安慰":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.DCQAW;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                case "送豪华跑车":
                    if (mHasShowGiftView) {
                        giftType = GiveGiftPopWindow.GiftType.PORSCHE;
                        receiveSendGiftOrder(giftType);
                    }
                    break;
                // The event carries the current anchor's name, and this room then closes.
                case "上一个主播":
                case "上一个直播间":
                    EventBus.getDefault().post(new PreviousAnchorEvent(mCurrentAnchor.name));
                    finish();
                    break;
                case "下一个主播":
                case "换个主播":
                case "换个直播间":
                case "下一个直播间":
                    EventBus.getDefault().post(new NextAnchorEvent(mCurrentAnchor.name));
                    finish();
                    break;

                // Clearing mReceiveGift first means a repeated confirm does nothing. The send runs
                // on the UI thread with no result listener.
                case "确认":
                case "是的":
                case "是":
                case "确认送出":
                    if (mReceiveGift) {
                        mReceiveGift = false;
                        if (mLiveAnchorFragment != null) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLiveAnchorFragment.mLiveAnchorView.sendGift(giftType, null);
                                }
                            });
                        }
                    } else {
                        LogUtils.e(TAG, "讯飞 确认送礼else");
                    }
                    break;
                // One cancel handles only the first pending item, in this order: a gift
                // confirmation, then a message, then closing an open gift view.
                case "取消":
                    if (mReceiveGift) {
                        mReceiveGift = false;
                    } else if (mLeavingMessage) {
                        mLeavingMessage = false;
                        LogUtils.e(TAG, "讯飞留言,取消了留言");
                    } else {
                        if (mHasShowGiftView) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissGiftView(null);
                                }
                            });
                        }
                    }
                    break;

                case "发语音":
                case "发消息":
                case "发留言":
                    startLeaveMessage();
                    break;

                // This acts only while recording. mLeavingMessage is set before stopRecord so that
                // onRecordStop schedules the message to be sent.
                case "结束留言":
                case "发送留言":
                case "发送发送":
                    boolean inRecording = mLiveAnchorFragment.isInRecording();
                    LogUtils.e(TAG, "讯飞 Live场景下发送发送命令,是否处于录音中" + isInRecording());
                    if (inRecording) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLeavingMessage = true;
                                mLiveAnchorFragment.stopRecord();
                            }
                        });
                    }
                    break;

                // A message waiting in its post-recording window is dropped and its pending send
                // removed. If no message is pending but recording is running, the flag is cleared
                // and recording stopped, so nothing is sent.
                case "取消取消":
                    if (mLeavingMessage) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mLiveAnchorFragment.stopRecord();
                                LogUtils.e(TAG, "讯飞 留言(录音结束live):取消命令,取消留言");
                                mLeavingMessage = false;
                                mNoLeakedHandler.removeMessages(LEAVING_MESSAGE);
                                ttsTips("取消了留言", mLiveStandardTtsUiListener);
                            }
                        });
                    } else {

                        LogUtils.e(TAG, "讯飞 留言(录音结束live):取消命令,取消留言else");
                        boolean inRecording2 = mLiveAnchorFragment.isInRecording();
                        LogUtils.e(TAG, "讯飞 留言 取消取消命令:" + inRecording2);
                        if (inRecording2) {
                            mLeavingMessage = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mLiveAnchorFragment.stopRecord();
                                }
                            });
                        }
                    }
                    break;

                // These close the gift view only if it is open; a pending confirmation is left
                // alone.
                case "不送了":
                case "取消送礼":
                case "关闭送礼":
                    if (mHasShowGiftView) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismissGiftView(null);
                            }
                        });
                    }
                    break;
            }
        }
    };
    
    /**
     * Prompt listener: while a prompt plays, the fragment's business and the live scene are
     * stopped, and both resume when playback completes, errs or is interrupted after it began.
     */
    private ITtsUiListener mLiveStandardTtsUiListener = new ITtsUiListener() {
        // Set only by onPlayBegin. onError and onInterrupted therefore resume business only when a
        // pause actually happened.
        private boolean mPlaying;

        @Override
        public void onError(int i) {
            if (mPlaying) onPlayCompleted();
        }

        @Override
        public void onPlayBegin() {
            mPlaying = true;
            mLiveAnchorFragment.pauseBusiness();
            stopLiveMvw("mLiveStandardTtsUiListener");

        }

        @Override
        public void onInterrupted() {
            if (mPlaying) onPlayCompleted();
        }

        @Override
        public void onPlayCompleted() {
            mPlaying = false;
            mLiveAnchorFragment.continueBusiness();
            startLiveMvw("mLiveStandardTtsUiListener onPlayCompleted");

        }

        @Override
        public void onProgress(int i, int i1) {

        }
    };
    /**
     * When the confirmation prompt completes, the live scene restarts and RESET_RECEIVE_SEND_GIFT
     * is scheduled in five seconds, giving the user that long to confirm. onError and
     * onInterrupted are empty, so only a completed prompt does this.
     */
    private ITtsUiListener mConfirmSendGiftTtsUiListener = new ITtsUiListener() {
        @Override
        public void onError(int i) {

        }

        @Override
        public void onPlayBegin() {
            mLiveAnchorFragment.pauseBusiness();
            stopLiveMvw("mConfirmSendGiftTtsUiListener");

        }

        @Override
        public void onInterrupted() {

        }

        @Override
        public void onPlayCompleted() {
            mLiveAnchorFragment.continueBusiness();
            startLiveMvw("mConfirmSendGiftTtsUiListener onPlayCompleted");
            mNoLeakedHandler.sendEmptyMessageDelayed(RESET_RECEIVE_SEND_GIFT, 5 * 1000);
        }

        @Override
        public void onProgress(int i, int i1) {

        }
    };
    /**
     * On completion, the UI thread restarts the live scene, opens the gift view with wake type
     * "voice" and sets mHasShowGiftView, so gift names spoken afterwards are accepted.
     */
    private ITtsUiListener mSelectGiftTtsUiListener = new ITtsUiListener() {
        @Override
        public void onError(int i) {

        }

        @Override
        public void onPlayBegin() {
            mLiveAnchorFragment.pauseBusiness();
            stopLiveMvw("mSelectGiftTtsUiListener");

        }

        @Override
        public void onInterrupted() {

        }

        @Override
        public void onPlayCompleted() {
            mLiveAnchorFragment.continueBusiness();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startLiveMvw("mSelectGiftTtsUiListener onPlayCompleted");
                    showGiftView("voice", null);
                    mHasShowGiftView = true;
                }
            });

        }

        @Override
        public void onProgress(int i, int i1) {

        }
    };

    private boolean mLeavingMessage = false;

    /**
     * The end of any gift animation clears mInGiftAnimation and hides all four views, which lets
     * the next gift play.
     */
    private SimpleAnimatorListener mSimpleAnimatorListener = new SimpleAnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            mInGiftAnimation = false;
            mLottieAnimationViewRose.setVisibility(View.GONE);
            mLottieAnimationViewMic.setVisibility(View.GONE);
            mLottieAnimationViewTrafficJam.setVisibility(View.GONE);
            mLottieAnimationViewCar.setVisibility(View.GONE);
        }
    };

    /**
     * Reached through CONTINUE_BUSINESS after a voice message, undoing pauseBusiness(Message).
     */
    private void continueBusiness() {
        mLiveAnchorFragment.continueBusiness();
        startLiveMvw("continueBusiness");
    }


    private void pauseBusiness() {
        mLiveAnchorFragment.pauseBusiness();
        stopLiveMvw("pauseBusiness");
    }

    /**
     * msg.obj is the pause length in milliseconds set by onReceiveStartVoiceEvent, and
     * CONTINUE_BUSINESS resumes after it. For example, a 4-second voice message gives 4000 + 1000
     * = 5000 ms.
     */
    private void pauseBusiness(Message msg) {
        mLiveAnchorFragment.pauseBusiness();
        Long delay = (Long) msg.obj;
        mNoLeakedHandler.sendEmptyMessageDelayed(CONTINUE_BUSINESS, delay);
        stopLiveMvw("pauseBusiness");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mNoLeakedHandler = new NoLeakedHandler(this);

        // 注册播放控制广播
        IntentFilter stateFilter = new IntentFilter();
        // The receiver is unregistered in onDestroy; the field is set when the object is
        // constructed, so it exists here.
        stateFilter.addAction("android.intent.action.POWER_ON.toplay");
        registerReceiver(mPlayControlReceiver, stateFilter);
    }

    @Override
    protected void initView() {
        // 保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Keeps the screen on, loads the layout and the four gift animation views, then builds the
        // fragment for the intent's anchor.
        setContentView(R.layout.activity_live_anchor);
        mLottieAnimationViewRose = (LottieAnimationView) findViewById(R.id.iv_rose);
        mLottieAnimationViewMic = (LottieAnimationView) findViewById(R.id.iv_mic);
        mLottieAnimationViewTrafficJam = (LottieAnimationView) findViewById(R.id.iv_trafficjam);
        mLottieAnimationViewCar = (LottieAnimationView) findViewById(R.id.iv_car);
        // Clears the global live state before finishing. onDestroy clears it only if
        // QHShareActivityUtils still points at this activity.
        mCloseLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QHServiceSpUtils.put("sp_live_enter", false);
                QHServiceConstants.IN_LIVE = false;
                QHServiceConstants.CURRENT_ANCHOR = null;
                QHShareActivityUtils.setLiveActivity(null);
                finish();
            }
        });

        mCurrentAnchor = (AnchorListInfo.Anchor) getIntent().getSerializableExtra(AppConstants.PARAM_ANCHOR);
        QHServiceConstants.CURRENT_ANCHOR = mCurrentAnchor;
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        mLiveAnchorFragment = new LiveAnchorFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("anchorInfo", mCurrentAnchor);
        mLiveAnchorFragment.setArguments(bundle);
        // The fragment receives the anchor through its arguments and fills fl_container.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container, mLiveAnchorFragment).commit();

        // Marks a live room as entered in preferences, in QHServiceConstants and in
        // QHShareActivityUtils; the close button, back and onDestroy undo this.
        QHServiceSpUtils.put("sp_live_enter", true);
        QHServiceConstants.IN_LIVE = true;
        QHShareActivityUtils.setLiveActivity(this);

        Intent intent = getIntent();
        if (intent != null) {
            mWake_type = intent.getStringExtra("wake_type");
        }
        SensorsDataUtil.goToRoom(getApplicationContext(), mCurrentAnchor, true, mWake_type);
        // Starts a SensorsData timer named "leaveRoom", so a later tracked leaveRoom event carries
        // the elapsed seconds.
        SensorsDataAPI.sharedInstance().trackTimerBegin("leaveRoom", TimeUnit.SECONDS);

        // Built once. A disconnect pauses media and sets mHasDisConnect, and the next WiFi or data
        // callback restarts media once and clears the flag.
        if (mNetWorkStateChangedReceiver == null) {
            mNetWorkStateChangedReceiver = new NetWorkStateChangedReceiver();
            mNetWorkStateChangedReceiver.addOnNetWorkStateChangedListener(new NetWorkStateChangedReceiver.OnNetWorkStateChangedListener() {
                @Override
                public void onWiFiConnect() {

                    if (mHasDisConnect) {
                        mHasDisConnect = false;
                        if (mLiveAnchorFragment != null)
                            mLiveAnchorFragment.startMedia();
                    }
                }

                @Override
                public void onDataConnect() {

                    if (mHasDisConnect) {
                        mHasDisConnect = false;
                        if (mLiveAnchorFragment != null)
                            mLiveAnchorFragment.startMedia();
                    }
                }

                @Override
                public void onDisConnect() {
                    mHasDisConnect = true;
                    if (mLiveAnchorFragment != null)
                        mLiveAnchorFragment.pauseMedia();
                }
            });
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Unregistered in onDestroy.
        registerReceiver(mNetWorkStateChangedReceiver, filter);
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
        // Keyword listening starts on each resume and stops in onPause.
        startLiveMvw("onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        stopLiveMvw("onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // LiveFinishEvent is posted before unregistering. Global state is reset only while this
        // activity is still the registered live activity, so a newer room that registered itself
        // keeps its state. Clearing the handler stops any pending retry, resume or message send.
        EventBus.getDefault().post(new LiveFinishEvent());
        EventBus.getDefault().unregister(this);
        if (mLiveAnchorFragment != null)
            mLiveAnchorFragment.stopBusiness();
        SensorsDataUtil.leaveRoom(getApplicationContext(), mCurrentAnchor, "返回");
        unregisterReceiver(mNetWorkStateChangedReceiver);
        if (QHShareActivityUtils.getLiveActivity() == this) {
            QHServiceSpUtils.put("sp_live_enter", false);
            QHServiceConstants.IN_LIVE = false;
            QHServiceConstants.CURRENT_ANCHOR = null;
            QHShareActivityUtils.setLiveActivity(null);
        }

        mNoLeakedHandler.removeCallbacksAndMessages(null);

        unregisterReceiver(mPlayControlReceiver);

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    public void registerCustomTouchListener(CustomTouchListener customTouchListener) {
        customTouchListeners.add(customTouchListener);
    }

    public void unRegisterCustomTouchListener(CustomTouchListener customTouchListener) {
        customTouchListeners.remove(customTouchListener);
    }

    /**
     * Listeners only observe events and cannot consume them; null entries are skipped. The return
     * value is always super's.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (customTouchListeners != null) {
            for (CustomTouchListener customTouchListener : customTouchListeners) {
                if (customTouchListener != null) {
                    customTouchListener.onTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    public interface CustomTouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    @Override
    public void onBackPressed() {
        // Clears the same global state as the close button before the default back handling.
        LogUtils.e(TAG, "点击了 返回键");
        QHServiceSpUtils.put("sp_live_enter", false);
        QHServiceConstants.IN_LIVE = false;
        QHServiceConstants.CURRENT_ANCHOR = null;
        QHShareActivityUtils.setLiveActivity(null);
        super.onBackPressed();
    }

    @Subscribe
    public void onReceiveHideBackEvent(HideBackBottonEvent hideBackEvent) {
        LogUtils.e(TAG, "收到了隐藏返回按钮事件");
        if (mCloseLl != null)
            mCloseLl.setVisibility(View.GONE);
    }

    @Subscribe
    public void onShowBackBottonEvent(ShowBackBottonEvent backBottonEvent) {
        LogUtils.e(TAG, "收到了显示返回按钮事件");
        if (mCloseLl != null)
            mCloseLl.setVisibility(View.VISIBLE);
    }

    @Subscribe
    public void onReceiveCheckCrossTalkEvent(CheckCrossTalkEvent event) {
        LogUtils.e(TAG, "收到了检查串音事件");
    }

    /**
     * Pauses business for the voice message's length plus one second. For example, mDuration 4
     * becomes 5000 ms, and CONTINUE_BUSINESS resumes afterwards.
     */
    @Subscribe
    public void onReceiveStartVoiceEvent(StartVoiceEvent startVoiceEvent) {
        LogUtils.e(TAG, "收到了 语音消息开始播放事件,时长:" + startVoiceEvent.mDuration);
        Message message = Message.obtain();
        message.what = PAUSE_BUSINESS;
        message.obj = startVoiceEvent.mDuration * 1000L + 1000L;
        mNoLeakedHandler.sendMessage(message);
    }

    /**
     * Forwards to the fragment. If there is none, the listener gets error 30035. A RemoteException
     * from the listener is only printed.
     */
    public void showGiftView(String wake_type, OnServiceListener listener) {
        try {
            if (mLiveAnchorFragment == null) {
                listener.onFail(30035, "未能获取礼物");
            } else {
                mLiveAnchorFragment.showGiftView(wake_type, listener);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void dismissGiftView(OnServiceListener listener) {
        mLiveAnchorFragment.dismissGiftView(listener);
    }

    /**
     * On the UI thread this swaps to the message scene, closes the gift view, drops any pending
     * gift confirmation, sets mLeavingMessage and starts recording.
     */
    public void startLeaveMessage() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRecordStart();

                dismissGiftView(null);
                mReceiveGift = false;
                mLeavingMessage = true;
                mLiveAnchorFragment.startLeaveMessage();
            }
        });
    }

    /**
     * Runs from LEAVING_MESSAGE three seconds after recording stops. It does nothing if a cancel
     * cleared the flag in that window; otherwise it finishes the message and speaks the success
     * prompt.
     */
    public void endLeaveMessage() {
        if (mLeavingMessage) {
            LogUtils.e(TAG, "讯飞:留言:成功");
            mLeavingMessage = false;
            mLiveAnchorFragment.endLeaveMessage();
            ttsTips("留言成功", mLiveStandardTtsUiListener);
        }
    }

    /**
     * Does nothing unless CAR_TYPE is 1 and START_XF_CLIENT is set. It stops the message scene
     * first so that only one scene listens. A zero result resets mRetryCount; a non-zero result
     * shows a toast, and the listener's onError handles retries.
     */
    public void startLiveMvw(String where) {
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            stopLeaveMessageMvw();
            int result1 = FlySvwManager.getInstance(getApplicationContext()).start("live", SCENE_KEYWORDS_LIVE, mLiveISvwListener);
            LogUtils.e(TAG, "讯飞 startMvw - live :" + "result==" + result1 + ",where=" + where);
            if (result1 != 0) {
                ToastUtils.longShow("讯飞唤醒词设置失败,错误码:" + result1);
            } else {
                mRetryCount = 0;
            }
        }
    }

    /**
     * The where text is used only in the log.
     */
    public void stopLiveMvw(String where) {


        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            LogUtils.e(TAG, "讯飞 stopMvw:live" + ",where:" + where);
            FlySvwManager.getInstance(getApplicationContext()).stop(SCENE_LIVE);

        }
    }

    /**
     * Does not stop the live scene itself; onRecordStart stops it just before calling this.
     */
    public void startLeaveMessageMvw() {

        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {

            int result2 = FlySvwManager.getInstance(getApplicationContext()).start("message", SCENE_KEYWORDS_MESSAGE, mMessageISvwListener);
            LogUtils.e(TAG, "讯飞 startMvw - message :" + "result==" + result2);
            if (result2 != 0) {
                ToastUtils.longShow("讯飞唤醒词设置失败,错误码:" + result2);
            } else {
                mRetryCount = 0;
            }
        }
    }

    public void stopLeaveMessageMvw() {


        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {
            LogUtils.e(TAG, "讯飞 stopMvw:message");
            FlySvwManager.getInstance(getApplicationContext()).stop(SCENE_MESSAGE);

        }
    }

    /**
     * Ends the confirmation window opened by receiveSendGiftOrder.
     */
    private void resetReceiveSendGift() {
        LogUtils.e(TAG, "讯飞送礼命令,重置了变量");
        mReceiveGift = false;
    }

    /**
     * When voice is off nothing is spoken and the listener never fires, so business is neither
     * paused nor resumed.
     */
    private void ttsTips(String tip, ITtsUiListener listenner) {
        if (AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT) {

            FlyTtsManager.getInstance().create(3);
            FlyTtsManager.getInstance().speak(tip, listenner);
        }
    }

    public void setStopLeavingMessage() {
        mLeavingMessage = false;
    }

    /**
     * Restarting the live scene here also stops the message scene. If a message is still wanted,
     * its completion is scheduled three seconds later, and cancel phrases can remove it during
     * that time.
     */
    public void onRecordStop(final String filePath) {
        startLiveMvw("onRecordStop:" + filePath);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(TAG, "留言:录音结束了:");
                if (filePath != null) {
                    File file = new File(filePath);
                    LogUtils.e(TAG, "留言:录音结束了:" + file.getTotalSpace());
                }
                if (mLeavingMessage) {
                    mNoLeakedHandler.sendEmptyMessageDelayed(LEAVING_MESSAGE, 3000);
                }
            }
        });
    }

    @Subscribe
    public void onReceiveGiftViewDismissEvent(GiftViewDismissEvent giftViewDismissEvent) {
        mHasShowGiftView = false;
    }


    public boolean isInRecording() {
        return mLiveAnchorFragment.isInRecording();
    }

    /**
     * The listener is not used.
     */
    public void startLeaveMessage(OnServiceListener listener) {
        startLeaveMessage();
    }

    /**
     * Follows the same cancel logic as the message scene's cancel phrase, but without the spoken
     * prompt; the listener is not used.
     */
    public void cancelLeaveMessage(OnServiceListener listener) {

        if (isInRecording()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.e(TAG, "讯飞 留言(录音中):取消命令,取消留言");
                    mLeavingMessage = false;
                    mLiveAnchorFragment.stopRecord();
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mLiveAnchorFragment.stopRecord();
                    if (mLeavingMessage) {
                        LogUtils.e(TAG, "讯飞 留言(录音结束):取消命令,取消留言");
                        mLeavingMessage = false;
                        mNoLeakedHandler.removeMessages(LEAVING_MESSAGE);
                    } else {
                        LogUtils.e(TAG, "讯飞 留言(录音结束):取消命令,取消留言else");
                    }
                }
            });

        }
    }

    /**
     * Leaves mLeavingMessage unchanged, so a message in progress is still sent through
     * onRecordStop.
     */
    public void stopLeaveMessage(OnServiceListener listener) {
        mLiveAnchorFragment.stopRecord();
    }

    /**
     * Swaps scenes so that only the message keywords are heard while recording.
     */
    public void onRecordStart() {
        stopLiveMvw("onRecordStart录音开始");
        startLeaveMessageMvw();
    }

    public void callService() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopLiveMvw("呼叫客服");
                mLiveAnchorFragment.callService();
            }
        });

    }

    /**
     * Holds the activity weakly so that queued messages do not keep it alive; messages are dropped
     * once the activity is gone. It is created in onCreate, so it uses the main thread's Looper.
     */
    private static class NoLeakedHandler extends Handler {
        private WeakReference<LiveAnchorActivity> mLiveActivityWrf;

        NoLeakedHandler(LiveAnchorActivity liveAnchorActivity) {
            mLiveActivityWrf = new WeakReference<>(liveAnchorActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LiveAnchorActivity liveActivity = mLiveActivityWrf.get();
            if (liveActivity != null) {
                switch (msg.what) {
                    case PAUSE_BUSINESS:
                        liveActivity.pauseBusiness(msg);
                        break;
                    case RESET_RECEIVE_SEND_GIFT:
                        liveActivity.resetReceiveSendGift();
                        break;
                    case CONTINUE_BUSINESS:
                        liveActivity.continueBusiness();
                        break;
                    case LEAVING_MESSAGE:
                        liveActivity.endLeaveMessage();
                        break;
                    default:
                        break;
                }
            }
        }

    }

    public boolean isLeavingMessage() {
        return mLeavingMessage;
    }

    /**
     * Drops the message and resumes the fragment; the keyword scene is not restarted here.
     */
    public void onRecordError() {
        if (mLeavingMessage) {
            mLeavingMessage = false;
            mLiveAnchorFragment.continueBusiness();
        }
    }

    //是否在播放礼物动画
    private boolean mInGiftAnimation = false;

    /**
     * Ignored while another gift animation is playing; there is no queue. iSelf is not read.
     */
    public void sendRose(boolean iSelf) {
        if (!mInGiftAnimation) {
            mInGiftAnimation = true;
            mLottieAnimationViewRose.setAnimation("gift/rose/gift_rose.json");
            mLottieAnimationViewRose.setImageAssetsFolder("gift/rose/");
            mLottieAnimationViewRose.playAnimation();
            mLottieAnimationViewRose.setVisibility(View.VISIBLE);
            mLottieAnimationViewRose.addAnimatorListener(mSimpleAnimatorListener);
        }
    }

    public void sendGoldMic(boolean iSelf) {
        if (!mInGiftAnimation) {
            mInGiftAnimation = true;
            mLottieAnimationViewMic.setAnimation("gift/mic/gift_goldmic.json");
            mLottieAnimationViewMic.setImageAssetsFolder("gift/mic/");
            mLottieAnimationViewMic.playAnimation();
            mLottieAnimationViewMic.setVisibility(View.VISIBLE);
            mLottieAnimationViewMic.addAnimatorListener(mSimpleAnimatorListener);


        }
    }

    public void sendTrafficjam(boolean iSelf) {
        if (!mInGiftAnimation) {
            mInGiftAnimation = true;
            mLottieAnimationViewTrafficJam.setAnimation("gift/trafficjam/gift_trafficjam.json");
            mLottieAnimationViewTrafficJam.setImageAssetsFolder("gift/trafficjam/");
            mLottieAnimationViewTrafficJam.playAnimation();
            mLottieAnimationViewTrafficJam.setVisibility(View.VISIBLE);
            mLottieAnimationViewTrafficJam.addAnimatorListener(mSimpleAnimatorListener);
        }
    }

    /**
     * The asset set depends on AppUtils.isQiRuiChannel; otherwise it behaves like the other gift
     * animations.
     */
    public void sendCar(boolean iSelf) {
        if (!mInGiftAnimation) {
            mInGiftAnimation = true;
            if (AppUtils.isQiRuiChannel(getApplicationContext())) {
                mLottieAnimationViewCar.setAnimation("gift/car_qr/ruihu7.json");
                mLottieAnimationViewCar.setImageAssetsFolder("gift/car_qr/");
            }else {
                mLottieAnimationViewCar.setAnimation("gift/sportscar/gift_sportscar.json");
                mLottieAnimationViewCar.setImageAssetsFolder("gift/sportscar/");
            }
            mLottieAnimationViewCar.playAnimation();
            mLottieAnimationViewCar.setVisibility(View.VISIBLE);
            mLottieAnimationViewCar.addAnimatorListener(mSimpleAnimatorListener);
        }
    }

    private void setGiftSelected(GiveGiftPopWindow.GiftType type) {
        mLiveAnchorFragment.setGiftSelected(type);
    }

    /**
     * On the UI thread this opens the confirmation window, marks the enum constant's wake type as
     * "voice", selects the gift and appends its name to the prompt. setWake_type changes the
     * shared constant, so later sends also see "voice". The gift view closes one second later;
     * mHasShowGiftView is then cleared by the dismiss event.
     */
    private void receiveSendGiftOrder(final GiveGiftPopWindow.GiftType type) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mReceiveGift = true;
                type.setWake_type("voice");
                setGiftSelected(type);
                String tip = "是否确认送出";
                switch (type) {
                    case ROSE:
                        tip += "玫瑰花";
                        break;
                    case GOLDMIC:
                        tip += "金话筒";
                        break;
                    case DCQAW:
                        tip += "堵车求安慰";
                        break;
                    case PORSCHE:
                        tip += "豪华跑车";
                        break;
                }
                ttsTips(tip, mConfirmSendGiftTtsUiListener);
            }
        });

        mNoLeakedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissGiftView(null);
            }
        }, 1000);
    }

    /**
     * Play and pause events control the fragment only and do not touch the keyword scenes.
     */
    @Subscribe
    public void onReceivePlayEvent(PlayEvent playEvent) {
        if (mLiveAnchorFragment != null) {
            mLiveAnchorFragment.continueBusiness();
        }
    }

    @Subscribe
    public void onReceivePauseEvent(PauseEvent pauseEvent) {
        if (mLiveAnchorFragment != null) {
            mLiveAnchorFragment.pauseBusiness();
        }
    }

    POWER_ON_ToPlayReceiver mPlayControlReceiver = new POWER_ON_ToPlayReceiver();
}
