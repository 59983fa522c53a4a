/*
 * Runs one live-room page inside LiveAnchorActivity: it reads the anchor passed in the arguments,
 * joins the room's TIM group to show and send chat, and plays audio with one of two players.
 * PLMediaPlayer plays the live stream while the host is online; an Android MediaPlayer plays a
 * fetched song list, locally stored news items, or random tracks from string arrays for the
 * isQiRuiChannel channel. Control starts in onApplyData, which calls startBusiness. That method
 * joins the group, builds the ChatPresenter, starts the play_song HandlerThread, schedules the
 * repeating ADD_COIN request and asks the server for the host status, and the status callback
 * picks a player in playMedia. The flags isMusic, isNews and isOnline are shared by every playback
 * method and decide which player is paused, resumed or stopped; LIVE and SONG group messages flip
 * isOnline at run time. stopBusiness releases the players, clears both handlers, quits the thread,
 * empties the chat and leaves the group.
 */
package com.lantera.qinghua.ui.live;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.base.framework.common.ViewInject;
import com.base.framework.fragment.BaseFragment;
import com.bumptech.glide.Glide;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.ChatAdapter;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.HostStatusInfo;
import com.lantera.qinghua.bean.NewDbInfo;
import com.lantera.qinghua.bean.NewInfo;
import com.lantera.qinghua.bean.NewsInfo;
import com.lantera.qinghua.bean.QHEventInfo;
import com.lantera.qinghua.bean.RountineInfo;
import com.lantera.qinghua.bean.SongsInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.txim.CmdInfo;
import com.lantera.qinghua.bean.txim.GiftInfo;
import com.lantera.qinghua.bean.txim.JoinGroupInfo;
import com.lantera.qinghua.bean.txim.RoutineAdvInfo;
import com.lantera.qinghua.bean.txim.RoutineMeetInfo;
import com.lantera.qinghua.bean.txim.SongInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.event.txim.RefreshEvent;
import com.lantera.qinghua.manager.LocationManager;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.model.txim.CustomMessage;
import com.lantera.qinghua.model.txim.Message;
import com.lantera.qinghua.model.txim.MessageFactory;
import com.lantera.qinghua.model.txim.TextMessage;
import com.lantera.qinghua.model.txim.VoiceMessage;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.presenter.ChatPresenter;
import com.lantera.qinghua.presenter.GroupManagerPresenter;
import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.utils.AddVirtualUserUtils;
import com.lantera.qinghua.utils.AnimationUtils;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.CollectionUtils;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.DistanceUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.MediaUtils;
import com.lantera.qinghua.utils.NetUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.lantera.qinghua.utils.SharedPreferencesUtils;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.GiveGiftPopWindow;
import com.lantera.qinghua.view.LiveAnchorView;
import com.lantera.qinghua.view.ServiceOrVoiceView;
import com.lantera.qinghua.viewfeatures.ChatView;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import fm.qinghua.aidl.OnServiceListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.litepal.crud.DataSupport;

/**
 * 直播碎片
 */
public class LiveAnchorFragment extends BaseFragment implements ChatView, View.OnClickListener {
    private final String TAG = getClass().getSimpleName();

    /**
     * Injected by the base fragment's ViewInject handling; it shows the anchor's show_rectangle
     * image loaded in onApplyData.
     */
    @ViewInject(R.id.iv_bg)
    private ImageView mIv_bg;
    @ViewInject(R.id.lv_chat)
    private ListView listViewChat;
    //提示文案
    private String[] systemTips = {"亲，上滑屏幕可以打赏主播呦", "向下滑动屏幕可以获得专属服务", "左右滑动屏幕可以切换主播", "亲爱的听众朋友们，主播休息啦，人家会准时再开直播的呦~", "当播放歌曲列表时，在主播页展示歌曲名字"};
    /**
     * Public so the host activity can reach the room view; most methods here dereference it
     * without a null check, so they assume the layout has been injected.
     */
    @ViewInject(R.id.liveAnchorView)
    public LiveAnchorView mLiveAnchorView;

    // 加群重试次数
    private static int tryJoinGroupMax = 3;
    // 退群重试次数
    private static int tryExitGroupMax = 3;


    /**
     * Created anew on every startBusiness call and cleared in onDestroyView; sending, fetching
     * history and marking messages read all go through it, so gift, join and custom messages are
     * dropped while it is null.
     */
    private ChatPresenter chatPresenter;

    /**
     * Only ever cancelled and cleared here, in startBusiness and cancelCoinAnimator, so a value
     * left from an earlier room cannot keep running into the next one.
     */
    private ValueAnimator coinValueAnimator;

    private ChatAdapter chatAdapter;

    /**
     * Deserialized from the "anchorInfo" argument; its status, type, topic, robotCount and
     * host_income fields are read and rewritten throughout the fragment.
     */
    private AnchorListInfo.Anchor anchor;
    /**
     * The play_song thread is created in each startBusiness call and quit in clearHandlerMessage,
     * so a new thread and handler exist for every start/stop cycle.
     */
    private HandlerThread handlerThread;
    /**
     * Handler bound to the play_song thread; the PLAY_MUSIC, RE_CONNECT_QINIU, STOP_ANCHOR,
     * STOP_MUSIC and CHECK_CROSSTALK messages it receives run their player work off the main
     * thread.
     */
    private Handler playSongHandler;
    /**
     * Only reset to true in setUserVisibleHint when the page is hidden; no other shown code reads
     * it.
     */
    private boolean isDriver = true;
    private boolean isMusic = false;
    private boolean isOnline = false;
    private boolean isNews;
    /**
     * Set true once the group join succeeds (or returns error 10013) and false when quitting
     * succeeds; gift, welcome and custom messages refuse to send while it is false.
     */
    private boolean isInImgroup = false;
    /**
     * Set true by each non-null message that showSingleMessage receives and false by the SHOW_TIPS
     * branch of mHandler.
     */
    private boolean isInterruptTip;

    /**
     * Taken from anchor.chat_room; when it is empty, startBusiness skips the join, so isInImgroup
     * stays false and chat sending is refused.
     */
    private String groupId = null;
    /**
     * Rebuilt from the group member list before each profile lookup in getUserListenes.
     */
    private List<String> listenersId = new ArrayList<String>();
    /**
     * The list backing ChatAdapter; chat messages are appended, history is inserted at index 0 and
     * news items are appended locally, and it is cleared in stopBusiness.
     */
    private List<Message> messageList = new ArrayList<>();
    /**
     * Replaced wholesale by each successful getSong response and indexed by songIndex in playSong.
     */
    private List<SongsInfo.Song> songList = new ArrayList<>();
    private String mAudioPath;
    private AVOptions mAvOptions;
    /**
     * The what codes below are shared by mHandler (main) and playSongHandler (play_song);
     * RE_CONNECT_QINIU is handled by both, each through a different reconnect method.
     */
    private final int PLAY_MUSIC = 1;
    private final int STOP_ANCHOR = 3;
    private final int STOP_MUSIC = 4;
    private final int RE_CONNECT_QINIU = 5;
    /**
     * Incremented on each reconnect attempt and reset to 0 by startBusiness, resetVariate and a
     * successful reconnect in mOnPreparedListener.
     */
    private int mReConnectQiNiuCount = 0;
    private final int CHECK_CROSSTALK = 6;
    /**
     * True from the first PLMediaPlayer error until the next onPrepared, so the reconnect tip is
     * logged once per outage and the success toast is shown only after an actual reconnect.
     */
    private boolean mIsReConnecting = false;
    private final int SHOW_TIPS = 17;
    private final int SHOW_NEW_MSG = 18;
    /**
     * Counted up by each failed join or quit attempt and compared with the static maxima of 3,
     * which all instances share.
     */
    private int tryJoinGroupCount = 0;
    private int tryExitGroupCount = 0;
    private final int ADD_COIN = 20;
    private final int CODE_START_BUS = 22;
    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment; it carries the delayed ADD_COIN timer, the PLMediaPlayer reconnect and the
     * delayed MediaPlayer retries.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Clears pending SHOW_TIPS and SHOW_NEW_MSG messages and resets isInterruptTip to
                // false.
                case SHOW_TIPS:
                    mHandler.removeMessages(SHOW_TIPS);
                    isInterruptTip = false;
                    if (!isInterruptTip) {
                        mHandler.removeMessages(SHOW_NEW_MSG);
                    }
                    break;
                case SHOW_NEW_MSG:
                    if (!isInterruptTip) {
                        mHandler.removeMessages(SHOW_NEW_MSG);
                    }
                    break;
                // Restarts the whole room setup when a CODE_START_BUS message arrives;
                // clearHandlerMessage removes any pending one.
                case CODE_START_BUS:
                    startBusiness();
                    break;
                case RE_CONNECT_QINIU:
                    // Fired 3 s after a PLMediaPlayer error by mOnErrorListener; the reconnect
                    // therefore runs on this handler's thread rather than on play_song.
                    doReConnectQiNiu();
                    break;
                // Each ADD_COIN asks for the coin reward and then queues the next ADD_COIN 120 s
                // later, so the request repeats every two minutes until clearHandlerMessage
                // removes all messages.
                case ADD_COIN:
                    requestRoutine(true);
                    routineHandler();
                    break;
                default:
                    break;
            }
        }
    };
    private MediaPlayer mMediaPlayer;
    private PLMediaPlayer mPlMediaPlayer;
    /**
     * Set true when the customer service screen is opened from initCallService; while true, audio
     * focus changes are ignored, and onResume uses it once to restart playback and then clears it.
     */
    private boolean hasCallService = false;
    private boolean isApplyData;
    /**
     * Index into songList or mNoReadNews for the track that playSong loads; playNextSong advances
     * it and wraps it or resets it to 0.
     */
    private int songIndex = 0;
    /**
     * Holds the TIMMessage last handled by showSingleMessage, used only for duplicate detection
     * there.
     */
    private TIMMessage mGifMessage;
    /**
     * Queue of unread news items for a news room: filled from the local database in playMedia, or
     * from a server page or the read list in getNewsList.
     */
    private List<NewDbInfo> mNoReadNews;
    private int current_page;
    /**
     * News items already marked read; getNewsList compares its size with the server total to
     * decide whether to replay it.
     */
    private List<NewDbInfo> mReadNews;
    /**
     * Total news count reported by the last getNewsList response.
     */
    private int mTotal_news;

    public LiveAnchorFragment() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.e(TAG, "走了 onCreate:" + this.toString());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private boolean isGetParams;

    /**
     * Runs before onApplyData and fills anchor, groupId and the room flags from the "anchorInfo"
     * argument; if that argument is missing, everything stays at its default and later methods
     * that dereference anchor will fail.
     */
    @Override
    protected void onQueryArguments() {
        super.onQueryArguments();
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle.
        anchor = (AnchorListInfo.Anchor) getArguments().getSerializable("anchorInfo");
        if (anchor != null) {
            LogUtils.e(TAG, "走了 onQueryArguments:" + anchor.name + "=" + anchor.portrait);
            groupId = anchor.chat_room;
            LogUtils.e(TAG, "群号:" + groupId);
            if (!TextUtils.isEmpty(anchor.type)) {
                // Type "host" means a live host room, "music" sets isMusic and "news" sets isNews;
                // any other non-empty type leaves both flags false, so playMedia treats the room
                // like a host room.
                if (TextUtils.equals(anchor.type, "host")) {
                    isMusic = false;
                } else if (TextUtils.equals(anchor.type, "music")) {
                    isMusic = true;
                } else if (TextUtils.equals(anchor.type, "news")) {
                    LogUtils.e(TAG, "RESULT:" + anchor.type);
                    isNews = true;
                }
            } else {
                LogUtils.e(TAG, "未能获取到 房间类型");
            }
            // Status "0" means offline and any other non-empty value means online; an empty status
            // leaves isOnline unchanged, and getHostStatus may replace it from the server before
            // playback starts.
            if (!TextUtils.isEmpty(anchor.status)) {
                if (anchor.status.equals("0")) {
                    isOnline = false;
                } else {
                    isOnline = true;
                }
                LogUtils.e(TAG, "是否在线:" + isOnline);
            } else {
                LogUtils.e(TAG, "房间 状态status为空");
            }
            LogUtils.e(TAG, "主播数据 onQueryArguments,类型:" + anchor.type + ":" + anchor.status);
        } else {
            LogUtils.e(TAG, "主播数据为空onQueryArguments");
        }
        // Set whether or not an anchor was found, so it only records that argument parsing has
        // happened.
        isGetParams = true;
    }

    @Override
    protected int getContentResId() {
        return R.layout.fragment_live_anchor;
    }

    @Override
    protected void onBindListener() {
        super.onBindListener();
    }

    /**
     * Assumes anchor is non-null, because onQueryArguments has already run; it swaps in the moving
     * portrait, loads the background and then starts the room.
     */
    @Override
    protected void onApplyData() {
        super.onApplyData();
        LogUtils.e(TAG, "主播=" + anchor);
        // 更新状态，换成动态背景图
        anchor.portrait = anchor.portrait_moving;
        // Loads anchor.show_rectangle as a bitmap, center-cropped and without Glide's default
        // crossfade, into the background view.
        Glide.with(LiveAnchorFragment.this).load(anchor.show_rectangle).asBitmap().centerCrop().dontAnimate().into(mIv_bg);
        isApplyData = true;
        startBusiness();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host activity to be a LiveAnchorActivity; the local value is not
        // used further.
        LiveAnchorActivity activity = (LiveAnchorActivity) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LiveAnchorActivity activity = (LiveAnchorActivity) getActivity();
    }

    /**
     * Starts one room session; the steps are ordered so the join callback can use the presenter
     * created right after the join request is sent, and the host status request comes last because
     * its callback starts playback on the play_song thread created just before.
     */
    public void startBusiness() {
        // With an empty group id the join is skipped, so chat, the listener list and the welcome
        // message never start for this room.
        if (!TextUtils.isEmpty(groupId)) {
            joinGroup();
        } else {
            LogUtils.e(TAG, "群号为空,不能加群");
        }
        // A fresh presenter is built for each session even if one already exists; onDestroyView
        // and stopBusiness stop the earlier one.
        chatPresenter = new ChatPresenter(this, groupId, TIMConversationType.Group);
        if (mLiveAnchorView != null) {
            mLiveAnchorView.setChatPresenter(chatPresenter);
        }
        // 重置重新连接七牛的次数,保证每个直播间重新连接次数
        mReConnectQiNiuCount = 0;
        // Cancels an animator left over from an earlier session before the new coin timer begins.
        if (coinValueAnimator != null) {
            coinValueAnimator.cancel();
            coinValueAnimator = null;
        }
        // Queues the first ADD_COIN for 120 s later; the handler then requeues it after each run.
        routineHandler();
        initPlaySongThread();
        getHostStatus();
        setTimerTaskToAddCoin();
    }

    /**
     * Posts the user id, a token and the anchor id to the host status endpoint; both callbacks of
     * mHostStatusInfoOkHttpCallBack end by calling playMedia, so playback starts whether or not
     * the request works.
     */
    private void getHostStatus() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", UserInfoManager.getInstance().getUserInfo().data.id);
        params.put("token", TokenUtils.getToken(false));
        params.put("host_id", anchor.id);
        QhHttpInterfaceIml.getInstance().getHostStatus(params, mHostStatusInfoOkHttpCallBack);
    }

    /**
     * Shared callback for getHostStatus, typed to parse responses into HostStatusInfo.
     */
    private OkHttpCallBackIml mHostStatusInfoOkHttpCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        // On failure playback continues with the status that came in the arguments.
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {
            LogUtils.e(TAG, "获取主播状态失败:" + msg);
            // 不管获取状态是否成功,都继续播放
            playMedia();
        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
            // A null result skips playMedia, so playback only starts on a non-null parsed response
            // or on failure.
            if (t != null) {
                HostStatusInfo hostStatusInfo = (HostStatusInfo) t;
                if (hostStatusInfo != null) {
                    // 获取到最新的主播直播状态
                    if (TextUtils.equals(hostStatusInfo.data.host_id, anchor.id)) {
                        // 只有主播Id相同,才能改变主播状态
                        if (!TextUtils.equals(hostStatusInfo.data.status, anchor.status)) {
                            anchor.status = hostStatusInfo.data.status;
                            LogUtils.e(TAG, "获取主播状态,更改了主播状态");
                        } else {
                            LogUtils.e(TAG, "获取主播状态,主播状态不需要更改");
                        }
                    } else {
                        LogUtils.e(TAG, "获取主播状态,hostId不匹配,hostId=" + hostStatusInfo.data.host_id + ",mAnchorId=" + anchor.id);
                    }
                    // Called whether or not the status changed or the host id matched, so a
                    // mismatched reply still plays with the old status.
                    playMedia();
                }
            }
        }
    }, HostStatusInfo.class);

    /**
     * Chooses and starts playback from the current room flags. Music rooms fetch songs, or in the
     * isQiRuiChannel channel play a random track; news rooms play unread items or fetch a new
     * page; online host rooms open the live stream; offline host rooms fall back to the song list.
     * It is also the retry entry point used 5 s after a MediaPlayer error.
     */
    public void playMedia() {
        // Refreshes isOnline and the "host left" label from anchor.status first, because the
        // branches below depend on isOnline.
        if (!TextUtils.isEmpty(anchor.status)) {
            if (anchor.status.equals("0")) {
                isOnline = false;
                mLiveAnchorView.mTv_anchor_leave.setVisibility(View.VISIBLE);
            } else {
                isOnline = true;
                mLiveAnchorView.mTv_anchor_leave.setVisibility(View.GONE);
                // For the isQiRuiChannel channel, a room whose name is exactly "欧美流行" shows the
                // leave label even while its status is online.
                if (AppUtils.isQiRuiChannel(getContext())) {
                    if ("欧美流行".equals(anchor.name)) {
                        mLiveAnchorView.mTv_anchor_leave.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            LogUtils.e(TAG, "房间 状态status为空");
        }
        // Music rooms never use the live stream, whatever isOnline says.
        if (isMusic) {
            LogUtils.e(TAG, "直播 : 是音乐房间,获取音乐列表");
            // The channel path needs no song list because playSong picks URLs from string
            // resources itself.
            if (AppUtils.isQiRuiChannel(getContext())) {
                playSong();
            } else {
                getSong();
            }

        } else if (isNews) {
            // Both lists come from the local database; getReadNews also appends every read item to
            // the chat as a local message.
            mNoReadNews = getNoReadNews();
            mReadNews = getReadNews();
            if (mNoReadNews == null || mNoReadNews.size() == 0) {
                LogUtils.e(TAG, "new" + mNoReadNews.size() + "==" + isNews);
                getNewsList();
            } else {
                playSong();
            }

        } else if (isOnline) {
            // Only online host rooms reach the PLMediaPlayer path; it needs anchor.topic.rtmp_url,
            // otherwise nothing plays.
            initMediaPlayer();
        } else {
            // An offline host room plays the shared song list instead of the stream; getSong sends
            // an empty favor string because isMusic is false here.
            getSong();
        }
    }

    private void setTimerTaskToAddCoin() {
    }

    /**
     * Creates the play_song HandlerThread and its handler; it must run before getSong or the
     * PLAY_MUSIC and CHECK_CROSSTALK messages it relies on are sent, and clearHandlerMessage quits
     * it again.
     */
    private void initPlaySongThread() {
        handlerThread = new HandlerThread("play_song");
        handlerThread.start();
        // Every case below calls a synchronized method, so player work here and the synchronized
        // calls from other threads are serialised on the fragment's monitor.
        playSongHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case PLAY_MUSIC:
                        playSong();
                        break;
                    case RE_CONNECT_QINIU:
                        reConnectQiNiu();
                        break;
                    case STOP_ANCHOR:
                        stopAnchor();
                        break;
                    case STOP_MUSIC:
                        stopMusic();
                        break;
                    // Sent after a MediaPlayer track starts, to stop the player that should not be
                    // sounding: music and news rooms stop the live stream, and online host rooms
                    // stop the music player.
                    case CHECK_CROSSTALK:
                        if (isMusic || isNews) {
                            stopAnchor();
                        } else {
                            if (isOnline) {
                                stopMusic();
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Tears down a room session: players first, then timers, animator and all handler messages
     * (which also quits play_song), then the presenter, the chat list, the group membership and
     * audio focus.
     */
    public void stopBusiness() {
        LogUtils.e(TAG, "停止直播业务逻辑");
        // Picks the player to stop from the same flag rules that pauseBusiness and
        // continueBusiness use.
        stopLiveOrMusic();
        clearTimerTask();
        cancelCoinAnimator();
        clearHandlerMessage();
        resetVariate();
        if (chatPresenter != null) {
            chatPresenter.stop();
        }
        if (chatAdapter != null) {
            messageList.clear();
            chatAdapter.notifyDataSetChanged();
        }
        // Leaving the group is asynchronous; isInImgroup only becomes false once the quit
        // succeeds.
        exitGroup();
        // Relies on mAudioManager having been assigned in onResume; the same listener object was
        // used for the focus request.
        mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
    }

    /**
     * Only the reconnect counter is reset; the join and quit retry counters keep their values.
     */
    private void resetVariate() {
        mReConnectQiNiuCount = 0;
    }

    /**
     * removeCallbacksAndMessages(null) removes every pending message and runnable on each handler,
     * including ADD_COIN and the delayed playMedia retries, so the specific removals before it add
     * nothing further.
     */
    private void clearHandlerMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(SHOW_TIPS);
            mHandler.removeMessages(SHOW_NEW_MSG);
            mHandler.removeMessages(CODE_START_BUS);
            // This also removes the ADD_COIN timer, which stops the two-minute repeat until the
            // next startBusiness.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (playSongHandler != null) {
            playSongHandler.removeMessages(PLAY_MUSIC);
            playSongHandler.removeMessages(STOP_ANCHOR);
            playSongHandler.removeMessages(STOP_MUSIC);
            playSongHandler.removeCallbacksAndMessages(null);
        }
        // Quitting stops the play_song looper, so messages sent to playSongHandler afterwards are
        // not processed until initPlaySongThread creates a new thread.
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Music and news rooms, and offline host rooms, use MediaPlayer; only an online host room uses
     * PLMediaPlayer.
     */
    public void stopLiveOrMusic() {
        if (isMusic || isNews) {
            stopMusic();
        } else {
            if (isOnline) {
                stopAnchor();
            } else {
                stopMusic();
            }
        }
    }

    /**
     * Cancels and forgets the animator so a later startBusiness starts from a null field.
     */
    private void cancelCoinAnimator() {
        if (coinValueAnimator != null) {
            LogUtils.e(TAG, "start animation cancel" + coinValueAnimator);
            coinValueAnimator.cancel();
            coinValueAnimator = null;
        }
    }

    private void clearTimerTask() {
    }

    /**
     * 暂停播放
     */
    public void pauseBusiness() {
        // Pauses only the player that the room flags select, without releasing it, so
        // continueBusiness can resume the same player.
        LogUtils.e(TAG, "是否是音乐房间:" + isMusic + ",是否在线:" + isOnline + ",主播名字:" + anchor.name);
        // Each branch checks for a null player because playback may not have started yet, for
        // example while the status or song request is still pending.
        if (isMusic || isNews) {
            if (mMediaPlayer != null) {
                LogUtils.e(TAG, "mMediaPlayer地址:" + mMediaPlayer);
                mMediaPlayer.pause();
            } else {
                LogUtils.e(TAG, "音乐播放器为空");
            }
        } else {
            if (isOnline) {
                if (mPlMediaPlayer != null) {
                    mPlMediaPlayer.pause();
                } else {
                    LogUtils.e(TAG, "播放器为空");
                }
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.pause();
                } else {
                    LogUtils.e(TAG, "播放器为空");
                }
            }
        }
    }

    /**
     * 继续播放
     */
    public void continueBusiness() {
        // Mirrors pauseBusiness and restarts the same player it paused; a released or
        // never-created player is skipped.
        if (isMusic || isNews) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            }
        } else {
            if (isOnline) {
                if (mPlMediaPlayer != null) {
                    mPlMediaPlayer.start();
                }
            } else {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                }
            }
        }
    }

    /**
     * Called when a SONG message says the host went offline; getSong refetches the list and posts
     * PLAY_MUSIC.
     */
    private void playMusic() {
        LogUtils.e(TAG, "playMusic 播放音乐");
        getSong();
    }

    /**
     * Pauses both players if they are playing, regardless of room type; used before recording,
     * opening customer service and switching to music.
     */
    public void pauseMedia() {
        if (mPlMediaPlayer != null) {
            if (mPlMediaPlayer.isPlaying()) {
                mPlMediaPlayer.pause();
            }
        }
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
        }
    }

    /**
     * Unlike pauseMedia, it is selective: the live player starts only while online, and
     * MediaPlayer starts only when offline or in a music or news room, so a host coming online
     * does not restart music.
     */
    public void startMedia() {
        if (mPlMediaPlayer != null) {
            if (!mPlMediaPlayer.isPlaying()) {
                // A released stream player is null here, so this does not reconnect; onError's
                // reconnect path rebuilds it.
                if (isOnline) {
                    mPlMediaPlayer.start();
                }
            }
        }
        if (mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                if (!isOnline || isMusic || isNews)
                    mMediaPlayer.start();
            }
        }
    }

    /**
     * Sets up the stream path and options used by prepare and by every reconnect that follows;
     * without a topic or with an empty rtmp_url nothing is prepared.
     */
    private synchronized void initMediaPlayer() throws NullPointerException {
        LogUtils.e(TAG, "初始化七牛播放器");
        if (anchor != null) {
            if (anchor.topic != null) {
                // mAudioPath and mAvOptions are kept in fields because reConnectQiNiu calls
                // prepare later without these checks.
                if (!TextUtils.isEmpty(anchor.topic.rtmp_url)) {
                    mAudioPath = anchor.topic.rtmp_url;
                    mAvOptions = new AVOptions();
                    // the unit of timeout is ms
                    mAvOptions.setInteger("timeout", 10 * 1000);
                    // The mediacodec option is passed through to PLMediaPlayer unchanged.
                    mAvOptions.setInteger("mediacodec", 2);

                    // prepare reuses an existing PLMediaPlayer or creates one; playback starts in
                    // mOnPreparedListener once the async preparation finishes.
                    prepare();
                }
            }
        }
    }

    /**
     * Entry point for the RE_CONNECT_QINIU message on mHandler; it only delegates to
     * reConnectQiNiu.
     */
    private synchronized void doReConnectQiNiu() {
        reConnectQiNiu();
    }

    /**
     * 重新连接七牛
     */
    private synchronized void reConnectQiNiu() {
        // Counted before the checks, so attempts made while detached or offline also count.
        mReConnectQiNiuCount++;
        // Does nothing once the fragment is detached, which ends any retry chain.
        if (isAdded()) {
            if (NetUtils.isNetworkAvailable(QingHuaApplication.getInstance().getApplicationContext())) {
                // mPlMediaPlayer is null after the release in mOnErrorListener, so prepare builds
                // a new player with the saved path and options.
                prepare();
            } else {
                LogUtils.e(TAG, "网络异常");
                ToastSimple.makeText(getActivity(), "网络环境差,请检查您的网络设置", 1000).show();
                // While the network stays down, this reschedules reConnectQiNiu on the play_song
                // thread every 3 s for as long as the fragment is added.
                playSongHandler.sendEmptyMessageDelayed(RE_CONNECT_QINIU, 3000);
            }
        }
    }

    /**
     * 停止播放器
     */
    private synchronized void stopMusic() {
        // Releases the music player completely and sets the field to null, so the next playSong
        // always builds a fresh MediaPlayer.
        if (mMediaPlayer != null) {
            // A playing player is paused before stop; otherwise it goes straight to stop and
            // release.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            } else {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        } else {
            LogUtils.e(TAG, "stopMusic mMediaPlayer == null 不用停止音乐");
        }
    }

    /**
     * 停止直播主播
     */
    private synchronized void stopAnchor() {
        // Releases the stream player and gives up audio focus; a null player means nothing was
        // streaming, so focus is left as it is.
        if (mPlMediaPlayer != null) {
            mPlMediaPlayer.stop();
            mPlMediaPlayer.release();
            mPlMediaPlayer = null;
            // 释放焦点
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
            // Abandons focus for the fragment's listener and again for a null listener.
            mAudioManager.abandonAudioFocus(null);
        } else {
            LogUtils.e(TAG, "走了 stopAnchor mPlMediaPlayer == null");
        }
    }

    /**
     * Binds the anchor and listeners to the room view each time the fragment becomes visible, so
     * they are set again after every stop and start.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (mLiveAnchorView != null && anchor != null) {
            Resources resources = getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            // On displays shorter than 500 px, the room view width is set to the d_160dp
            // dimension.
            if (dm.heightPixels < 500) {
                ViewGroup.LayoutParams layoutParams = mLiveAnchorView.getLayoutParams();
                layoutParams.width = (int) getResources().getDimension(R.dimen.d_160dp);
            }
            // 更新状态，换成动态背景图
            anchor.portrait = anchor.portrait_moving;
            // The portrait is switched to the moving image again before the view reads it, as
            // onApplyData also does.
            mLiveAnchorView.setAnchor(anchor);
            // Calls from the view's service button open the customer service screen through
            // initCallService.
            mLiveAnchorView.mSerViceOrVioce.setOnCallServiceListener(new ServiceOrVoiceView.CallServiceListener() {
                @Override
                public void onCall() {
                    initCallService();
                }
            });
            mLiveAnchorView.setOnLiveChildClickListener(mLiveChildClickListener);
            // Recording pauses every existing player and ending it starts every existing player,
            // whichever one was playing before.
            mLiveAnchorView.setRecordListener(new ServiceOrVoiceView.OnRecordListener() {
                @Override
                public void onStart() {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.pause();
                    }
                    if (mPlMediaPlayer != null) {
                        mPlMediaPlayer.pause();
                    }
                }

                @Override
                public void onEnd() {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                    }
                    if (mPlMediaPlayer != null) {
                        mPlMediaPlayer.start();
                    }
                }
            });
        }
    }

    /**
     * Resumes media after returning from customer service, then requests audio focus; the
     * AudioManager is fetched here, so stopBusiness and stopAnchor depend on onResume having run
     * first.
     */
    @Override
    public void onResume() {
        super.onResume();
        // hasCallService is cleared after restarting, so the focus listener starts handling focus
        // changes again.
        if (hasCallService) {
            startMedia();
            hasCallService = false;
        }
        // 保持一个AudioManager实例，这样对音频上下文变化的监听在使用过程中能够运作良好
        mAudioManager = (AudioManager) QingHuaApplication.getInstance().getSystemService(QingHuaApplication.getInstance().AUDIO_SERVICE);
        // 在你播放或者处理任何音频之前,你必须通过请求音频焦点来使你有权利控制音频系统
        int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // When focus is granted after an earlier loss, both existing players are restarted and the
        // loss flag is cleared.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            LogUtils.e(TAG, "请求到了焦点");
            // 之前失去过焦点,重新获得后继续播放
            if (mHasLossFucus) {
                // The flag is cleared only if at least one player exists, so a later grant will
                // try again if neither had been created.
                if (mPlMediaPlayer != null) {
                    mPlMediaPlayer.start();
                    mHasLossFucus = false;
                }
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    mHasLossFucus = false;
                }
            }
        } else {
            LogUtils.e(TAG, "没有获取到焦点");
        }
    }

    /**
     * Receives the gift-sent callback from the room view; it sends the group gift message, records
     * analytics and reports the spend to the statistics endpoint.
     */
    private LiveAnchorView.OnLiveChildClickListener mLiveChildClickListener = new LiveAnchorView.OnLiveChildClickListener() {
        /**
         * 直播间送礼物成功后的回调
         */
        @Override
        public void sendGitSucess(int giftId, String wake_type) {
            // The group message is only sent while isInImgroup is true; otherwise a join-failed
            // toast shows, but analytics and the report below still run.
            sendGiftMessage(giftId);
            SensorsDataUtil.sendGift(getContext(), anchor, new GiftInfo().build(giftId), wake_type);
            // The coin spend follows the gift id: 1 gives 1, 2 gives 9, 3 gives 100, 4 gives 888,
            // and any other id reports 0.
            int coin = 0;
            // 统计代码,
            if (giftId == 1) {
                coin = 1;
            } else if (giftId == 2) {
                coin = 9;
            } else if (giftId == 3) {
                coin = 100;
            } else if (giftId == 4) {
                coin = 888;
            }
            // The coin value is sent as a decimal string, for example "888" for gift 4.
            SensorsDataUtil.consumeCoin(getActivity(), "送礼消耗", String.valueOf(coin), wake_type);
            // 统计接口,消费信息
            HashMap<String, String> paramMap = QhHttpInterfaceIml.getInstance().createParamMap(wake_type, "reward", SensorsDataUtil.PARAM_OS_VALUE);
            // The report carries the anchor id and coin price on top of the common parameters
            // built from wake_type.
            paramMap.put("pay_host", anchor.id);
            paramMap.put("pay_price", String.valueOf(coin));
            // The callback object is passed back on each retry, so every retry reports to this
            // same onFailue and onSucess.
            QhHttpInterfaceIml.getInstance().systemMovement_add(paramMap, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(String msg, OkHttpCallBackIml callBack) {
                    LogUtils.e(TAG, "统计接口:送礼失败:" + msg);
                    // mRetry is shared by all gift reports: a report that keeps failing makes the
                    // first request and then up to three retries 5 s apart (mRetry 0, 1, 2
                    // schedule retries, and at 3 it resets to 0), so four requests in all.
                    if (mRetry < 3) {
                        // 延时5秒重新请求
                        new android.os.Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                QhHttpInterfaceIml.getInstance().systemMovement_add(paramMap, callBack);
                                mRetry++;
                            }
                        }, 5000);
                    } else {
                        // After the last allowed retry fails, the counter is reset so the next
                        // gift report gets its own retries.
                        mRetry = 0;
                    }
                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                    LogUtils.e(TAG, "统计接口:送礼成功:");
                    // Any success resets the shared counter, even for a different gift than the
                    // one that failed.
                    mRetry = 0;
                }
            }, QHEventInfo.class));
        }

    };

    /**
     * Retry counter for the gift statistics report; it is read and changed inside the listener
     * above.
     */
    private int mRetry = 0;

    /**
     * Called from the group-join callbacks once membership is confirmed; it binds the adapter to
     * the list, adds pull-to-load-history scrolling and starts the presenter, so it needs the
     * chatPresenter created in startBusiness.
     */
    private void initChat() {
        // The adapter is created once and kept across sessions; stopBusiness only clears its
        // backing list.
        if (chatAdapter == null) {
            chatAdapter = new ChatAdapter(getActivity(), R.layout.item_chat_message, messageList, anchor);
        }
        if (listViewChat.getAdapter() == null) {
            listViewChat.setAdapter(chatAdapter);
        }
        // Normal transcript mode scrolls to new rows only when the list is already at the bottom.
        listViewChat.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);

        // A new scroll listener replaces the earlier one on each call; its firstItem field tracks
        // the first visible row.
        listViewChat.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int firstItem;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // History is requested when scrolling stops with the first row visible and fewer
                // than 100 messages are loaded; for example, at 100 messages no more history is
                // fetched.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (firstItem == 0) {
                        if (messageList != null && messageList.size() < 100) {
                            LogUtils.e(TAG, "拉取消息:当前消息长度:" + messageList.size());
                            // The oldest loaded message is the anchor for the history request;
                            // with an empty list null is passed.
                            chatPresenter.getMessage(messageList.size() > 0 ? messageList.get(0).getMessage() : null);
                        } else {
                            LogUtils.e(TAG, "拉取消息:当前消息长度:" + messageList.size());
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstItem = firstVisibleItem;
            }
        });
        // Starts the presenter after the adapter is in place, so messages it delivers have a list
        // to show in.
        chatPresenter.start();
    }

    /**
     * Assigned in onResume and used by stopAnchor and stopBusiness to abandon focus.
     */
    private AudioManager mAudioManager;

    /**
     * Set when focus is lost and cleared when focus is regained or onResume restarts the players.
     */
    private boolean mHasLossFucus = false;

    /**
     * Pauses on any kind of focus loss and restarts on gain, but ignores every change while
     * hasCallService is true, so opening customer service does not trigger a restart.
     */
    private AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.
            OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (!hasCallService) {
                switch (focusChange) {
                    // A permanent loss pauses rather than releases the players, so playback can
                    // resume on a later gain or in onResume.
                    case AudioManager.AUDIOFOCUS_LOSS:
                        LogUtils.e(TAG, "AUDIOFOCUS_LOSS " +
                                "你已经失去了音频焦点很长时间了。你必须停止所有的音频播放。因为你应该不希望长时间等待焦点返回，这将是你尽可能清除你的资源的一个好地方。例如，你应该释放MediaPlayer。");
                        if (mPlMediaPlayer != null && mPlMediaPlayer.isPlaying()) {
                            mPlMediaPlayer.pause();
                        }
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        mHasLossFucus = true;
                        break;
                    // A transient loss is handled the same way as a permanent one: playing players
                    // pause and the flag is set.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (mPlMediaPlayer != null && mPlMediaPlayer.isPlaying()) {
                            mPlMediaPlayer.pause();
                        }
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        mHasLossFucus = true;
                        LogUtils.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT:你暂时失去了音频焦点，但很快会重新得到焦点。你必须停止所有的音频播放，但是你可以保持你的资源，因为你可能很快会重新获得焦点。\n");
                        break;
                    // Even when ducking is allowed, the players pause instead of lowering their
                    // volume.
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        LogUtils.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 你暂时失去了音频焦点，但很快会重新得到焦点。你必须停止所有的音频播放，但是你可以保持你的资源，因为你可能很快会重新获得焦点。");
                        if (mPlMediaPlayer != null && mPlMediaPlayer.isPlaying()) {
                            mPlMediaPlayer.pause();
                        }
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                            mMediaPlayer.pause();
                        }
                        mHasLossFucus = true;
                        break;
                    // Starts every existing player, not only the one that was paused, and clears
                    // the loss flag.
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // 恢复你的播放，长时间播放时间已经返回。
                        LogUtils.e(TAG, "AUDIOFOCUS_GAIN 你已经得到了音频焦点");
                        if (mPlMediaPlayer != null) {
                            mPlMediaPlayer.start();
                        }
                        if (mMediaPlayer != null) {
                            mMediaPlayer.start();
                        }
                        mHasLossFucus = false;
                        break;
                }
            }

        }
    };

    /**
     * Marks the group conversation as read when the page pauses and stops any playback running
     * through MediaUtils.
     */
    @Override
    public void onPause() {
        super.onPause();
        RefreshEvent.getInstance().onRefresh();
        if (chatPresenter != null) {
            chatPresenter.readMessages();
        }
        // Playback through MediaUtils is stopped whenever the page pauses.
        MediaUtils.getInstance().stop();
    }

    /**
     * Only updates isDriver when the page is hidden; visibility changes do not pause or start
     * playback here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        LogUtils.e(TAG, "setUserVisibleHint= " + isVisibleToUser + this.toString());
        if (!isVisibleToUser) {
            if (!isDriver) {
                isDriver = true;
            }
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    /**
     * Stops the presenter and releases both players when the view goes away; the handlers, the
     * play_song thread and the group membership are left to stopBusiness.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (chatPresenter != null) {
            chatPresenter.stop();
            chatPresenter = null;
        }
        // Both stop methods check for null, so calling them after stopBusiness has already
        // released the players does nothing.
        stopMusic();
        stopAnchor();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }

    private void routineHandler() {
        // 2 minutes
        mHandler.sendEmptyMessageDelayed(ADD_COIN, 120000);
    }

    /**
     * Calls the routine endpoint only when Utils.getNetWorkState() returns false. With isAddCoin
     * true, a coin_add of "ok" plays the coin animation; with false, the reply's adv or cross data
     * is sent to the group as a custom message. In both cases the topic and the user's coin
     * balance are refreshed.
     */
    private void requestRoutine(final boolean isAddCoin) {
        if (!Utils.getNetWorkState()) {
            QhHttpInterfaceIml.getInstance().requstRoutine(isAddCoin, UserInfoManager.getInstance().getUserInfo().data.id, anchor.id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(String msg, OkHttpCallBackIml callBack) {
                    // A failure only cancels the call; the ADD_COIN timer asks again two minutes
                    // later.
                    if (callBack.mCall != null) {
                        callBack.mCall.cancel();
                    }
                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                    RountineInfo rountineInfo = (RountineInfo) t;
                    // Only code 0 is handled; any other code is logged with its msg.
                    if (rountineInfo.code == 0) {
                        if (getActivity() != null && rountineInfo != null && rountineInfo.data != null) {
                            // The topic is updated only when it is not blank after trimming.
                            if (!TextUtils.isEmpty(rountineInfo.data.host_topic.trim())) {
                                mLiveAnchorView.setTopic_Msg(rountineInfo.data.host_topic);
                            }
                            // Writes coin_left straight into the shared user info so other screens
                            // see the new balance.
                            if (!TextUtils.isEmpty(rountineInfo.data.coin_left)) {
                                UserInfoManager.getInstance().getUserInfo().data.coin = rountineInfo.data.coin_left;
                            }
                            if (isAddCoin) {
                                if (!TextUtils.isEmpty(rountineInfo.data.coin_add)) {
                                    LogUtils.e(TAG, "run  on failure==" + rountineInfo.data.coin_add);
                                    // Only the exact value "ok" counts as a granted coin; it
                                    // triggers the animation over the room view and a one-coin
                                    // analytics event.
                                    if (rountineInfo.data.coin_add.equals("ok")) {
                                        AnimationUtils.coinAnimation(getActivity(), mLiveAnchorView);
                                        LogUtils.e(TAG, "金币增加");
                                        SensorsDataUtil.acquireCoin(getActivity(), "观看直播", 1);
                                    }
                                }
                            } else {
                                // Without the coin flag, the reply is used for an ad or a meet
                                // message instead of a reward.
                                showAdvOrCross(rountineInfo);
                            }
                        }
                    } else {
                        LogUtils.e(TAG, "请求 HOST_ROUTINE 接口失败:" + rountineInfo.code + ":" + rountineInfo.msg);
                    }
                }
            }, RountineInfo.class));
        }
    }


    /**
     * An ad takes priority: cross data is only used when the reply carries no adv.
     */
    private void showAdvOrCross(RountineInfo rountineInfo) {
        if (rountineInfo != null && rountineInfo.data != null) {
            if (rountineInfo.data.adv != null) {
                sendAdvMessage(rountineInfo.data.adv);
            } else if (rountineInfo.data.cross != null) {
                sendMeetMessage(rountineInfo.data.cross);
            }
        }
    }

    /**
     * Fetches a song list and posts PLAY_MUSIC to the play_song thread; it only sends the request
     * when Utils.getNetWorkState() returns false.
     */
    private void getSong() {
        LogUtils.e(TAG, "获取歌曲列表播放音乐");
        if (!Utils.getNetWorkState()) {
            String favor = "";
            // Music rooms send the anchor name as the favor value; other rooms send an empty
            // string.
            if (isMusic) {
                if (anchor != null) {
                    if (!TextUtils.isEmpty(anchor.name)) {
                        favor = anchor.name;
                    }
                }
            }
            QhHttpInterfaceIml.getInstance().getSong(favor, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                @Override
                public void onFailue(String msg, OkHttpCallBackIml callBack) {
                    LogUtils.e(TAG, "出错了!!!");
                    // When the failed call object exists it is cancelled without a toast; the
                    // toast appears only when no call object came back.
                    if (callBack.mCall != null) {
                        LogUtils.e(TAG, "出错 返回了!!!");
                        callBack.mCall.cancel();
                    } else {
                        if (getActivity() != null) {
                            ToastSimple.makeText(getActivity(), "未能正常获取音乐,请检查网络 或 尝试重新进入直播间", 1000).show();
                            LogUtils.e(TAG, "请求host/song 接口出错:" + msg);
                        }
                    }
                }

                @Override
                public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                    LogUtils.e(TAG, "请求歌曲正确!!!");
                    SongsInfo songsInfo = (SongsInfo) t;
                    // Only code 0 with at least one song replaces songList; an empty list leaves
                    // the old songs and player untouched.
                    if (songsInfo != null && songsInfo.code == 0) {
                        if (getActivity() != null) {
                            if (songsInfo.data != null && songsInfo.data.songs.size() > 0) {
                                songList.clear();
                                songList.addAll(songsInfo.data.songs);
                                // With no play_song thread, for example after stopBusiness quit
                                // it, the songs are stored but nothing plays.
                                if (playSongHandler != null && handlerThread != null) {
                                    LogUtils.e(TAG, "这里!!!!!!!!! 播放音乐");
                                    // Playback runs on play_song, where playSong builds the
                                    // MediaPlayer; songIndex is not reset, so the new list resumes
                                    // at the current index.
                                    playSongHandler.sendEmptyMessage(PLAY_MUSIC);
                                } else {
                                    LogUtils.e(TAG, "这里!!!!!!!!!");
                                }
                            } else {
                                LogUtils.e(TAG, "host/song 接口未能请求到音乐数据:音乐列表为空");
                            }
                        } else {
                            LogUtils.e(TAG, "页面不可见 or getActivity()实例为空");
                        }
                    } else {
                        LogUtils.e(TAG, "host/song 接口返回错误:" + songsInfo.code + ":" + songsInfo.msg);
                    }
                }
            }, SongsInfo.class));
        }
    }

    // 奇瑞渠道随机播放音乐
    private synchronized void playSong() {
        // Builds a new MediaPlayer for the next track, picks its URL, and prepares it
        // asynchronously; listeners then start it, advance to the next track on completion, and
        // retry after errors. It is synchronized with stopMusic and stopAnchor, so a stop on
        // another thread cannot interleave with the rebuild.
        LogUtils.e(TAG, "播放音乐");
        // Any existing player is stopped and released first, so one MediaPlayer exists at a time.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
            mMediaPlayer = new MediaPlayer();
        }
        try {
            // 设置播放datasource
            String url = null;
            // The channel path ignores songList and news and picks a random entry from a
            // string-array resource chosen by the anchor name.
            if (AppUtils.isQiRuiChannel(getContext())) {
                Resources resources = getResources();
                // Keywords are checked in order against anchor.name and select music_oumei,
                // music_huayu, music_dadimeihao or music_guangxianbeihou; a name with none of them
                // uses music_oumei.
                if (!TextUtils.isEmpty(anchor.name)) {
                    if (anchor.name.contains("欧美")) {
                        String[] stringArray = resources.getStringArray(R.array.music_oumei);
                        Random random = new Random();
                        // nextInt(length) returns an index from 0 to length - 1, so for an array
                        // of 20 entries it picks one of positions 0 to 19; an empty array would
                        // make nextInt throw.
                        int i = random.nextInt(stringArray.length);
                        if (i < stringArray.length && i >= 0) {
                            url = stringArray[i];
                        } else {
                            url = "http://media.example/music/ogg/1%20-%20Ride%20Out.ogg";
                        }
                    } else if (anchor.name.contains("华语")) {
                        String[] stringArray = resources.getStringArray(R.array.music_huayu);
                        Random random = new Random();
                        int i = random.nextInt(stringArray.length);
                        if (i < stringArray.length && i >= 0) {
                            url = stringArray[i];
                        } else {
                            url = "http://media.example/music/chn/qifengle.ogg";
                        }
                    } else if (anchor.name.contains("大地")) {
                        String[] stringArray = resources.getStringArray(R.array.music_dadimeihao);
                        Random random = new Random();
                        int i = random.nextInt(stringArray.length);
                        if (i < stringArray.length && i >= 0) {
                            url = stringArray[i];
                        } else {
                            url = "http://media.example/music/ogg/%E5%A4%A7%E5%9C%B0%E7%BE%8E%E5%A5%BD/%E5%88%98%E6%98%8A%E9%9C%96%20-%20%E5%84%BF%E6%97%B6.ogg";
                        }
                    } else if (anchor.name.contains("光鲜")) {
                        String[] stringArray = resources.getStringArray(R.array.music_guangxianbeihou);
                        Random random = new Random();
                        int i = random.nextInt(stringArray.length);
                        if (i < stringArray.length && i >= 0) {
                            url = stringArray[i];
                        } else {
                            url = "http://media.example/music/chn/qifengle.ogg";
                        }
                    } else {
                        String[] stringArray = resources.getStringArray(R.array.music_oumei);
                        Random random = new Random();
                        int i = random.nextInt(stringArray.length);
                        if (i < stringArray.length) {
                            url = stringArray[i];
                        } else {
                            url = "http://media.example/music/ogg/1%20-%20Ride%20Out.ogg";
                        }
                    }
                } else {
                    // An empty anchor name uses the fixed fallback URL with no random choice.
                    url = "http://media.example/music/chn/qifengle.ogg";
                }
                LogUtils.e(TAG, "奇瑞播放音乐,url=" + url);
            } else {
                // A news room plays mNoReadNews[songIndex], and the item is also appended to the
                // chat as a local message before playing.
                if (mNoReadNews != null && isNews) {
                    if (songIndex < mNoReadNews.size()) {
                        NewDbInfo dbInfo = mNoReadNews.get(songIndex);
                        addNewMessage(dbInfo);
                        if (chatAdapter != null) {
                            chatNotify();
                        }
                        url = dbInfo.getMediaurl();
                    }
                }
                // Only non-news rooms read songList here, which requires songIndex to be within
                // the fetched list.
                if (!isNews)
                    url = songList.get(songIndex).url;
                // An empty or missing URL, such as a news item with no mediaurl, falls back to the
                // fixed default track.
                if (url == null || "".equals(url)) {
                    url = "http://media.example/music/chn/qifengle.ogg";
                }
            }
            // setDataSource can throw IOException, which the outer catch only prints; the new
            // player then stays unprepared and no listeners are set.
            mMediaPlayer.setDataSource(url);
            // 设置音频流类型
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 准备开始
            mMediaPlayer.prepareAsync();
            // 监听异步准备完成回调
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // Runs when async preparation finishes; the null check skips a player that was
                // released in the meantime.
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mMediaPlayer != null) {
                        mMediaPlayer.start();
                        // Tells the play_song thread to stop whichever player should not play
                        // alongside this one.
                        playSongHandler.sendEmptyMessage(CHECK_CROSSTALK);
                    }
                }
            });
            // 播放完成后执行
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // A finished news item is added to mReadNews and saved to the database with
                    // isRead true, so getNoReadNews no longer returns it.
                    if (isNews) {
                        NewDbInfo dbInfo = mNoReadNews.get(songIndex);
                        if (dbInfo != null) {
                            mReadNews.add(dbInfo);
                            dbInfo.setRead(true);
                            dbInfo.save();
                        }
                    }
                    // Moves on to the next track, or to a new news page once the list is used up.
                    playNextSong();
                }
            });
            // 音频播放出错
            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    LogUtils.e(TAG, "音乐播放出错:what=" + what + ",extra=" + extra);
                    // The channel path resets the same player and retries with the fixed fallback
                    // URL; the prepared listener set above still applies.
                    if (AppUtils.isQiRuiChannel(getContext())) {
                        try {
                            mMediaPlayer.reset();
                            mMediaPlayer.setDataSource("http://media.example/music/chn/qifengle.ogg");
                            mMediaPlayer.prepareAsync();
                        } catch (Exception e) {
                            LogUtils.e(TAG, "音乐播放OnErrorListener:发生了异常" + e.getClass().getSimpleName());
                            e.printStackTrace();
                        }
                    } else {
                        // Elsewhere the player is released and playMedia runs again 5 s later on
                        // mHandler, which redoes the whole room-type choice.
                        try {
                            if (mMediaPlayer != null) {
                                mMediaPlayer.stop();
                                mMediaPlayer.release();
                                mMediaPlayer = null;
                            }
                        } catch (Exception e) {
                            LogUtils.e(TAG, "音乐播放OnErrorListener:发生了异常" + e.getClass().getSimpleName());
                            e.printStackTrace();
                        }
                        LogUtils.e(TAG, "音乐播放出错重新请求音乐列表");
                        // clearHandlerMessage removes this pending retry, so stopping the room
                        // cancels it.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                playMedia();
                            }
                        }, 5000);
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances to the next track. The channel path always picks another random track; otherwise
     * songIndex moves forward. Reaching the end fetches the next news page or wraps the song list:
     * with 3 songs and songIndex 2, ++songIndex gives 3, which is not below 3, so the index resets
     * to 0 and the first song plays again.
     */
    private void playNextSong() {
        if (AppUtils.isQiRuiChannel(getContext())) {
            playSong();
        } else {
            int songListSize = 0;
            if (isNews) {
                songListSize = mNoReadNews.size();
            } else {
                songListSize = songList.size();
            }
            // For news rooms the index is not reset here; getNewsList sets it to 0 once the new
            // page arrives.
            if (++songIndex >= songListSize) {
                if (isNews) {
                    getNewsList();
                } else {
                    songIndex = 0;
                    playSong();
                }
            } else {
                playSong();
            }
            // Checks the player that playSong has just created; in the news case a getNewsList
            // request is still pending and mMediaPlayer is the finished one.
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
    }

    /**
     * Opens the customer service screen only if Utils.isCanCallService allows it; media is paused
     * first and hasCallService lets onResume restart it on return.
     */
    private void initCallService() {
        if (Utils.isCanCallService(getActivity())) {
            pauseMedia();
            // Set before the activity starts so focus changes caused by the service screen are
            // ignored.
            hasCallService = true;
            Intent intent = new Intent(getActivity().getApplicationContext(), CustomServiceActivity.class);
            startActivityForResult(intent, 888);
        }
    }


    /**
     * Handles one incoming group message in three ways: LIVE or SONG switches between stream and
     * music, other custom types except GIFT and ADDGROUP are only logged, and text, voice, GIFT
     * and ADDGROUP messages are added to the chat once.
     */
    @Override
    public void showMessage(TIMMessage timMessage) {
        if (timMessage != null) {
            Message message = MessageFactory.getMessage(timMessage);
            if (message != null) {
                // This branch needs a CustomMessage whose custom type is LIVE or SONG; the checks
                // below then read getType.
                if (message instanceof CustomMessage && ((CustomMessage) message).getCustomType() != null && (((CustomMessage) message).getCustomType() == CustomMessage.Type.LIVE || ((CustomMessage) message).getCustomType() == CustomMessage.Type.SONG)) {
                    CustomMessage customMessage = (CustomMessage) message;
                    // LIVE stops music, hides the leave label and starts the stream player through
                    // startMedia, which only acts on an existing player while online.
                    if (customMessage.getType() == CustomMessage.Type.LIVE) {
                        // 主播重新上线了
                        isOnline = true;
                        stopMusic();
                        mLiveAnchorView.mTv_anchor_leave.setVisibility(View.GONE);
                        try {
                            // startMedia does nothing if no stream player was ever prepared in
                            // this room.
                            startMedia();
                        } catch (NullPointerException e) {
                            LogUtils.e(TAG, e.getMessage());
                        }
                    } else if (customMessage.getType() == CustomMessage.Type.SONG) {
                        // 主播下线了,播放歌曲
                        isOnline = false;
                        // SONG pauses both players and then fetches a song list; the stream player
                        // is paused, not released.
                        pauseMedia();
                        playMusic();
                        mLiveAnchorView.mTv_anchor_leave.setVisibility(View.VISIBLE);
                    }
                } else if (message instanceof CustomMessage && (((CustomMessage) message).getCustomType() == null || (((CustomMessage) message).getCustomType() == CustomMessage.Type.GIFT | ((CustomMessage) message).getCustomType() == CustomMessage.Type.ADDGROUP) == false)) {
                    LogUtils.e(TAG, "消息,聊天模式消息:除礼物类型之外的消息(LBS,MEET),type=" + ((CustomMessage) message).getCustomType());
                } else {
                    LogUtils.e(TAG, "消息,聊天模式消息,收到消息的线程:" + Thread.currentThread().getName());
                    // Duplicates are found by comparing TIM message ids with every loaded message,
                    // so a resent message is shown once.
                    boolean isHas = false;
                    for (int i = 0; i < messageList.size(); i++) {
                        if (message.getMessage().getMsgId().equals(messageList.get(i).getMessage().getMsgId())) {
                            isHas = true;
                        }
                    }
                    if (!isHas) {
                        messageList.add(message);
                        // Adapter updates must run on the main thread, so messages arriving on
                        // another thread are posted through mHandler before chatNotify.
                        if (!"main".equals(Thread.currentThread().getName())) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    chatNotify();
                                }
                            });
                        } else {
                            chatNotify();
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads a page of history: text, voice and GIFT custom messages are inserted at the top of the
     * chat, and the adapter is refreshed without scrolling.
     */
    @Override
    public void showMessage(List<TIMMessage> messages) {
        LogUtils.e(TAG, "消息,消息展示:多条消息showMessage");
        if (messages == null) {
            LogUtils.e(TAG, "消息展示,多条消息:消息获取到的消息列表为空");
        } else {
            if (messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    Message message = MessageFactory.getMessage(messages.get(i));
                    if (message != null) {
                        // Other message kinds, including ADDGROUP and LIVE or SONG, are skipped in
                        // history.
                        if (message instanceof TextMessage || message instanceof VoiceMessage || (message instanceof CustomMessage && ((CustomMessage) message).getCustomType() == CustomMessage.Type.GIFT)) {
                            boolean isHas = false;
                            // Message ids are compared only when both sides have a non-null id;
                            // entries without an id are never treated as duplicates.
                            for (int j = 0; j < messageList.size(); j++) {
                                if (message.getMessage() != null && message.getMessage().getMsgId() != null) {
                                    Message messageJ = messageList.get(j);
                                    if (messageJ != null && messageJ.getMessage() != null && messageJ.getMessage().getMsgId() != null) {
                                        String msgId = message.getMessage().getMsgId();
                                        String msgIdJ = messageJ.getMessage().getMsgId();
                                        if (TextUtils.equals(msgId, msgIdJ)) {
                                            isHas = true;
                                            LogUtils.e(TAG, "消息展示,多条消息:重复的消息");
                                            break;
                                        }
                                    }
                                }
                            }
                            // The first duplicate ends the whole batch, so messages after it in
                            // the same list are not added.
                            if (isHas) {
                                break;
                            } else {
                                // Each kept message goes to index 0, above everything loaded so
                                // far.
                                messageList.add(0, message);
                            }
                        }
                    }
                }
                // Notifies without calling setSelection, so the view stays where the user scrolled
                // instead of jumping to the bottom.
                if (!"main".equals(Thread.currentThread().getName())) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (chatAdapter != null)
                                chatAdapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    if (chatAdapter != null)
                        chatAdapter.notifyDataSetChanged();
                }
            } else {
                LogUtils.e(TAG, "消息展示,多条消息:消息获取到的消息列表长度0");
            }
        }
    }

    @Override
    public void clearAllMessage() {

    }

    @Override
    public void onSendMessageSuccess(TIMMessage message) {
        LogUtils.e(TAG, "发送消息 sucess");
    }

    @Override
    public void onSendMessageFail(int code, String desc, TIMMessage message) {
        LogUtils.e(TAG, "发送消息 FALI,code=" + code + ",desc=" + desc);
    }

    /**
     * Reacts to a single custom group message: it updates the online state and tip texts, shows
     * gift effects and adds the gift value to the host income, or refreshes the listener list when
     * a user joins.
     */
    @Override
    public void showSingleMessage(TIMMessage timMessage) {
        if (timMessage != null) {
            Message message = MessageFactory.getMessage(timMessage);
            // Non-custom messages skip all handling but still set isInterruptTip below.
            if (message instanceof CustomMessage) {
                // 过滤重复收到的消息
                boolean isHas = false;
                // The last CustomMessage processed is stored in mGifMessage, so a repeat of it
                // is dropped here.
                if (mGifMessage != null) {
                    if (message.getMessage().getMsgId().equals(mGifMessage.getMsgId())) {
                        isHas = true;
                    }
                }
                if (isHas)
                    return;
                // Stored before handling so the next delivery of the same message is dropped.
                mGifMessage = message.getMessage();
                // LIVE and SONG only change isOnline and the tip strings here; playback switching
                // happens in showMessage.
                if (((CustomMessage) message).getType() == CustomMessage.Type.LIVE) {
                    // 主播上线
                    isOnline = true;
                    // Tip index 3 holds the host status line and index 4 the current song line.
                    systemTips[3] = "亲爱的听众朋友们，主播上线了";
                } else if (((CustomMessage) message).getType() == CustomMessage.Type.SONG) {
                    isOnline = false;
                    // The SONG payload is cast to SongInfo, whose info text becomes tip 4 after a
                    // leading space.
                    String songname = ((SongInfo) ((CustomMessage) message).getCmdInfo()).info;
                    systemTips[3] = "亲爱的听众朋友们，主播休息啦，人家会准时再开直播的呦~";
                    systemTips[4] = " " + songname;
                } else if (((CustomMessage) message).getType() == CustomMessage.Type.GIFT) {
                    LogUtils.e(TAG, "Type ==gift");
                    GiftInfo giftInfo = (GiftInfo) ((CustomMessage) message).getCmdInfo();
                    if (giftInfo != null) {
                        if (giftInfo.info != null) {
                            if (!TextUtils.isEmpty(giftInfo.info.item)) {
                                String s = giftInfo.info.item;
                                // Item names map to a gift id and coin value: rose 1/1, mike 2/9,
                                // comfort 3/100, porsche 4/888; any other item leaves both at 0,
                                // so no animation runs and the income is unchanged.
                                int giftId = 0;
                                int giftCoin = 0;
                                if (s.equals("rose")) {
                                    giftId = 1;
                                    giftCoin = 1;
                                }
                                if (s.equals("mike")) {
                                    giftId = 2;
                                    giftCoin = 9;
                                }
                                if (s.equals("comfort")) {
                                    giftId = 3;
                                    giftCoin = 100;
                                }
                                if (s.equals("porsche")) {
                                    giftId = 4;
                                    giftCoin = 888;
                                }
                                // The animation is played by the host activity, chosen by gift id.
                                giftAnimation(giftId);
                                // host_income must parse as a number; the sum is stored back as a
                                // double string, for example "120" plus 9 gives "129.0", which
                                // Utils.copmuter_Coin formats for the label.
                                double givecoin = Double.parseDouble(anchor.host_income) + giftCoin;
                                String count = givecoin + "";
                                anchor.host_income = count;
                                mLiveAnchorView.mTv_coin_count.setText(Utils.copmuter_Coin(anchor.host_income));
                            }
                        }
                    }

                } else if (((CustomMessage) message).getType() == CustomMessage.Type.ADDGROUP) {
                    // A join refreshes the chat view and reloads the listener list with profiles.
                    LogUtils.e(TAG, "Type ==新用户进入");
                    chatNotify();
                    getUserListenes();
                }
            }
            // Any non-null message, handled or a duplicate of an earlier gift check, marks the
            // tips as interrupted.
            isInterruptTip = true;
        }
    }

    /**
     * Maps a gift id to the activity's effect: 1 rose, 2 gold mic, 3 traffic jam, 4 car; other ids
     * do nothing, and a detached fragment skips the effect.
     */
    private void giftAnimation(int giftId) {
        if (getActivity() != null) {
            //1.rose 2.mike 3.comfort 4.porsche
            if (giftId == 2) {
                LiveAnchorActivity activity = (LiveAnchorActivity) getActivity();
                activity.sendGoldMic(true);
            } else if (giftId == 4) {
                LiveAnchorActivity activity = (LiveAnchorActivity) getActivity();
                activity.sendCar(true);
            } else if (giftId == 1) {
                LiveAnchorActivity activity = (LiveAnchorActivity) getActivity();
                activity.sendRose(true);
            } else if (giftId == 3) {
                LiveAnchorActivity activity = (LiveAnchorActivity) getActivity();
                activity.sendTrafficjam(true);
            }

        }
    }

    /**
     * Sends the gift through the presenter only after the group join has been confirmed; otherwise
     * a join-failed toast is shown.
     */
    public void sendGiftMessage(int giftId) {
        if (!isInImgroup) {
            ToastSimple.makeText(getActivity(), R.string.join_group_failed, 1000).show();
        } else {
            if ((giftId >= 0 || giftId <= 4) && chatPresenter != null) {
                chatPresenter.sendGiftMsg(giftId);
            }
        }
    }

    /**
     * Sends a room-entry message through the presenter, with the same group-joined check and toast
     * as sendGiftMessage.
     */
    public void sendAddGroupMessage(String groupId, String desc) {
        if (!isInImgroup) {
            ToastSimple.makeText(getActivity(), R.string.join_group_failed, 1000).show();
        } else {
            if (chatPresenter != null) {
                chatPresenter.sendInRoomMsg(groupId, desc);
            }
        }
    }

    /**
     * Builds the welcome line posted on joining. Without a profile it greets the user by the last
     * four phone digits, or as a mystery user. With one, it scores weight as listening seconds /
     * 60 plus total gift price * 5 and picks a sentence by tier. For example, listen 600 and
     * total_gift_price 2 give 10 + 10 = 20, which falls in the (10, 30] tier.
     */
    private String getDesc(CommonUserInfo user) {
        String desc = "";
        // 1.获取用户信息失败
        if (user == null) {
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            String phone = userInfo.data.phone;
            if (!TextUtils.isEmpty(phone)) {
                // Phones of four digits or fewer are shown whole; longer ones show only the last
                // four, so "13812345678" becomes "5678".
                if (phone.length() <= 4) {
                    desc = "欢迎" + phone + "亲，初次收听请多关照";
                    LogUtils.e(TAG, "欢迎语1:" + desc);
                } else {
                    LogUtils.e(TAG, "欢迎语2" + desc);
                    desc = "欢迎" + phone.substring(phone.length() - 4) + "亲，初次收听请多关照";
                }
            } else {
                desc = "欢迎神秘用户亲，初次收听请多关照";
                LogUtils.e(TAG, "欢迎语3:" + desc);
            }
        } else {
            // A profile reply without data is handled like a missing profile.
            if (user.data == null) {
                UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                String phone = userInfo.data.phone;
                if (!TextUtils.isEmpty(phone)) {
                    if (phone.length() <= 4) {
                        desc = "欢迎" + phone + "亲，初次收听请多关照";
                    } else {
                        desc = "欢迎" + phone.substring(phone.length() - 4) + "亲，初次收听请多关照";
                    }
                } else {
                    desc = "欢迎神秘用户亲，初次收听请多关照";
                }
            } else {
                double audiebility = 0;
                double totoalCoin = 0;
                // Empty values and the literal text "null" in any letter case count as 0; other
                // values must parse as numbers.
                if (!TextUtils.isEmpty(user.data.listen) && !TextUtils.equals("null", user.data.listen.toLowerCase())) {
                    // 听众听的时间,单位分钟
                    audiebility = Double.parseDouble(user.data.listen) / 60;
                }
                if (!TextUtils.isEmpty(user.data.total_gift_price) && !TextUtils.equals("null", user.data.total_gift_price.toLowerCase())) {
                    // 听众总耗的金币数量
                    totoalCoin = Double.parseDouble(user.data.total_gift_price) * 5;
                }
                // 权重,金币数量和总听的时间
                double weight = audiebility + totoalCoin;
                // The profile name is preferred; without it the last four phone digits are used.
                String name = "";
                if (!TextUtils.isEmpty(user.data.name)) {
                    name = user.data.name;
                } else {
                    UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
                    String phone = userInfo.data.phone;
                    if (!TextUtils.isEmpty(phone)) {
                        if (phone.length() <= 4) {
                            name = phone;
                        } else {
                            name = phone.substring(phone.length() - 4);
                        }
                    } else {
                        // With neither name nor phone, only the bare mystery-user text is
                        // returned, not a full welcome sentence.
                        return "神秘用户";
                    }
                }
                // 进行数据处理:
                if (weight == 0) {
                    // Tiers: weight 0, then (0, 10], (10, 30], (30, 50], (50, 100] and above 100
                    // each have their own sentence; negative or non-numeric weights reach the last
                    // else.
                    desc = "欢迎" + name + "亲，初次收听请多关照";
                } else if (weight > 0 && weight <= 10) {
                    desc = "欢迎" + name + "亲来到直播间，感谢你的支持呦~";
                } else if (weight > 10 && weight <= 30) {
                    desc = "欢迎" + name + "，又见到你真好";
                } else if (weight > 30 && weight <= 50) {
                    desc = "欢迎老朋友" + name + "收听";
                } else if (weight > 50 && weight <= 100) {
                    desc = "感谢老友" + name + "一直以来的捧场和收听";
                } else if (weight > 100) {
                    desc = "欢迎老朋友" + name + "收听，么么哒";
                } else {
                    desc = "欢迎亲" + name + "，初次收听请多关照";
                }
            }
        }
        return desc;
    }

    /**
     * Asks TIM to join the room group and, on success or error 10013, marks membership, loads
     * listeners, starts chat and posts a welcome line. Other errors retry until three attempts in
     * total have failed; error 10002 on the last attempt also shows a toast and closes the
     * activity.
     */
    private void joinGroup() {
        // The join request carries a single space as its reason text.
        GroupManagerPresenter.applyJoinGroup(groupId, " ", new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // Membership is cleared on every error first, and only error 10013 sets it back to
                // true.
                isInImgroup = false;
                if (getActivity() != null) {
                    // 重复加群,直接获取成员列表
                    if (i == 10013) {
                        isInImgroup = true;
                        mLiveAnchorView.setIsAddGroup(isInImgroup);
                        getUserListenes();
                        initChat();
                        // Anonymous sessions post a default welcome without fetching a profile;
                        // others look up the profile first in getFirstTip.
                        if (AppConstants.CurrentLoginState == "anony") {
                            sendAddGroupMessage(groupId, getDesc(null));
                        } else {
                            getFirstTip();
                        }
                    } else {
                        // 加群失败
                        tryJoinGroupCount++;
                        // With the maximum of 3, the first and second failures retry and the third
                        // failure stops: three join attempts in all.
                        if (tryJoinGroupCount < tryJoinGroupMax) {
                            joinGroup();
                        } else {
                            // Only error 10002 ends the screen; other final errors just log.
                            if (i == 10002) {
                                ToastUtils.longShow("IM 后台内部错误,请尝试重新进入直播间或在首页联系擎话小蜜");
                                getActivity().finish();
                            }
                            LogUtils.e(TAG, "加群失败:" + i + ":" + s);
                        }
                    }
                }
                LogUtils.e(TAG, "加群失败:" + i + ":" + s);
            }

            @Override
            public void onSuccess() {
                // Results that arrive after the fragment is detached are ignored, so a late
                // success does not touch views.
                if (getActivity() != null) {
                    LogUtils.e(TAG, "加群成功:" + groupId);
                    isInImgroup = true;
                    mLiveAnchorView.setIsAddGroup(isInImgroup);
                    getUserListenes();
                    initChat();
                    if (AppConstants.CurrentLoginState == "anony") {
                        // 发送蜜语
                        sendAddGroupMessage(groupId, getDesc(null));
                    } else {
                        getFirstTip();
                    }
                }
            }
        });
    }

    /**
     * Fetches the current user's profile by identify and posts the welcome line built from it, or
     * the default line if the reply code is not 0; it runs only when Utils.getNetWorkState()
     * returns false.
     */
    private void getFirstTip() {
        // Nothing is posted when the check fails or user info is missing, so the room then gets no
        // welcome line.
        if (!Utils.getNetWorkState()) {
            UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
            if (userInfo == null) {
                LogUtils.e(TAG, "用户资料UserInfo == null");
            } else {
                QhHttpInterfaceIml.getInstance().getUserInfo(userInfo.data.identify, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                    @Override
                    public void onFailue(String msg, OkHttpCallBackIml callBack) {
                        LogUtils.e(TAG, "getFirstTip 方法onFailue:" + msg);
                        if (callBack.mCall != null) {
                            callBack.mCall.cancel();
                        }
                    }

                    @Override
                    public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                        LogUtils.e(TAG, "getFirstTip 方法onSucess");
                        CommonUserInfo commonUserInfo = (CommonUserInfo) t;
                        // Any non-zero code falls back to the phone-based welcome from
                        // getDesc(null).
                        if (commonUserInfo.code == 0) {
                            // 发群蜜语
                            sendAddGroupMessage(groupId, getDesc(commonUserInfo));
                        } else {
                            sendAddGroupMessage(groupId, getDesc(null));
                        }
                    }
                }, CommonUserInfo.class));
            }
        }
    }


    /**
     * Leaves the room group; failures retry while the fragment is still attached, up to three
     * attempts in total.
     */
    private synchronized void exitGroup() {
        LogUtils.e(TAG, "退群操作");
        GroupManagerPresenter.quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                if (getActivity() != null) {
                    // The counter keeps its value after the quit, like the join counter.
                    tryExitGroupCount++;
                    if (tryExitGroupCount < tryExitGroupMax) {
                        exitGroup();
                    }
                }
                LogUtils.e(TAG, "退群失败:" + i + ":" + s);
            }

            @Override
            public void onSuccess() {
                // Only a successful quit clears membership; sends after a failed quit still pass
                // the isInImgroup check.
                isInImgroup = false;
                LogUtils.e(TAG, "退群成功:" + groupId);
            }
        });
    }

    /**
     * Virtual listener profiles, built once from anchor.robotCount and reused on every later
     * refresh of the list.
     */
    private List<TIMUserProfile> mNeedAddVirtualUsers;

    /**
     * Always true in the shown code, so the listener list is fetched on each call.
     */
    private boolean mNeedShowUserList = true;

    /**
     * Builds the listener strip: member ids from the group, their TIM profiles sorted by
     * contribution, and virtual users inserted into the list before it is passed to the room view.
     */
    private void getUserListenes() {
        if (mNeedShowUserList) {
            LogUtils.e(TAG, "获取听众列表");
            TIMGroupManager.getInstance().getGroupMembers(groupId, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.e(TAG, "获取直播听众失败:" + i + ":" + s);
                }

                @Override
                public void onSuccess(List<TIMGroupMemberInfo> timGroupMemberInfos) {
                    if (getActivity() != null) {
                        int size = timGroupMemberInfos.size();
                        // An empty member list leaves listenersId and the displayed listeners as
                        // they were.
                        if (size > 0) {
                            listenersId.clear();
                            for (int i = 0; i < size; i++) {
                                listenersId.add(timGroupMemberInfos.get(i).getUser());
                            }
                            // Profiles are looked up for every member id, and the resulting list
                            // is then sorted and extended.
                            TIMFriendshipManager.getInstance().getUsersProfile(listenersId, new TIMValueCallBack<List<TIMUserProfile>>() {
                                @Override
                                public void onError(int i, String s) {
                                    LogUtils.e(TAG, "获取听众列表失败:" + i + ":" + s);
                                }

                                @Override
                                public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                                    // 按照贡献值,排序
                                    CollectionUtils.sortByContribt(timUserProfiles);
                                    // Virtual users go in at the first profile whose identifier
                                    // does not start with "ID", or at the last index. For example,
                                    // [ID1, ID2, u3] becomes [ID1, ID2, v..., u3], and [ID1, ID2]
                                    // becomes [ID1, v..., ID2].
                                    for (int i = 0; i < timUserProfiles.size(); i++) {
                                        String identifier = timUserProfiles.get(i).getIdentifier();
                                        // 在第一个不以ID开头的用户前(或最后一个用户处)插入虚拟用户
                                        if ((identifier != null && !identifier.startsWith("ID")) || i == timUserProfiles.size() - 1) {
                                            LogUtils.e(TAG, "听众列表用户不是以ID开头,或者遍历到了最后一个用户:" + i + ",identifier=" + identifier + "," + timUserProfiles.get(i).getNickName());
                                            // robotCount must parse as an integer the first time
                                            // this runs; later calls reuse the cached list.
                                            if (mNeedAddVirtualUsers == null) {
                                                mNeedAddVirtualUsers = AddVirtualUserUtils.getVirtualUsers(getActivity(), Integer.parseInt(anchor.robotCount));
                                            }
                                            if (mNeedAddVirtualUsers != null && mNeedAddVirtualUsers.size() > 0) {
                                                LogUtils.e(TAG, "直播间实际用户:" + timUserProfiles.size() + ",需要增加的虚拟用户:" + mNeedAddVirtualUsers.size());
                                                // The loop breaks right after inserting, so the
                                                // growing list is not walked again.
                                                timUserProfiles.addAll(i, mNeedAddVirtualUsers);
                                            }
                                            break;
                                        }
                                    }
                                    // The view receives the list even if no profile matched, such
                                    // as an empty profile list.
                                    mLiveAnchorView.setTIMUserProfiles(timUserProfiles);
                                }
                            });
                        }
                    }

                }
            });
        }
    }

    /**
     * Passes the wake type and service listener to the room view's gift panel.
     */
    public void showGiftView(String wakeType, OnServiceListener listener) {
        mLiveAnchorView.showGiftView(wakeType, listener);
    }

    public void dismissGiftView(OnServiceListener listener) {
        mLiveAnchorView.dismissGiftView(listener);
    }

    /**
     * Reads all NewDbInfo rows with isRead 0 through LitePal; news completion marks rows 1 and
     * saves them.
     */
    public List<NewDbInfo> getNoReadNews() {
        List<NewDbInfo> info = DataSupport.where("isRead=?", "0").find(NewDbInfo.class);
        return info;
    }

    /**
     * Reads rows with isRead 1 and, as a side effect, appends each one to the chat as a local
     * message, then scrolls the chat to the end if the adapter exists.
     */
    public List<NewDbInfo> getReadNews() {
        List<NewDbInfo> info = DataSupport.where("isRead=?", "1").find(NewDbInfo.class);
        LogUtils.e(TAG, "readnew" + info.size());
        // Each read item adds one chat row, so calling this repeatedly shows the same items again.
        for (NewDbInfo dbInfo : info) {
            addNewMessage(dbInfo);
        }
        if (chatAdapter != null) {
            chatNotify();
        }
        return info;
    }

    /**
     * Requests one page of 10 news items starting from the page stored in preferences (default 1).
     * If the server total equals the number of items already read, the read items are replayed;
     * otherwise the new page becomes the queue, the stored page moves on and the items are saved.
     * Playback then restarts at index 0.
     */
    public void getNewsList() {
        current_page = (int) SharedPreferencesUtils.get("page", 1);
        // The request uses an empty first parameter, 0 as the second, the current page and a page
        // size of 10.
        QhHttpInterfaceIml.getInstance().getNewsList(QhHttpInterfaceIml.getInstance().createNewsParams("", 0, current_page, 10), new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                Log.e(TAG, "RESULT =" + msg);
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                List<NewInfo> news = ((NewsInfo) t).getData().getNews();
                // Each NewInfo is wrapped in a NewDbInfo so it can be stored and later marked
                // read.
                List<NewDbInfo> dbInfos = new ArrayList<>(news.size());
                for (NewInfo info : news) {
                    NewDbInfo dbInfo = new NewDbInfo(info);
                    dbInfos.add(dbInfo);
                    Log.e(TAG, "RESULT =" + dbInfo.getTitle());
                }
                mTotal_news = ((NewsInfo) t).getData().getTotal();
                Log.e(TAG, "RESULT =" + mTotal_news);
                // mReadNews must already be loaded, which playMedia does before any news playback;
                // for example, a total of 30 with 30 read items replays the read list.
                if (mTotal_news == mReadNews.size()) {
                    mNoReadNews = new ArrayList<>(mReadNews);
                } else {
                    mNoReadNews = dbInfos;
                    // The page is advanced and saved before the items are stored, so the next call
                    // asks for the following page; for example, page 2 becomes 3.
                    SharedPreferencesUtils.put("page", ++current_page);
                    DataSupport.saveAll(dbInfos);
                }
                // Playback restarts from the first item of whichever list was chosen.
                songIndex = 0;
                playSong();
            }
        }, NewsInfo.class));
    }

    /**
     * Shows a news item in the chat as a local custom message with the title and content labels;
     * it is only added to messageList and never sent to the group.
     */
    public void addNewMessage(NewDbInfo info) {
        if (info != null) {
            // Needs the fragment to be attached, because getResources supplies the title and
            // content labels.
            JoinGroupInfo joinGroupInfo = new JoinGroupInfo().build(groupId, getResources().getString(R.string.news_title) + info.getTitle() + "\n" + getResources().getString(R.string.news_content) + info.getContent());
            CustomMessage customMessage = new CustomMessage(joinGroupInfo);
            messageList.add(customMessage);
        }
    }

    /**
     * Refreshes the adapter and scrolls to the last row; it is skipped before initChat has created
     * the adapter.
     */
    public void chatNotify() {
        if (chatAdapter != null && listViewChat != null) {
            chatAdapter.notifyDataSetChanged();
            // With an empty list getCount() - 1 is -1, which is passed to setSelection unchanged.
            listViewChat.setSelection(chatAdapter.getCount() - 1);
        }

    }

    /************以下是电话咨询**************/

    /**
     * 显示留言
     */
    public void startLeaveMessage() {
        // Type 0 with the current group state configures the service view for leaving a message
        // before it is shown.
        mLiveAnchorView.mSerViceOrVioce.setType(0, isInImgroup);
        mLiveAnchorView.mSerViceOrVioce.setVisibility(View.VISIBLE);
        mLiveAnchorView.mSerViceOrVioce.onAction();
    }

    /**
     * 留言成功后,去掉 留言提示
     */
    public void endLeaveMessage() {
        // Hides the service view and runs its action once more after the message was left.
        mLiveAnchorView.mSerViceOrVioce.setVisibility(View.GONE);
        mLiveAnchorView.mSerViceOrVioce.onAction();
    }

    /**
     * 显示电话消息
     */
    public void callService() {
        // Type 1 configures the same view for the phone call mode.
        mLiveAnchorView.mSerViceOrVioce.setType(1, isInImgroup);
        mLiveAnchorView.mSerViceOrVioce.setVisibility(View.VISIBLE);
        mLiveAnchorView.mSerViceOrVioce.onAction();
    }

    /**
     * Forwards to the room view's recorder; nothing happens before the view is injected.
     */
    public void stopRecord() {
        if (mLiveAnchorView != null) {
            mLiveAnchorView.stopRecord();
        }
    }

    /**
     * Reports false when the room view does not exist yet.
     */
    public boolean isInRecording() {
        if (mLiveAnchorView != null) {
            return mLiveAnchorView.isInRecording();
        }
        return false;
    }

    /**
     * Looks up a car model in CarInfoModel.mCarData and returns brand followed by name, or the
     * mystery-car text when the model is empty, unknown, or brand plus name is empty.
     */
    private String getCarName(String model) {
        String carname;
        if (TextUtils.isEmpty(model)) {
            carname = "神秘爱车";
        } else {
            CarInfo carInfo = CarInfoModel.mCarData.get(model);
            if (carInfo == null) {
                carname = "神秘爱车";
            } else {
                // Brand and name are concatenated directly with no separator.
                if (TextUtils.isEmpty(carInfo.brand + carInfo.name)) {
                    carname = "神秘爱车";
                } else {
                    carname = carInfo.brand + carInfo.name;
                }
            }
        }
        return carname;
    }

    /**
     * Builds an ad chat line with the distance from the user to the ad's coordinates, the ad name
     * and the user's name, and sends it as a custom group message.
     */
    private void sendAdvMessage(RountineInfo.Adv adv) {
        double userLong = LocationManager.get().getLocation().getmLong();
        double userLat = LocationManager.get().getLocation().getmLa();
        String dis = "";
        // A location of exactly (0, 0) is taken to mean no fix and uses a fixed text instead of a
        // distance.
        if (userLong == 0 && userLat == 0) {
            dis = "来自火星";
        } else {
            double distance = DistanceUtils.getDistanceOfTwoPoints(Double.valueOf(adv.latitude), Double.valueOf(adv.longitude), userLat, userLong);
            // The distance is treated as metres: 2345 gives "2.3km" with one decimal, and 850.7
            // gives "850m" after the cast drops the fraction.
            if (distance > 1000) {
                dis = String.format("%.1f", distance / 1000) + "km";
            } else {
                dis = (int) distance + "m";
            }
        }
        // The sender name falls back to the mystery-user text when the profile name is empty.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        String userName = userInfo.data.name;
        if (TextUtils.isEmpty(userName)) {
            userName = "神秘用户";
        }
        // An empty ad name is replaced by the mystery-restaurant text.
        RoutineAdvInfo routineAdvInfo = new RoutineAdvInfo().build(dis, TextUtils.isEmpty(adv.name) ? "神秘餐厅" : adv.name, userName);
        sendCustomMessage(routineAdvInfo);
    }

    /**
     * Builds a meet chat line from the other driver's name and car and the current user's name and
     * car, then sends it as a custom group message.
     */
    private void sendMeetMessage(RountineInfo.Cross cross) {
        String meetUserName;
        if (TextUtils.isEmpty(cross.name)) {
            meetUserName = "神秘用户";
        } else {
            meetUserName = cross.name;
        }
        // Both car names go through getCarName, so missing models become the mystery-car text.
        String meetUserCarModel = getCarName(cross.model);
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        String sender = userInfo.data.name;
        if (TextUtils.isEmpty(sender)) {
            sender = "神秘用户";
        }
        String senderCarModel = getCarName(UserInfoManager.getInstance().getUserInfo().data.model);
        RoutineMeetInfo routineMeetInfo = new RoutineMeetInfo().build(meetUserName, meetUserCarModel, sender, senderCarModel);
        sendCustomMessage(routineMeetInfo);
    }

    /**
     * Sends the command payload only while the group is joined and a presenter exists; otherwise
     * it is dropped without a message to the user.
     */
    private void sendCustomMessage(CmdInfo info) {
        if (isInImgroup) {
            if (chatPresenter != null) {
                chatPresenter.sendCustomMessage(info);
            }
        }
    }

    /**
     * Kept as a public name for endLeaveMessage.
     */
    public void resetLeavemessage() {
        endLeaveMessage();
    }

    /**
     * Releases only the stream player, without abandoning audio focus as stopAnchor does;
     * mOnErrorListener calls it before scheduling a reconnect.
     */
    public void release() {
        if (mPlMediaPlayer != null) {
            mPlMediaPlayer.stop();
            mPlMediaPlayer.release();
            mPlMediaPlayer = null;
        }
    }

    /**
     * Starts the stream as soon as preparation finishes and ends any reconnect: pending
     * RE_CONNECT_QINIU messages on both handlers are removed so a queued retry cannot prepare
     * again.
     */
    private PLMediaPlayer.OnPreparedListener mOnPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer mp, int preparedTime) {
            LogUtils.e(TAG, "收到 PLMediaPlayer onPrepared 回调");
            // 针对自动重连的,自动停止继续播放
            if (mIsReConnecting) {
                // Only a reconnect after an error resets the counter and shows the success toast;
                // a first start does neither.
                mIsReConnecting = false;
                mReConnectQiNiuCount = 0;
                ToastSimple.makeText(getActivity(), R.string.tip_live_connect_sucess, 1000).show();
            }
            // Both handlers are cleared because error retries go through mHandler and network
            // retries through playSongHandler.
            playSongHandler.removeMessages(RE_CONNECT_QINIU);
            mHandler.removeMessages(RE_CONNECT_QINIU);
            // Uses the field rather than mp, so it assumes the field still holds the player that
            // was prepared.
            mPlMediaPlayer.start();
            // Set false on each successful start; no shown code sets it to true.
            mIsStopped = false;
        }
    };

    /**
     * Prepares the stream asynchronously from mAudioPath; a new PLMediaPlayer with the saved
     * options and the three listeners is built only when none exists, so reconnects after release
     * get a fresh one.
     */
    private void prepare() {
        if (mPlMediaPlayer == null) {
            mPlMediaPlayer = new PLMediaPlayer(getActivity(), mAvOptions);
            mPlMediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mPlMediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mPlMediaPlayer.setOnErrorListener(mOnErrorListener);
            // A partial wake lock keeps the CPU running for the stream while the screen is off.
            mPlMediaPlayer.setWakeMode(getActivity(), PowerManager.PARTIAL_WAKE_LOCK);
        }
        // Exceptions from setting the source or preparing are only printed, so a failure here
        // leaves the player unprepared with no reconnect scheduled.
        try {
            mPlMediaPlayer.setDataSource(mAudioPath);
            mPlMediaPlayer.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the live stream ends, the stream player is released, the room is marked offline and the
     * song list is fetched, so the room falls back to music.
     */
    private PLMediaPlayer.OnCompletionListener mOnCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer mp) {
            Log.d(TAG, "Play Completed !");
            LogUtils.e(TAG, "直播结束了..播放音乐");
            // stopAnchor also gives up audio focus, which the next onResume or music start
            // requests again.
            stopAnchor();
            isOnline = false;
            // getSong posts PLAY_MUSIC once the list arrives.
            getSong();
        }
    };

    /**
     * Cleared in mOnPreparedListener each time the stream starts.
     */
    private boolean mIsStopped;

    /**
     * Every stream error releases the player and retries 3 s later through mHandler, which keeps
     * retrying while errors continue; returning true marks the error as handled.
     */
    private PLMediaPlayer.OnErrorListener mOnErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer mp, int errorCode) {
            Log.e(TAG, "Error happened, errorCode = " + errorCode);
            // 任何错误都释放播放器并重新连接
            release();
            // The tip is logged only on the first error of an outage; later errors while
            // mIsReConnecting is true skip it.
            if (!mIsReConnecting) {
                mIsReConnecting = true;
                String connectTip = getString(R.string.tip_live_connect_more);
                if (!connectTip.equals("")) {
                    LogUtils.e(TAG, connectTip);
                }
            }
            // Each error queues another retry, so several errors in a row can leave more than one
            // RE_CONNECT_QINIU pending until onPrepared removes them.
            mHandler.sendEmptyMessageDelayed(RE_CONNECT_QINIU, 3000);
            return true;
        }
    };

    /**
     * Passes the selected gift type through to the room view's gift panel.
     */
    public void setGiftSelected(GiveGiftPopWindow.GiftType type) {
        mLiveAnchorView.setGiftSelected(type);
    }
}
