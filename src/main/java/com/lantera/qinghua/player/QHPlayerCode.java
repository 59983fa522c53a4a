/*
 * Error codes for playback failures: an empty URL, an IO exception and an illegal state.
 */
package com.lantera.qinghua.player;

//播放遇到的错误:URL为空
//IO异常
//非法状态异常
public class QHPlayerCode {
    public static int CODE_URL_NULL = -1;
    public static int CODE_IO_EXCEPTION = 256;
    public static int CODE_ILLEGALSTATEEXCEPTION= 128;
}
