/*
 * Event object holding a cmd string that defaults to empty, plus a BIND_PHONE_SUCCESS string
 * constant.
 */
package com.lantera.qinghua.bean.event;

public class BindPhoneSuccEvent {
    public static final String BIND_PHONE_SUCCESS = "bind_phone_success";
    public String cmd = "";
}
