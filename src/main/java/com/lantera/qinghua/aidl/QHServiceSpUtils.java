/*
 * Stores AIDL service state in a private preferences file of the application. put picks the typed
 * setter from the value's runtime class.
 */
package com.lantera.qinghua.aidl;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantera.qinghua.QingHuaApplication;

/**
 * AIDL 服务状态的存储（QHServiceConstants.SP_FILE_NAME）
 */
public class QHServiceSpUtils {

    /**
     * The preferences are fetched again from the application instance on every call.
     */
    private static SharedPreferences getSp() {
        return QingHuaApplication.getInstance().getSharedPreferences(QHServiceConstants.SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，根据数据的类型调用对应的方法
     */
    public static void put(String key, Object object) {
        SharedPreferences.Editor editor = getSp().edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else {
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk asynchronously; reads made right after it still see the new value
        // in memory.
        editor.apply();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        getSp().edit().clear().apply();
    }
}
