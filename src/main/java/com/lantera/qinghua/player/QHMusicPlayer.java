/*
 * Plays a single music URL through the shared QHMediaManager, which holds one active listener at a
 * time. A caller sets the URL with setUp. prepareVideo then finishes the previous listener,
 * registers this object, takes transient audio focus, keeps the screen on, saves the music volume
 * and drops it to 1 before preparing, and onPrepared starts playback. onCompletion undoes all of
 * that: it restores the saved volume, gives back focus, clears the screen flag and unregisters.
 * mCurrentState tracks progress with the CURRENT_STATE constants and stays at -1 until setUp.
 */
package com.lantera.qinghua.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.view.WindowManager;

import com.lantera.qinghua.utils.ToastSimple;

public class QHMusicPlayer implements QHMediaPlayerListener {
    public static final String TAG = "QHMusicPlayer";
    public static final int FULL_SCREEN_NORMAL_DELAY = 2000;
//----------状态

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPAREING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PLAYING_BUFFERING_START = 3;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    /**
     * When false, the next releaseAllMusic call is skipped once and sets this back to true.
     */
    public static boolean IF_RELEASE_WHEN_ON_PAUSE = true;
    protected int mCurrent_Volume;
    protected String mUrl;
    protected int mCurrentState = -1;
    protected Handler mHandler = new Handler();
    protected AudioManager mAudioManager;
    Context mContext;
    PlayerStateCallback mPlayCallBack;
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    // The release runs through mHandler, so it happens on the looper of the thread
                    // that built this player rather than inside the focus callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            releaseAllMusic();
                        }
                    });
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // A transient loss pauses playback but leaves mCurrentState unchanged, and a
                    // later GAIN does not restart playback.
                    if (QHMediaManager.get().getMediaPlayer().isPlaying()) {
                        QHMediaManager.get().getMediaPlayer().pause();
                    }

                    break;
            }
        }
    };




    public QHMusicPlayer(Context context) {
        mContext = context;
        init(context);
    }


    public void setPlayCallBack(PlayerStateCallback callback) {
        mPlayCallBack = callback;
    }


    private void init(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 准备播放多媒体
     */
    public void setUp(String url) {
        this.mUrl = url;
        mCurrentState = CURRENT_STATE_NORMAL;
    }


    /**
     * 开始准备播放音乐
     */
    public void prepareVideo() {
        // Only one listener can own the shared player, so the previous owner is told it completed,
        // which restores its volume, focus and screen flag before this one takes over.
        if (QHMediaManager.get().listener() != null) {
            QHMediaManager.get().listener().onCompletion();
        }
        QHMediaManager.get().setListener(this);
        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The volume is saved before it is lowered so that onCompletion can restore it. mContext
        // must be an Activity for the cast above to succeed.
        mCurrent_Volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);


        ToastSimple.makeText(mContext,"volume=="+mCurrent_Volume,1200.0).show();

        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, AudioManager.FLAG_PLAY_SOUND);


        QHMediaManager.get().prepare(mUrl);

        setPlayState(CURRENT_STATE_PREPAREING);
    }

    public void pause(){
        QHMediaManager.get().getMediaPlayer().pause();
        setPlayState(CURRENT_STATE_PAUSE);
    }
    /**
     * 播放总状态
     */
    protected void setPlayState(int state) {
        // Only the NORMAL state has a side effect here: it gives back audio focus.
        mCurrentState = state;
        switch (mCurrentState) {
            case CURRENT_STATE_NORMAL:
                if(mAudioManager != null){
                    mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
                }

                break;
        }
    }


    protected boolean isCurrentMediaListener() {
        return QHMediaManager.get().listener() != null
                && QHMediaManager.get().listener() == this;
    }

    public int getCurrentPlayState() {
        return mCurrentState;
    }

//----------------media 回调------------------

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Override
    public void onPrepared() {
        // Ignores a prepared event that arrives after the state has moved on, such as after pause
        // or completion.
        if (mCurrentState != CURRENT_STATE_PREPAREING) return;

        if (QHMediaManager.get().getMediaPlayer() != null) {
            QHMediaManager.get().getMediaPlayer().start();
        }
        setPlayState(CURRENT_STATE_PLAYING);
    }


    @Override
    public void onInfo(int what, int arg2) {

    }

    @Override
    public void onVideoPause() {

    }

    @Override
    public void onVideoResume() {

    }

    @Override
    public void onError(int what, int extra) {
        switch (what) {
            // For a what of 38 or -38 the state is kept as it is, but the error callback below
            // still fires in every case.
            case 38:
            case -38:
                break;
            default:
                setPlayState(CURRENT_STATE_ERROR);
                break;
        }
        if (mPlayCallBack != null) {
            mPlayCallBack.onErro();
        }

    }

    @Override
    public void onCompletion() {
        setPlayState(CURRENT_STATE_NORMAL);
        QHMediaManager.get().setListener(null);
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrent_Volume, AudioManager.FLAG_PLAY_SOUND);
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

//--------ui 事件

    /**
     * 销毁播放器，即释放播放器,
     */
    public void release() {
        if (isCurrentMediaListener()) {
            releaseAllMusic();
        }
    }

    /**
     * 释放所回收视频的缓存
     */
    public static void releaseAllMusic() {
        // Finishes the current listener first so its volume, focus and screen flag are restored,
        // then frees the shared player.
        if (IF_RELEASE_WHEN_ON_PAUSE) {
            if (QHMediaManager.get().listener() != null) {
                QHMediaManager.get().listener().onCompletion();
            }
            QHMediaManager.get().releaseMediaPlayer();
        } else {
            IF_RELEASE_WHEN_ON_PAUSE = true;//给过滤一次的
        }
    }


//-------------获取毫秒时长


    public int getDuration() {

        int duration = 0;
        try {
            // The long duration is narrowed to int, and if the player is in an illegal state the
            // method returns 0.
            duration = (int) QHMediaManager.get().getDuration();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return duration;
    }
}
