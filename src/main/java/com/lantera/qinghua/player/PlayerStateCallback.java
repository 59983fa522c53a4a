package com.lantera.qinghua.player;

/**
 * 播放状态回调接口
 */
public interface PlayerStateCallback {
    /**
     * 发生异常
     */
    void onErro();
}
