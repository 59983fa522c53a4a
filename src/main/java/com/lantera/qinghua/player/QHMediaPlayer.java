/*
 * Wraps two players, a PLMediaPlayer and Android's MediaPlayer, and lets callers drive either one
 * by passing TYPE_QN or TYPE_OS to each control method. init() builds both players once and wires
 * their callbacks to a single OnMediaPlayerListener, tagging each event with the player type. The
 * expected order is init, setMediaResouce, prepare, then start after onPrepared; pause, reset and
 * setVolume act only on the chosen player. An IOException or IllegalStateException from setting
 * the source or preparing resets that player and is reported through onError with a QHPlayerCode
 * value.
 */
package com.lantera.qinghua.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import com.lantera.qinghua.utils.LogUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.io.IOException;

/**
 * @Description: 视频流管理类
 */
public class QHMediaPlayer {
    public static String TAG = QHMediaPlayer.class.getSimpleName();
    private Context mContext;
    //七牛播放器
    private PLMediaPlayer mPlMediaPlayer;

    //系统播放器
    private MediaPlayer mOsMediaPlayer;

    //视频流
    private String mCurrent_url = "";

    //房间名字
    private String mRoomName = "";

    //播放器状态值
    private boolean isPlaying;

    /**
     * Player selectors passed to the type-taking methods and echoed back in listener callbacks;
     * any other value skips the player calls in those methods.
     */
    public static int TYPE_QN = 1;
    public static int TYPE_OS = 2;

    /**
     * Single receiver for both players' events, replaced by onMediaPlayerListener and cleared by
     * onDestory; every callback checks it for null.
     */
    private OnMediaPlayerListener mListener;

    public QHMediaPlayer(Context context) {
        mContext = context;
    }

    /**
     * 初始化播放器
     */
    public void init() {
        // Each player is created only when absent, so repeated init calls keep the existing
        // players and their wiring.
        if (mPlMediaPlayer == null) {
            mPlMediaPlayer = new PLMediaPlayer(mContext, getAvOptions());
            mPlMediaPlayer.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
                    if (mListener != null) {
                        mListener.onPrepared(TYPE_QN);
                    }
                }
            });
            mPlMediaPlayer.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(PLMediaPlayer plMediaPlayer, int error_code) {
                    if (mListener != null) {
                        mListener.onError(error_code, TYPE_QN);
                    }
                    return false;
                }
            });
            mPlMediaPlayer.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(PLMediaPlayer plMediaPlayer) {
                    if (mListener != null) {
                        mListener.onCompletion(TYPE_QN);
                    }
                }
            });
            // Both buffering listeners are empty, so this class never calls the listener's
            // onBufferingUpdate.
            mPlMediaPlayer.setOnBufferingUpdateListener(new PLMediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int i) {

                }
            });
            mPlMediaPlayer.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(PLMediaPlayer mp, int what, int extra) {
                    if (mListener != null) {
                        mListener.onInfo(TYPE_QN, what, extra);
                    }
                    return false;
                }
            });
            // Holds a partial wake lock during playback so the CPU keeps running with the screen
            // off.
            mPlMediaPlayer.setWakeMode(mContext, PowerManager.PARTIAL_WAKE_LOCK);
        }

        if (mOsMediaPlayer == null) {
            mOsMediaPlayer = new MediaPlayer();
            // Routes audio to the music stream; MediaPlayer needs this before prepare for it to
            // take effect.
            mOsMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mOsMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (mListener != null) {
                        mListener.onPrepared(TYPE_OS);
                    }
                }
            });
            mOsMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mListener != null) {
                        mListener.onCompletion(TYPE_OS);
                    }
                }
            });
            // Returning false leaves the error unhandled, which makes MediaPlayer call the
            // completion listener as well, so a TYPE_OS error can be followed by
            // onCompletion(TYPE_OS).
            mOsMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mListener != null) {
                        mListener.onError(what, TYPE_OS);
                    }
                    return false;
                }
            });
            mOsMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    if (mListener != null) {
                        mListener.onInfo(TYPE_OS, what, extra);
                    }
                    return false;
                }
            });
            mOsMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                }
            });

        }
    }

    //设置七牛播放器配置信息
    private AVOptions getAvOptions() {
        // Matches QHMediaManager's options except that mediacodec is 2 here. The rest are 10000 ms
        // timeouts, a 15000 ms cache, a 30000 ms maximum cache and a probesize of 8192.
        AVOptions mAvOptions = new AVOptions();
        // the unit of timeout is ms
        mAvOptions.setInteger("timeout", 10 * 1000);
        mAvOptions.setInteger("get-av-frame-timeout", 10 * 1000);

        mAvOptions.setInteger("live-streaming", 1);

        mAvOptions.setInteger("delay-optimization", 1);

        // 解码方式
        int codec = 2;
        mAvOptions.setInteger("mediacodec", codec);

        // 1 -> enable, 0 -> disable [recommended]
        mAvOptions.setInteger("start-on-prepared", 0);

        mAvOptions.setInteger("cache-buffer-duration", 15 * 1000);
        mAvOptions.setInteger("max-cache-buffer-duration", 30 * 1000);
        mAvOptions.setInteger("probesize", 128 * 64);
        return mAvOptions;
    }

    /**
     * 准备播放视频
     *
     * @param type 播放器类型
     */
    public void prepare(int type) {
        // Does nothing until init() has created both players.
        if (mPlMediaPlayer == null || mOsMediaPlayer == null) {
            return;
        }
        try {
            // Resets the other player before preparing the chosen one, so only one player keeps
            // its source. For MediaPlayer, preparing without a source from setMediaResouce throws
            // IllegalStateException, which the catch below handles.
            if (type == TYPE_QN) {
                mOsMediaPlayer.reset();
                mPlMediaPlayer.prepareAsync();
            } else if (type == TYPE_OS) {
                LogUtils.e(TAG, "准备播放");
                mPlMediaPlayer.reset();
                mOsMediaPlayer.prepareAsync();
            }
        } catch (IllegalStateException e) {
            // reset(type) clears mCurrent_url and isPlaying before the listener receives
            // CODE_ILLEGALSTATEEXCEPTION.
            LogUtils.e(TAG, "发生了异常:" + e.getClass().getSimpleName());
            reset(type);
            if (mListener != null) {
                mListener.onError(QHPlayerCode.CODE_ILLEGALSTATEEXCEPTION, type);
            }
        }
    }

    /**
     * 暂停播放
     */
    public void pause(int type) {
        // isPlaying is cleared even when type matches neither player or that player is null.
        isPlaying = false;
        if (type == TYPE_QN) {
            if (mPlMediaPlayer != null) {
                mPlMediaPlayer.pause();
            }
        } else if (type == TYPE_OS) {
            if (mOsMediaPlayer != null) {
                mOsMediaPlayer.pause();
            }
        }
    }

    /**
     * 开始播放
     */
    public void start(int type) {
        // isPlaying is set even when type matches neither player or that player is null.
        isPlaying = true;
        if (type == TYPE_QN) {
            if (mPlMediaPlayer != null) {
                mPlMediaPlayer.start();
            }
        } else if (type == TYPE_OS) {
            if (mOsMediaPlayer != null) {
                mOsMediaPlayer.start();
                LogUtils.e(TAG, "开始播放");
            }
        }
    }

    /**
     * 重置播放器
     */
    public void reset(int type) {
        // Clears mCurrent_url but keeps mRoomName; the reset player needs setMediaResouce and
        // prepare again before it can start.
        isPlaying = false;
        mCurrent_url = "";
        if (type == TYPE_QN) {
            if (mPlMediaPlayer != null) {
                mPlMediaPlayer.reset();
            }
        } else if (type == TYPE_OS) {
            if (mOsMediaPlayer != null) {
                mOsMediaPlayer.reset();
            }
        }
    }

    //停止播放
    public void pauseAll() {
        // Resets both players instead of pausing them, so both lose their sources; unlike reset it
        // leaves mCurrent_url unchanged.
        isPlaying = false;
        if (mPlMediaPlayer != null) {
            mPlMediaPlayer.reset();
        }
        if (mOsMediaPlayer != null) {
            mOsMediaPlayer.reset();
        }
    }

    /**
     * 设置音量大小
     *
     * @param type    播放器类型
     * @param left_v  左声道
     * @param right_v 右声道
     */
    public void setVolume(int type, float left_v, float right_v) {
        // Values go straight to the chosen player; MediaPlayer takes each channel as a gain from
        // 0.0 to 1.0.
        if (type == TYPE_QN) {
            if (mPlMediaPlayer != null) {
                mPlMediaPlayer.setVolume(left_v, right_v);
            }
        } else if (type == TYPE_OS) {
            if (mOsMediaPlayer != null) {
                mOsMediaPlayer.setVolume(left_v, right_v);
            }
        }
    }

    /**
     * 释放资源
     */
    public void onDestory() {
        // Drops the listener first so the teardown below raises no callbacks to it, then pauses,
        // stops, resets and releases each player in that order.
        isPlaying = false;
        if (mListener != null) {
            mListener = null;
        }
        if (mOsMediaPlayer != null) {
            mOsMediaPlayer.pause();
            mOsMediaPlayer.stop();
            mOsMediaPlayer.reset();
            mOsMediaPlayer.release();
        }
        if (mPlMediaPlayer != null) {
            mPlMediaPlayer.pause();
            mPlMediaPlayer.stop();
            mPlMediaPlayer.reset();
            mPlMediaPlayer.release();
        }
    }

    /**
     * 设置播放源
     *
     * @param url      视频地址
     * @param type     播放器类型
     * @param roomName 房间名字
     */
    public void setMediaResouce(String url, int type, String roomName) {
        // A null url is always rejected; an empty url is rejected only when roomName is also null.
        // A rejection reports CODE_URL_NULL and leaves mCurrent_url and mRoomName unchanged.
        if (url == null || ("".equals(url) && roomName == null)) {
            if (mListener != null) {
                mListener.onError(QHPlayerCode.CODE_URL_NULL, type);
            }
            return;
        }

        mRoomName = roomName;

        // The url is recorded before setDataSource, so it is kept even when type matches neither
        // player; a failure below clears it again through reset.
        mCurrent_url = url;
        try {
            if (type == TYPE_QN) {
                if (mPlMediaPlayer != null) {
                    mPlMediaPlayer.setDataSource(url);
                }
            } else if (type == TYPE_OS) {
                if (mOsMediaPlayer != null) {
                    mOsMediaPlayer.setDataSource(url);
                }
            }
        } catch (IOException e) {
            reset(type);
            LogUtils.e(TAG, "发生了异常:" + e.getClass().getSimpleName());
            if (mListener != null) {
                mListener.onError(QHPlayerCode.CODE_URL_NULL, type);
            }
        } catch (IllegalStateException e) {
            reset(type);
            LogUtils.e(TAG, "发生了异常:" + e.getClass().getSimpleName());
            if (mListener != null) {
                mListener.onError(QHPlayerCode.CODE_ILLEGALSTATEEXCEPTION, type);
            }
        }
    }

    /**
     * Returns one flag shared by both players whatever type is passed; it follows the last start,
     * pause, reset, pauseAll or onDestory call, not the players' actual state.
     */
    public boolean isPlaying(int type) {
        return isPlaying;
    }

    /**
     * 获取播放地址
     */
    public String getPlayUrl() {
        return mCurrent_url;
    }

    /**
     * 获取房间名字
     */
    public String getRoomName() {
        return mRoomName;
    }

    /**
     * 设置房间名字
     */
    public void setRoomName(String roomName) {
        this.mRoomName = roomName;
    }

    /**
     * Replaces the single listener; passing null stops all callbacks.
     */
    public void onMediaPlayerListener(OnMediaPlayerListener listener) {
        this.mListener = listener;
    }

}
