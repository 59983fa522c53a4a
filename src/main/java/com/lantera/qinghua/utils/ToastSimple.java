/*
 * Shows a toast for the chosen number of milliseconds by creating it with the long length and
 * posting its cancel on a main-looper handler after that delay.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A toast that stays for the given number of milliseconds instead of Toast's two fixed lengths.
 */
public class ToastSimple {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private final Toast mToast;
    private final long mDuration;

    private ToastSimple(Toast toast, double duration) {
        mToast = toast;
        // The fractional part is dropped, so a duration of 1500.9 becomes a delay of 1500 ms.
        mDuration = (long) duration;
    }

    public static ToastSimple makeText(Context context, CharSequence text, double duration) {
        // LENGTH_LONG is the longer of Toast's two lengths, so show() can only shorten it by
        // cancelling early; a delay longer than that length changes nothing visible.
        return new ToastSimple(Toast.makeText(context, text, Toast.LENGTH_LONG), duration);
    }

    public static ToastSimple makeText(Context context, int resId, double duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    public void show() {
        mToast.show();
        sHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToast.cancel();
            }
        }, mDuration);
    }
}
