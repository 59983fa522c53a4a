/*
 * Records short microphone clips to AMR-NB files in the cache directory. It reports each clip's
 * lifecycle to an optional OnRecordStateListener and to the live anchor screen whenever
 * QHShareActivityUtils.getLiveActivity returns one. startRecording creates a fresh MediaRecorder
 * and a new timestamped file for each clip; stopRecording releases the recorder, records the
 * elapsed time and tells the live screen whether stopping failed. Both paths share the recorder,
 * file name, start time and isRecording flag, so getData, getFilePath and getTimeInterval describe
 * the most recent clip once stopRecording has run. When AppUtils.isQiRuiChannel reports true,
 * transient audio focus is requested before recording and abandoned on stop, and losing focus
 * stops the clip.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.aidl.QHShareActivityUtils;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RecorderUtils {

    /**
     * onEnd follows info code 800 stopping the clip, onInterrupt follows an audio focus loss, and
     * onError follows a refused focus request or an exception from prepare or start.
     */
    public interface OnRecordStateListener {
        void onStart();

        void onEnd();

        void onInterrupt();

        void onError(String error);
    }

    private OnRecordStateListener mOnRecordStateListener;
    /**
     * Path of the latest clip; it is replaced on every start attempt and kept after stopping, so
     * getData and getFilePath can still read it.
     */
    private String mFileName = null;

    public RecorderUtils() {
        mAudioManager = (AudioManager) QingHuaApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
    }

    private MediaRecorder mediaRecorder = null;
    /**
     * True after the latest startRecording failed in prepare or start; reset to false at the
     * beginning of each attempt.
     */
    private boolean mInitFail = false;

    public void startRecording() {
        if (AppUtils.isQiRuiChannel(QingHuaApplication.getInstance())) {
            // On this channel an ungranted request is abandoned, and both the listener and the
            // live screen get an error. The method then returns before any file name or recorder
            // is created.
            int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                    14, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            LogUtils.e(getClass().getSimpleName(), "奇瑞渠道录音前,申请音频焦点结果:" + result);
            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
                if (mOnRecordStateListener != null)
                    mOnRecordStateListener.onError("此设备暂不支持录音");
                LiveAnchorActivity liveAnchorActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
                if (liveAnchorActivity!=null) {
                    liveAnchorActivity.onRecordError();
                }
                return;
            }
        }


        LogUtils.e(getClass().getSimpleName(), "调用了 startRecording:进入方法");
        // The millisecond timestamp gives each clip its own name. If the path comes back null,
        // nothing below runs: no recorder starts and no callback fires.
        mFileName = FileUtils.getCacheFilePath("tempAudio-" + System.currentTimeMillis());
        // Playback through MediaUtils is stopped before the microphone is opened.
        MediaUtils.getInstance().stop();
        mInitFail = false;
        if (mFileName != null) {
            // A clip still marked as recording is released here without calling stop() or any
            // listener.
            if (isRecording) {
                mediaRecorder.release();
                mediaRecorder = null;
            }
            mediaRecorder = new MediaRecorder();
            // MediaRecorder needs this order: source, then output format, then file and encoder,
            // all before prepare().
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setOutputFile(mFileName);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            // Caps each clip at 15000 ms; after that the recorder reports through the info
            // listener below.
            mediaRecorder.setMaxDuration(15*1000);
            mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    // Only info code 800 is handled. stopRecording also notifies the live screen,
                    // and onEnd is sent after it.
                    if (what == 800) {
                        LogUtils.e(getClass().getSimpleName(), "MediaRecorder.OnInfoListener 中的代码");
                        stopRecording();
                        if (mOnRecordStateListener != null)
                            mOnRecordStateListener.onEnd();
                    }
                }
            });
            // Taken before prepare(), so the length measured in stopRecording includes preparation
            // time.
            startTime = System.currentTimeMillis();
            try {
                mediaRecorder.prepare();
                mediaRecorder.start();
                // Set only after start() returns, so isInRecording stays false after a failed
                // start.
                isRecording = true;
                LogUtils.e(getClass().getSimpleName(), "调用了 startRecording : 开始录音");
            } catch (Exception e) {
                if (AppUtils.isQiRuiChannel(QingHuaApplication.getInstance())) {
                    int result = mAudioManager.requestAudioFocus(mOnAudioFocusChangeListener,
                            14, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    LogUtils.e(getClass().getSimpleName(), "奇瑞渠道录音前,申请音频焦点结果:" + result);
                }
                LiveAnchorActivity liveAnchorActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
                if (liveAnchorActivity!=null) {
                    liveAnchorActivity.onRecordError();
                }
                // clearVoiceFile calls stopRecording, which releases this recorder, and then
                // deletes the cache files, this clip's file included.
                clearVoiceFile();
                mInitFail = true;
                LogUtils.e("RecorderUtils", "调用了 startRecording :录音初始化失败");
                if (mOnRecordStateListener != null)
                    mOnRecordStateListener.onError(e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Start time of the current clip in wall-clock milliseconds; stopRecording subtracts it to get
     * timeInterval.
     */
    private long startTime;
    private long timeInterval;

    /**
     * Reads the whole latest clip into memory. Returns null when no clip was started or the file
     * cannot be read, for example after clearVoiceFile deleted it.
     */
    public byte[] getData() {
        byte[] buffer = null;
        if (mFileName != null) {
            File file = new File(mFileName);
            try {
                buffer = readFile(file);
            } catch (IOException e) {
            }
        }
        return buffer;
    }

    public String getFilePath() {
        return mFileName;
    }

    public long getTimeInterval() {
        // Truncated to whole seconds: a 2999 ms clip reports 2, and a clip stopped within one
        // second reports 0.
        return timeInterval / 1000;
    }

    private static byte[] readFile(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            long longlength = raf.length();
            // A length beyond Integer.MAX_VALUE changes on the cast; for example, 3221225472
            // becomes negative, so the mismatch is rejected before the array is allocated.
            int length = (int) longlength;
            if (length != longlength)
                throw new IOException("File size >= 2 GB");
            byte[] data = new byte[length];
            raf.readFully(data);
            return data;
        } finally {
            // Closes the file on success and on failure alike.
            raf.close();
        }
    }

    private boolean isRecording;

    // 停止录音
    public void stopRecording() {
        // Focus is abandoned first, even when the early returns below leave no recorder to stop.
        if (AppUtils.isQiRuiChannel(QingHuaApplication.getInstance())) {
            mAudioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
        }

        LogUtils.e("RecorderUtils", "调用了 stopRecording :方法进入");
        // These guards make repeated calls return early: after the first stop the recorder is
        // null, so the live screen is not notified again.
        if (mFileName == null) {
            LogUtils.e("RecorderUtils", "调用了 stopRecording :mFileName为空返回");
            return;
        }
        if (mediaRecorder == null) {
            LogUtils.e("RecorderUtils", "调用了 stopRecording :mediaRecorder 为空返回");
            return;
        }
        timeInterval = System.currentTimeMillis() - startTime;
        boolean stopFailed = false;
        try {
            // stop() is skipped for clips of 1000 ms or less, and the recorder is then only
            // released. For example, stopping 800 ms after start skips stop(), and onRecordStop
            // still receives the file path.
            if (timeInterval > 1000) {
                mediaRecorder.stop();
            }

            LogUtils.e("RecorderUtils", "调用了 stopRecording :停止录音 stopRecording:");
        } catch (Exception e) {
            // The flag makes the finally block report an error to the live screen instead of
            // passing the file path.
            stopFailed = true;
            LogUtils.e("RecorderUtils", "调用了 stopRecording :录音异常");
            e.printStackTrace();
        } finally {
            // Runs whether or not stop() threw, so the recorder is freed and the next start sees
            // isRecording false.
            mediaRecorder.release();
            mediaRecorder = null;
            isRecording = false;
            LogUtils.e(getClass().getSimpleName(), "调用了 stopRecording :finally 中的代码");
            LiveAnchorActivity liveAnchorActivity = (LiveAnchorActivity) QHShareActivityUtils.getLiveActivity();
            if (liveAnchorActivity!=null) {
                if (stopFailed) {
                    liveAnchorActivity.onRecordError();
                    liveAnchorActivity.startLiveMvw("onRecordError");
                } else {
                    liveAnchorActivity.onRecordStop(getFilePath());
                }
            }
        }
    }

    /**
     * Stops any clip, which also notifies the live screen. It then deletes every entry directly
     * inside the cache directory, not only audio files; the directory itself remains.
     */
    public void clearVoiceFile() {
        stopRecording();
        File dir = new File(FileUtils.getCacheFilePath(""));
        if (dir.isDirectory()) {
            File[] subFile = dir.listFiles();
            for (File file : subFile) {
                LogUtils.e("file", "file==" + file.getName());
                file.delete();
            }
        }
        if (dir.isDirectory()) {
            File[] subFile = dir.listFiles();
            for (File file : subFile) {
                LogUtils.e("file", "file==" + file.getName());
                file.delete();
            }
        }
    }

    public boolean isInRecording() {
        return isRecording;
    }

    /**
     * True means the latest start attempt failed.
     */
    public boolean getInitStatus() {
        return mInitFail;
    }

    public void setOnRecordStateListener(OnRecordStateListener listener) {
        mOnRecordStateListener = listener;
    }

    private AudioManager mAudioManager;
    /**
     * Any kind of focus loss, transient and duckable loss included, ends the clip and sends
     * onInterrupt; regaining focus does nothing.
     */
    private android.media.AudioManager.OnAudioFocusChangeListener mOnAudioFocusChangeListener = new android.media.AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    onLostFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    onLostFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    onLostFocus();
                    break;
            }

        }
    };

    /**
     * stopRecording runs first, so the clip's length and file are final when onInterrupt is
     * delivered.
     */
    private void onLostFocus() {
        stopRecording();
        if (null != mOnRecordStateListener)
            mOnRecordStateListener.onInterrupt();
    }

}
