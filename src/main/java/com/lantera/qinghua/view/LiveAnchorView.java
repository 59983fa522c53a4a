/*
 * Shows a live room's host card with its bottom controls, and turns taps and remote requests into
 * chat, subscription and gift actions. initView wires the children and click handlers once, and
 * shrinks sizes on short displays. setAnchor fills the card from an anchor record, and
 * setTIMUserProfiles fills the horizontal row of listener avatars. A gift goes from the gift popup
 * or showGiftView through sendGift, which maps the gift kind to a code and price. getUserInfo then
 * refreshes the coin balance, and only then is the gift posted, with an optional OnServiceListener
 * answered by a numeric code at each outcome. The current anchor, the subscribed flag and the
 * current gift popup are shared state: setAnchor must run before any gift or subscribe action, and
 * setChatPresenter before emoji or text sends.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lantera.qinghua.Factory.PopWindowFactory;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.AnchorUserListAdapter;
import com.lantera.qinghua.aidl.QHShareActivityUtils;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.GiftInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.event.GiftViewDismissEvent;
import com.lantera.qinghua.bean.event.HideBackBottonEvent;
import com.lantera.qinghua.bean.event.SubscribeEvent;
import com.lantera.qinghua.bean.event.UnSubscribeEvent;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.presenter.ChatPresenter;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.Utils;
import com.iflytek.sdk.interfaces.ITtsUiListener;
import com.iflytek.sdk.manager.FlyTtsManager;
import com.tencent.TIMUserProfile;

import fm.qinghua.aidl.OnServiceListener;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import org.greenrobot.eventbus.EventBus;

public class LiveAnchorView extends LinearLayout implements AnchorUserListAdapter.OnRecyclerViewItemClickListener, View.OnClickListener, GiveGiftPopWindow.SendGift {
    /**
     * Gap in pixels put left of every avatar except the first; it is converted from 10dp once,
     * when the class is loaded.
     */
    private static int ITEMSPACE = DensityUtils.dp2px(10);
    private final String TAG = "LiveAnchorView";
    TextView mSendGiftTv;
    TextView mServiceTv;
    TextView mEmojiTv;
    TextView mVoiceTv;
    RelativeLayout mTopRl;
    private Context mContext;
    RequestManager mRequestManager;
    private LayoutInflater mFlater;
    private ImageView mIv_sub_state;
    private TextView mTv_AnchorCityName;
    private TextView mTv_anchor_talk;
    private RecyclerView mUserListRclv;
    public AnchorUserListAdapter anchorUserListAdapter;
    private AnchorListInfo.Anchor mAnchor;
    public TextView mTv_coin_count;
    public TextView mTv_ListenerCount;
    public TextView mTv_anchor_leave;
    public ProgressBar mProgressBar;
    public ServiceOrVoiceView mSerViceOrVioce;  //文字 和 语音服务
    private PopupWindow mMiniHomePagerPopup; //Mini个人主页弹窗
    /**
     * Mirrors the anchor's subscription state and decides which request the subscribe icon sends;
     * bindData seeds it for host anchors and only the add or cancel callbacks flip it, after a
     * server code of 0.
     */
    private boolean isSubscribed = false;    //是否关注
    private ImageView mImageViewLiveAnchor;
    FrameLayout mFl_aideo;
    /**
     * Set by the first tap on the anchor photo and cleared only when a later tap subscribes; no
     * time limit applies between the taps.
     */
    private boolean isDoubleClick;
    /**
     * The one list the adapter was built with; setTIMUserProfiles refills it in place so the
     * adapter keeps seeing the same object.
     */
    private List<TIMUserProfile> listenUsersProfile = new ArrayList<>();
    FrameLayout mFl_emoji;
    private EmojiPopView mEmojiPopView;         //表情
    private PopupWindow mSendGiftPopup;         //送礼弹窗
    FrameLayout mFl_send_gif;
    FrameLayout mFl_service;
    /**
     * Content of the latest gift popup; it is replaced on every open, still referenced after the
     * popup closes, and null until the first open.
     */
    private GiveGiftPopWindow giveGiftPopWindow;
    private OnLiveChildClickListener mOnLiveChildClickListener;
    /**
     * Handed to the voice or text panel only when that panel is opened, so a later setIsAddGroup
     * call reaches it on the next tap.
     */
    private boolean isAddGroupSucess;
    private ChatPresenter mChatPresenter;
    /**
     * Sends the tapped emoji text as a chat message through mChatPresenter; any exception,
     * including one from a presenter that was never set, is only logged by its class name.
     */
    private EmojiPopView.OnItemClickListener mOnItemClickListener = new EmojiPopView.OnItemClickListener() {
        @Override
        public void onItemClick(String msg, View itemView, int position) {
            Editable editable = new Editable.Factory().newEditable(msg);
            try {
                mChatPresenter.sendTextMsg(editable);
            } catch (Exception e) {
                LogUtils.e(TAG, "发送消息发生了异常:" + e.getClass().getSimpleName());
            }
        }
    };
    /**
     * Set when the gift popup is showing right after it is opened, and cleared by that popup's
     * dismiss listener.
     */
    private boolean mHasShowGiftView = false;

    /**
     * All three constructors defer to initView, so a view built in code or inflated from XML is
     * wired the same way.
     */
    public LiveAnchorView(Context context) {
        super(context);
        initView(context);
    }

    public LiveAnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveAnchorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflates the layout into this view and caches each child; a null context skips everything
     * and leaves the fields null, so callers must pass a real context. Child taps are routed to
     * onClick and avatar taps to onItemClick.
     */
    public void initView(Context context) {
        if (null != context) {
            mContext = context;
            mRequestManager = Glide.with(mContext);
            mFlater = LayoutInflater.from(mContext);
            mFlater.inflate(R.layout.view_live_anchor_layout, this, true);

            mTopRl = (RelativeLayout) findViewById(R.id.rl_anchor_photo_backg); //顶部背景
            mProgressBar = (ProgressBar) findViewById(R.id.pb_circle_progress);//进度条
            mUserListRclv = (RecyclerView) findViewById(R.id.recv_user_list);    //听众头像列表
            mImageViewLiveAnchor = (ImageView) findViewById(R.id.iv_liveanchor_photo);

            mTv_ListenerCount = (TextView) findViewById(R.id.tv_user_count);
            mTv_AnchorCityName = (TextView) findViewById(R.id.tv_anchor_city_and_name);
            mTv_anchor_talk = (TextView) findViewById(R.id.tv_anchor_talk);
            mTv_coin_count = (TextView) findViewById(R.id.tv_coin_count);

            mIv_sub_state = (ImageView) findViewById(R.id.iv_sub_state);
            mSerViceOrVioce = (ServiceOrVoiceView) findViewById(R.id.sovv_view);
            // No presenter has been set while the constructor runs, so this hands over null;
            // setChatPresenter forwards the real one later.
            mSerViceOrVioce.setChatPresenter(mChatPresenter);

            mEmojiPopView = (EmojiPopView) findViewById(R.id.epv_view);
            mEmojiPopView.setOnItemClickListener(mOnItemClickListener);

            mFl_aideo = (FrameLayout) findViewById(R.id.fl_aideo);
            mFl_emoji = (FrameLayout) findViewById(R.id.fl_emoji);
            mFl_send_gif = (FrameLayout) findViewById(R.id.fl_send_gif);
            mFl_service = (FrameLayout) findViewById(R.id.fl_service);
            mTv_anchor_leave = (TextView) findViewById(R.id.tv_anchor_leave);

            mIv_sub_state.setOnClickListener(this);
            mFl_service.setOnClickListener(this);
            mFl_send_gif.setOnClickListener(this);
            mFl_emoji.setOnClickListener(this);
            mFl_aideo.setOnClickListener(this);
            mImageViewLiveAnchor.setOnClickListener(this);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mUserListRclv.setLayoutManager(linearLayoutManager);
            mUserListRclv.setHasFixedSize(true);
            // With three avatars, positions 1 and 2 get ITEMSPACE on their left and position 0
            // sits flush.
            mUserListRclv.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildLayoutPosition(view) != 0) {
                        outRect.left = ITEMSPACE;
                    }
                }
            });
            // The adapter renders listenUsersProfile directly, so refilling that list and
            // notifying is how the row updates.
            anchorUserListAdapter = new AnchorUserListAdapter(QingHuaApplication.getInstance(), listenUsersProfile);
            anchorUserListAdapter.setOnItemClickListener(this);
            mUserListRclv.setAdapter(anchorUserListAdapter);
            mSendGiftTv = (TextView) findViewById(R.id.tv_sendgift);
            mServiceTv = (TextView) findViewById(R.id.tv_service);
            mEmojiTv = (TextView) findViewById(R.id.tv_emoji);
            mVoiceTv = (TextView) findViewById(R.id.tv_voice);

            Resources resources = this.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // Short displays get a compact layout: a screen 480 pixels high takes this branch, one
            // 800 pixels high does not. Only sizes, text sizes and layout params are edited here.
            if (dm.heightPixels < 500) {
                //启用适配480X800分辨率 备注：分辨率和屏幕尺寸的关系不明确
                LogUtils.e(TAG, "适配480x800车机,更改直播间尺寸");
                ViewGroup.LayoutParams layoutParams = mImageViewLiveAnchor.getLayoutParams();
                layoutParams.height = getResources().getDimensionPixelSize(R.dimen.d_60dp);
                layoutParams.width = getResources().getDimensionPixelSize(R.dimen.d_60dp);

                mTv_AnchorCityName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_9sp));
                mTv_anchor_talk.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_8sp));

                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mIv_sub_state.getLayoutParams();
                layoutParams1.height = getResources().getDimensionPixelSize(R.dimen.d_10dp);
                layoutParams1.width = getResources().getDimensionPixelSize(R.dimen.d_10dp);
                layoutParams1.setMargins(layoutParams1.leftMargin, 0, layoutParams1.rightMargin, layoutParams1.bottomMargin);

                mSendGiftTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_10sp));
                mVoiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_10sp));
                mEmojiTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_10sp));
                mServiceTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_10sp));

                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mTopRl.getLayoutParams();
                layoutParams2.setMargins(mTopRl.getLeft(), mTopRl.getTop() / 3, mTopRl.getRight(), mTopRl.getBottom() / 3);
            }
        }
    }

    /**
     * A null anchor is ignored and the previous one kept; otherwise it becomes the anchor for
     * every later gift and subscribe request, and the card is redrawn from it.
     */
    public void setAnchor(AnchorListInfo.Anchor anchor) {
        if (null != anchor) {
            mAnchor = anchor;
            LogUtils.e(TAG, "anchor:" + String.valueOf(anchor));
            bindData();
        }
    }

    /**
     * Replaces the avatar row's entries with the given ones; null leaves the row as it is, and an
     * empty list clears it.
     */
    public void setTIMUserProfiles(List<TIMUserProfile> list) {
        if (null != list) {
            listenUsersProfile.clear();
            listenUsersProfile.addAll(list);
            anchorUserListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the list the adapter renders, not a copy; edits made through it appear only once the
     * adapter is notified.
     */
    public List<TIMUserProfile> getTIMUserProfiles() {
        return listenUsersProfile;
    }

    /**
     * Only sets the text; a topic line that bindData hid stays hidden.
     */
    public void setTopic_Msg(String str) {
        mTv_anchor_talk.setText(str);
    }

    /**
     * Fields that are empty or absent leave the view's earlier content untouched; the topic line
     * is the one field that is hidden when empty.
     */
    private void bindData() {
        if (null != mAnchor) {
            if (null != mAnchor.portrait_moving) {
                // Only the moving portrait is loaded, cropped to a circle; without it the photo
                // keeps what it showed before.
                mRequestManager.load(mAnchor.portrait_moving).bitmapTransform(new CropCircleTransformation(mContext)).into(mImageViewLiveAnchor);
            }
            LogUtils.e(TAG, "anchor 头像=" + mAnchor.portrait);
            // Both city and name must be present, yet only the name is shown.
            if (!TextUtils.isEmpty(mAnchor.city) && !TextUtils.isEmpty(mAnchor.name)) {
                mTv_AnchorCityName.setText(mAnchor.name);
            }
            if (!TextUtils.isEmpty(mAnchor.topic.name)) {
                mTv_anchor_talk.setText(mAnchor.topic.name);
            } else {
                mTv_anchor_talk.setVisibility(GONE);
            }
            // An income of null or "0" keeps the existing coin text; any other value is formatted
            // by Utils.copmuter_Coin.
            if (mAnchor.host_income != null && !"0".equals(mAnchor.host_income)) {
                mTv_coin_count.setText(Utils.copmuter_Coin(mAnchor.host_income));
            }
            // A "host" anchor shows the subscribe icon and seeds isSubscribed from is_subscribe,
            // "music" hides the icon, and any other type leaves the icon's visibility as it was.
            if (!TextUtils.isEmpty(mAnchor.type)) {
                if (TextUtils.equals(mAnchor.type, "host")) {
                    mIv_sub_state.setVisibility(VISIBLE);
                    if (mAnchor.is_subscribe) {
                        isSubscribed = true;
                        mIv_sub_state.setImageResource(R.drawable.host_subed);
                    } else {
                        isSubscribed = false;
                        mIv_sub_state.setImageResource(R.drawable.host_unsubed);
                    }
                } else if (TextUtils.equals(mAnchor.type, "music")) {
                    mIv_sub_state.setVisibility(GONE);
                }
            }
        }
    }

    @Override
    public void onItemClick(TIMUserProfile timUserProfile) {
        if (null == timUserProfile || TextUtils.isEmpty(timUserProfile.getIdentifier()) || timUserProfile.getIdentifier().startsWith("TR")) {
            ToastSimple.makeText(mContext, "该用户为游客，暂不支持查看个人资料", 1000).show();
        } else {
            initMiniHomePagerPopWindow(timUserProfile);
        }
    }

    /**
     * Fetches the tapped user's profile and builds the mini profile popup from it. No request is
     * sent unless Utils.getNetWorkState() returns false, and a non-zero reply code is only logged.
     */
    private void initMiniHomePagerPopWindow(final TIMUserProfile timUserProfile) {
        if (!Utils.getNetWorkState()) {
            QhHttpInterfaceIml.getInstance().getUserInfo(timUserProfile.getIdentifier(), new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
                    // If the failing call object is still held, it is cancelled and nothing is
                    // shown; the toast appears only when no call object remains.
                    if (null != okHttpCallBackIml.mCall) {
                        okHttpCallBackIml.mCall.cancel();
                    } else {
                        ToastSimple.makeText(mContext, "获取获取数据失败:" + msg, 1000).show();
                        LogUtils.e(TAG, "Mini主页 获取个人资料失败");
                    }
                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBackIml) {
                    final CommonUserInfo commonUserInfo = (CommonUserInfo) t;
                    if (commonUserInfo.code == 0) {
                        // The popup is built only while a context is held, since the reply arrives
                        // some time after the tap.
                        if (null != mContext) {
                            LogUtils.e(TAG, "获取到的迷你主页资料:" + timUserProfile.getIdentifier() + ":" + commonUserInfo.data.id + ":" + UserInfoManager.getInstance().getUserInfo().data.id);
                            MiniHomePagerPopWindow mMiniHomePagerWindow = new MiniHomePagerPopWindow(mContext);
                            int popwindow_hight;
                            // The popup is 230dp high for the signed-in user's own profile and
                            // 260dp for anyone else's; ownership is decided by comparing the
                            // fetched id with the cached user's id.
                            if (null != UserInfoManager.getInstance().getUserInfo().data.id && UserInfoManager.getInstance().getUserInfo().data.id.equals(commonUserInfo.data.id)) {
                                popwindow_hight = DensityUtils.dp2px(230);
                                LogUtils.e(TAG, "自己的Mini主页");
                            } else {
                                LogUtils.e(TAG, "不是自己的Mini主页");
                                popwindow_hight = DensityUtils.dp2px(260);
                            }
                            // The factory receives the content view before setImid and setData
                            // fill it.
                            mMiniHomePagerPopup = PopWindowFactory.createMiniHomePagerPopup(mMiniHomePagerWindow.getView(), getResources(), popwindow_hight, LiveAnchorView.this);
                            mMiniHomePagerWindow.setImid(timUserProfile.getIdentifier());
                            mMiniHomePagerWindow.setData(commonUserInfo);
                        }
                    } else {
                        LogUtils.e(TAG, "Mini主页 获取个人资料失败:" + commonUserInfo.code + ":" + commonUserInfo.msg);
                    }
                }
            }, CommonUserInfo.class));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_aideo: //语音
                if (Utils.checkQuickClick(System.currentTimeMillis())) return;
                // Type 0 opens the panel for voice and type 1 for text; both pass the current
                // group-join flag.
                mSerViceOrVioce.setType(0,isAddGroupSucess);
                mSerViceOrVioce.setVisibility(VISIBLE);
                EventBus.getDefault().post(new HideBackBottonEvent());
                break;
            case R.id.fl_emoji: //表情
                if (Utils.checkQuickClick(System.currentTimeMillis())) return;
                mEmojiPopView.setVisibility(VISIBLE);
                EventBus.getDefault().post(new HideBackBottonEvent());
                break;
            case R.id.fl_send_gif://送礼
                if (Utils.checkQuickClick(System.currentTimeMillis())) return;
                // A tap opens the gift popup with wake type "touch" and no remote listener.
                initGiveGiftPopWindow("touch", null);
                break;
            case R.id.fl_service:   //文字
                if (Utils.checkQuickClick(System.currentTimeMillis())) return;
                mSerViceOrVioce.setType(1,isAddGroupSucess);
                mSerViceOrVioce.setVisibility(VISIBLE);
                EventBus.getDefault().post(new HideBackBottonEvent());
                break;
            case R.id.iv_sub_state:
                if (Utils.checkQuickClick(System.currentTimeMillis())) return;
                // Picks add or cancel from isSubscribed; the flag changes only when the server
                // answers, so a second tap before then sends the same request again.
                if (null != mAnchor && !"music".equalsIgnoreCase(mAnchor.type)) {   //电台类型是music的暂不支持关注
                    if (isSubscribed) {
                        subScribe_Service_cancel(mAnchor.id);
                    } else {
                        subScribe_Service_add(mAnchor.id);
                    }
                }
                break;
            case R.id.iv_liveanchor_photo:
                // Trace with isSubscribed false: the first tap sets isDoubleClick, and the second
                // subscribes and clears it. When already subscribed, every tap just leaves
                // isDoubleClick true.
                if (null != mAnchor && !"music".equalsIgnoreCase(mAnchor.type)) {
                    if (isDoubleClick && !isSubscribed) {
                        subScribe_Service_add(mAnchor.id);
                        isDoubleClick = false;
                    } else {
                        isDoubleClick = true;
                    }
                }
                break;
        }
    }

    /**
     * Opens a fresh gift popup at the left of this view, closing one already showing first;
     * mAnchor must be set, since its id is read here. A given listener is answered 30034 if the
     * popup is showing straight after showAtLocation, and 30035 otherwise.
     */
    private void initGiveGiftPopWindow(String wake_type, OnServiceListener listener) {   //送礼
        if (mSendGiftPopup != null && mSendGiftPopup.isShowing()) {
            // This dismissal must stay ahead of the reassignment below, so the old popup's dismiss
            // listener still finds the old content in giveGiftPopWindow.
            mSendGiftPopup.dismiss();
        }
        giveGiftPopWindow = new GiveGiftPopWindow(mContext, wake_type);   //唤醒方式
        giveGiftPopWindow.setAnchorId(mAnchor.id);
        giveGiftPopWindow.setSendGift(LiveAnchorView.this);
        mSendGiftPopup = PopWindowFactory.createGiftPopup(giveGiftPopWindow.getView(), getResources(), LiveAnchorView.this);
        // Runs whenever this popup closes, whether from sendGift, dismissGiftView or a new open,
        // and resets the gift image of whatever giveGiftPopWindow holds at that moment.
        mSendGiftPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LogUtils.e(TAG, "送礼弹框消失");
                mHasShowGiftView = false;
                EventBus.getDefault().post(new GiftViewDismissEvent());
                giveGiftPopWindow.resetGiftImage();
            }
        });
        mSendGiftPopup.showAtLocation(this, Gravity.LEFT, 0, 0);
        if (listener != null) {
            try {
                if (mSendGiftPopup.isShowing()) {
                    listener.onSucess(30034, "成功展示了送礼界面");
                } else {
                    listener.onFail(30035, "初始化送礼界面失败");
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        if (mSendGiftPopup.isShowing()) {
            LogUtils.e(TAG, "正在展示送礼弹框");
            mHasShowGiftView = true;
        } else {
            mHasShowGiftView = false;
        }
    }

    @Override
    public void sendGift(GiveGiftPopWindow.GiftType giftType, final OnServiceListener listener) {   //发送礼物
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (null != mSendGiftPopup) {
                    mSendGiftPopup.dismiss();
                }
            }
        });
        if (null != giftType) {
            if (null != giveGiftPopWindow) {
                // The wake type comes from the current popup content: "touch" for a tap, or the
                // type the caller passed to showGiftView.
                giftType.setWake_type(giveGiftPopWindow.getWakeType());
            }
            LogUtils.e(TAG, "礼物界面唤醒方式:" + giftType.getWake_type());
            // Each kind maps to a gift type code and a price, always with a count of 1: ROSE is
            // code 1 at 1, GOLDMIC 2 at 9, DCQAW 3 at 100 and PORSCHE 4 at 888. Other enum values
            // send nothing.
            switch (giftType) {
                case ROSE:  //鲜花
                    getUserInfo(giftType.getWake_type(), 1, 1, 1, listener);
                    break;
                case GOLDMIC:   //金色麦克风
                    getUserInfo(giftType.getWake_type(), 2, 9, 1, listener);
                    break;
                case DCQAW:
                    getUserInfo(giftType.getWake_type(), 3, 100, 1, listener);
                    break;
                case PORSCHE:
                    getUserInfo(giftType.getWake_type(), 4, 888, 1, listener);
                    break;
            }
        }
    }

    /**
     * Refreshes the signed-in user's profile from the server before sending, so the balance check
     * uses a fresh coin value. Without a cached user carrying both id and identify, nothing is
     * requested and the listener is never answered.
     */
    private void getUserInfo(final String wake_type, final int giftType, final int giftPrice, final int giftCount, final OnServiceListener listener) {
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        if (userInfo != null && userInfo.data != null && !TextUtils.isEmpty(userInfo.data.id) && !TextUtils.isEmpty(userInfo.data.identify)) {
            QhHttpInterfaceIml.getInstance().getUserInfo(userInfo.data.identify, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
                    // A failed profile request answers the listener with 30008 and shows the
                    // network error toast through the application context.
                    try {
                        if (listener != null) {
                            listener.onFail(30008, "send git fail " + msg);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    ToastSimple.makeText(QingHuaApplication.getInstance().getApplicationContext(), R.string.tip_network_error, 1000).show();
                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBackIml) {
                    CommonUserInfo userInfo = (CommonUserInfo) t;
                    UserInfoManager.getInstance().updateUserInfo(userInfo);
                    // The gift is sent only when the refreshed balance covers the price. For
                    // example, 9 coins is enough for GOLDMIC but not for DCQAW at 100; in that
                    // case the caller is answered 30008, a toast is shown and the low-coin tip is
                    // spoken instead. A reply without a balance fails the send.
                    if (userInfo == null || userInfo.data == null || TextUtils.isEmpty(userInfo.data.coin)) {
                        onFailue(null, okHttpCallBackIml);
                    } else if (Integer.parseInt(userInfo.data.coin) >= giftPrice) {
                        sendGift(wake_type, giftType, giftPrice, giftCount, listener);
                    } else {
                        try {
                            if (listener != null) {
                                listener.onFail(30008, "send git fail " + getResources().getString(R.string.tip_coin_number_lilter));
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        if (mContext != null) {
                            ToastSimple.makeText(mContext, R.string.tip_coin_number_lilter, 1000).show();
                            ttsTips(getResources().getString(R.string.tip_coin_number_lilter),mStandardTtsUiListener);
                        }
                    }
                }
            }, CommonUserInfo.class));
        }
    }

    /**
     * Posts the gift for the current anchor. Code 0 answers the listener 30007 and, when coin_left
     * is present, writes it into the cached user and tells mOnLiveChildClickListener. Code 501
     * answers 30008 and shows and speaks the low-coin tip. Any other code is only logged and
     * leaves the listener unanswered.
     */
    public void sendGift(final String wake_type, final int giftType, int giftPrice, int giftCount, final OnServiceListener listener) {
        QhHttpInterfaceIml.getInstance().sendGift(mAnchor.id, giftType, giftPrice, giftCount, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
                try {
                    if (listener != null) {
                        listener.onFail(30008, "send git fail " + msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The listener hears of the failure first; after that, a held call object is
                // cancelled quietly, and the toast shows only when none is held.
                if (null != okHttpCallBackIml.mCall) {
                    okHttpCallBackIml.mCall.cancel();
                } else {
                    if (mContext != null) {
                        ToastSimple.makeText(mContext, "送礼失败", 1000).show();
                    }
                }
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBackIml) {
                GiftInfo giftInfo = (GiftInfo) t;
                try {
                    if (giftInfo.code == 0) {
                        if (listener != null) {
                            listener.onSucess(30007, "send gift sucess");
                        }
                        if (null != mContext) {
                            if (giftInfo.code == 0) {
                                if (giftInfo.data != null && giftInfo.data.coin_left != null) {
                                    // Keeps the cached balance in step with the server's figure
                                    // from this reply.
                                    UserInfoManager.getInstance().getUserInfo().data.coin = giftInfo.data.coin_left;
                                    if (null != mOnLiveChildClickListener) {
                                        mOnLiveChildClickListener.sendGitSucess(giftType, wake_type);
                                    }
                                }
                            } else {
                                ToastSimple.makeText(mContext, "送礼失败", 1000).show();
                            }
                        }
                    } else if (giftInfo.code == 501) {  //金币不足
                        if (listener != null) {
                            listener.onFail(30008, "send git fail coin is not full");
                        }
                        ToastSimple.makeText(mContext, R.string.tip_coin_number_lilter, 1000).show();
                        ttsTips(getResources().getString(R.string.tip_coin_number_lilter),mStandardTtsUiListener);
                    } else {
                        LogUtils.e(TAG, "送礼失败:" + giftInfo.code + ":" + giftInfo.msg);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }, GiftInfo.class));
    }

    public void setIsAddGroup(boolean addGroup) {
        isAddGroupSucess = addGroup;
    }

    /**
     * Must run before emoji or text sends can reach chat; it also forwards the presenter to the
     * voice and text panel.
     */
    public void setChatPresenter(ChatPresenter chatPresenter) {
        mChatPresenter = chatPresenter;
        if (null != mSerViceOrVioce) {
            mSerViceOrVioce.setChatPresenter(mChatPresenter);
        }
        Log.e(TAG, "mChatPresenter == " + (mChatPresenter != null ? "yes" : "no"));
    }

    /**
     * The outcome is handled in mAddCallBack; the icon and the flag change only after a server
     * code of 0.
     */
    public void subScribe_Service_add(String anchorId) {
        QhHttpInterfaceIml.getInstance().subscribeAdd(null, anchorId, mAddCallBack);
    }

    public void subScribe_Service_cancel(String anchorId) {
        QhHttpInterfaceIml.getInstance().subcribeCancel(null, anchorId, mCancelCallBack);
    }

    /**
     * Called after a successful gift with its numeric type code and the wake type it was sent
     * with.
     */
    public interface OnLiveChildClickListener {
        void sendGitSucess(int giftType, String wakeType);
    }

    public void setOnLiveChildClickListener(OnLiveChildClickListener listener) {
        this.mOnLiveChildClickListener = listener;
    }

    /**
     * giveGiftPopWindow is null until a gift popup has been opened once, so call this only after
     * showGiftView or a gift tap; after a close it still targets the last content.
     */
    public void setGiftSelected(GiveGiftPopWindow.GiftType gift) {
        giveGiftPopWindow.setGiftSelected(gift);
    }

    public void setRecordListener(ServiceOrVoiceView.OnRecordListener listener) {
        if (null != mSerViceOrVioce) {
            mSerViceOrVioce.setOnRecordListener(listener);
        }
    }

    /**
     * Entry point for a caller that opens the gift popup with its own wake type and hears the
     * outcome through listener.
     */
    public void showGiftView(String type, final OnServiceListener listener) {
        initGiveGiftPopWindow(type, listener);
    }

    /**
     * Answers 30044 when a showing popup was closed, which also runs its dismiss listener, and
     * 30045 when no popup exists or none is showing.
     */
    public void dismissGiftView(final OnServiceListener listener) {
        if (mSendGiftPopup != null && mSendGiftPopup.isShowing()) {
            mSendGiftPopup.dismiss();
            if (listener != null) {
                try {
                    listener.onSucess(30044, "关闭礼物选择界面成功");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (listener != null) {
                try {
                    listener.onFail(30045, "关闭礼物选择界面失败:界面不存在or界面未展示");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stopRecord() {
        if (null != mSerViceOrVioce) {
            mSerViceOrVioce.stopRecord();
        }
    }

    /**
     * Reports false when the panel is absent.
     */
    public boolean isInRecording() {
        return null != mSerViceOrVioce ? mSerViceOrVioce.isInRecording() : false;
    }

    /**
     * Shared by every subscribe request. On code 0 it switches the icon, sets isSubscribed and the
     * anchor's is_subscribe, records the follow with SensorsDataUtil and posts SubscribeEvent with
     * the anchor id; other codes change nothing, and a transport failure shows a toast.
     */
    private OkHttpCallBackIml mAddCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
            ToastSimple.makeText(mContext, R.string.subscribe_faile, 1000).show();
        }
        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBackIml) {
            ErrorInfo messageInfo = (ErrorInfo) t;
            if (messageInfo.code == 0) { //订阅成功
                mIv_sub_state.setImageResource(R.drawable.host_subed);
                isSubscribed = true;
                mAnchor.is_subscribe = true;
                SensorsDataUtil.attention(getContext(), mAnchor);
                EventBus.getDefault().post(new SubscribeEvent(mAnchor.id));
            }
        }
    }, ErrorInfo.class);

    /**
     * Counterpart of mAddCallBack for unsubscribing: code 0 restores the unsubscribed icon and
     * flags, records it and posts UnSubscribeEvent.
     */
    private OkHttpCallBackIml mCancelCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
            ToastSimple.makeText(mContext, R.string.subscribe_cancel_faile, 1000).show();
        }
        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBackIml) {
            ErrorInfo messageInfo = (ErrorInfo) t;
            if (messageInfo.code == 0) { //取消订阅成功
                mIv_sub_state.setImageResource(R.drawable.host_unsubed);
                isSubscribed = false;
                mAnchor.is_subscribe = false;
                SensorsDataUtil.cancelAttention(getContext(), mAnchor);
                EventBus.getDefault().post(new UnSubscribeEvent(mAnchor.id));
            }
        }
    }, ErrorInfo.class);
    /**
     * A single instance serves both low-coin paths, so overlapping tips share one mPlaying flag.
     */
    private ITtsUiListener mStandardTtsUiListener = new ITtsUiListener() {
        private boolean mPlaying;

        @Override
        public void onError(int arg0) {
            if (mPlaying) onPlayCompleted();
        }

        @Override
        public void onInterrupted() {
            if (mPlaying) onPlayCompleted();
        }

        // While the tip is spoken the live fragment's business is paused and mvw is stopped. A tip
        // that completes, errs or is interrupted after it began resumes them.
        @Override
        public void onPlayBegin() {
            mPlaying = true;
            // With no live activity registered, nothing is paused; the value is cast to
            // LiveAnchorActivity before use.
            LiveAnchorActivity activity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if(activity != null){
                activity.mLiveAnchorFragment.pauseBusiness();
                activity.stopLiveMvw("mStandardTtsUiListener(Media)");
            }

        }

        @Override
        public void onPlayCompleted() {
            mPlaying = false;
            LiveAnchorActivity activity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if(activity != null){
                activity.mLiveAnchorFragment.continueBusiness();
                activity.startLiveMvw("liveAnchorView 金币不足");
            }
        }

        @Override
        public void onProgress(int arg0, int arg1) {
        }
    };

    /**
     * Speaks only when CAR_TYPE is 1 and START_XF_CLIENT is set; otherwise nothing is spoken, the
     * listener is never called and the live business is not paused. The engine is created again
     * before each tip.
     */
    private void ttsTips(String tts_text, ITtsUiListener uiListener){
        if(AppConstants.CAR_TYPE == 1 && AppConstants.START_XF_CLIENT){
            FlyTtsManager.getInstance().create(3);
            FlyTtsManager.getInstance().speak(tts_text, uiListener);
        }
    }
}
