/*
 * Runs a countdown on a TextView. The constructor switches the text color at once and builds the
 * timer, start disables the view and runs the timer, and each tick shows tmpString with the
 * seconds left. When the timer finishes, the view's enabled state, text and color are restored and
 * any listener set by then is notified.
 */
package com.lantera.qinghua.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CountDownButtonHelper {


    private CountDownTimer countDownTimer;
    private TextView textView;

    public CountDownButtonHelper(final TextView textView, final String defaultString, final String tmpString, int second, int countDownInterval, final int defaultTextColor , int progressTextColor) {
        this.textView = textView;
        textView.setTextColor(progressTextColor);
        countDownTimer = new CountDownTimer(second * 1000 , countDownInterval * 1000 - 10) {
            @Override
            public void onTick(long l) {
                // Adding 15 ms lifts remaining times just under a whole second to that second:
                // 59,990 ms left gives (59,990 + 15) / 1000 = 60.
                textView.setText(tmpString + "(" + (l + 15) / 1000 + ")");
            }

            @Override
            public void onFinish() {
                textView.setEnabled(true);
                textView.setText(defaultString);
                textView.setTextColor(defaultTextColor);
                if (onFinishListener != null) {
                    onFinishListener.finish();
                }
            }
        };
    }

    public void start() {
        textView.setEnabled(false);
        countDownTimer.start();
    }


    private OnFinishListener onFinishListener;

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public interface OnFinishListener {
        void finish();
    }
}
