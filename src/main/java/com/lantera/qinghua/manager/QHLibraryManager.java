/*
 * Configures app-wide libraries through chained calls on the singleton. setChannel copies the
 * channel type, name and OS into static constants, and isScreenFull stores a flag. isOnLine picks
 * the production or test server, push and analytics settings, and startSensor initialises the
 * Sensors Analytics SDK. startSensor reads the analytics URLs set by isOnLine and the channel name
 * set by setChannel, so both must run before it. Each chained method returns the field mManager
 * rather than this.
 */
package com.lantera.qinghua.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.lantera.qinghua.CustomApplication;
import com.lantera.qinghua.channel.QHChannel;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 库的相关设置，for example
 * ：SDK的appid,debug模式等
 */

public class QHLibraryManager {

    private final String TAG = QHLibraryManager.class.getSimpleName();
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built object.
     */
    private static volatile QHLibraryManager mManager;
    private QHChannel mQHChannel;

    public QHLibraryManager() {
    }

    public static QHLibraryManager getInstance() {
        if (mManager == null) {
            synchronized (QHLibraryManager.class) {
                if (mManager == null) {
                    mManager = new QHLibraryManager();
                }
            }
        }
        return mManager;
    }

    /**
     * A null channel throws at channel.getType() before any field changes.
     */
    public QHLibraryManager setChannel(QHChannel channel) {
        mQHChannel = channel;
        AppConstants.CAR_TYPE = channel.getType();
        SensorsDataUtil.CHANNEL_TYPE_VALUE = channel.getName();
        SensorsDataUtil.PARAM_OS_VALUE = channel.getOs();
        LogUtils.e(TAG, mQHChannel.toString());
        return mManager;
    }

    public QHLibraryManager isScreenFull(boolean screen_state) {
        AppConstants.isScreen_full = screen_state;
        return mManager;
    }

    /**
     * Values are set only while SERVE_URL is null or empty, so the first call wins. Later calls,
     * with either flag, change nothing, not even debug logging.
     */
    public QHLibraryManager isOnLine(boolean isOnLine) {
        if (AppConstants.SERVE_URL == null || AppConstants.SERVE_URL.equals("")) {
            // Both branches fill the same fields and differ only in the server URL, the push
            // business ids and the analytics project.
            if (isOnLine) {
                AppConstants.SERVE_URL = "http://api.example/app/api/1.4/server.php";
                AppConstants.SDK_APPID = 0;
                AppConstants.MI_PUSH_APPID = "YOUR_MI_PUSH_APP_ID";
                AppConstants.MI_PUSH_APPKEY = "YOUR_MI_PUSH_APP_KEY";
                AppConstants.HUAWEI_PUSH_APPID = "YOUR_HUAWEI_PUSH_APP_ID";
                AppConstants.MI_PUSH_BUSSID = 523L;
                AppConstants.HUAWEI_PUSH_BUSSID = 524L;
                AppConstants.SA_SERVER_URL = "http://analytics.example:8006/sa?project=production&token=YOUR_SA_TOKEN";
                AppConstants.SA_CONFIGURE_URL = "http://analytics.example:8006/config/?project=production";
            } else {
                AppConstants.SERVE_URL = "http://test.api.example/app/api/1.4/server.php";
                AppConstants.SDK_APPID = 0;
                AppConstants.MI_PUSH_APPID = "YOUR_MI_PUSH_APP_ID";
                AppConstants.MI_PUSH_APPKEY = "YOUR_MI_PUSH_APP_KEY";
                AppConstants.HUAWEI_PUSH_APPID = "YOUR_HUAWEI_PUSH_APP_ID";
                AppConstants.MI_PUSH_BUSSID = 508L;
                AppConstants.HUAWEI_PUSH_BUSSID = 522L;
                AppConstants.SA_SERVER_URL = "http://analytics.example:8006/sa?project=default&token=YOUR_SA_TOKEN";
                AppConstants.SA_CONFIGURE_URL = "http://analytics.example:8006/config/?project=default";
            }
            // Debug logging is turned on for the test setup and off for production.
            LogUtils.setDebug(!isOnLine);
            LogUtils.e(getClass().getSimpleName(), AppConstants.SERVE_URL);
        }
        return mManager;
    }

    /**
     * With isStart false nothing happens; isStartDebug chooses DEBUG_AND_TRACK instead of
     * DEBUG_OFF.
     */
    public QHLibraryManager startSensor(boolean isStart, boolean isStartDebug) {
        if (isStart) {
            SensorsDataAPI.DebugMode debug_mode = SensorsDataAPI.DebugMode.DEBUG_OFF;
            if (isStartDebug) {
                debug_mode = SensorsDataAPI.DebugMode.DEBUG_AND_TRACK;
            }
            initSensersData(CustomApplication.getInstance(), debug_mode);
        }

        return mManager;
    }

    private void initSensersData(Context context, SensorsDataAPI.DebugMode SA_DEBUG_MODE) {

        // The four-argument sharedInstance call creates the SDK instance that the later
        // one-argument calls look up, so it has to come first.
        SensorsDataAPI.sharedInstance(context, AppConstants.SA_SERVER_URL, AppConstants.SA_CONFIGURE_URL, SA_DEBUG_MODE);
        List<SensorsDataAPI.AutoTrackEventType> eventTypeList = new ArrayList<>();
        // Auto-tracks app start, app end and screen views.
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_START);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_END);
        eventTypeList.add(SensorsDataAPI.AutoTrackEventType.APP_VIEW_SCREEN);
        SensorsDataAPI.sharedInstance(context).enableAutoTrack(eventTypeList);

        trackInstallation(context);
        registerSuperProperties(context);
    }

    /**
     * Sends an AppInstall event with the manifest's utm source and the current time. A missing
     * metadata bundle or a failed lookup throws, is logged, and sends nothing.
     */
    private void trackInstallation(Context mContext) {
        try {
            JSONObject properties = new JSONObject();
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            String utmSource = appInfo.metaData.getString("SENSORS_ANALYTICS_UTM_SOURCE");
            properties.put("$utm_source", utmSource);
            Date currentTime = new Date();
            properties.put("FirstUseTime", currentTime);
            SensorsDataAPI.sharedInstance(mContext).trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    private void registerSuperProperties(Context context) {
        try {
            JSONObject properties = new JSONObject();
            // Registered as a super property so the SDK attaches the channel name to later events.
            properties.put("channel_type", SensorsDataUtil.CHANNEL_TYPE_VALUE);
            SensorsDataAPI.sharedInstance(context).registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Null until setChannel has been called.
     */
    public QHChannel getChannel() {
        return mQHChannel;
    }
}
