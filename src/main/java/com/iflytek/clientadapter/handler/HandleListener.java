/*
 * Single-method callback that takes an Android Message to handle.
 */
package com.iflytek.clientadapter.handler;

import android.os.Message;

public interface HandleListener
{
    /**
     * handler接口
     */
    public void handleMessage(Message msg);
}
