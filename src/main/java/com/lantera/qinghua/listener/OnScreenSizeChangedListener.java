/*
 * Callback that receives the new screen width and height in a single call.
 */
package com.lantera.qinghua.listener;

public interface OnScreenSizeChangedListener {

    void onScreenSizeChanged(int screenWidth, int screenHeight);

}
