/*
 * Callbacks for player events; where present, type is QHMediaPlayer's TYPE_QN or TYPE_OS.
 */
package com.lantera.qinghua.player;

/**
 * @Description: 视频播放接口
 */

public interface OnMediaPlayerListener {
    void onPrepared(int type);

    void onCompletion(int type);

    void onError(int what, int type);

    void onBufferingUpdate(int percent);

    void onInfo(int type, int what, int extra);

}
