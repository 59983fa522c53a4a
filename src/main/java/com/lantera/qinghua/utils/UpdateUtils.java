package com.lantera.qinghua.utils;

import android.text.TextUtils;

import java.io.File;

/**
 * 升级安装包
 */
public class UpdateUtils {

    /**
     * Deletes the update package that HomeActivity downloaded and saved under "new_apk", once it
     * is no longer needed, and forgets its path.
     */
    public static void deleteIntallFile() {
        String path = (String) SharedPreferencesUtils.get("new_apk", "");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists() && file.delete()) {
            LogUtils.e("UpdateUtils", "删除了安装包:" + path);
        }
        SharedPreferencesUtils.remove("new_apk");
    }
}
