package com.lantera.qinghua.bean.event;

/**
 * @Description: im登录成功事件
 */
public class ImLoginSuccEvent {
}
