/*
 * Binds subscription rows and sends follow and unfollow requests when a row's toggle is tapped.
 * Each row shows one anchor's portrait, place and name, topic, live badge and subscribe toggle.
 * onBindViewHolder styles the toggle from the anchor's isSubscribe flag and hands the bound holder
 * and position to subScribe_Service_add or subScribe_Service_cancel. Their success callbacks flip
 * that flag in the shared mAnchors list, so the next bind repaints from it, and restyle the holder
 * directly. A true flag means the row offers to subscribe; false means it shows the subscribed
 * style.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.SubscribeInfo;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订阅
 */
public class SubscribeActivityAdapter extends RecyclerView.Adapter<SubscribeActivityAdapter.ViewHolder> {

    private  LayoutInflater mInflate;

    private  Context mContext;

    /**
     * The constructor replaces this empty default with the caller's list itself, so flags written
     * by the callbacks are visible to whoever owns that list.
     */
    private List<SubscribeInfo.Anchor> mAnchors = new ArrayList<>();

    public SubscribeActivityAdapter(Context context, List<SubscribeInfo.Anchor> anchors) {
        mContext = context;
        mAnchors = anchors;
        mInflate = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ViewHolder viewHolder = null;
        if (mInflate != null) {
          // attachToRoot is false because RecyclerView attaches rows itself; parent is still
          // passed so the root's layout params are applied.
          View view = mInflate.inflate(R.layout.item_subscribe_actvity,parent,false);
            viewHolder = new ViewHolder(view);
            viewHolder.mHead_pic = (CircleImageView) view.findViewById(R.id.civ_head_pic);
            viewHolder.mTv_address = (TextView) view.findViewById(R.id.tv_anchor_name);
            viewHolder.mTv_desc = (TextView) view.findViewById(R.id.tv_anchor_desc);
            viewHolder.mTv_subscribe_btn = (TextView) view.findViewById(R.id.tv_subscribe_btn);
            viewHolder.mLive_pic = (ImageView) view.findViewById(R.id.iv_live_pic);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // position comes from RecyclerView and must be below getItemCount, as the list is read
        // with no bounds check.
        final  SubscribeInfo.Anchor anchor = mAnchors.get(position);
        if (anchor != null) {

            // Glide shows default_item_user_photo in the avatar when the portrait fails to load.
            Glide.with(mContext).load(anchor.portrait).error(R.drawable.default_item_user_photo).into(holder.mHead_pic);
            // The place prefix is added only when topic.place is non-null, not the literal text
            // "null" and not empty. For example, place "Park" with name "host" gives "Park" +
            // spliter_dot + "host", while place "null" gives just "host". anchor.topic must not be
            // null here.
            holder.mTv_address.setText((anchor.topic.place != null && !anchor.topic.place.equals("null") && !anchor.topic.place.equals("")? anchor.topic.place + mContext.getResources().getString(R.string.spliter_dot):"")+anchor.name);
            holder.mTv_desc.setText(anchor.topic.name);

            // Only the exact status string "1" shows the live badge and any other value hides it;
            // a null status would throw.
            if(anchor.status.equals("1")){
                //直播
                holder.mLive_pic.setVisibility(View.VISIBLE);
            }else{
                //不是正在直播
                holder.mLive_pic.setVisibility(View.GONE);
            }

            // Both branches set text, background and colour, so a recycled holder never keeps the
            // previous row's styling.
            if(anchor.isSubscribe){
                //未关注
                holder.mTv_subscribe_btn.setText(R.string.subscribe_add);
                holder.mTv_subscribe_btn.setBackgroundResource(R.drawable.shape_sub_no);
                holder.mTv_subscribe_btn.setTextColor(mContext.getResources().getColor(R.color.color_FAFAFA));
            }else{
               //已关注
                holder.mTv_subscribe_btn.setBackgroundResource(R.drawable.shape_sub_allready_two);
                holder.mTv_subscribe_btn.setText(R.string.subscribe_added);
                holder.mTv_subscribe_btn.setTextColor(mContext.getResources().getColor(R.color.color_D10843));
                mAnchors.get(position).isSubscribe = false;
            }

            // holder and position are those of this bind; the callbacks below restyle that holder
            // only while its tag shows it still holds this anchor, and write the new flag to that
            // index.
            holder.mTv_subscribe_btn.setTag(anchor);
            // A fresh listener replaces the one from the holder's previous row. It reads
            // anchor.isSubscribe at click time, so a flag flipped by an earlier success decides
            // which request the next tap sends.
            holder.mTv_subscribe_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(anchor.isSubscribe){
                        subScribe_Service_add(anchor.host_id,holder,position);
                    }else{
                        subScribe_Service_cancel(anchor.host_id,holder,position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return mAnchors.size();
    }


    // 添加关注
    public void subScribe_Service_add(String id, final ViewHolder holder,final  int position){
        QhHttpInterfaceIml.getInstance().subscribeAdd(null, id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                // On failure only a toast is shown, with a duration argument of 1000; the flag and
                // the button stay unchanged, so the user can tap again.
                ToastSimple.makeText(mContext,R.string.subscribe_faile,1000).show();
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {

                // The cast holds because the callback was built with ErrorInfo.class. Only code 0
                // counts as success; any other code leaves the row as it was.
                ErrorInfo errorInfo  = (ErrorInfo) t;
                if(errorInfo.code == 0){
                    if (holder.mTv_subscribe_btn.getTag() == mAnchors.get(position)) {
                        holder.mTv_subscribe_btn.setBackgroundResource(R.drawable.shape_sub_allready_two);
                        holder.mTv_subscribe_btn.setText(R.string.subscribe_added);
                        holder.mTv_subscribe_btn.setTextColor(mContext.getResources().getColor(R.color.color_D10843));
                    }
                    // Written even when the holder now shows another anchor, so the list still
                    // holds the new state for the next bind.
                    mAnchors.get(position).isSubscribe = false;
                }
            }
        }, ErrorInfo.class));
    }

    // 取消关注
    public void subScribe_Service_cancel(String id, final ViewHolder holder,final  int position){
        QhHttpInterfaceIml.getInstance().subcribeCancel(null, id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                ToastSimple.makeText(mContext,R.string.subscribe_cancel_faile,1000).show();
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {

                ErrorInfo errorInfo  = (ErrorInfo) t;
                if(errorInfo.code == 0){
                    // Same tag check as the add path; on success the button returns to the
                    // subscribe style, here using the shape_sub_no_two background.
                    if (holder.mTv_subscribe_btn.getTag() == mAnchors.get(position)) {
                        holder.mTv_subscribe_btn.setText(R.string.subscribe_add);
                        holder.mTv_subscribe_btn.setBackgroundResource(R.drawable.shape_sub_no_two);
                        holder.mTv_subscribe_btn.setTextColor(mContext.getResources().getColor(R.color.color_FAFAFA));
                    }
                    // Setting true makes the next tap on this row send an add request again.
                    mAnchors.get(position).isSubscribe = true;
                }
            }
        }, ErrorInfo.class));
    }



    /**
     * Fields are filled by onCreateViewHolder rather than the constructor; the private ones are
     * still reachable from the adapter because this is a nested class.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {



        public CircleImageView mHead_pic;

        public TextView mTv_address;

        private TextView mTv_desc;

        private TextView mTv_subscribe_btn;

        public ImageView mLive_pic;

        public ViewHolder(View view) {
            super(view);
        }
    }
}
