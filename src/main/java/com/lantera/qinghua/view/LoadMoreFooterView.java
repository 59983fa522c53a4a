package com.lantera.qinghua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;

/**
 * Load-more footer of the IRecyclerView lists (root of layout_irecyclerview_load_more_footer).
 * GONE shows nothing, LOADING a spinner, ERROR and THE_END a line of text. Only GONE and ERROR let
 * the next page load.
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    private Status mStatus = Status.GONE;
    private View mContentView;
    private View mProgressView;
    private TextView mTextView;

    public LoadMoreFooterView(Context context) {
        super(context);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById(R.id.ll_load_more);
        mProgressView = findViewById(R.id.pb_load_more);
        mTextView = (TextView) findViewById(R.id.tv_load_more);
        setStatus(mStatus);
    }

    public void setStatus(Status status) {
        mStatus = status;
        if (mContentView == null) {
            return;
        }
        mContentView.setVisibility(status == Status.GONE ? View.GONE : View.VISIBLE);
        mProgressView.setVisibility(status == Status.LOADING ? View.VISIBLE : View.GONE);
        switch (status) {
            case LOADING:
                mTextView.setText(R.string.irv_loading_more);
                break;
            case ERROR:
                mTextView.setText(R.string.irv_load_more_error);
                break;
            case THE_END:
                mTextView.setText(R.string.irv_the_end);
                break;
            default:
                mTextView.setText("");
                break;
        }
    }

    /**
     * True while nothing is loading and the end has not been reached.
     */
    public boolean canLoadMore() {
        return mStatus == Status.GONE || mStatus == Status.ERROR;
    }
}
