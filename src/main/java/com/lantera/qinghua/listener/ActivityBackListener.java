/*
 * Callback interface with one no-argument method, onActivitybackForward, for implementers to
 * handle.
 */
package com.lantera.qinghua.listener;

public interface ActivityBackListener {

    public void onActivitybackForward();

}
