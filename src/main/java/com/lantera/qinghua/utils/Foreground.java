/*
 * Counts resumed activities through lifecycle callbacks registered once on the Application, and
 * reports the app as in the foreground while that count is above zero.
 */
package com.lantera.qinghua.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tracks whether any activity of the app is resumed.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {
    private static Foreground instance;
    private int mResumed;

    public static Foreground init(Application application) {
        // Later calls return the first instance without registering again, so resumes are not
        // counted twice; get() returns null until init has run.
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static Foreground get() {
        return instance;
    }

    public boolean isForeground() {
        // When switching screens, Android pauses the old activity before resuming the new one, so
        // the count goes 1, 0, 1 and this can briefly read false.
        return mResumed > 0;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mResumed++;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Keeps the count from going negative, e.g. when a pause arrives for an activity that was
        // resumed before registration.
        if (mResumed > 0) {
            mResumed--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
