package com.lantera.qinghua.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lantera.qinghua.CustomApplication;

/**
 * Toasts on the application context. Safe to call from any thread: the toast is always shown
 * from the main looper.
 */
public class ToastUtils {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void longShow(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    private static void show(final String msg, final int duration) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CustomApplication.getInstance(), msg, duration).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }
}
