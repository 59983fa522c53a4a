package com.lantera.qinghua.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * A blank screen that closes at once; the home screen opens it once before registering its wake
 * words, so that focus leaves and comes back to the home screen.
 */
public class EmptyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
