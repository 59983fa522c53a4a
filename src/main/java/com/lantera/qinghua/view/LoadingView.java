/*
 * Full-size loading overlay that inflates its layout into itself and tracks whether it is showing
 * with its own flag. show and dismiss change visibility and call their listener only when the
 * state actually changes, so repeated calls do nothing. Both listeners must be set before the
 * first show or dismiss, because they are called without a null check.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;

/**
 * 自定义载入view
 */

public class LoadingView extends LinearLayout {
    LinearLayout mRootViewLl;
    TextView mLoadingTextTv;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context,
                       @Nullable AttributeSet attrs,
                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With attachToRoot set to true, inflate returns the root it was given, so mRootViewLl is
        // this LoadingView itself and setting its visibility hides or shows the whole view.
        mRootViewLl = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_loading, this, true);
        mLoadingTextTv = (TextView) mRootViewLl.findViewById(R.id.tv_loading_text);
    }

    /**
     * 设置文字
     */
    public void setText(CharSequence text) {
        mLoadingTextTv.setText(text);
    }

    /**
     * 是否正在展示
     */
    private boolean mIsShowing = false;

    /**
     * 展示加载进度条界面
     */
    public void show() {
        // The flag starts as false whatever the view's initial visibility is, so the first show()
        // always sets VISIBLE and calls onShow.
        if (!isShow()) {  //没展示的时候才展示
            mRootViewLl.setVisibility(VISIBLE);
            mIsShowing = true;
            // The show listener is called right after the flag changes; a null listener here
            // throws.
            mOnShowListener.onShow();
        }
    }

    /**
     * 隐藏加载进度条界面
     */
    public void dismiss() {
        if (isShow()) {   // 展示的时候才让隐藏
            mRootViewLl.setVisibility(GONE);
            mIsShowing = false;
            // The dismiss listener is called only on a real transition from showing to hidden; a
            // null listener here throws.
            mOnDismissListener.onDismiss();
        }
    }

    /**
     * 是否显示加载进度条界面
     */
    public boolean isShow() {
        return mIsShowing;
    }

    private OnDismissListener mOnDismissListener;

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private OnShowListener mOnShowListener;

    public void setOnShowListener(OnShowListener onShowListener) {
        mOnShowListener = onShowListener;
    }

    public interface OnShowListener{
        void onShow();
    }

}
