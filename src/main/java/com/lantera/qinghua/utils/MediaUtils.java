package com.lantera.qinghua.utils;

import android.media.MediaPlayer;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The one player of voice-message clips. The listener hears onStop when a clip ends or is stopped.
 */
public class MediaUtils implements MediaPlayer.OnCompletionListener {

    private static final String TAG = "MediaUtils";
    private static MediaUtils instance = new MediaUtils();
    private MediaPlayer player;
    private EventListener listener;

    public interface EventListener {
        void onStop();
    }

    private MediaUtils() {
    }

    public static MediaUtils getInstance() {
        return instance;
    }

    public void setEventListener(EventListener eventListener) {
        listener = eventListener;
    }

    /**
     * Stops what is playing and plays the clip of the given file.
     */
    public void play(FileInputStream inputStream) {
        stop();
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        try {
            player.setDataSource(inputStream.getFD());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "播放语音失败:" + e.getClass().getSimpleName());
            stop();
        }
    }

    public void stop() {
        if (player != null) {
            player.release();
            player = null;
            if (listener != null) {
                listener.onStop();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stop();
    }
}
