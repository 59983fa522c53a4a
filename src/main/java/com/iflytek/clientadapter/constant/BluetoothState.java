package com.iflytek.clientadapter.constant;

/**
 * Description:北斗音频系统 车载蓝牙状态类
 */
public final class BluetoothState
{
    //车载蓝牙状态
    /** 未知  */
    public static final int STATE_UNKNOWN = 0;
    
    /** 车载蓝牙正在关闭   */
    public static final int STATE_TURNING_OFF = 1;
    
    /** 车载蓝牙已经关闭   */
    public static final int STATE_OFF = 2;
    
    /** 车载蓝牙正在打开   */
    public static final int STATE_TURNING_ON = 3;
    
    /** 车载蓝牙已经断开连接   */
    public static final int STATE_ON_DISCONNECTION = 4;
    
    /** 车载蓝牙已经连接中   */
    public static final int STATE_ON_CONNECTING = 5;
    
    /** 车载蓝牙已经连接   */
    public static final int STATE_ON_CONNECTED = 6;
    
    //电话状态
    /** 电话状态 空闲  */
    public static final int CALL_STATE_IDLE = 0x1000;
    
    /** 电话状态 响铃  */
    public static final int CALL_STATE_RINGING = 0x1001;
    
    /** 电话状态 拨打中  */
    public static final int CALL_STATE_CALLING = 0x1002;
    
    /** 电话状态 被拨打中  */
    public static final int CALL_STATE_REMOTE_RING = 0x1003;
    
    /** 电话状态 正在通话中  */
    public static final int CALL_STATE_OFFHOOK = 0x1004;
}
