/*
 * Feeds an AdapterView with emoji strings, one item_emoji TextView per entry, and passes each tap
 * to an EmojiPopView.OnItemClickListener along with the emoji, the tapped view and its position.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.view.EmojiPopView;

import java.util.ArrayList;
import java.util.List;

public class EmojiAdapterTwo extends BaseAdapter {
    private List<String> mEmojiList = new ArrayList<>();
    private Context mContext;
    private EmojiPopView.OnItemClickListener mListener;
    private static String TAG = EmojiAdapterTwo.class.getSimpleName();

    public EmojiAdapterTwo(Context context, List<String> list, EmojiPopView.OnItemClickListener listener) {
        mListener = listener;
        this.mContext = context;
        // The entries are copied into this adapter's own list, so later changes to the caller's
        // list are not seen; a null list throws here.
        mEmojiList.addAll(list);
        LogUtils.e(TAG,"POSITION ==size ="+list.size());
    }

    /**
     * The click handlers read mListener only when a tap happens, so a listener set here also
     * applies to rows already on screen.
     */
    public void setOnItemListener(EmojiPopView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mEmojiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEmojiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mEmojiList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_emoji, null, false);
            final TextView textView = ((TextView) convertView.findViewById(R.id.tv_emoji));
            textView.setText(mEmojiList.get(position));
            // The handler is set again on every getView call, so a recycled view reports the
            // position it shows now rather than the one it was first built for.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onItemClick(mEmojiList.get(position), textView, position);
                }
            });

        return convertView;
    }

    public class ViewHolder {
        private TextView mTv_emoji;
    }
}
