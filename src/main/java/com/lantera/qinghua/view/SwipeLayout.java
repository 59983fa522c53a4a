/*
 * Lays its children out side by side in a row: the first fills the width and the rest sit beyond
 * the right edge. A horizontal drag past the touch slop is taken from the children and the parent.
 * The drag scrolls the content left by up to the later children's total width, and on release the
 * row snaps fully open or closed. The scroll position is the only open or closed state.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 侧滑删除的条目: the first child fills the row, the other children (such as a delete button)
 * sit to its right and are revealed by swiping the row to the left.
 */
public class SwipeLayout extends ViewGroup {
    private final int mTouchSlop;
    private float mDownX;
    private int mDownScrollX;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The first child is forced to exactly the row width, while the others follow their
            // own layout width, so a wrap_content menu takes its natural size.
            int childWidthSpec = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(widthMeasureSpec, 0, child.getLayoutParams().width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child fills the full height and starts where the previous one ended, so the
            // menu children stay out of view until they are scrolled in.
            child.layout(left, 0, left + child.getMeasuredWidth(), b - t);
            left += child.getMeasuredWidth();
        }
    }

    /**
     * Width of everything right of the first child: how far the row can be swiped.
     */
    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                // The start point is recorded here as well, because a child may consume the down
                // event and onTouchEvent would then never see it.
                mDownScrollX = getScrollX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Past the slop, the parent (a list, for example) is asked not to steal the
                    // gesture, and returning true routes the rest of it to onTouchEvent.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left raises the scroll: from scroll 0, a move from x=300 to
                // x=250 gives 50, which is then clamped to 0..menu width.
                int x = mDownScrollX + (int) (mDownX - ev.getX());
                scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps open when swiped past half the menu, closed otherwise.
                scrollTo(getScrollX() > getMenuWidth() / 2 ? getMenuWidth() : 0, 0);
                mDragging = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
