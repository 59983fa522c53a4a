package com.iflytek.clientadapter.mvw;

/**
 * mvw回调
 */
public interface ICMvwListener {
    /**
     * 唤醒信息回调
     *
     * @param phone      关键字，如有
     * @param keywordIdx 关键字索引，如有
     * @param singleton  如多重唤醒，最终返回内容
     * @param type       唤醒类型
     */
    void onCusWakeup(String phone, int keywordIdx, String singleton, int type);

    /**
     * 错误回调
     *
     * @param err 错误码
     */
    void onError(int err);
}
