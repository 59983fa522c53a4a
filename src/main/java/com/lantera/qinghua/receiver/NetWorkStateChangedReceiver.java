/*
 * Each network broadcast is answered by checking Wi-Fi first and then mobile data, and exactly one
 * of three callbacks is reported to a single listener. When both networks are connected, only
 * Wi-Fi is reported.
 */
package com.lantera.qinghua.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.lantera.qinghua.utils.LogUtils;

/**
 *
 * 网络状态变化广播接收者
 */

public class NetWorkStateChangedReceiver extends BroadcastReceiver {

    private final String TAG ="NetWorkStateChangedReceiver";
    /**
     * Holds one listener only. onReceive calls it without a null check, so it must be set before
     * any broadcast arrives.
     */
    private OnNetWorkStateChangedListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        String action = intent.getAction();
        LogUtils.e(TAG, "data=" + data + ",action=" + action);

        // getNetworkInfo can return null for a network type, hence the null checks below.
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo gprsInfo = cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifiInfo != null && wifiInfo.isConnected()) {
            LogUtils.e(TAG, "WIFI已连接");
            mListener.onWiFiConnect();
        } else if (gprsInfo != null && gprsInfo.isConnected()) {
            LogUtils.e(TAG, "WIFI已断开,移动数据已连接");
            mListener.onDataConnect();
        } else{
            LogUtils.e(TAG, "WIFI已断开,移动数据已断开");
            mListener.onDisConnect();
        }
    }

    public interface OnNetWorkStateChangedListener{

        void onWiFiConnect();

        void onDataConnect();

        void onDisConnect();
    }

    /**
     * Replaces any earlier listener instead of adding to it.
     */
    public void addOnNetWorkStateChangedListener(OnNetWorkStateChangedListener onNetWorkStateChangedListener) {
        mListener = onNetWorkStateChangedListener;
    }
}
