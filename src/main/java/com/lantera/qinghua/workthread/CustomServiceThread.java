/*
 * Runs a voice engine on its own looper thread and moves channel join, leave and shutdown requests
 * onto that thread. run() prepares the looper, creates the message handler and builds the engine,
 * then sets the ready flag. Other threads must therefore call waitForReady() before using the
 * public methods. Each public action checks the calling thread: from outside it posts a coded
 * message, and the handler calls the same method back on the worker thread, where the engine is
 * used directly. One EngineConfig object holds the stored user id and the current channel, and it
 * is shared with the event handler created in the constructor.
 */
package com.lantera.qinghua.workthread;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lantera.qinghua.R;
import com.lantera.qinghua.model.agora.EngineConfig;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineEx;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CustomServiceThread extends Thread {
    private static final org.slf4j.Logger log =
            LoggerFactory.getLogger(CustomServiceThread.class);
    /**
     * Message codes dispatched by CustomServiceThreadHandler; each one maps to a single public
     * method below.
     */
    private static final int ACTION_WORKER_JOIN_CHANNEL = 8208;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 8209;
    private static final int ACTION_WORKER_THREAD_QUIT = 4112;
    private final Context mContext;
    private final CustomServiceEventHandler mEngineEventHandler;
    private RtcEngine mRtcEngine;
    private EngineConfig mEngineConfig;
    /**
     * Written by the worker thread in run() and exit() and polled by waitForReady() from other
     * threads; volatile so the polling thread sees the write.
     */
    private volatile boolean mReady;
    /**
     * Created inside run() on the worker thread, so it is null until the thread has started; every
     * cross-thread call posts through it.
     */
    private CustomServiceThread.CustomServiceThreadHandler customServiceThreadHandler;

    public CustomServiceThread(Context context) {
        this.mContext = context;
        this.mEngineConfig = new EngineConfig();
        // Loads the saved uid (0 when none is stored) into the config before the event handler is
        // built, so the handler receives the same config object.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        this.mEngineConfig.mUid = pref.getInt("pOCXx_uid", 0);
        this.mEngineEventHandler = new CustomServiceEventHandler(this.mContext, this.mEngineConfig);
    }

    public CustomServiceEventHandler getmEngineEventHandler() {
        return mEngineEventHandler;
    }

    public RtcEngine getmRtcEngine() {
        return mRtcEngine;
    }

    /**
     * Polls every 20 ms until run() sets mReady; an interrupt is printed and polling continues
     * rather than ending the wait.
     */
    public final void waitForReady() {
        while (!mReady) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public final EngineConfig getmEngineConfig() {
        return mEngineConfig;
    }

    /**
     * Order matters: the handler must exist before mReady is set, because callers released by
     * waitForReady() post to it right away. Looper.loop() then blocks until exit() quits the
     * looper.
     */
    public void run() {
        Looper.prepare();
        customServiceThreadHandler = new CustomServiceThreadHandler(this);
        this.ensureRtcEngineReadyLock();
        this.mReady = true;
        Looper.loop();
    }

    /**
     * Called off the worker thread, it queues the request and returns at once; called on the
     * worker thread (as the handler does), it joins synchronously.
     */
    public final void joinChannel(String channel, int uid) {
        if (Thread.currentThread() != this) {
            log.warn("joinChannel() - worker thread asynchronously " + channel + " " + uid);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_CHANNEL;
            // The channel travels as a one-element array and the uid in arg1; the handler casts
            // obj back to String[] and reads index 0, so both sides must change together.
            envelop.obj = new String[]{channel};
            envelop.arg1 = uid;
            this.customServiceThreadHandler.sendMessage(envelop);
        } else {
            this.ensureRtcEngineReadyLock();
            // Joins with a null token and "OpenVCall" as the optional info string; the channel is
            // recorded in the config only after the join call returns.
            this.mRtcEngine.joinChannel(null, channel, "OpenVCall", uid);
            this.mEngineConfig.mChannel = channel;
        }
    }

    public final void leaveChannel(String channel) {
        if (Thread.currentThread() != this) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channel;
            this.customServiceThreadHandler.sendMessage(envelop);
        } else {
            // The engine leaves only if it has been created, but the config is reset either way.
            if (this.mRtcEngine != null) {
                this.mRtcEngine.leaveChannel();
            }

            this.mEngineConfig.reset();
        }
    }


    /**
     * On the worker thread it clears mReady, stops the looper and releases the handler. Any
     * message that still reaches the handler after that is only logged.
     */
    public final void exit() {
        if (Thread.currentThread() != this) {
            this.customServiceThreadHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
        } else {
            this.mReady = false;
            Looper.myLooper().quit();
            this.customServiceThreadHandler.release();
        }
    }

    /**
     * Builds the engine on the first call and returns the cached instance afterwards; both
     * callers, run() and joinChannel(), execute on the worker thread.
     */
    private RtcEngine ensureRtcEngineReadyLock() {
        if (mRtcEngine == null) {
            String appId = this.mContext.getString(R.string.private_app_id);
            // An exception here ends run() before mReady is set.
            if (TextUtils.isEmpty(appId)) {
                throw new RuntimeException("NEED TO use your App ID, get your own ID at https://dashboard.agora.io/");
            }

            // Engine events are delivered to the event handler's mRtcEventHandler, which shares
            // mEngineConfig with this thread.
            this.mRtcEngine = RtcEngineEx.create(this.mContext, appId, this.mEngineEventHandler.mRtcEventHandler);
            this.mRtcEngine.setChannelProfile(0);
            // Requests volume reports every 200 ms with a smoothing factor of 3.
            this.mRtcEngine.enableAudioVolumeIndication(200, 3);
            // Sets the engine's log file to the package-named log folder under external storage,
            // passed as a JSON parameter string. Locale.US keeps the formatting independent of the
            // device locale.
            this.mRtcEngine.setParameters(String.format(Locale.US, "{\"rtc.log_file\":\"%s\"}", new Object[]{
                    Environment.getExternalStorageDirectory() + File.separator + this.mContext.getPackageName() + "/log/agora-rtc.log"}));
        }

        return this.mRtcEngine;
    }

    /**
     * Static nested handler bound to the worker's looper, because it is created inside run(). It
     * calls back into the public methods, which then see the worker thread and take their direct
     * branches.
     */
    private static final class CustomServiceThreadHandler extends Handler {
        private CustomServiceThread customServiceThread;

        CustomServiceThreadHandler(CustomServiceThread customServiceThread) {
            this.customServiceThread = customServiceThread;
        }

        /**
         * Drops the thread reference so later messages are logged and ignored instead of acting on
         * a stopped thread.
         */
        public void release() {
            this.customServiceThread = null;
        }

        public void handleMessage(Message msg) {
            if (this.customServiceThread == null) {
                CustomServiceThread.log.warn("handler is already released! " + msg.what);
            } else {
                switch (msg.what) {
                    case ACTION_WORKER_THREAD_QUIT:
                        this.customServiceThread.exit();
                        break;
                    case ACTION_WORKER_JOIN_CHANNEL:
                        String[] data = (String[]) msg.obj;
                        this.customServiceThread.joinChannel(data[0], msg.arg1);
                        break;
                    // The last case has no break because nothing follows it.
                    case ACTION_WORKER_LEAVE_CHANNEL:
                        String channel = (String) msg.obj;
                        this.customServiceThread.leaveChannel(channel);
                }

            }
        }
    }
}
