/*
 * ListView adapter for chat messages. It inflates the row layout given by resource id and caches
 * its left and right panels, sender photos, names and message containers in a ViewHolder stored as
 * the view's tag. Each Message then renders itself into that holder, given the context and the
 * anchor passed to the constructor.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.model.txim.Message;

import java.util.List;

public class ChatAdapter extends ArrayAdapter<Message> {
    private int resourceId;
    /**
     * view and viewHolder are fields that every getView call overwrites, so they hold only the row
     * from the latest call.
     */
    private View view;
    private ViewHolder viewHolder;
    private AnchorListInfo.Anchor anchor;
    public ChatAdapter(Context context, int textViewResourceId,
                       List<Message> objects , AnchorListInfo.Anchor anchor) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.anchor = anchor;
    }
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder in its tag, set when that view was
        // first inflated below.
        if (convertView != null) {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        } else {
            view = LayoutInflater.from(getContext()).inflate(resourceId, null);
            viewHolder = new ViewHolder();
            viewHolder.relativeLayoutLeftPanel=(RelativeLayout)view.findViewById(R.id.rl_left_panel);
            viewHolder.relativeLayoutRightPanel=(RelativeLayout)view.findViewById(R.id.rl_right_panel);
            viewHolder.circleImageViewSender = (ImageView) view.findViewById(R.id.civ_sender_photo);
            viewHolder.circleImageViewSelf = (ImageView) view.findViewById(R.id.civ_self_sender_photo);
            viewHolder.portraitAndNameParentLl = (LinearLayout) view.findViewById(R.id.ll_sender);
            viewHolder.textViewSender=(TextView)view.findViewById(R.id.tv_sender);
            viewHolder.textViewSelfSender=(TextView)view.findViewById(R.id.tv_self_sender);
            viewHolder.relativeLayoutLeftMessage=(LinearLayout)view.findViewById(R.id.rl_left_message);
            viewHolder.relativeLayoutRightMessage=(LinearLayout)view.findViewById(R.id.rl_right_message);
            view.setTag(viewHolder); // 将ViewHolder存储在View中
        }
        // getItem is reached only for positions inside the current count, since a position past
        // the end would make it throw.
        if(position < this.getCount()){
            Message data=getItem(position);
            // Both message containers are emptied before showMessage, so a recycled row does not
            // keep the previous message's views next to the new ones.
            viewHolder.relativeLayoutRightMessage.removeAllViews();
            viewHolder.relativeLayoutLeftMessage.removeAllViews();
            data.showMessage(viewHolder,getContext(),anchor);
        }
        return view;
    }
    public class ViewHolder {
        public RelativeLayout relativeLayoutRightPanel;
        public RelativeLayout relativeLayoutLeftPanel;
        public ImageView circleImageViewSender;
        public ImageView circleImageViewSelf;
        public LinearLayout portraitAndNameParentLl;
        public TextView textViewSender;
        public TextView textViewSelfSender;
        public LinearLayout relativeLayoutRightMessage;
        public LinearLayout relativeLayoutLeftMessage;
    }
}
