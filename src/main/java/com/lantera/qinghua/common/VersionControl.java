/*
 * Reads the installed package's version code through the application Context that
 * CustomApplication holds.
 */
package com.lantera.qinghua.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lantera.qinghua.CustomApplication;
import com.lantera.qinghua.utils.LogUtils;

/**
 * 应用版本信息
 */
public class VersionControl {

    /**
     * versionCode of the installed package, or 0 when it cannot be read.
     */
    public static int getAppVersionCode() {
        // This must run after the application's onCreate, because that is where the instance is
        // set.
        Context context = CustomApplication.getInstance();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.e("VersionControl", "未能获取到版本号:" + e.getMessage());
            // A failure is logged and reported as 0 rather than thrown.
            return 0;
        }
    }
}
