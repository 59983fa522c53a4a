/*
 * Receives headset plug or unplug notices, with optional extra values of any type.
 */
package com.lantera.qinghua.viewfeatures;

public interface IHeadsetPlugListener {
    void notifyHeadsetPlugged(boolean plugged, Object... extras);
}
