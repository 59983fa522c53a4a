/*
 * Base holding a numeric code and a message string, shared by the response classes that extend it.
 */
package com.lantera.qinghua.bean;

public class ErrorInfo {
    public int code;
    public String msg;
}
