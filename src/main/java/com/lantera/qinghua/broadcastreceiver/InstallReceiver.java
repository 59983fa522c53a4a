/*
 * Logs package install, removal and replacement broadcasts and takes no other action; each action
 * is tested on its own rather than in an else chain.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lantera.qinghua.utils.LogUtils;

/**
 * @explain 程序被卸载，安装，替换，监听的Receiver
 */
public class InstallReceiver extends BroadcastReceiver {
    private final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        //安装程序
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // For package broadcasts the data string is the package URI, so the logged value
            // carries the scheme prefix rather than a bare package name.
            String packageName = intent.getDataString();
            LogUtils.e(TAG, "安装了:" + packageName + "包名的程序");
        }

        //卸载程序
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getDataString();
            LogUtils.e(TAG, "卸载了:" + packageName + "包名的程序");
        }

        //替换了自己
        if (Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            LogUtils.e(TAG, "我的应用被替换");
        }

        //有应用被替换
        if ("android.intent.action.PACKAGE_REPLACED".equals(intent.getAction())) {
            LogUtils.e(TAG, "有应用被替换");
        }
    }
}
