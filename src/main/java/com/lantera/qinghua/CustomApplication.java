package com.lantera.qinghua;

import android.app.Application;
import android.content.Context;

/**
 * Base application. Holds the process-wide instance from the moment super.onCreate() returns, so
 * that utilities can reach a Context without being handed one.
 */
public class CustomApplication extends Application {
    private static CustomApplication sInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }

    /**
     * Typed by the caller: a Context for most, CustomApplication where the application itself is
     * wanted.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Context> T getInstance() {
        return (T) sInstance;
    }
}
