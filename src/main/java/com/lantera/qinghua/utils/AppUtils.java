/*
 * Reads the CHANNEL entry from the app's manifest meta-data to tell which distribution channel
 * this build belongs to.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * 渠道相关
 */
public class AppUtils {
    private static final String QIRUI_CHANNEL = "qr";

    /**
     * True when the manifest meta-data CHANNEL is the Chery (QiRui) channel "qr".
     */
    public static boolean isQiRuiChannel(Context context) {
        // A missing metaData bundle or CHANNEL key gives false, because TextUtils.equals compares
        // null without throwing; a package that is not found also gives false.
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData != null
                    && TextUtils.equals(appInfo.metaData.getString("CHANNEL"), QIRUI_CHANNEL);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
