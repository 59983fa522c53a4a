/*
 * Lets a broadcast open or close this app: the appName and operation extras choose between
 * launching the splash screen and finishing every activity tracked in
 * QingHuaApplication.mExistedActivitys. Both branches need the exact app-name literal; any other
 * name or operation does nothing.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 打开应用
 * 关闭应用
 */

public class OpenAndExitAppReceiver extends BroadcastReceiver {

    private final String APP_NAME_FIELD = "appName";
    private final String OPERATION_FIELD = "operation";
    private final String OPEN_OPERATION = "OPEN";
    private final String CLOSE_OPERATION = "CLOSE";
    private final String QINGHUA_APP_NAME = "com.lantera.qinghua.engine";//包名
    private final String QINGHUA_SPLASH_NAME = "com.lantera.qinghua.ui.SplashActivity";//启动页类名

    /**
     * 接收到了广播,按操作打开或关闭应用
     *
     * @param context
     * @param intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String appName = intent.getStringExtra(APP_NAME_FIELD);//广播发出的程序名
        String operation = intent.getStringExtra(OPERATION_FIELD);//广播操作
        LogUtils.e(getClass().getSimpleName(), "广播,收到了讯飞发出的广播,appName=" + appName + ",operation=" + operation);

        // Missing extras cause no error because equals is called on the literals and constants,
        // not on the received strings.
        if ("擎话".equals(appName) && OPEN_OPERATION.equals(operation)) {//程序名是擎话,操作是OPEN
            startQingHuaApp(context);
        } else if ("擎话".equals(appName) && CLOSE_OPERATION.equals(operation)) {
            closeQingHuaApp();
        }

    }

    /**
     * 启动应用的启动页
     */
    private void startQingHuaApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName launchComponentName = new ComponentName(QINGHUA_APP_NAME, QINGHUA_SPLASH_NAME);
        intent.setComponent(launchComponentName);
        // A receiver's context is generally not an Activity, and starting an activity from a
        // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("wake_type", "voice");//声音唤醒
        context.startActivity(intent);
    }


    /**
     * 关闭程序
     */
    private void closeQingHuaApp() {
        if (QingHuaApplication.mExistedActivitys != null && QingHuaApplication.mExistedActivitys.size() > 0) {
            HashMap<String, Activity> activityHashMap = QingHuaApplication.mExistedActivitys;
            Iterator<String> iterator = activityHashMap.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // Each entry is finished, then logged, then removed through the iterator; removing
                // through the iterator avoids ConcurrentModificationException, and the log must
                // run before the removal because it reads the entry back from the map.
                activityHashMap.get(key).finish();
                LogUtils.e(getClass().getSimpleName(), "关闭应用,当前被关闭的Activity:" + activityHashMap.get(key).getClass().getSimpleName());
                iterator.remove();//关闭了就必须从HashMap中移除掉
            }
        }
    }
}
