/*
 * Draws an arc in a fixed orange stroke, starting at the top and sweeping clockwise by the
 * progress share of a full circle. setProgress clamps the value and triggers a redraw.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress (0 to 100) drawn around the anchor's photo while the listening reward counts.
 */
public class ProgressBar extends View {

    private static final int MAX = 100;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;

    public ProgressBar(Context context) {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(6);
        mPaint.setColor(Color.parseColor("#F6A623"));
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..100, so -5 draws nothing and 150 draws a full ring.
        mProgress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval is inset by half of the 6 px stroke so the stroke stays inside the view.
        // Progress 25 sweeps 360 × 25 / 100 = 90 degrees, starting at -90, which is the top.
        float inset = mPaint.getStrokeWidth() / 2;
        mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(mOval, -90, 360f * mProgress / MAX, false, mPaint);
    }
}
