/*
 * Hands out temporary and cache file paths inside one cache directory chosen when the class loads.
 * That is the app's external cache directory if external storage is mounted, and its internal
 * files directory otherwise.
 */
package com.lantera.qinghua.utils;

import android.os.Environment;

import com.lantera.qinghua.QingHuaApplication;

import java.io.File;
import java.io.IOException;

/**
 * @description： File Manager
 */

public class FileUtils {
    private static File cacheDir;
    private static String pathDiv = "/";

    static {
        cacheDir = isExternalStorageWritable() ? QingHuaApplication.getInstance().getExternalCacheDir() : QingHuaApplication.getInstance().getFilesDir();
    }

    public static File getTempFile(FileType type) {
        File returnFile = null;
        try {
            // The prefix is the enum name, e.g. IMG, which meets createTempFile's three-character
            // minimum, and a null suffix gives ".tmp". Returns null if creation fails.
            returnFile = File.createTempFile(type.toString(), null, cacheDir);
            returnFile.deleteOnExit();
        } catch (IOException e) {
            returnFile = null;
        }
        return returnFile;

    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public static String getCacheFilePath(String subPath) {
        String result = null;
        if (null != cacheDir) {
            // e.g. subPath "img/a.jpg" gives <cacheDir>/img/a.jpg; the result is null when no
            // cache directory was found.
            result = cacheDir.getAbsolutePath() + pathDiv + subPath;
        }
        return result;
    }

    public enum FileType {
        IMG, AUDIO, VIDEO, FILE;
    }
}
