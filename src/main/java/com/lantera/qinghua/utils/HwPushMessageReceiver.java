/*
 * Handles Huawei push callbacks. It registers the device token for offline push with the Tencent
 * IM SDK, logs pass-through messages and plugin reports, and picks an ext value out of an opened
 * notification's payload. That value is held in hasExt and extContent, and the receiver stays
 * registered on EventBus until HomeActivityLoadSuccEvent arrives. On that event it posts
 * HuaWeiPushHasExtEvent with the value, clears the state and unregisters. For the value to be
 * delivered, onEvent must run before the home event is posted.
 */
package com.lantera.qinghua.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lantera.qinghua.bean.event.HomeActivityLoadSuccEvent;
import com.lantera.qinghua.bean.event.HuaWeiPushHasExtEvent;
import com.lantera.qinghua.common.AppConstants;
import com.huawei.android.pushagent.PushReceiver;
import com.huawei.android.pushagent.api.PushEventReceiver;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HwPushMessageReceiver extends PushEventReceiver {
    private final String TAG = HwPushMessageReceiver.class.getSimpleName();
    private boolean hasExt = false;
    private String extContent = "";

    /**
     * Passes the Huawei token to TIMManager with the fixed business id from AppConstants so
     * offline IM messages can be pushed through Huawei. extras must be non-null.
     */
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        LogUtils.e(TAG, "HwPushMessageReceiver content=" + content);

        TIMOfflinePushToken param = new TIMOfflinePushToken();
        param.setToken(token);
        param.setBussid(AppConstants.HUAWEI_PUSH_BUSSID);
        TIMManager.getInstance().setOfflinePushToken(param);
    }

    /**
     * Only decodes the payload as UTF-8 and logs it, and it always returns false.
     */
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = "收到一条Push消息： " + new String(msg, "UTF-8");
            LogUtils.e(TAG, "华为推送收到一条推送,content = " + content);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void onEvent(Context context, PushReceiver.Event event, Bundle extras) {
        // The receiver is registered on every event. It is unregistered at the end unless an ext
        // value was found, in which case the home-loaded subscriber unregisters it later.
        EventBus.getDefault().register(this);
        if (PushReceiver.Event.NOTIFICATION_OPENED.equals(event) || PushReceiver.Event.NOTIFICATION_CLICK_BTN.equals(event)) {
            int notifyId = extras.getInt("pushNotifyId", 0);
            // A notify id of 0 means none was supplied, so nothing is cancelled.
            if (0 != notifyId) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                manager.cancel(notifyId);
            }

            String content = extras.getString("pushMsg");
            LogUtils.e(TAG, "收到通知附加消息： " + content);
            if (!TextUtils.isEmpty(content)) {
                String[] split = content.trim().split(",");
                for (String s : split) {
                    boolean contains = s.contains("{\"ext\":");
                    if (contains) {
                        int index = s.indexOf("{\"ext\":");
                        // Skips the 7-character {"ext": marker plus one more character, drops the
                        // last character, then strips quotes. The segment {"ext":"abc"} gives abc"
                        // and then abc. Only text up to the next comma is seen, because the
                        // payload was split on commas.
                        String substring = s.substring(index + 8, s.length() - 1);
                        substring = substring.replace("\"","");
                        extContent = substring;
                        if(!TextUtils.isEmpty(extContent)){
                            LogUtils.e(TAG,"华为推送ext:"+substring);
                            hasExt = true;
                        }
                    }
                }
            }
        } else if (PushReceiver.Event.PLUGINRSP.equals(event)) {
            // reportType 1 or 2 picks the log label, and any other value logs the result with no
            // label.
            final int TYPE_LBS = 1;
            final int TYPE_TAGS = 2;
            final int type = extras.getInt("reportType", -1);
            boolean isReportSuc = extras.getBoolean("isReportSuccess", false);
            String content = "";
            if (TYPE_LBS == type) {
                content = "LBS report result :";
            } else if (TYPE_TAGS == type) {
                content = "TAG report result :";
            }
            LogUtils.e(TAG, content + isReportSuc);
        }
        if (!hasExt) {
            EventBus.getDefault().unregister(this);
        }
        super.onEvent(context, event, extras);
    }

    /**
     * Delivers the pending ext value once and resets the state, so a later home event posts
     * nothing.
     */
    @Subscribe
    public void onReceiveHomeActivityLoadSuccEvent(HomeActivityLoadSuccEvent event){
        if(hasExt){
            LogUtils.e(TAG,"华为 HwPushMessageReceiver 收到了 首页加载完成事件,并发送HuaWeiPushHasExtEvent，ext内容为:"+extContent);
            EventBus.getDefault().post(new HuaWeiPushHasExtEvent(extContent));
            hasExt = false;
            extContent = "";
            EventBus.getDefault().unregister(this);
        }
    }
}
