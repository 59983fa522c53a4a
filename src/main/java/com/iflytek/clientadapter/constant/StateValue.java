package com.iflytek.clientadapter.constant;

/**
 * Description:状态类
 *
 */
public class StateValue {
    /** SrModeValue:语音处理模式类 */
    public class SrModeValue {
        /**ISS_SR_MODE_LOCAL_REC:本地处理 */
        public final static int ISS_SR_MODE_LOCAL_REC = 1;
        /**ISS_SR_MODE_CLOUD_REC:云端处理 */
        public final static int ISS_SR_MODE_CLOUD_REC = 0;
        /**ISS_SR_MODE_MIX_REC:混合处理 */
        public final static int ISS_SR_MODE_MIX_REC = 2;
    }
    /**ONESHOT_OPEN:oneshot模式录音启动 */
    public static final int ONESHOT_OPEN = 10;
    /**ONESHOT_CLOSE:oneshot模式录音关闭 */
    public static final int ONESHOT_CLOSE = 11;	
}
