package com.lantera.qinghua.bean;

/**
 * 直播间销毁的事件
 */
public class LiveFinishEvent {
}
