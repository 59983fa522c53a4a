/*
 * Process-wide registry of headset listeners. Screens register and unregister themselves, and the
 * headset broadcast receivers call notifyHeadsetPlugged. That call forwards the plugged state and
 * any extras to the listeners registered at that moment, and the list is guarded by the instance
 * lock.
 */
package com.lantera.qinghua.presenter;

import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.viewfeatures.IHeadsetPlugListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 耳机插拔通知：有线耳机和蓝牙耳机的广播接收器通过它通知已注册的界面
 */
public class HeadsetPlugManager {
    private static final String TAG = HeadsetPlugManager.class.getSimpleName();
    private static final HeadsetPlugManager sInstance = new HeadsetPlugManager();

    private final List<IHeadsetPlugListener> mListeners = new ArrayList<>();

    public static HeadsetPlugManager getInstance() {
        return sInstance;
    }

    public synchronized void registerHeadsetPlugListener(IHeadsetPlugListener listener) {
        // Registering the same listener twice keeps one entry, so it is notified once per change.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterHeadsetPlugListener(IHeadsetPlugListener listener) {
        mListeners.remove(listener);
    }

    /**
     * extras: 蓝牙耳机传 (2, BluetoothDevice)，有线耳机不传
     */
    public void notifyHeadsetPlugged(boolean plugged, Object... extras) {
        LogUtils.e(TAG, "耳机状态变化:" + plugged);
        List<IHeadsetPlugListener> listeners;
        synchronized (this) {
            // Listeners are called on a copy taken under the lock, so a listener may unregister
            // itself during its callback, and the callbacks run without holding the lock.
            listeners = new ArrayList<>(mListeners);
        }
        for (IHeadsetPlugListener listener : listeners) {
            listener.notifyHeadsetPlugged(plugged, extras);
        }
    }
}
