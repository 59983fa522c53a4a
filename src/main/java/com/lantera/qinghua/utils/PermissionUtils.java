/*
 * Checks Android runtime permissions for location, camera plus microphone, camera alone,
 * microphone alone and external storage writing, and asks the user for any that are missing. Each
 * request method returns true when the permissions are already held or the device runs below
 * Android 6.0 (API 23), where install-time grants apply. It returns false after it starts a
 * request dialog. A false result only means a request is pending: the user's answer arrives later
 * in the activity's onRequestPermissionsResult with request code 100, so callers must wait for
 * that callback before using the feature.
 */
package com.lantera.qinghua.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Instance field set from the runtime class name, used as the log tag for the below-M
     * messages.
     */
    private String TAG = getClass().getSimpleName();

    /**
     * Every request here uses this code, so the activity's result callback sees 100 for all of
     * them and cannot tell them apart by code alone.
     */
    private final int REQUEST_CODE_ASK_PERMISSIONS = 100;

    //定位权限申请
    private boolean requestLocation(Activity activity) {
        if (afterM()) {
            // Gathers only the permissions not yet granted, so one dialog asks for everything
            // missing; if fine and coarse are both granted the list stays empty and the method
            // returns true.
            List<String> permissionsList = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (permissionsList.size() != 0) {
                // The list is copied to an exact-size array because requestPermissions takes a
                // String array.
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            } else {
                int hasPermission = activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_ASK_PERMISSIONS);
                    return false;
                }
            }
        } else {
            LogUtils.e(TAG, "低于 M 版本");
            return true;
        }

        return true;
    }


    //摄像头与录音权限申请
    private boolean requestVideo(Activity activity) {
        if (afterM()) {
            // Same pattern as requestLocation: camera and microphone are gathered and requested
            // together, e.g. with only the camera denied the array holds just CAMERA.
            List<String> permissionsList = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CAMERA);
            }
            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissionsList.size() != 0) {
                activity.requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                        REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            } else {
                int hasPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
                if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                    activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                    return false;
                }
            }
        } else {
            LogUtils.e(TAG, "低于 M 版本");
            return true;
        }
        return true;
    }

    //摄像头权限申请
    private boolean requestCamera(Activity activity) {
        if (afterM()) {
            int hasPermission = activity.checkSelfPermission(Manifest.permission.CAMERA);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        } else {
            LogUtils.e(TAG, "低于 M 版本");
            return true;
        }
        return true;
    }

    //音频申请
    private boolean requestAudio(Activity activity) {
        if (afterM()) {
            int hasPermission = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        } else {
            LogUtils.e(TAG, "低于 M 版本");
            return true;
        }
        return true;
    }

    //存储权限申请
    private boolean requestStorage(Activity activity) {

        if (afterM()) {
            int hasPermission = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_ASK_PERMISSIONS);
                return false;
            }
        } else {
            LogUtils.e(TAG, "低于 M 版本");
            return true;
        }
        return true;
    }

    private boolean afterM() {
        // VERSION_CODES.M is API 23, the first level with runtime permission prompts;
        // checkSelfPermission and requestPermissions on Activity exist only from there, so every
        // request method tests this first.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
