/*
 * Message object whose cmd field carries a command, such as the phone login success value.
 */
package com.lantera.qinghua.entity;

public class PostEvent {
    public static final String CMD_LOGIN_SUCCESS="phone_login_success";
    public String cmd="";

}
