package com.iflytek.clientadapter.constant;

/**
 * Interface fields are implicitly public static final, so these values cannot be reassigned even
 * without the final keyword.
 */
public interface ConnectConstants
{
    /** SLOW_REBIND_TIMES: bind fail count */
    public static int SLOW_REBIND_TIMES = 20;

    /** SLOW_REBIND_INCREMENT_TIME: increment time */
    public static int SLOW_REBIND_INCREMENT_TIME = 500;

    /** SLOW_REBIND_BASIS_TIME: orignal time */
    public static int SLOW_REBIND_BASIS_TIME = 1000;

    /** QUICK_REBIND_TIME_INTERVAL: time interval */
    public static int QUICK_REBIND_TIME_INTERVAL = 500;

    /** QUICK_REBIND_TIMES: bind fail count */
    public static int QUICK_REBIND_TIMES = 30;
}
