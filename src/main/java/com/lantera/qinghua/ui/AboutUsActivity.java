/*
 * Title-bar screen that shows the app name and the build's version name, e.g. "版本 1.0" for version
 * name 1.0.
 */
package com.lantera.qinghua.ui;

import android.widget.TextView;

import com.lantera.qinghua.BuildConfig;
import com.lantera.qinghua.R;

/**
 * 关于我们: shows the app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void initView() {
        // mLeftTextView is already set here because showActionBar returns true, so BaseActivity
        // inflated the title bar before calling initView.
        mLeftTextView.setText("关于我们");
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.tv_about_version)).setText("版本 " + BuildConfig.VERSION_NAME);
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }
}
