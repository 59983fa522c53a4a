/*
 * Holds only the reply body; code and msg are inherited.
 */
package com.lantera.qinghua.bean;

/**
 * 上报事件(system/movement_add)的返回信息,data 为事件编号
 */
public class QHEventInfo extends ErrorInfo {
    public String data;
}
