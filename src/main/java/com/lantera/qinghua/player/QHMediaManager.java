/*
 * Runs one shared PLMediaPlayer for live streams. It creates and releases the player on a
 * background HandlerThread and sends the player's events to a weakly held QHMediaPlayerListener
 * through mainThreadHandler. Callers get the instance through get(), register a listener, then
 * call prepare(url). The HANDLER_PREPARE message builds a player with fixed AVOptions on the
 * worker looper and starts asynchronous preparation there. Player callbacks are re-posted to
 * mainThreadHandler, and releaseMediaPlayer queues HANDLER_RELEASE on the same handler, so a
 * release runs after any prepare queued before it.
 */
package com.lantera.qinghua.player;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.utils.LogUtils;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;

import java.lang.ref.WeakReference;

/**
 * @Description:视频流管理类
 */

public class QHMediaManager implements PLMediaPlayer.OnErrorListener, PLMediaPlayer.OnCompletionListener, PLMediaPlayer.OnPreparedListener, PLMediaPlayer.OnBufferingUpdateListener {
    public static final String TAG = "QHMediaManager";

    /**
     * Worker thread whose looper runs MediaHandler, so player creation, data-source setup and
     * release happen off the caller's thread.
     */
    private HandlerThread mMediaHandlerThread = new HandlerThread(TAG);
    /**
     * Created with new Handler() in the constructor, so it is bound to the looper of the thread
     * that first calls get(); every listener callback below is posted here.
     */
    private Handler mainThreadHandler;
    private MediaHandler mMediaHandler;

    /**
     * Dispatches queued requests on the worker looper one at a time in send order, so a release
     * queued after a prepare runs only once that player has been built.
     */
    public class MediaHandler extends Handler {
        public MediaHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLER_PREPARE:
                    initPlayer(msg);
                    break;
                // Releases and drops the player, then resets buffterPoint to 0 so buffering
                // reports for the next stream start from the raw percent.
                case HANDLER_RELEASE:
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    buffterPoint = 0;
                    break;
            }
        }
    }

    /**
     * Set lazily by get() and returned on every later call.
     */
    public static QHMediaManager instence = null;

    /**
     * Held weakly so the shared manager does not keep the registered listener reachable;
     * listener() yields null once it is cleared or collected.
     */
    private WeakReference<QHMediaPlayerListener> listener;

    private PLMediaPlayer mediaPlayer;

    /**
     * Starts the worker thread before asking for its looper; getLooper blocks until that looper
     * exists, so mMediaHandler is usable as soon as the constructor returns.
     */
    private QHMediaManager() {
        mMediaHandlerThread.start();
        mMediaHandler = new MediaHandler(mMediaHandlerThread.getLooper());
        mainThreadHandler = new Handler();
    }

    /**
     * Creates the instance on first call; the constructor's new Handler() needs the calling thread
     * to have a looper and throws otherwise.
     */
    public static QHMediaManager get() {
        if (instence == null) {
            synchronized (QHMediaManager.class) {
                instence = new QHMediaManager();
            }
        }
        return instence;
    }

    /**
     * Null before the first prepare message is handled and after a release; the field is written
     * on the worker thread.
     */
    public PLMediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    /**
     * Returns 0 while no player exists.
     */
    public long getDuration() {
        return mediaPlayer != null ? mediaPlayer.getDuration() : 0;
    }

    /**
     * Called by the player when prepareAsync finishes; the listener is read again on the main
     * thread because the weak reference may have been cleared in between.
     */
    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer, int i) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().onPrepared();
                }
            }
        });
    }

    /**
     * Runs on the worker looper for HANDLER_PREPARE, with msg.obj holding the url given to
     * prepare(). Each call builds a new player into mediaPlayer with 10000 ms network and frame
     * timeouts, a 15000 ms cache, a 30000 ms maximum cache and a probesize of 128 * 64 = 8192.
     * Start-on-prepared is disabled, so starting playback is left to the caller.
     */
    private void initPlayer(Message msg) {
        AVOptions mAvOptions = new AVOptions();

        // the unit of timeout is ms
        mAvOptions.setInteger("timeout", 10 * 1000);
        mAvOptions.setInteger("get-av-frame-timeout", 10 * 1000);

        mAvOptions.setInteger("live-streaming", 1);

        mAvOptions.setInteger("delay-optimization", 1);

        // 1 -> hw codec enable, 0 -> disable [recommended]
        int codec = 0;
        mAvOptions.setInteger("mediacodec", codec);

        // 1 -> enable, 0 -> disable [recommended]
        mAvOptions.setInteger("start-on-prepared", 0);

        mAvOptions.setInteger("cache-buffer-duration", 15 * 1000);
        mAvOptions.setInteger("max-cache-buffer-duration", 30 * 1000);
        mAvOptions.setInteger("probesize", 128 * 64);

        mediaPlayer = new PLMediaPlayer(QingHuaApplication.getInstance(), mAvOptions);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        //        设置唤醒方式
        mediaPlayer.setWakeMode(QingHuaApplication.getInstance(), PowerManager.PARTIAL_WAKE_LOCK);
        // If setting the source or starting preparation throws, the message is logged and reported
        // through onError with code -1, which the listener receives as its extra argument.
        try {
            mediaPlayer.setDataSource(String.valueOf(msg.obj));
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtils.e(TAG, "mPlMediaPlayer 播放器放生了异常:" + e.getMessage());
            onError(mediaPlayer, -1);
        }
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnCompletionListener(this);
    }


    /**
     * Passing null clears the registration; otherwise the listener is wrapped in a new
     * WeakReference that replaces any earlier one.
     */
    public void setListener(QHMediaPlayerListener listener) {
        if (listener == null) {
            this.listener = null;
            return;
        }
        this.listener = new WeakReference<>(listener);
    }

    public QHMediaPlayerListener listener() {
        return listener == null ? null : listener.get();
    }

    //    HANDLER的常量
    public static final int HANDLER_PREPARE = 0;
    public static final int HANDLER_SETDISPLAY = 1;
    public static final int HANDLER_RELEASE = 2;


    /**
     * Ignores null or empty urls; otherwise it queues HANDLER_PREPARE with the url, so initPlayer
     * runs on the worker thread and this call returns at once.
     */
    public void prepare(String url) {
        if (!TextUtils.isEmpty(url)) {
            Message msg = new Message();
            msg.what = HANDLER_PREPARE;
            msg.obj = url;
            mMediaHandler.sendMessage(msg);
        }
    }

    /**
     * Queues HANDLER_RELEASE; the player is released later on the worker thread, after any prepare
     * already queued.
     */
    public void releaseMediaPlayer() {
        Message msg = new Message();
        msg.what = HANDLER_RELEASE;
        mMediaHandler.sendMessage(msg);
    }

    public void setDisplay(Surface holder) {
        Message msg = new Message();
        msg.what = HANDLER_SETDISPLAY;
        msg.obj = holder;
        mMediaHandler.sendMessage(msg);
    }

    /**
     * Static forwarders that call the listener directly on the caller's thread, not through
     * mainThreadHandler; the first such call creates the instance if get() has not run yet.
     */
    public static void onPause() {
        if (QHMediaManager.get().listener() != null) {
            QHMediaManager.get().listener().onVideoPause();
        }
    }

    public static void onResume() {
        if (QHMediaManager.get().listener() != null) {
            QHMediaManager.get().listener().onVideoResume();
        }
    }


    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().onCompletion();
                }
            }
        });
    }

    private int buffterPoint;

    /**
     * Reports the larger of percent and buffterPoint on the main thread. With buffterPoint at 0, a
     * percent of 40 passes as 40; with buffterPoint at 60, the same 40 would be reported as 60.
     */
    @Override
    public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, final int percent) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    if (percent > buffterPoint)
                        listener().onBufferingUpdate(percent);
                    else
                        listener().onBufferingUpdate(buffterPoint);
                }
            }
        });
    }

    /**
     * Returns true to tell the player the error was handled. The listener gets 0 as error and the
     * player's code as extra, for example onError(0, -1) from the catch path in initPlayer.
     */
    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, final int error_code) {
        mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener() != null) {
                    listener().onError(0, error_code);
                }
            }
        });
        return true;
    }
}
