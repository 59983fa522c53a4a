package com.base.framework.activity;

import android.app.Activity;

import com.lantera.qinghua.utils.InJectViewUtils;

/**
 * Base activity of the framework: setContentView fills the @ViewInject fields, then calls
 * onBindListener().
 */
public class BaseActivity extends Activity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        InJectViewUtils.onInjectView(this);
        onBindListener();
    }

    protected void onBindListener() {
    }
}
