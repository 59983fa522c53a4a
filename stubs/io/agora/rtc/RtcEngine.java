// Stand-in for the Agora RTC SDK (io.agora.rtc, not served by a registry): an engine without audio
// or server. joinChannel and leaveChannel call back onJoinChannelSuccess and onLeaveChannel on the
// handler, posted to the calling thread's Looper (the main Looper when it has none); the speakerphone
// switch routes the device's audio (AudioManager), the other audio settings have nothing to act on;
// all answer 0, as the SDK does on success.
package io.agora.rtc;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Random;

public class RtcEngine {
    /** Returned for a join while already in a channel. */
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;

    private final IRtcEngineEventHandler mHandler;
    private final AudioManager mAudioManager;
    private String mChannel;
    private long mJoinedAt;

    RtcEngine(Context context, String appId, IRtcEngineEventHandler handler) {
        mHandler = handler;
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngineEx(context, appId, handler);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    /**
     * uid 0 lets the engine pick a positive uid, as the SDK does.
     */
    public synchronized int joinChannel(String token, final String channel, String optionalInfo, int uid) {
        if (mChannel != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        final long start = SystemClock.elapsedRealtime();
        final int joinedUid = uid != 0 ? uid : 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
        mChannel = channel;
        mJoinedAt = start;
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onJoinChannelSuccess(channel, joinedUid, (int) (SystemClock.elapsedRealtime() - start));
                }
            }
        });
        return 0;
    }

    public synchronized int leaveChannel() {
        if (mChannel == null) {
            return 0;
        }
        final IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.totalDuration = (int) ((SystemClock.elapsedRealtime() - mJoinedAt) / 1000);
        mChannel = null;
        post(new Runnable() {
            @Override
            public void run() {
                if (mHandler != null) {
                    mHandler.onLeaveChannel(stats);
                }
            }
        });
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int setEnableSpeakerphone(boolean enabled) {
        mAudioManager.setSpeakerphoneOn(enabled);
        return 0;
    }

    private static void post(Runnable callback) {
        Looper looper = Looper.myLooper();
        new Handler(looper != null ? looper : Looper.getMainLooper()).post(callback);
    }
}
