/*
 * Callback with no arguments that only signals success or failure.
 */
package com.lantera.qinghua.net;

public interface onRequsetCallBack {
    void onSuccess();
    void onFail();
}
