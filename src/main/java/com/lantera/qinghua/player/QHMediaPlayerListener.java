/*
 * Receives QHMediaManager's player events through its mainThreadHandler, plus pause and resume
 * forwarded by its static onPause and onResume.
 */
package com.lantera.qinghua.player;

public interface QHMediaPlayerListener {
    void onVideoResume();

    void onVideoPause();

    void onCompletion();

    void onBufferingUpdate(int percent);

    void onError(int error, int extra);

    void onInfo(int what, int extra);

    void onPrepared();
}
