/*
 * Holds the token reply; toString prints code, msg and data together for logging.
 */
package com.lantera.qinghua.bean;

/**
 * 调试工具获取 Token 的返回信息,data 为 Token
 */
public class TokenInfo extends ErrorInfo {
    public String data;

    @Override
    public String toString() {
        return "TokenInfo{code=" + code + ", msg='" + msg + "', data='" + data + "'}";
    }
}
