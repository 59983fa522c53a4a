package com.lantera.qinghua.utils;

import android.app.Activity;
import android.view.View;

import com.base.framework.common.ViewInject;

import java.lang.reflect.Field;

/**
 * Fills fields annotated with @ViewInject(id) with the view of that id.
 */
public class InJectViewUtils {

    /**
     * host is a View or an Activity whose layout is already set; views are looked up in it.
     */
    public static void onInjectView(Object host) {
        if (host instanceof View) {
            onInjectView(host, (View) host);
        } else if (host instanceof Activity) {
            onInjectView(host, ((Activity) host).getWindow().getDecorView());
        }
    }

    /**
     * Looks the views up in root, for hosts such as fragments that are not views themselves.
     * Fields declared by the host's superclasses are filled too.
     */
    public static void onInjectView(Object host, View root) {
        Class<?> cls = host.getClass();
        while (cls != null && !cls.getName().startsWith("android.")) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || inject.value() == 0) {
                    continue;
                }
                View view = root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(host, view);
                } catch (IllegalAccessException e) {
                    LogUtils.e("InJectViewUtils", "注入失败:" + field.getName());
                }
            }
            cls = cls.getSuperclass();
        }
    }
}
