/*
 * Keeps a set of registered AGEventHandler listeners together with an Agora engine callback
 * object. That object logs each join and user-offline event and forwards it to every registered
 * listener. On a successful join it first stores the assigned uid in the shared EngineConfig.
 */
package com.lantera.qinghua.workthread;

import android.content.Context;

import com.lantera.qinghua.model.agora.EngineConfig;
import com.lantera.qinghua.utils.LogUtils;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 客服通话引擎回调：把 Agora 的回调转发给已注册的界面
 */
public class CustomServiceEventHandler {
    private final String TAG = getClass().getSimpleName();
    private final Context mContext;
    private final EngineConfig mConfig;
    /**
     * Used as a concurrent set: the values are unused placeholders, and adding the same handler
     * twice keeps a single entry. Iterating keySet tolerates handlers being added or removed while
     * a callback is forwarded.
     */
    private final ConcurrentHashMap<AGEventHandler, Integer> mEventHandlerList = new ConcurrentHashMap<>();

    public CustomServiceEventHandler(Context context, EngineConfig config) {
        this.mContext = context;
        this.mConfig = config;
    }

    public void addEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.put(handler, 0);
    }

    public void removeEventHandler(AGEventHandler handler) {
        this.mEventHandlerList.remove(handler);
    }

    final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            LogUtils.e(TAG, "onJoinChannelSuccess " + channel + " " + uid + " " + elapsed);
            mConfig.mUid = uid;
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onJoinChannelSuccess(channel, uid, elapsed);
            }
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            LogUtils.e(TAG, "onUserOffline " + uid + " " + reason);
            for (AGEventHandler handler : mEventHandlerList.keySet()) {
                handler.onUserOffline(uid, reason);
            }
        }
    };
}
