/*
 * A LinearLayout panel with two modes, chosen by setType: mode 0 records a voice message with
 * RecorderUtils and sends it through ChatPresenter, and mode 1 passes a call request to a
 * CallServiceListener. Taps on the button area go through onAction. In voice mode, isReadyVoice
 * decides whether the next tap starts a recording or stops and sends it. The recorder's end and
 * interrupt callbacks reset the icon, the text and that flag. The cancel button and the call path
 * both hide the panel and post ShowBackBottonEvent.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.aidl.QHShareActivityUtils;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.bean.event.ShowBackBottonEvent;
import com.lantera.qinghua.presenter.ChatPresenter;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.RecorderUtils;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.ToastUtils;

import fm.qinghua.aidl.OnServiceListener;

import org.greenrobot.eventbus.EventBus;

public class ServiceOrVoiceView extends LinearLayout implements View.OnClickListener {
    private final String TAG = "ServiceOrVoiceView";
    private Context mContext;
    private RelativeLayout mRl_callOrVoice;
    private LinearLayout mLl_callOrVoice;
    private TextView mTv_text_content;
    private Button mBtn_cancel;

    /**
     * 0 selects voice mode and 1 selects call mode; with any other value initView and onAction do
     * nothing.
     */
    private int mType;
    private ImageView mIv_icon;
    private RecorderUtils recorderUtils = new RecorderUtils();
    private boolean isReadyVoice;//是否准备好发语音
    private boolean isReadyCall;//是否准备好打电话

    /**
     * Holds the looping frame animation only while a recording runs; each stop path nulls it so a
     * later path does not stop it twice.
     */
    AnimationDrawable animationDrawable;

    private ChatPresenter mChatPresenter;
    private CallServiceListener mCallListener;
    private OnRecordListener mRecordListener;
    /**
     * Set only through setType; when false, recording does not start and nothing is sent.
     */
    private boolean isAddGroupSucess;

    public ServiceOrVoiceView(Context context) {
        super(context);
        init(context);
    }

    public ServiceOrVoiceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServiceOrVoiceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this panel
     * before the findViewById calls. If the context is null nothing is inflated and every view
     * field stays null.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
        if (mContext != null) {
            LayoutInflater.from(this.mContext).inflate(R.layout.view_live_call_bg, this, true);
            mRl_callOrVoice = (RelativeLayout) findViewById(R.id.rl_voice_bg);
            mLl_callOrVoice = (LinearLayout) findViewById(R.id.ll_voice_btn);

            mTv_text_content = (TextView) findViewById(R.id.tv_title_content);
            mIv_icon = (ImageView) findViewById(R.id.iv_icon);
            mBtn_cancel = (Button) findViewById(R.id.btn_cancel);
            mBtn_cancel.setOnClickListener(this);
            mLl_callOrVoice.setOnClickListener(this);
            // onStart is left empty because updateVoiceView has already switched the icon and text
            // before it starts the recorder.
            recorderUtils.setOnRecordStateListener(new RecorderUtils.OnRecordStateListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd() {
                    // Acts only while a recording started from this panel is pending, so an end
                    // notice outside a recording is ignored.
                    if (isReadyVoice) {
                        // While the live activity reports leaving-message mode, this path neither
                        // sends nor resets anything.
                        LiveAnchorActivity mLiveActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
                        if (mLiveActivity != null) {
                            boolean leavingMessage = mLiveActivity.isLeavingMessage();
                            if (leavingMessage) {
                                return;
                            }
                        }
                        if (!isAddGroupSucess) {
                            ToastSimple.makeText(mContext, R.string.join_group_failed, 1000).show();
                        } else {
                            if (animationDrawable != null) {
                                animationDrawable.stop();
                                animationDrawable = null;
                            }
                            mIv_icon.setImageResource(R.drawable.host_voice_yes);
                            // getTimeInterval is compared with 1, the same threshold sendVoiceMsg
                            // applies to its duration in seconds. An interval of 0 gives the
                            // short-recording toast, and 1 or more goes on to send.
                            if (recorderUtils.getTimeInterval() < 1) {
                                ToastSimple.makeText(mContext, "录音过短，请重试", 1000).show();
                            } else if (isAddGroupSucess) {
                                if (mChatPresenter != null) {
                                    // A true init status is treated as a failed recorder setup, so
                                    // the file is not sent.
                                    if (recorderUtils.getInitStatus()) {
                                        LogUtils.e(TAG, "录音失败,请重试(初始化失败)");
                                        ToastSimple.makeText(mContext, "录音失败,请重试(初始化失败)", 1000).show();
                                    } else {
                                        mChatPresenter.sendVoiceMsg(recorderUtils.getTimeInterval(), recorderUtils.getFilePath(), null);
                                    }
                                } else {
                                    LogUtils.e(TAG, "mChatPresenter is null");
                                }
                            }
                            // The listener is notified and the panel reset whether or not the send
                            // happened, but only when the group join succeeded.
                            if (mRecordListener != null) {
                                mRecordListener.onEnd();
                            }
                            isReadyVoice = false;
                            mTv_text_content.setText(getResources().getString(R.string.live_call_video));
                        }
                    }

                }

                @Override
                public void onInterrupt() {
                    // An interrupt resets the panel without sending and without notifying
                    // mRecordListener.
                    if (animationDrawable != null) {
                        animationDrawable.stop();
                        animationDrawable = null;
                    }
                    mIv_icon.setImageResource(R.drawable.host_voice_yes);
                    isReadyVoice = false;
                    mTv_text_content.setText(getResources().getString(R.string.live_call_video));
                }

                @Override
                public void onError(String msg) {
                    // Hides the whole panel; isReadyVoice and the animation are left as they are
                    // until setType runs initView again.
                    ToastUtils.showShort("录音失败,请重试(" + msg + ")");
                    setVisibility(GONE);
                }
            });

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the panel, tells the live activity to stop leaving-message mode, discards the
            // recorded file, then notifies the listener and posts the event, in that order.
            case R.id.btn_cancel:
                setVisibility(GONE);

                LiveAnchorActivity mLiveAnchorActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
                if (mLiveAnchorActivity != null) {
                    mLiveAnchorActivity.setStopLeavingMessage();
                }
                if (recorderUtils != null) {
                    recorderUtils.clearVoiceFile();
                }
                if (mRecordListener != null) {
                    mRecordListener.onEnd();
                }
                EventBus.getDefault().post(new ShowBackBottonEvent());
                break;
            case R.id.ll_voice_btn:
                onAction();
                break;
        }

    }

    /**
     * The group-join result is stored before initView, so the next tap already sees it; initView
     * also clears both ready flags.
     */
    public void setType(int type, boolean isAddGroupSucess) {
        this.isAddGroupSucess = isAddGroupSucess;
        this.mType = type;
        initView();
    }

    /**
     * Mode 0 uses one icon and colour set and mode 1 uses another; the text and the cancel button
     * share the same colour.
     */
    public void initView() {
        isReadyCall = false;
        isReadyVoice = false;
        if (mType == 0) {
            mIv_icon.setImageResource(R.drawable.host_voice_yes);
            mTv_text_content.setTextColor(getResources().getColor(R.color.color_3f51db));
            mTv_text_content.setText(R.string.live_call_video);
            mBtn_cancel.setBackgroundColor(getResources().getColor(R.color.color_3f51db));
        } else if (mType == 1) {
            mIv_icon.setImageResource(R.drawable.host_cs_yes);
            mTv_text_content.setTextColor(getResources().getColor(R.color.color_D10843));
            mTv_text_content.setText(R.string.live_call_service);
            mBtn_cancel.setBackgroundColor(getResources().getColor(R.color.color_D10843));
        }
    }

    public void onAction() {
        if (mType == 0) {
            // Both branches call updateVoiceView, which does its own branching on isReadyVoice.
            if (!isReadyVoice) {//语音消息
                updateVoiceView();
            } else {
                updateVoiceView();
            }
        } else if (mType == 1) {
            callService();
        }
    }

    /**
     * Has three cases: the join failed (toast only), no recording is pending (start it), or a
     * recording is pending (stop and send it). The DeviceInfo is only used for the log line.
     */
    private void updateVoiceView() {
        DeviceInfo info = new DeviceInfo(mContext);
        LogUtils.e(TAG, "渠道:" + info.channel);
        if (!isAddGroupSucess) {
            ToastSimple.makeText(mContext, R.string.join_group_failed, 1000).show();
        } else if (!isReadyVoice) {
            mIv_icon.setImageResource(R.drawable.voice_animation);
            // The cast needs voice_animation to inflate as an AnimationDrawable; with
            // setOneShot(false) it loops until it is stopped.
            animationDrawable = (AnimationDrawable) mIv_icon.getDrawable();
            animationDrawable.setOneShot(false);
            animationDrawable.start();
            mTv_text_content.setText("开始录音，再次点击发送语音");
            if (mRecordListener != null) {
                mRecordListener.onStart();
            }
            startSendVoice();
            // Set after the recorder starts, so the next tap goes to the stop-and-send branch.
            isReadyVoice = true;
        } else {
            // The second tap stops leaving-message mode and the animation, sends the recording,
            // notifies the listener and restores the idle text.
            LiveAnchorActivity mLiveActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if (mLiveActivity != null) {
                mLiveActivity.setStopLeavingMessage();
            }
            if (animationDrawable != null) {
                animationDrawable.stop();
                animationDrawable = null;
            }
            mIv_icon.setImageResource(R.drawable.host_voice_yes);
            endSendVoice();
            if (mRecordListener != null) {
                mRecordListener.onEnd();
            }
            isReadyVoice = false;
            mTv_text_content.setText(getResources().getString(R.string.live_call_video));
        }

    }

    public void startSendVoice() {
        recorderUtils.startRecording();
    }

    /**
     * Stops the recorder, then checks in turn the length, the group join, the presenter and the
     * init status. Only when all four pass does it send, with a null callback.
     */
    public void endSendVoice() {
        recorderUtils.stopRecording();

        if (recorderUtils.getTimeInterval() < 1) {
            ToastSimple.makeText(mContext, "录音过短，请重试", 1000).show();
        } else if (isAddGroupSucess) {
            if (mChatPresenter != null) {
                if (recorderUtils.getInitStatus()) {
                    LogUtils.e(TAG, "录音失败,请重试(初始化失败)");
                    ToastSimple.makeText(mContext, "录音失败,请重试(初始化失败)", 1000).show();
                    return;
                }
                mChatPresenter.sendVoiceMsg(recorderUtils.getTimeInterval(), recorderUtils.getFilePath(), null);
            } else {
                LogUtils.e(TAG, "mChatPresenter is null");
            }

        }
    }

    /**
     * The listener is called before the panel hides, and the event is posted after it.
     */
    public void callService() {
        if (mCallListener != null) {
            mCallListener.onCall();
        }
        setVisibility(GONE);
        EventBus.getDefault().post(new ShowBackBottonEvent());
    }

    /**
     * 调用者直接传入录音文件发送语音消息
     *
     * @param dur：录音时长（单位是秒）
     * @param filePath：录音文件路径
     * @param callback
     */
    public void sendVoiceMsg(long dur, String filePath, OnServiceListener callback) {

        // Failures are reported to the callback with code 30010, for example dur 0 gives onFail
        // and a toast and sends nothing. A RemoteException thrown by the AIDL callback is caught
        // and printed.
        try {
            if (dur < 1) {
                callback.onFail(30010, "voice time is  less than 1 second ");
                ToastSimple.makeText(mContext, "录音过短，请重试", 1000).show();
            } else if (mChatPresenter != null) {
                if (recorderUtils.getInitStatus()) {
                    if (callback != null) {
                        callback.onFail(30010, "recorder init failed");
                    }
                    LogUtils.e(TAG, "录音失败,请重试(初始化失败)");
                    ToastSimple.makeText(mContext, "录音失败,请重试(初始化失败)", 1000).show();
                    return;
                }
                mChatPresenter.sendVoiceMsg(dur, filePath, callback);
            } else {
                callback.onFail(30010, "mChatPresenter is null");
                LogUtils.e(TAG, "mChatPresenter is null");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null detaches the presenter; sends then only log, or report failure to the callback.
     */
    public void setChatPresenter(ChatPresenter chatPresenter) {
        if (chatPresenter == null) {
            this.mChatPresenter = null;
        } else {
            this.mChatPresenter = chatPresenter;
        }
    }

    public void setOnCallServiceListener(CallServiceListener listener) {
        this.mCallListener = listener;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.mRecordListener = listener;
    }

    /**
     * Acts only while a recording from this panel is pending: it stops the recorder, notifies the
     * listener and hides the panel without calling sendVoiceMsg itself.
     */
    public void stopRecord() {
        if (isReadyVoice) {
            recorderUtils.stopRecording();
            if (mRecordListener != null) {
                mRecordListener.onEnd();
            }
            setVisibility(GONE);
        }
    }

    public boolean isInRecording() {
        // Delegates to the recorder's own state, which is separate from isReadyVoice.
        return recorderUtils != null ? recorderUtils.isInRecording() : false;
    }

    /**
     * Called by callService when the panel is in mode 1.
     */
    public interface CallServiceListener {
        void onCall();
    }

    /**
     * onStart fires when a recording begins from this panel; onEnd fires when it ends, is
     * cancelled or is stopped by stopRecord.
     */
    public interface OnRecordListener {
        void onStart();

        void onEnd();
    }
}
