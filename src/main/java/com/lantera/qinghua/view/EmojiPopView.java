/*
 * Shows a grid of emoji strings from the emoji_array resource, with a cancel button. initView
 * fills the list, inflates view_emoji, and binds an EmojiAdapterTwo to the grid. Cancel hides this
 * view and posts a ShowBackBottonEvent on the default EventBus. Item clicks reach the caller once
 * a listener is passed in through setOnItemClickListener.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.EmojiAdapterTwo;
import com.lantera.qinghua.bean.event.ShowBackBottonEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EmojiPopView extends LinearLayout {

    private static String TAG=EmojiPopView.class.getSimpleName();    private LayoutInflater mInflater;
    private Context mContext;
    private List<String> mEmjiList = new ArrayList<>(36);
    private Button mBtn_cancle;
    private OnItemClickListener mItemListener;
    private EmojiAdapterTwo mAdapter_one;
    private View.OnClickListener listener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The event is posted after hiding, so subscribers handle it with this view already
            // gone.
            setVisibility(GONE);
            EventBus.getDefault().post(new ShowBackBottonEvent());
        }
    };


    public EmojiPopView(Context context) {
        super(context);
        initView(context);
    }

    public EmojiPopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EmojiPopView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void initView(Context context) {
        // Each call appends the whole array to the list, which starts empty with room for 36
        // entries.
        String[] strs = getResources().getStringArray(R.array.emoji_array);
        for (String s : strs) {
            mEmjiList.add(s);
        }
        mContext = context;
        mInflater = LayoutInflater.from(mContext);

        mInflater.inflate(R.layout.view_emoji, this, true);
        mBtn_cancle = (Button) findViewById(R.id.btn_cancel);
        mBtn_cancle.setOnClickListener(listener);

        // mItemListener is still null when the constructor runs this, so the adapter starts with
        // no item listener.
        mAdapter_one = new EmojiAdapterTwo(mContext,mEmjiList,mItemListener);
        GridView	one = (GridView) findViewById(R.id.gv_emoji);
        one.setAdapter(mAdapter_one);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemListener = listener;
        // Pushing the listener into the adapter built in initView is what lets grid clicks reach
        // the caller.
        if(mAdapter_one != null){
            mAdapter_one.setOnItemListener(mItemListener);
        }

    }


    public interface OnItemClickListener {
        public void onItemClick(String item, View view, int position);
    }
}
