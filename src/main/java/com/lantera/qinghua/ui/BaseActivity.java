package com.lantera.qinghua.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.utils.InJectViewUtils;

/**
 * Base of the app's screens.
 * onCreate: onQueryArguments(intent), the title bar when showActionBar() is true, initView(),
 * setLeftView(), getData(). setContentView: the layout (below the title bar, if any), the
 * \@ViewInject fields, then onBindListener() and onApplyData().
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String TAG = getClass().getSimpleName();
    /**
     * Title bar views; set before initView() when showActionBar() is true, else null unless a
     * subclass finds them in its own layout (setLeftView).
     */
    protected ImageView mLeftImageView;
    protected TextView mLeftTextView;
    protected ImageView mRightImageView;
    private FrameLayout mContentLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        onQueryArguments(getIntent());
        if (showActionBar()) {
            super.setContentView(R.layout.activity_base);
            mContentLayout = (FrameLayout) findViewById(R.id.fl_base_content);
            mLeftImageView = (ImageView) findViewById(R.id.iv_left);
            mLeftTextView = (TextView) findViewById(R.id.tv_left);
            mRightImageView = (ImageView) findViewById(R.id.iv_right);
        }
        initView();
        setLeftView();
        getData();
    }

    @Override
    public void setContentView(int layoutResID) {
        if (mContentLayout != null) {
            mContentLayout.removeAllViews();
            LayoutInflater.from(this).inflate(layoutResID, mContentLayout, true);
        } else {
            super.setContentView(layoutResID);
        }
        InJectViewUtils.onInjectView(this);
        onBindListener();
        onApplyData();
    }

    protected abstract void initView();

    /**
     * 是否显示标题栏
     */
    protected boolean showActionBar() {
        return false;
    }

    /**
     * The left arrow of the title bar closes the screen.
     */
    protected void setLeftView() {
        if (mLeftImageView != null) {
            mLeftImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void onQueryArguments(Intent intent) {
    }

    protected void onBindListener() {
    }

    protected void onApplyData() {
    }

    protected void getData() {
    }
}
