/*
 * Supplies RecyclerView rows for a single chat list, inflating item_chat_single_list for each row
 * and caching its photo, name, text and voice views in a ViewHolder. The row count is fixed at six
 * and binding sets no data, so every row shows the layout as inflated.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.view.CircleImageView;

public class AnchorChatSingleAdapter extends RecyclerView.Adapter<AnchorChatSingleAdapter.ViewHolder> {
    private LayoutInflater inflater;

    public AnchorChatSingleAdapter(Context context) {

        inflater = LayoutInflater.from(context);
    }
    @Override
    public AnchorChatSingleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent is still passed
        // so the layout's root params are resolved against it.
        View view = inflater.inflate(R.layout.item_chat_single_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // These lookups run once per created holder rather than on every bind, so recycled rows
        // reuse them.
        viewHolder.linearLayoutChaterPhoto=(LinearLayout)view.findViewById(R.id.ll_chater_photo);
        viewHolder.relativeLayoutChatContent=(RelativeLayout)view.findViewById(R.id.rl_chat_content);
        viewHolder.circleImageViewChaterPhoto=(CircleImageView)view.findViewById(R.id.civ_user_photo);
        viewHolder.textViewUserName=(TextView)view.findViewById(R.id.tv_user_name);
        viewHolder.textViewTextContent=(TextView)view.findViewById(R.id.tv_text_content);
        viewHolder.textViewVoiceContent=(TextView)view.findViewById(R.id.tv_voice_content);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AnchorChatSingleAdapter.ViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed and not tied to any data source.
        return  6;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder  {
        public LinearLayout linearLayoutChaterPhoto;
        public RelativeLayout relativeLayoutChatContent;
        public CircleImageView circleImageViewChaterPhoto;
        public TextView textViewUserName;
        public TextView textViewTextContent;
        public TextView textViewVoiceContent;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
