/*
 * Callback interface with one no-argument method, onbackForward, for implementers to handle.
 */
package com.lantera.qinghua.listener;

public interface FragmentBackListener {

    public void onbackForward();

}
