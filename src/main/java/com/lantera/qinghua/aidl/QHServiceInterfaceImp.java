/*
 * Implements the QHServiceInterface commands that a remote caller uses to drive the app, and
 * answers each one through OnServiceListener.onSucess or onFail with a numeric code and a message.
 * Many commands first check LoginUtils.isUserLogin, then look up the home or live screen recorded
 * in QHShareActivityUtils and act on it, posting UI work to the main looper. Room entry runs from
 * enterRoom through startEnterRoom and the three startLive overloads, which resolve a name or a
 * 1-based index against QHServiceConstants.ANCHOR_LIST. The chain ends in startLive(Anchor), which
 * closes the recorded live screen and launches LiveAnchorActivity. QHServiceConstants.IN_LIVE and
 * CURRENT_ANCHOR are shared state read and cleared here, and getInstance must run before any
 * command so that mContext is set.
 */
package com.lantera.qinghua.aidl;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.github.promeg.pinyinhelper.Pinyin;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;
import com.lantera.qinghua.ui.live.LiveAnchorFragment;
import com.lantera.qinghua.ui.person.ChargeActivity;
import com.lantera.qinghua.utils.Foreground;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.LoginUtils;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.GiveGiftPopWindow;
import com.lantera.qinghua.view.LiveAnchorView;
import com.lantera.qinghua.view.ServiceOrVoiceView;

import fm.qinghua.aidl.OnServiceListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QHServiceInterfaceImp implements QHServiceInterface {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully built
     * instance to other threads.
     */
    protected static volatile QHServiceInterfaceImp manager = null;
    private final String TAG = "QHServiceInterfaceImp";
    /**
     * Static and shared by every command that starts activities, shows toasts or reads system
     * services. It holds whichever context was passed to the most recent getInstance call.
     */
    private static Context mContext = null;

    /**
     * Replaces mContext on every call, even after the singleton exists, so later commands use the
     * context from the latest caller. Only the first call that sees a null manager creates the
     * instance, under the class lock.
     */
    public static QHServiceInterfaceImp getInstance(Context context) {
        mContext = context;
        if (manager == null) {
            synchronized (QHServiceInterfaceImp.class) {
                if (manager == null) {
                    manager = new QHServiceInterfaceImp();
                }
            }
        }
        return manager;
    }

    @Override
    public void startApp() {

    }

    /**
     * Reports a failure to the listener when one is given. A RemoteException from the callback is
     * printed and swallowed, so the caller's flow continues either way.
     */
    private void failEnter(OnServiceListener listener, int code, String msg) {
        if (listener != null) {
            try {
                listener.onFail(code, msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Tries three checks in order. The first is a room word found anywhere in tipmsg, which goes
     * to startEnterRoom. The second is a leading run of CJK ideographs, which sends the whole text
     * to the name lookup. The third is an all-digit string, which becomes an index offset by the
     * first visible list position. Anything else fails with 30018.
     */
    @Override
    public void enterRoom(String tipmsg, final OnServiceListener listener) {
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            LogUtils.e(TAG, "进入直播间失败,未登录");
            if (listener != null) {
                try {
                    listener.onFail(10001, "用户未登录");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // reg_tip is searched with find(), so it may sit anywhere in the text. reg_china is
            // anchored only at the start, so text that begins with an ideograph matches even if
            // digits follow. reg_number must cover the whole string.
            String reg_tip = "(\\u76f4\\u64ad\\u95f4)|(\\u623f\\u95f4)";
            String reg_china = "^[\\u4e00-\\u9fa5]+";
            String reg_number = "^[0-9]+$";
            Pattern pattern_tip = Pattern.compile(reg_tip);
            Matcher matcher_tip = pattern_tip.matcher(tipmsg);
            if (matcher_tip.find()) {
                startEnterRoom(tipmsg, listener);
            } else {
                Pattern pattern_china = Pattern.compile(reg_china);
                Matcher matcher_china = pattern_china.matcher(tipmsg);
                if (matcher_china.find()) {
                    startLive(tipmsg, listener);
                } else {
                    Pattern pattern_number = Pattern.compile(reg_number);
                    Matcher matcher_number = pattern_number.matcher(tipmsg);
                    if (matcher_number.find()) {
                        // The home screen supplies the first visible position. Without it, a bare
                        // number has nothing to be counted from.
                        HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
                        if (activity == null) {
                            failEnter(listener, 30018, "进入直播间 - 未记录首页");
                            return;
                        }
                        final int position = activity.getPosition();
                        // Posted to the main looper because a Toast needs a looper thread,
                        // whatever thread this command arrives on.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, "直接解析出了数字,当前可见主播位置:" + position, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Example: tipmsg "2" with visible position 5 gives startLive(7), which
                        // opens ANCHOR_LIST entry 6. A digit string too large for an int makes
                        // Integer.parseInt throw NumberFormatException, and nothing in this method
                        // catches it.
                        startLive(Integer.parseInt(tipmsg) + position, listener);
                    } else {
                        if (listener != null) {
                            try {
                                listener.onFail(30018, "命令错误");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Tries the name form before the index form, because reg_name is checked first. A text that
     * neither pattern accepts, or an index form with no marker character, falls through to the
     * final 30018 failure.
     */
    private void startEnterRoom(String tipmsg, final OnServiceListener listener) {// 进入(主播名字)的直播间／(编号/名字)号(直播间)
        String reg_name = "^(\\u8fdb\\u5165)?[\\u4e00-\\u9fa5]+[(\\u7684\\u76f4\\u64ad\\u95f4),(\\u7684\\u623f\\u95f4)]+?";// 进入张三的直播间 or 张三的直播间
        String reg_index = "^(\\u8fdb\\u5165)?\\w+[\\u53f7](\\u76f4\\u64ad\\u95f4|\\u623f\\u95f4)?";// 进入1号(直播间) or 1号(直播间)
        Pattern pattern_name = Pattern.compile(reg_name);
        Pattern pattern_index = Pattern.compile(reg_index);
        Matcher matcher_name = pattern_name.matcher(tipmsg);
        Matcher matcher_index = pattern_index.matcher(tipmsg);
        if (matcher_name.find()) {
            Pattern pattern_start = Pattern.compile("^(\\u8fdb\\u5165)");// 进入
            Matcher matcher_start = pattern_start.matcher(tipmsg);
            Pattern pattern_end = Pattern.compile("\\u7684");// 的
            Matcher matcher_end = pattern_end.matcher(tipmsg);
            // start skips the optional two-character prefix that pattern_start matches. end is
            // then narrowed by the room word and the possessive character.
            int start = 0;
            // With no possessive marker, the name ends where the room word begins.
            Matcher matcher_room = Pattern.compile("(\\u76f4\\u64ad\\u95f4)|(\\u623f\\u95f4)").matcher(tipmsg);
            // If no room word is found, the last character is dropped by default.
            int end = matcher_room.find() ? matcher_room.start() : tipmsg.length() - 1;
            if (matcher_start.find()) {
                start = 2;
            }
            // A possessive character overrides the room-word end because it is checked later.
            // Example: a 7-character command with the prefix and the possessive character at index
            // 4 gives substring(2, 4), a two-character name.
            if (matcher_end.find()) {
                end = matcher_end.start();
                LogUtils.e(TAG, "EDN ==" + end);
            }
            String name = tipmsg.substring(start, end);
            // An empty name arises when the possessive character or room word comes right after
            // the prefix. The result is reported as a command error instead of searching the list
            // with "".
            if (name == null || name.equals("")) {
                if (listener != null) {
                    try {
                        listener.onFail(30018, "进入直播间 - 命令错误");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            startLive(name, listener);
            return;
        } else if (matcher_index.find()) {
            Pattern pattern = Pattern.compile("\\u53f7");// 号
            Matcher matcher = pattern.matcher(tipmsg);
            LogUtils.e(TAG, "匹配数组");
            if (matcher.find()) {
                Pattern pattern_start = Pattern.compile("^(\\u8fdb\\u5165)");// 进入
                Matcher matcher_start = pattern_start.matcher(tipmsg);
                int start = 0;
                int end = matcher.start();
                if (matcher_start.find()) {
                    start = 2;
                }
                Log.e(TAG, "end == " + end);
                String index = tipmsg.substring(start, end);
                // The index text is run through Pinyin.toPinyin and then accepted only if
                // QHServiceUtils.isNumeric approves the result. Example: prefix, "3", marker gives
                // index "3", and with visible position 4 startLive(7) opens ANCHOR_LIST entry 6.
                String pinyin = Pinyin.toPinyin(index, "");
                LogUtils.e(TAG, "拼音主播编号:" + pinyin);
                if (QHServiceUtils.isNumeric(pinyin)) {
                    HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
                    if (activity == null) {
                        failEnter(listener, 30018, "进入直播间 - 未记录首页");
                        return;
                    }
                    int position = activity.getPosition();
                    startLive(Integer.parseInt(pinyin) + position, listener);
                } else {
                    if (listener != null) {
                        try {
                            listener.onFail(30018, "进入直播间 - 直播间编号非数字无法进入");
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return;
            }

        }
        if (listener != null) {
            try {
                listener.onFail(30018, "进入房间命令错误");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches on pinyin instead of raw text. The spoken name and every list name are converted
     * with an empty separator and compared for exact equality, so two names with the same pinyin
     * are treated as the same anchor. The first match in list order wins.
     */
    private void startLive(String anchor_name, final OnServiceListener listener) {// 必须完全匹配 才能进入
        List<AnchorListInfo.Anchor> anchorList = QHServiceConstants.ANCHOR_LIST;
        if (anchorList == null || anchorList.isEmpty()) {
            failEnter(listener, 30018, "进入直播间,主播列表为空");
            return;
        }
        String pinyin = Pinyin.toPinyin(anchor_name, "");
        LogUtils.e(TAG, "解析到的主播名字:" + pinyin);
        // An empty list is reported before the loop.
        for (AnchorListInfo.Anchor anchor : anchorList) {
            String pinyin1 = Pinyin.toPinyin(anchor.name, "");
            LogUtils.e(TAG, "主播列表,主播名字拼音:" + pinyin1);
            if (TextUtils.equals(pinyin, pinyin1)) {
                LogUtils.e(TAG, "找到了匹配的主播");
                // If the matched anchor has the same pinyin as CURRENT_ANCHOR while IN_LIVE is
                // set, the entry is refused with 10001 and the current room is left as it is.
                // Every other case hands the anchor to startLive(Anchor).
                if (QHServiceConstants.IN_LIVE && QHServiceConstants.CURRENT_ANCHOR != null) {
                    String pinyin2 = Pinyin.toPinyin(QHServiceConstants.CURRENT_ANCHOR.name, "");
                    if (TextUtils.equals(pinyin, pinyin2)) {
                        LogUtils.e(TAG, "进入直播间-解析到的需要进入的直播间名字与当前直播间相同,不需要重复进入");
                        if (listener != null) {
                            try {
                                listener.onFail(10001, "进入直播间-解析到的需要进入的直播间名字与当前直播间相同,不需要重复进入");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                        return;
                    } else {
                        startLive(anchor, listener);
                    }
                } else if (QHServiceConstants.IN_LIVE && QHServiceConstants.CURRENT_ANCHOR == null) {
                    LogUtils.e(TAG, "进入直播间,已处于直播间,但未记录当前主播");
                    startLive(anchor, listener);
                } else {
                    startLive(anchor, listener);
                }
                // break stops the scan at the first match, so the not-found check below is never
                // reached after a success.
                break;
            } else if (anchor == anchorList.get(anchorList.size() - 1)) {
                if (listener != null) {
                    try {
                        listener.onFail(30018, "没有找到要进入的主播房间，可能主播不在线");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * index is 1-based against ANCHOR_LIST, and 0 is also treated as the first entry. Only the
     * early return for the room already open leaves the listener without a callback.
     */
    private void startLive(int index, final OnServiceListener listener) {
        // Login is checked again here because the index path can be reached from startEnterRoom as
        // well as from enterRoom.
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            LogUtils.e(TAG, "进入直播间失败,未登录");
            failEnter(listener, 10001, "用户未登录");
            return;
        }
        List<AnchorListInfo.Anchor> anchorList = QHServiceConstants.ANCHOR_LIST;
        if (anchorList == null) {
            LogUtils.e(TAG, "进入直播间,主播列表为空");
            failEnter(listener, 30018, "进入直播间,主播列表为空");
            return;
        }
        if (anchorList.size() <= 0) {
            LogUtils.e(TAG, "进入直播间,主播列表长度为0");
            failEnter(listener, 30018, "进入直播间,主播列表长度为0");
            return;
        }
        // An index equal to the size is accepted and maps to the last entry. Example: with 5
        // anchors, index 5 opens get(4), and index 6 fails with 30018.
        if (index > anchorList.size()) {
            LogUtils.e(TAG, "进入直播间,索引大于主播列表长度");
            failEnter(listener, 30018, "进入直播间,索引大于主播列表长度");
            return;
        }
        if (QHServiceConstants.IN_LIVE && QHServiceConstants.CURRENT_ANCHOR != null) {// 正在直播间
            // Compares raw names, not pinyin, to decide whether the indexed room is already open.
            AnchorListInfo.Anchor anchor = anchorList.get(index == 0 ? 0 : index - 1);
            if (TextUtils.equals(anchor.name, QHServiceConstants.CURRENT_ANCHOR.name)) {
                LogUtils.e(TAG, "进入直播间-处于直播间,解析到的角标对应的直播间与当前直播间一致,不需要重复进入");
                return;
            } else {
                startLive(index == 0 ? anchorList.get(0) : anchorList.get(index - 1), listener);
            }
        } else if (QHServiceConstants.IN_LIVE && QHServiceConstants.CURRENT_ANCHOR == null) {
            LogUtils.e(TAG, "进入直播间,已处于直播间,但未记录当前主播");
            startLive(index == 0 ? anchorList.get(0) : anchorList.get(index - 1), listener);
        } else {
            startLive(index == 0 ? anchorList.get(0) : anchorList.get(index - 1), listener);
        }
    }

    /**
     * Does nothing at all for a null anchor, so no callback is sent. When IN_LIVE is set and a
     * live screen is recorded, that screen is closed before the new one starts.
     */
    private void startLive(AnchorListInfo.Anchor anchor, final OnServiceListener listener) {
        if (anchor != null) {
            if (QHServiceConstants.IN_LIVE) {
                LiveAnchorActivity activity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
                if (activity != null) {
                    // The saved "sp_live_enter" flag, IN_LIVE and CURRENT_ANCHOR are cleared
                    // together, so later commands do not see the room being closed as still open.
                    QHServiceSpUtils.put("sp_live_enter", false);
                    QHServiceConstants.IN_LIVE = false;
                    QHServiceConstants.CURRENT_ANCHOR = null;
                    LogUtils.e(TAG, "当前处于直播间,关闭当前直播间");
                    // The recorded live screen is cleared before finish(), so a lookup made
                    // meanwhile does not return the finishing activity.
                    QHShareActivityUtils.setLiveActivity(null);
                    activity.finish();
                }
            }
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity. The anchor
            // and wake_type "voice" are passed as extras for LiveAnchorActivity to read.
            Intent intent = new Intent(mContext, LiveAnchorActivity.class);
            intent.putExtra(AppConstants.PARAM_ANCHOR, anchor);
            intent.putExtra("wake_type", "voice");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            // Success (30017) is reported as soon as startActivity returns, before the new screen
            // is shown.
            if (listener != null) {
                try {
                    listener.onSucess(30017, "进入直播间 EnterRoom 成功");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Login failure is reported with 30005. The home screen reference is read on the calling
     * thread, and HomeActivity.pageUp runs on the main thread, where it reports its own result to
     * the listener.
     */
    @Override
    public void pageUp(final OnServiceListener listener) {
        LogUtils.e(TAG, "pageUp");
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            if (listener != null) {
                try {
                    listener.onFail(30005, "pageUp");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        final HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        LogUtils.e(TAG, "pageUp_ start");
                        activity.pageUp(listener);
                    } else {
                        if (listener != null) {
                            listener.onFail(30005, "pageUp");
                        }
                        LogUtils.e(TAG, "pageUp_ activity is null");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Mirrors pageUp, calling HomeActivity.pageDown on the main thread, and uses the same 30005
     * failure code for both the login check and a missing home screen.
     */
    @Override
    public void pageDown(final OnServiceListener listener) {
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            if (listener != null) {
                try {
                    listener.onFail(30005, "pageDown");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        final HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        LogUtils.e(TAG, "pageUp_ start");
                        activity.pageDown(listener);
                    } else {
                        if (listener != null) {
                            listener.onFail(30005, "pageDown");
                        }
                        LogUtils.e(TAG, "pageUp_ activity is null");
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Starts the custom service through Utils.callCustomService with the application context and
     * channel "voice". Success 30020 is sent right after that call returns, and login failure is
     * sent as 30019.
     */
    @Override
    public void callCustomService(OnServiceListener listener) {
        boolean isLogin = LoginUtils.isUserLogin();
        if (isLogin) {
            Utils.callCustomService(mContext.getApplicationContext(), "voice");
            if (listener != null) {
                try {
                    listener.onSucess(30020, "SUCESS");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (listener != null) {
                try {
                    listener.onFail(30019, "user is no login");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * giftName must be a decimal number from 1 to 4. Other numbers fail with code 30008.
     * Non-numeric text also fails with code 30008.
     */
    @Override
    public void sendGift(String giftName, OnServiceListener listener) {
        boolean isLogin = LoginUtils.isUserLogin();
        if (!isLogin) {
            if (listener != null) {
                try {
                    listener.onFail(30008, "user is not login");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        // code stays 30008 on every path. An empty msg means no failure was found, and in that
        // case view.sendGift reports the outcome to the listener itself.
        try {
            int code = 30008;
            String msg = "";
            // Follows the chain live screen, fragment, view. The first null link sets the generic
            // "send gift fail" message.
            LiveAnchorActivity activity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if (activity == null) {
                code = 30008;
                msg = "send gift fail";
            } else {
                LiveAnchorFragment fragment = activity.mLiveAnchorFragment;
                if (fragment == null) {
                    code = 30008;
                    msg = "send gift fail";
                } else {
                    LiveAnchorView view = fragment.mLiveAnchorView;
                    if (view == null) {
                        code = 30008;
                        msg = "send gift fail";
                    } else {
                        GiveGiftPopWindow.GiftType type = null;
                        int giftNumber;
                        // Text that is not a number is mapped to 0. That value hits the switch
                        // default and leaves type null.
                        try {
                            giftNumber = Integer.parseInt(giftName);
                        } catch (NumberFormatException e) {
                            giftNumber = 0;
                        }
                        switch (giftNumber) {
                            case 1:
                                type = GiveGiftPopWindow.GiftType.ROSE;
                                break;

                            case 2:
                                type = GiveGiftPopWindow.GiftType.GOLDMIC;
                                break;

                            case 3:
                                type = GiveGiftPopWindow.GiftType.DCQAW;
                                break;

                            case 4:
                                type = GiveGiftPopWindow.GiftType.PORSCHE;
                                break;

                            default:
                                break;
                        }
                        if (type != null) {
                            // wake_type "voice" is set on the chosen gift type before it is sent.
                            type.setWake_type("voice");
                            view.sendGift(type, listener);
                        } else {
                            code = 30008;
                            msg = "send gift fail";
                        }
                    }
                }
            }
            // Only a non-empty msg triggers onFail, so the successful path does not send a second
            // callback.
            if (listener != null && !"".equals(msg)) {
                listener.onFail(code, msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks live screen, fragment, view and ServiceOrVoiceView, and records the first missing link
     * as a 30010 message naming that object. When all four exist, sendVoiceMsg gets the duration,
     * file path and listener and reports the result itself.
     */
    @Override
    public void leaveMessage(long dur, String filePath, OnServiceListener listener) {
        boolean isLogin = LoginUtils.isUserLogin();
        if (!isLogin) {
            if (listener != null) {
                try {
                    listener.onFail(30010, "user is not login");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        LiveAnchorActivity liveActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
        try {
            int code = 30010;
            String msg = "";
            if (liveActivity == null) {
                code = 30010;
                msg = "LiveAnchorActivity object is null";
            } else {
                LiveAnchorFragment mLiveAnchorFragment = liveActivity.mLiveAnchorFragment;
                if (mLiveAnchorFragment == null) {
                    code = 30010;
                    msg = "LiveAnchorFragment object is null";
                }else {
                    LiveAnchorView mLiveAnchorView = mLiveAnchorFragment.mLiveAnchorView;
                    if (mLiveAnchorView == null) {
                        code = 30010;
                        msg = "LiveAnchorView object is null";
                    }else {
                        ServiceOrVoiceView mSerViceOrVioce = mLiveAnchorView.mSerViceOrVioce;
                        if (mSerViceOrVioce == null) {
                            code = 30010;
                            msg = "ServiceOrVoiceView object is null";
                        }else {
                            mSerViceOrVioce.sendVoiceMsg(dur, filePath, listener);
                        }
                    }
                }
            }
            // As in sendGift, an empty msg means sendVoiceMsg was called and owns the callback.
            if (listener != null && !"".equals(msg)) {
                listener.onFail(code, msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks in order that the user is logged in, a room is open, the current anchor is known and
     * the list exists. It then finds the current anchor by exact name and opens the entry before
     * it, wrapping to the end.
     */
    @Override
    public void livePrevious(final OnServiceListener listener) {
        LogUtils.e(TAG, "livePrevious");
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            LogUtils.e(TAG, "未登录");
            try {
                // This method calls the listener without a null check, so callers must pass one.
                listener.onFail(30014, "切换上一个直播间失败,用户未登录");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        boolean inLive = QHServiceConstants.IN_LIVE;
        if (!inLive) {
            LogUtils.e(TAG, "未处于直播间,无法获取上一个直播间内容");
            try {
                listener.onFail(30014, "未处于直播间,无法获取上一个直播间内容");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        AnchorListInfo.Anchor currentAnchor = QHServiceConstants.CURRENT_ANCHOR;
        if (currentAnchor == null) {
            LogUtils.e(TAG, "未获取当前主播,无法获取上一个直播间内容");
            try {
                listener.onFail(30014, "未获取当前主播,无法获取上一个直播间内容");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        List<AnchorListInfo.Anchor> anchorList = QHServiceConstants.ANCHOR_LIST;
        if (anchorList == null) {
            LogUtils.e(TAG, "未获取直播间列表,无法获取上一个直播间内容");
            try {
                listener.onFail(30014, "未获取直播间列表,无法获取上一个直播间内容");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        if (anchorList.size() > 0) {
            int index = -1;
            // A linear scan for the first entry whose name equals the current anchor's. index
            // stays -1 when the anchor has left the list.
            for (int i = 0; i < anchorList.size(); i++) {
                AnchorListInfo.Anchor anchor = anchorList.get(i);
                if (TextUtils.equals(anchor.name, currentAnchor.name)) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                LogUtils.e(TAG, "未匹配到主播");
                try {
                    listener.onFail(30014, "未匹配到主播");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                return;
            }
            // WAKE_CHANNEL is set to "voice" before startLive runs, so the new room sees the
            // channel.
            AppConstants.WAKE_CHANNEL = "voice";
            // Example: with 5 anchors and the current one at 0, get(4) is opened. With the current
            // one at 3, get(2) is opened.
            if (index == 0) {
                startLive(anchorList.get(anchorList.size() - 1), listener);
            } else {
                startLive(anchorList.get(index - 1), listener);
            }
        } else {
            LogUtils.e(TAG, "未获取直播间列表,无法获取上一个直播间内容");
            try {
                listener.onFail(30014, "未获取直播间列表,无法获取上一个直播间内容");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same checks and lookup as livePrevious, with failure code 30016. It moves one entry forward
     * and wraps from the last entry back to the first.
     */
    @Override
    public void liveNext(final OnServiceListener listener) {
        LogUtils.e(TAG, "liveNext" + QHServiceConstants.CURRENT_ANCHOR);
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            LogUtils.e(TAG, "未登录");
            try {
                listener.onFail(30016, "用户未登录");
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return;
        }
        boolean inLive = QHServiceConstants.IN_LIVE;
        if (!inLive) {
            LogUtils.e(TAG, "未处于直播间,无法获取下一个直播间内容");
            try {
                listener.onFail(30016, "未处于直播间,无法获取下一个直播间内容");
            } catch (RemoteException e) {
            }
            return;
        }
        AnchorListInfo.Anchor currentAnchor = QHServiceConstants.CURRENT_ANCHOR;
        if (currentAnchor == null) {
            LogUtils.e(TAG, "未获取当前主播,无法获取下一个直播间内容");
            try {
                listener.onFail(30016, "未获取当前主播,无法获取下一个直播间内容");
            } catch (RemoteException e) {
            }
            return;
        }
        List<AnchorListInfo.Anchor> anchorList = QHServiceConstants.ANCHOR_LIST;
        if (anchorList == null) {
            LogUtils.e(TAG, "未获取直播间列表,无法获取下一个直播间内容");
            try {
                listener.onFail(30016, "未获取直播间列表,无法获取上下一个直播间内容");
            } catch (RemoteException e) {
            }
            return;
        }
        if (anchorList.size() > 0) {
            int index = -1;
            for (int i = 0; i < anchorList.size(); i++) {
                AnchorListInfo.Anchor anchor = anchorList.get(i);
                if (TextUtils.equals(anchor.name, currentAnchor.name)) {
                    index = i;
                    break;
                }
            }
            if (index == -1) {
                LogUtils.e(TAG, "未匹配到主播");
                try {
                    listener.onFail(30016, "未匹配到主播");
                } catch (RemoteException e) {
                }
                return;
            }
            AppConstants.WAKE_CHANNEL = "voice";
            // Example: with 5 anchors and the current one at 4, get(0) is opened. With the current
            // one at 1, get(2) is opened.
            if (index == anchorList.size() - 1) {
                startLive(anchorList.get(0), listener);
            } else {
                startLive(anchorList.get(index + 1), listener);
            }
        } else {
            LogUtils.e(TAG, "未获取直播间列表,无法获取下一个直播间内容");
            try {
                listener.onFail(30016, "未获取直播间列表,无法获取下一个直播间内容");
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Fails with 30011 when the user is logged out or no live screen is recorded. Otherwise it
     * finishes the live screen, clears IN_LIVE and CURRENT_ANCHOR and recycles the record, so
     * later commands see no open room.
     */
    @Override
    public void exitRoom(OnServiceListener listener) {
        try {
            boolean isLogin = LoginUtils.isUserLogin();
            if (!isLogin) {
                if (listener != null) {
                    listener.onFail(30011, "user is not login");
                }
                return;
            }
            LiveAnchorActivity liveActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if (liveActivity == null) {
                if (listener != null) {
                    listener.onFail(30011, "user is not join live Room");
                }
            } else {
                liveActivity.finish();
                QHServiceConstants.IN_LIVE = false;
                QHServiceConstants.CURRENT_ANCHOR = null;
                QHShareActivityUtils.recycleLiveActivity();
                if (listener != null) {
                    AppConstants.WAKE_CHANNEL = "voice";
                    listener.onSucess(30012, "exit  room sucess");
                }
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Answers through onSucess in all three cases. 30023 means Foreground reports the app in
     * front. 30024 means it is not in front but a process named "com.lantera.qinghua.engine" is
     * running. 10003 means neither.
     */
    @Override
    public void isForeground(OnServiceListener listener) {
        try {
            if (!Foreground.get().isForeground()) {
                // getRunningAppProcesses is scanned by exact process name, and the scan stops at
                // the first hit.
                ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> list = manager.getRunningAppProcesses();
                boolean in_background = true;
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    LogUtils.e(TAG, info.processName);
                    if (info.processName.equals("com.lantera.qinghua.engine")) {
                        in_background = false;
                        break;
                    }
                }
                if (!in_background) {
                    listener.onSucess(30024, "");
                } else {
                    listener.onSucess(10003, "");
                }
            } else {
                listener.onSucess(30023, "");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * QHServiceConstants.ANCHOR_ROOM_COUNT of -1 means the list was never requested, and 0 means
     * the request produced no rooms. For 0, the message depends on Utils.getNetWorkState. A
     * positive count is sent as decimal text, for example 12 becomes "12".
     */
    @Override
    public void anchorRoomCount(OnServiceListener listener) {
        try {
            boolean isLogin = LoginUtils.isUserLogin();
            if (!isLogin) {
                if (listener != null) {
                    listener.onFail(30026, "user is not login");
                }
                return;
            }
            if (QHServiceConstants.ANCHOR_ROOM_COUNT == -1) {
                listener.onFail(30026, "还未发起主播列表请求");
                return;
            }
            if (QHServiceConstants.ANCHOR_ROOM_COUNT == 0) {
                if (Utils.getNetWorkState()) {
                    listener.onFail(30026, "网络不可用");
                } else {
                    listener.onFail(30026, "错误,未能成功获取到主播列表");
                }
                return;
            }
            listener.onSucess(30027, "" + QHServiceConstants.ANCHOR_ROOM_COUNT);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the home screen's first visible position as text with 30028. Failure is also sent
     * through onSucess, with code 30029, so callers must tell the two cases apart by code.
     */
    @Override
    public void firstVisibleRoom(OnServiceListener listener) {
        try {
            HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
            if (activity != null) {
                int position = activity.getPosition();
                listener.onSucess(30028, "" + position);
            } else {
                listener.onSucess(30029, "获取当前第一个展示直播间位置失败");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the room count of the home screen's current page as text (30030), or fails with 30031
     * when no home screen is recorded.
     */
    @Override
    public void getCurrentPageRoomCount(OnServiceListener listener) {
        try {
            HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
            if (activity != null) {
                int roomCount = activity.getCurrentPageRoomCount();
                listener.onSucess(30030, roomCount + "");
            } else {
                listener.onFail(30031, "获取当前屏幕直播间数量失败,未能获取列表页面");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void getCurrentPages(OnServiceListener listener) {
    }

    @Override
    public void getPageCount(OnServiceListener listener) {
    }

    @Override
    public void checkBroadSend(OnServiceListener listener) {
        try {
            HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
            if (activity != null) {
                // Maps HomeActivity.checkBroadSend to 30032 when it returns true and 30033 when it
                // returns false.
                boolean checkBroadSend = activity.checkBroadSend();
                if (checkBroadSend) {
                    listener.onSucess(30032, "系统已发出广播");
                } else {
                    listener.onSucess(30033, "系统未发出广播");
                }
            } else {
                listener.onSucess(30032, "未记录首页,无法获取广播发送状态");
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a recorded live screen and its fragment, and fails with 30035 if either is missing.
     * The fragment's showGiftView then runs on the main thread with tag "voice_xf" and reports to
     * the listener.
     */
    @Override
    public void showGiftView(final OnServiceListener listener) {
        LogUtils.e(TAG, "礼物弹窗1");
        try {
            LiveAnchorActivity liveActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if (liveActivity == null) {
                listener.onFail(30035, "未能获取当前直播间");
                return;
            }
            final LiveAnchorFragment mLiveAnchorFragment = liveActivity.mLiveAnchorFragment;
            if (mLiveAnchorFragment == null) {
                listener.onFail(30035, "未能获取当前直播间");
                return;
            }
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLiveAnchorFragment.showGiftView("voice_xf", listener);
                }
            });
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fails with 30045 when the user is logged out or no live screen is recorded. Otherwise
     * LiveAnchorActivity.dismissGiftView runs on the main thread and reports to the listener.
     */
    @Override
    public void dismissGiftView(final OnServiceListener listener) {
        boolean isLogin = LoginUtils.isUserLogin();
        if (!isLogin) {
            if (listener != null) {
                try {
                    listener.onFail(30045, "未登录");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        final LiveAnchorActivity liveActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
        if (liveActivity == null) {
            if (listener != null) {
                try {
                    listener.onFail(30045, "未处于直播间页面");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                liveActivity.dismissGiftView(listener);
            }
        });
    }

    /**
     * The home screen is read on the calling thread and queried on the main thread. 30040 means
     * paging up is possible and 30041 means it is not. The missing-screen case uses the same 30041
     * code through onFail.
     */
    @Override
    public void canPageUp(final OnServiceListener listener) {
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            if (listener != null) {
                try {
                    listener.onFail(30041, "未登录,无法进入列表页面");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        final HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        boolean canPageUp = activity.canPageUp();
                        if (canPageUp) {
                            listener.onSucess(30040, "是否可以向上翻页:可以向上翻页");
                        } else {
                            listener.onSucess(30041, "是否可以向上翻页:无法向上翻页,已处于列表头部");
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(30041, "是否可以向上翻页:未能获取直播间列表");
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Works like canPageUp with 30042 for possible and 30043 for not possible. A missing home
     * screen also fails with 30043.
     */
    @Override
    public void canPageDown(final OnServiceListener listener) {
        boolean login = LoginUtils.isUserLogin();
        if (!login) {
            if (listener != null) {
                try {
                    listener.onFail(30043, "未登录,无法进入列表页面");
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        final HomeActivity activity = (HomeActivity) QHShareActivityUtils.getHomeActivity();
        Handler mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (activity != null) {
                        boolean canPageDown = activity.canPageDown();
                        if (canPageDown) {
                            listener.onSucess(30042, "是否可以向下翻页:可以向下翻页");
                        } else {
                            listener.onSucess(30043, "是否可以向下翻页:无法向下翻页,已处于列表尾部");
                        }
                    } else {
                        if (listener != null) {
                            listener.onFail(30043, "是否可以向下翻页:未能获取直播叫列表");
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Finishes every activity in QingHuaApplication.mExistedActivitys and removes each entry
     * through the key iterator. That lets the map shrink during the loop without a
     * ConcurrentModificationException. A null or empty map fails with 30037.
     */
    @Override
    public void exitQHApp(OnServiceListener listener) {
        try {
            if (QingHuaApplication.mExistedActivitys != null && QingHuaApplication.mExistedActivitys.size() > 0) {
                HashMap<String, Activity> temp = QingHuaApplication.mExistedActivitys;
                Iterator<String> iter = temp.keySet().iterator();
                while (iter.hasNext()) {
                    Activity activity = temp.get(iter.next());
                    activity.finish();
                    iter.remove();
                    LogUtils.e("ACTIVITY SIZE =", QingHuaApplication.mExistedActivitys.size() + "");
                }
                if (listener != null) {
                    listener.onSucess(30036, "退出应用");
                }
            } else {
                if (listener != null) {
                    listener.onFail(30037, "退出应用失败");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // A RemoteException from the success callback leads to one more try, this time with
            // the failure code.
            try {
                if (listener != null) {
                    listener.onFail(30037, "退出应用失败");
                }
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Refuses with "activity already show" when mExistedActivitys already holds a ChargeActivity
     * under its simple class name. Otherwise it starts one in a new task with the user's coin
     * count and identify value taken from UserInfoManager, and then reports 30048.
     */
    @Override
    public void startRechargeActivity(OnServiceListener listener) {
        try {
            if (mContext == null) {
                if (listener != null) {
                    listener.onFail(30049, "context is not null");
                }
                return;
            }
            boolean isLogin = LoginUtils.isUserLogin();
            if (!isLogin) {
                if (listener != null) {
                    listener.onFail(30049, "user is not login");
                }
                return;
            }
            QingHuaApplication app = (QingHuaApplication) QingHuaApplication.getInstance();
            if (QingHuaApplication.mExistedActivitys.containsKey(ChargeActivity.class.getSimpleName())) {
                if (listener != null) {
                    listener.onFail(30049, "activity already show");
                }
                return;
            } else {
                Intent intent = new Intent(mContext, ChargeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("coinCount", UserInfoManager.getInstance().getUserInfo().data.coin);
                intent.putExtra("imid", UserInfoManager.getInstance().getUserInfo().data.identify);
                mContext.startActivity(intent);
                if (listener != null) {
                    listener.onSucess(30048, "sucess");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the ChargeActivity found in mExistedActivitys under its simple class name and
     * reports 30046. It fails with 30047 when none is recorded.
     */
    @Override
    public void quitRechangeActivity(OnServiceListener listener) {
        try {
            if (mContext == null) {
                if (listener != null) {
                    listener.onFail(30047, "context is not null");
                }
                return;
            }
            boolean isLogin = LoginUtils.isUserLogin();
            if (!isLogin) {
                if (listener != null) {
                    listener.onFail(30047, "user is not login");
                }
                return;
            }
            QingHuaApplication app = (QingHuaApplication) QingHuaApplication.getInstance();
            if (app == null) {
                if (listener != null) {
                    listener.onFail(30047, "app is not start");
                }
                return;
            }
            if (QingHuaApplication.mExistedActivitys.containsKey(ChargeActivity.class.getSimpleName())) {
                QingHuaApplication.mExistedActivitys.get(ChargeActivity.class.getSimpleName()).finish();
                if (listener != null) {
                    listener.onSucess(30046, "entry sucess");
                }
            } else {
                if (listener != null) {
                    listener.onFail(30047, "no entry reChange view");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats a recorded CustomServiceActivity in QHShareActivityUtils as an active service call
     * and answers 30050 with "true". Otherwise it fails with 30051.
     */
    @Override
    public void isInServicing(OnServiceListener listener) {
        try {
            if (mContext == null) {
                if (listener != null) {
                    listener.onFail(30051, "context is not null");
                }
                return;
            }
            boolean isLogin = LoginUtils.isUserLogin();
            if (!isLogin) {
                if (listener != null) {
                    listener.onFail(30051, "user is not login");
                }
                return;
            }
            QingHuaApplication app = (QingHuaApplication) QingHuaApplication.getInstance();
            if (app == null) {
                if (listener != null) {
                    listener.onFail(30051, "app is not start");
                }
                return;
            }
            CustomServiceActivity activity = QHShareActivityUtils.getCustomServiceActivity();
            if (activity != null) {
                listener.onSucess(30050, "true");
            } else {
                if (listener != null) {
                    listener.onFail(30051, "未处于客服通话中");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a recorded live screen. If LiveAnchorActivity.isInRecording is already true it refuses
     * with 30053, so a second recording is not started. Otherwise it calls startLeaveMessage and
     * reports 30052 once that call returns.
     */
    @Override
    public void startLeaveMessage(OnServiceListener listener) {
        try {
            if (mContext == null) {
                if (listener != null) {
                    listener.onFail(30053, "开启留言失败:context is not null");
                }
                return;
            }
            boolean isLogin = LoginUtils.isUserLogin();
            if (!isLogin) {
                if (listener != null) {
                    listener.onFail(30053, "开启留言失败:user is not login");
                }
                return;
            }
            QingHuaApplication app = (QingHuaApplication) QingHuaApplication.getInstance();
            if (app == null) {
                if (listener != null) {
                    listener.onFail(30053, "开启留言失败:擎话未启动");
                }
                return;
            }
            LiveAnchorActivity activity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if (activity != null) {
                boolean inRecording = activity.isInRecording();
                if (inRecording) {
                    if (listener != null) {
                        listener.onFail(30053, "开启留言失败:正在留言中");
                    }
                } else {
                    activity.startLeaveMessage();
                    if (listener != null) {
                        listener.onSucess(30052, "开启留言成功");
                    }
                }
            } else {
                if (listener != null) {
                    listener.onFail(30053, "开启留言失败:未处于直播间");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
