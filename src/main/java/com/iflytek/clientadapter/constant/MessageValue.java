package com.iflytek.clientadapter.constant;

/**
 * Description:消息值类
 *
 */
public class MessageValue {

    /** MSG_BEGIN_SPEECH:说话开始 */
    public static final int MSG_BEGIN_SPEECH = 1;

    /** MSG_END_SPEECH: 说话结束 */
    public static final int MSG_END_SPEECH = 2;

    /** MSG_VOLUME_CHANGED:音量变化 */
    public static final int MSG_VOLUME_CHANGED = 3;

    /** MSG_ERROR:语音错误 */
    public static final int MSG_ERROR = 4;

    /** MSG_RESULT:语音结果 */
    public static final int MSG_RESULT = 5;

    /** MSG_SEARCH_RESULT:语音多音区结果 */
    public static final int MSG_SEARCH_RESULT = 6;

    /** MSG_PARTIAL_RESULT:语音部分结果 */
    public static final int MSG_PARTIAL_RESULT = 7;

    /** MSG_UPLOAD_DATA:上传数据 */
    public static final int MSG_UPLOAD_DATA = 8;

    /** MSG_DOWNLOAD_DATA:下载数据 */
    public static final int MSG_DOWNLOAD_DATA = 9;

    /** MSG_INIT_COMPLETED:初始化成功 */
    public static final int MSG_INIT_COMPLETED = 10;

}
