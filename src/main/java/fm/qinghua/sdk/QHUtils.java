/*
 * Checks whether a package is running: first it scans running services for a matching package
 * name, then running processes for a process named exactly as the package. It returns false when
 * the activity manager is unavailable.
 */
package fm.qinghua.sdk;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * SDK 工具类
 */
public class QHUtils {

    /**
     * 判断擎话应用（服务或其进程）是否在运行
     */
    public static boolean isServiceRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (packageName.equals(info.service.getPackageName())) {
                    return true;
                }
            }
        }
        // Only an exact process-name match counts, so a process named like "pkg:remote" is not
        // found here.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (packageName.equals(info.processName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
