/*
 * Shows subscribed anchors as avatars, marks live ones with a badge, and opens SubscribeActivity
 * when any avatar is tapped. The caller's list is held by reference and read by position on each
 * bind.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.SubscribeInfo;
import com.lantera.qinghua.ui.person.SubscribeActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅主播列表
 */
public class SubscribeListAdapter extends RecyclerView.Adapter<SubscribeListAdapter.ViewHolder>{

    private LayoutInflater inflater;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private List<SubscribeInfo.Anchor> anchors = new ArrayList<>();
    private Context context;
    public SubscribeListAdapter(Context context,List<SubscribeInfo.Anchor> anchors) {
        inflater = LayoutInflater.from(context);
        this.anchors = anchors;
        this.context = context;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(SubscribeInfo.Anchor anchor);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to parent, since RecyclerView attaches rows itself; both
        // child views are looked up once here and cached on the holder.
        View view = inflater.inflate(R.layout.item_anchor_subscribe_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.circleImageView = (CircleImageView) view.findViewById(R.id.civ_item_user_photo);
        viewHolder.rankImageView = (ImageView) view.findViewById(R.id.iv_item_user_ranktop);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final SubscribeInfo.Anchor anchor = anchors.get(position);
        // Logs the anchor's status under the label "position="; status must be non-null, as the
        // check below also calls equals on it.
        LogUtils.e("Adapter","position="+anchor.status);
        // Glide falls back to default_item_user_photo if the portrait fails to load.
        Glide.with(context).load(anchor.portrait)
                .error(R.drawable.default_item_user_photo).into(holder.circleImageView);
        // Only status "1" shows the badge image; every other value hides it, so recycled rows
        // don't keep an old badge.
        if(anchor.status.equals("1")){
            holder.rankImageView.setVisibility(View.VISIBLE);
        }else{
            //不是正在直播
            holder.rankImageView.setVisibility(View.GONE);
        }

        // Every avatar opens the same screen, because the intent carries no extra naming the
        // tapped anchor. The intent has no new-task flag, so context must be an Activity for
        // startActivity to succeed.
        holder.circleImageView.setOnClickListener(new View.OnClickListener() {//跳转至订阅页面
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, SubscribeActivity.class);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return anchors.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView circleImageView;
        public ImageView rankImageView;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }


}
