// Plain stand-in for the Xiaomi push SDK's storage helper (com.xiaomi.channel.commonutils.file, not
// served by a registry), as the vendor piece com/xiaomi/push/log/LogArchiveTask uses it.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class StorageUtils {

    public static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
