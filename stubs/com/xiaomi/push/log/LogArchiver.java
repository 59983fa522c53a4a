// Plain stand-in for the Xiaomi push SDK's log archiver (com.xiaomi.push.log, not served by a
// registry), as the vendor piece com/xiaomi/push/log/LogArchiveTask calls it. The SDK's own log
// files are not kept by this build, so there is never anything to archive: archive() gives null.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.util.Date;

class LogArchiver {
    void setDays(int days) {
    }

    File archive(Context context, Date startDate, Date endDate, File outputDir) {
        return null;
    }
}
