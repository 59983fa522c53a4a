/*
 * Reacts to Bluetooth headset and SCO audio broadcasts. Only connection state changes have an
 * effect: a connect or disconnect is forwarded to HeadsetPlugManager, and audio or SCO changes are
 * only logged.
 */
package com.lantera.qinghua.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import com.lantera.qinghua.presenter.HeadsetPlugManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver {

    private static final Logger log = LoggerFactory.getLogger(BluetoothHeadsetBroadcastReceiver.class);

    @Override public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The previous state is read but its value is discarded, so this line has no effect.
        intent.getIntExtra(BluetoothHeadset.EXTRA_PREVIOUS_STATE, AudioManager.ADJUST_SAME);
        int state;

        // 打开或者关闭的动作
        if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
            // ADJUST_SAME is the default when the extra is missing. Any state other than connected
            // or disconnected falls through with no action.
            state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, AudioManager.ADJUST_SAME);

            if (state == BluetoothHeadset.STATE_CONNECTED) {
                BluetoothDevice mConnectedHeadset = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                log.debug("AudioManager ACTION_CONNECTION_STATE_CHANGED " + mConnectedHeadset + " " + state);
                // Reports the headset as plugged, with type 2 and the device taken from the
                // intent.
                HeadsetPlugManager.getInstance().notifyHeadsetPlugged(true,2,mConnectedHeadset);

            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                log.debug("AudioManager ACTION_CONNECTION_STATE_CHANGED  " + state);
                // The disconnect call passes no device, only plugged false and type 2.
                HeadsetPlugManager.getInstance().notifyHeadsetPlugged(false,2);
            }
            // 音频连接状态的变化
        } else if (BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED.equals(action)) {
            // Defaults to audio-disconnected when the extra is missing, and the value is only
            // logged.
            state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            log.debug("AudioManager ACTION_AUDIO_STATE_CHANGED  " + state);
        } else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.ADJUST_SAME);
            log.debug("AudioManager ACTION_SCO_AUDIO_STATE_UPDATED  " + state);

        }
    }
}
