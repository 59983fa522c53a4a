/*
 * Wraps one private SharedPreferences file, fetched from the application instance on each call.
 * Typed put and get helpers pick the editor or getter method from the runtime type of the value or
 * default. Writes go through the nested SharedPreferencesCompat, which calls Editor.apply through
 * a Method looked up once by reflection and falls back to commit if that call throws. saveUserInfo
 * copies the non-empty fields of a UserInfo into this file one key at a time, then passes the same
 * object to UpdateImProfile.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lantera.qinghua.CustomApplication;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.VersionControl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Android中的数据存储方式之使用SharedPreferences存储数据
 *
 */
public class SharedPreferencesUtils {

    /**
     * Read once when the class is initialized.
     */
    public static final int VersionCode = VersionControl.getAppVersionCode();

    /**
     * Every method here opens this same file in MODE_PRIVATE.
     */
    public static final String FILE_NAME = "qinghua_sp_data";

    /**
     * 保存数据，根据数据的类型调用对应的方法
     */
    public static void put(String key, Object object) {

        SharedPreferences sp = CustomApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // object must be non-null: null matches no instanceof test and reaches the toString call
        // below.
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as text. For example, a Double 1.5 is stored as "1.5" and
            // must be read back with a String default.
            editor.putString(key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 得到保存数据的方法，我们根据默认值得到保存的数据的具体类型，然后调用相对于的方法获取值
     */
    public static Object get(String key, Object defaultObject) {
        // The default's type decides which getter runs. Reading a key saved as an Integer with a
        // Long default makes SharedPreferences throw ClassCastException.
        SharedPreferences sp = CustomApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // Reached for a null default or any type other than the five above.
        return null;
    }

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {

        SharedPreferences sp = CustomApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        SharedPreferences sp = CustomApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();

        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        SharedPreferences sp = CustomApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll() {
        SharedPreferences sp = CustomApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 创建一个解决SharedPreferencesCompat.apply方法的一个兼容类
     *
     */
    private static class SharedPreferencesCompat {

        /**
         * Resolved once when the nested class loads, then reused for every write.
         */
        private static final Method sApplyMethod = findApplyMethod();

        /**
         * 反射查找apply的方法
         */
        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {

            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * 如果找到则使用apply执行，apply调用失败时使用commit
         */
        public static void apply(SharedPreferences.Editor editor) {
            if (sApplyMethod != null) {
                try {
                    // apply queues the write to disk and returns without waiting.
                    sApplyMethod.invoke(editor);
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Reached only after the reflective apply call throws; commit writes
                // synchronously.
                editor.commit();
            }
        }
    }

    public static void saveUserInfo(UserInfo info) {
        if (info != null && info.data != null) {
            // Each put opens its own editor and is applied on its own, so the fields are written
            // one by one, not as one batch. Empty fields leave any earlier stored value in place.
            if (!TextUtils.isEmpty(info.data.id)) {
                put("id", info.data.id);
            }
            if (!TextUtils.isEmpty(info.data.name)) {
                put("name", info.data.name);
            }
            if (!TextUtils.isEmpty(info.data.identify)) {
                put("identify", info.data.identify);
            }
            if (!TextUtils.isEmpty(info.data.phone)) {
                put("phone", info.data.phone);
            }
            if (!TextUtils.isEmpty(info.data.wechat)) {
                put("wechat", info.data.wechat);
            }
            if (!TextUtils.isEmpty(info.data.qq)) {
                put("qq", info.data.qq);
            }
            if (!TextUtils.isEmpty(info.data.model)) {
                put("model", info.data.model);
            }
            // model is stored a second time under the key "vehicle".
            if (!TextUtils.isEmpty(info.data.model)) {
                put("vehicle", info.data.model);
            }
            if (!TextUtils.isEmpty(info.data.portrait)) {
                put("portrait", info.data.portrait);
            }
            // Longitude and latitude are written only as a pair, when both are non-empty.
            if (!TextUtils.isEmpty(info.data.longitude) && !TextUtils.isEmpty(info.data.latitude)) {
                put("longitude", info.data.longitude);
                put("latitude", info.data.latitude);
            }
            if (!TextUtils.isEmpty(info.data.coin)) {
                put("coin", info.data.coin);
            }
            if (!TextUtils.isEmpty(info.data.listen)) {
                put("listen", info.data.listen);
            }
            if (!TextUtils.isEmpty(info.data.meet)) {
                put("meet", info.data.meet);
            }
            if (!TextUtils.isEmpty(info.data.address_home)) {
                put("address_home", info.data.address_home);
            }
            if (!TextUtils.isEmpty(info.data.address_office)) {
                put("address_office", info.data.address_office);
            }
            if (!TextUtils.isEmpty(info.data.address_custom1)) {
                put("address_custom1", info.data.address_custom1);
            }
            if (!TextUtils.isEmpty(info.data.address_custom2)) {
                put("address_custom2", info.data.address_custom2);
            }
            // create_time is stored under the key "update_time".
            if (!TextUtils.isEmpty(info.data.create_time)) {
                put("update_time", info.data.create_time);
            }
            if (!TextUtils.isEmpty(info.data.sig)) {
                put("sig", info.data.sig);
            }
            if (!TextUtils.isEmpty(info.data.action)) {
                put("action", info.data.action);
            }
            // Runs whenever info and data are non-null, even if every field was empty and nothing
            // was stored.
            UpdateImProfile.updateImProfile(info);
        }

    }
}
