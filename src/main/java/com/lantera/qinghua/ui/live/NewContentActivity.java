/*
 * Shows the text passed in the launching intent's "content" extra inside a scroll view, and closes
 * the screen when the user taps once. The scroll view's touch listener passes each touch event to
 * a gesture detector, and the detector's single-tap callback finishes the activity.
 */
package com.lantera.qinghua.ui.live;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.ui.BaseActivity;

/**
 * 新闻公告内容界面
 */
public class NewContentActivity extends BaseActivity  {

    private String mContent;
    private TextView mTv_newContent;
    private ScrollView mSv_view;
    private GestureDetector mGestureDetector;

    @Override
    protected void initView() {
        Intent intent = getIntent();
        if(intent != null){
            mContent = intent.getStringExtra("content");
        }
        setContentView(R.layout.activity_new);
        mTv_newContent = (TextView) findViewById(R.id.tv_new_content);
        // Without a content extra, the text view keeps whatever the layout gives it.
        if(mContent != null){
            mTv_newContent.setText(mContent);
        }

        mSv_view = (ScrollView) findViewById(R.id.sv_scrollview);
        mSv_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                // Returning false leaves the event to the ScrollView, so scrolling still works;
                // the detector only watches the events.
                return false;
            }
        });
        // The detector is created after the listener is attached; this is fine because onTouch
        // only runs on later touches, after initView has returned.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
            //单击关闭界面
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                finish();
                return super.onSingleTapUp(e);
            }
        });

    }
}
