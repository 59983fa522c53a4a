// Plain stand-in for the Xiaomi push SDK's log uploader (com.xiaomi.push.log, not served by a
// registry), with what the vendor piece com/xiaomi/push/log/LogArchiveTask needs: a queue of tasks
// run one after another on a worker thread (prepare there, then finish). Uploads are not rebuilt:
// an UploadTask only logs the archive it would send.
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

public class LogManager {
    private static final String TAG = "LogManager";

    final Context context;
    final ConcurrentLinkedQueue<LogTask> tasks = new ConcurrentLinkedQueue<>();
    private Handler mWorker;

    public LogManager(Context context) {
        this.context = context;
    }

    /**
     * Runs the next queued task after the delay.
     */
    synchronized void scheduleTask(long delayMillis) {
        if (mWorker == null) {
            HandlerThread thread = new HandlerThread("mipush-log");
            thread.start();
            mWorker = new Handler(thread.getLooper());
        }
        mWorker.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogTask task = tasks.poll();
                if (task != null) {
                    task.prepare();
                    task.finish();
                }
            }
        }, delayMillis);
    }

    class LogTask {
        public void prepare() {
        }

        public void finish() {
        }
    }

    class UploadTask extends LogTask {
        final String appKey;
        final String token;
        final File file;
        final boolean uploadNow;

        UploadTask(String appKey, String token, File file, boolean uploadNow) {
            this.appKey = appKey;
            this.token = token;
            this.file = file;
            this.uploadNow = uploadNow;
        }

        @Override
        public void prepare() {
            Log.i(TAG, "log archive " + file + " not uploaded - no Xiaomi push service in this build");
        }
    }
}
