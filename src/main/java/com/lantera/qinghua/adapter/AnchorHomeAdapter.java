/*
 * Adapts a list of AnchorListInfo.Anchor entries to RecyclerView rows, each an AnchorView built in
 * code with the shared Glide RequestManager. The list is held by reference, so the caller and this
 * adapter see the same contents.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.view.AnchorView;

import java.util.ArrayList;
import java.util.List;

public class AnchorHomeAdapter extends RecyclerView.Adapter<AnchorHomeAdapter.ViewHolder> {
    private final String TAG = AnchorHomeAdapter.class.getSimpleName();
    private Context mContext;
    private List<AnchorListInfo.Anchor> mAnchorInfos = new ArrayList<>();
    private RequestManager mManager;

    public AnchorHomeAdapter(final Context context, final List<AnchorListInfo.Anchor> anchor, RequestManager manager) {
        this.mContext = context;
        // Replaces the empty default list; a null argument would fail in getItemCount.
        this.mAnchorInfos = anchor;
        this.mManager = manager;
    }

    @Override
    public AnchorHomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        AnchorView view = new AnchorView(mContext,mManager);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder( ViewHolder holder, int position) {

        if(holder != null) {
            AnchorView view = (AnchorView) holder.itemView;
            // Each bind stores the position as the view's tag before the anchor data is applied,
            // so a recycled view always carries its current index.
            view.setTag(position);
            view.setAnchorInfo(mAnchorInfos.get(position), position);
        }
    }

    @Override
    public int getItemCount() {
        return  mAnchorInfos.size();
    }

    /**
     * Clears the shared list itself, which empties the caller's list too, and then redraws every
     * row.
     */
    public void clearAnchor(){
        mAnchorInfos.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    }
}
