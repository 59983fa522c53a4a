// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): the result code of a command that succeeded.
package com.xiaomi.mipush.sdk;

public class ErrorCode {
    public static final int SUCCESS = 0;
}
