/*
 * SMS code response whose data holds the phone string and the code.
 */
package com.lantera.qinghua.bean;

/**
 * 验证码返回信息
 */
public class SmsCodeInfo extends ErrorInfo {
    public Data data;

    public class Data {
        public String phone; // 加密后的手机号码
        public String code;
    }
}
