/*
 * Keeps one manager and one shared QHMediaPlayer in static fields, and forwards each playback call
 * to that player together with the currently selected player type. getInstance creates the player
 * and requests long-lived music focus on the first call, or again after onDestory has dropped the
 * player. The focus listener then pauses on any loss and restarts on regain. Callers must pick a
 * type with switchPlayer before playing, because mType starts at -1 and every forwarded call
 * passes it on. After onDestory, each method is a no-op or returns false or an empty string until
 * getInstance runs again.
 */
package com.lantera.qinghua.player;

import android.content.Context;
import android.media.AudioManager;

import com.lantera.qinghua.utils.LogUtils;

/**
 *
 * 描述:播放器管理类
 */
public class QHMediaPlayerManager {
    public static String TAG = QHMediaPlayerManager.class.getSimpleName();
    private static QHMediaPlayerManager mInstance = null;
    private static QHMediaPlayer mMediaPlayer = null;
    /**
     * Player type passed to each QHMediaPlayer call; -1 means none has been chosen through
     * switchPlayer yet.
     */
    private static int mType = -1;
    private static AudioManager mAudioManager=null;
    protected QHMediaPlayerManager() {

    }

    /**
     * Locking on the class object makes the null checks and the creation atomic across threads.
     * The context is used only when a new player is made, so later calls ignore it.
     */
    public static QHMediaPlayerManager getInstance(Context context) {
        synchronized (QHMediaPlayerManager.class) {
            if (mInstance == null) {
                mInstance = new QHMediaPlayerManager();
            }
            if (mMediaPlayer == null) {
                mMediaPlayer = new QHMediaPlayer(context);
                mAudioManager =(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                // Focus is requested once per player with the shared static listener, so it lasts
                // as long as the player and is given back in onDestory. The result code is only
                // logged, not checked.
                int code=mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                LogUtils.e(TAG,"code =="+code);


            }
            return mInstance;
        }
    }



    //焦点监听器
    private static AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {

            LogUtils.e(TAG, "焦点发生变化"+focusChange);

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    LogUtils.e(TAG, "AUDIOFOCUS_GAIN 你已经得到了音频焦点");
                    // Resumes only when a type has been chosen and a URL has been set, so
                    // regaining focus before any media is loaded does nothing.
                    if(mType!=-1){
                        if(!mMediaPlayer.getPlayUrl().equals("")){
                            mMediaPlayer.start(mType);
                        }
                    }

                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtils.e(TAG, "AUDIOFOCUS_LOSS 你已经失去了音频焦点很长时间了。你必须停止所有的音频播放。因为你应该不希望长时间等待焦点返回，这将是你尽可能清除你的资源的一个好地方。例如，你应该释放MediaPlayer。");
                    // 停止播放

                    if(!mMediaPlayer.getPlayUrl().equals("")&&mMediaPlayer.isPlaying(mType)) {
                        mMediaPlayer.pause(mType);
                    }
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if(!mMediaPlayer.getPlayUrl().equals("")&&mMediaPlayer.isPlaying(mType)){
                        mMediaPlayer.pause(mType);
                    }

                    LogUtils.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT:你暂时失去了音频焦点，但很快会重新得到焦点。你必须停止所有的音频播放，但是你可以保持你的资源，因为你可能很快会重新获得焦点。\n");
                    break;
                // Even when ducking is allowed, playback is paused rather than lowered, the same
                // as in the other loss cases.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if(!mMediaPlayer.getPlayUrl().equals("")&&mMediaPlayer.isPlaying(mType)){
                        mMediaPlayer.pause(mType);
                    }

                    LogUtils.e(TAG, "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK 你暂时失去了音频焦点，但很快会重新得到焦点。你必须停止所有的音频播放，但是你可以保持你的资源，因为你可能很快会重新获得焦点。");
                    break;

            }
        }
    };





    public void initMediaPlayer(){
        if(mMediaPlayer != null){
            mMediaPlayer.init();
        }
    }

    public void addMediaPlayerListener(OnMediaPlayerListener listener){
        if(mMediaPlayer != null){
            mMediaPlayer.onMediaPlayerListener(listener);
        }
    }

    public void prepare(){
        if(mMediaPlayer != null){
            mMediaPlayer.prepare(mType);
            LogUtils.e(TAG,"准备播放");
        }
    }

    public void pause(){
        if(mMediaPlayer != null){
            mMediaPlayer.pause(mType);
        }
    }

    public void start(){
        if(mMediaPlayer != null){
            mMediaPlayer.start(mType);
            LogUtils.e(TAG,"开始播放");
        }
    }

    public void reset(){
        if(mMediaPlayer != null){
            mMediaPlayer.reset(mType);
        }
    }

    public void setVolume(float left_v,float right_v){
        if(mMediaPlayer != null){
            mMediaPlayer.setVolume(mType,left_v,right_v);
        }
    }

    public void onDestory(){
        if(mMediaPlayer != null){
            mMediaPlayer.onDestory();
            // Clearing the field makes the next getInstance build a fresh player and request focus
            // again.
            mMediaPlayer=null;
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }
    }

    public void setMediaResouce(String url,String roomName){
        if(mMediaPlayer != null){
            mMediaPlayer.setMediaResouce(url, mType,roomName);
            LogUtils.e(TAG,"设置播放地址");
        }
    }

    /**
     * Only changes which type later calls address; it does not stop or reset the player of the
     * previous type.
     */
    public void switchPlayer(int type){
        mType = type;
    }


    public boolean isPlaying(){
        return mMediaPlayer != null? mMediaPlayer.isPlaying(mType):false;
    }

    public String getPlayUrl(){
        return mMediaPlayer != null? mMediaPlayer.getPlayUrl():"";
    }

    public String getRoomName(){
        return mMediaPlayer != null? mMediaPlayer.getRoomName():"";
    }

    public void setRoomName(String roomName){
        if(mMediaPlayer != null){
            mMediaPlayer.setRoomName(roomName);
        }
    }

}
