/*
 * Gathers app and device details once, at construction: the package version, the CHANNEL metadata
 * entry, Build values and the Android ID. It exposes them as underscore-joined strings. toString
 * builds a tag from the stored fields. getInfoStr prefixes QH and Android and adds the device kind
 * and screen mode, which it reads from the QHLibraryManager channel on every call. getIMEI is
 * separate and queries the telephony service on demand.
 */
package com.lantera.qinghua.bean;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lantera.qinghua.channel.QHChannel;
import com.lantera.qinghua.manager.QHLibraryManager;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SensorsDataUtil;

/**
 * 设备信息
 */
public class DeviceInfo{

    private final String TAG = "DeviceInfo";
    public String type; // 所属机器人种类
    public String channel; // 渠道名称
    public String versionName;
    public int versionCode;
    public String manufacturer; // 设备生产厂商
    public String brand; // 设备品牌
    public int sdk_int;
    public String release;  // 底层SDK版本
    public String androidId; // Android ID,唯一标识

    /**
     * If either package lookup throws NameNotFoundException, the rest of the try block is skipped.
     * versionName and channel then stay null, versionCode stays 0 and type stays empty, but the
     * Build fields and androidId below are still filled.
     */
    public DeviceInfo(Context context) {
        type = "";
        PackageManager manager=context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(),0);
            versionName = info.versionName; // 版本
            versionCode = info.versionCode; // 版本号

            ApplicationInfo appInfo=context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("CHANNEL");
            // type is replaced only after the channel metadata has been read without error.
            type = SensorsDataUtil.CHANNEL_TYPE_VALUE;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        manufacturer = Build.MANUFACTURER;
        brand =  Build.BRAND;
        sdk_int = Build.VERSION.SDK_INT;
        release = Build.VERSION.RELEASE;
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Build.MODEL is read at call time, not stored. Example: type T, channel C and version 1.2
     * (code 12) give T_C_1.2_12_maker_brand_sdk_release_model; null fields show as null.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(type).append("_").append(channel).append("_").append(versionName)
                .append("_").append(versionCode).append("_").append(manufacturer)
                .append("_").append(brand).append("_").append(sdk_int)
                .append("_").append(release).append("_").append(Build.MODEL);
        return sb.toString();
    }

    /**
     * 同步到IM上的签名
     */
    public String getInfoStr(){
        // Carries the same fields as toString but without type, and adds QH, Android, the device
        // kind and the screen mode. An unresolved kind leaves an empty slot between underscores,
        // e.g. QH_Android__ScreenAll_...
        StringBuilder sb = new StringBuilder();
        sb.append("QH").append("_").append("Android").append("_").append(getDevice())
                .append("_").append(getScreenInfo()).append("_").append(channel)
                .append("_").append(versionName)
                .append("_").append(versionCode).append("_").append(manufacturer)
                .append("_").append(brand).append("_").append(sdk_int)
                .append("_").append(release).append("_").append(Build.MODEL);
        return sb.toString();
    }

    // 根据渠道的系统标识区分手机、车机、车镜
    private String getDevice(){
        // This local shadows the type field; the method never reads or changes the field.
        String type = "";
        QHChannel channel = QHLibraryManager.getInstance().getChannel();
        if (channel == null){
            return "";
        }

        String os = channel.getOs();
        if (TextUtils.isEmpty(os)){
            return type;
        }

        // Checks run in order and the first match wins, so an os string containing both "and" and
        // "mirror" maps to ShouJi. No match returns an empty string.
        if (os.contains("and")){
            type = "ShouJi";
        } else if (os.contains("engine")){
            type = "CheJi";
        } else if(os.contains("mirror")){
            type = "CheJing";
        }
        return type;
    }

    /**
     * Returns empty when no channel is available; otherwise the result follows getScreen_full().
     */
    private String getScreenInfo(){
        QHChannel channel = QHLibraryManager.getInstance().getChannel();
        if (channel == null){
            return "";
        }
        boolean screen_full = channel.getScreen_full();
        return screen_full ? "ScreenAll" : "ScreenPart";
    }

    public void printDeviceInfo(){
        LogUtils.e(TAG, "渠道:" + QHLibraryManager.getInstance().getChannel().toString());
        LogUtils.e(TAG, "设备:" + toString());
        LogUtils.e(TAG, "同步到IM的签名:" + getInfoStr());
    }

    /**
     * 获取手机IMEI号
     * 需要的权限：READ_PHONE_STATE
     */
    public String getIMEI(Context context){
        // Every failure path returns an empty string instead of null: no telephony service, a
        // SecurityException or a null device id.
        TelephonyManager TelephonyMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (TelephonyMgr == null){
            return "";
        }

        String szImei;
        try {
            szImei = TelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
        if (szImei == null){
            return "";
        }
        return szImei;
    }
}
