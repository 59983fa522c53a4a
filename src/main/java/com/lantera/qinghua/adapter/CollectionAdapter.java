/*
 * Lists collected shops in a RecyclerView, one item_collectiones row for each CollectionInfo.Shop,
 * showing photo, name, location and price per person. onCreateViewHolder looks up the views once
 * per holder, and onBindViewHolder fills them from the shop at that position. The shop list is the
 * caller's own list, kept by reference.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CollectionInfo;

import java.util.ArrayList;
import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {
    private LayoutInflater layoutInflater;
    private Context context;
    private List<CollectionInfo.Shop> shopList = new ArrayList<>();
    public CollectionAdapter(List<CollectionInfo.Shop> collectionInfos,Context context){
        layoutInflater= LayoutInflater.from(context);
        // Replaces the empty default list with the caller's list; getItemCount reads its size
        // directly, so it must not be null.
        shopList = collectionInfos;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=layoutInflater.inflate(R.layout.item_collectiones,parent,false);
        ViewHolder viewHolder=new ViewHolder(view);
        viewHolder.linearLayoutCollectionItem=(LinearLayout)view.findViewById(R.id.ll_collection_item);
        viewHolder.textViewCollectionName=(TextView)view.findViewById(R.id.tv_collection_name);
        viewHolder.textViewCollectionLoc=(TextView)view.findViewById(R.id.tv_collection_loc);
        viewHolder.textViewCollectionPrice=(TextView)view.findViewById(R.id.tv_collection_price);
        viewHolder.imageViewCollectionPhoto=(ImageView)view.findViewById(R.id.iv_collection_photo);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each field is set only when non-empty. An empty value clears what a recycled row showed
        // before.
        CollectionInfo.Shop shop = shopList.get(position);
        if(!TextUtils.isEmpty(shop.pic)){
            // asBitmap makes Glide decode the image as a still picture, even when the source is
            // animated.
            Glide.with(context).load(shop.pic).asBitmap().into(holder.imageViewCollectionPhoto);
        } else {
            // Glide.clear cancels any load still pending for this recycled view, so an older
            // shop's photo cannot arrive after the image has been blanked.
            Glide.clear(holder.imageViewCollectionPhoto);
            holder.imageViewCollectionPhoto.setImageDrawable(null);
        }
        if(!TextUtils.isEmpty(shop.name)){
            holder.textViewCollectionName.setText(shop.name);
        } else {
            holder.textViewCollectionName.setText("");
        }
        if(!TextUtils.isEmpty(shop.shop_loc)){
            holder.textViewCollectionLoc.setText(shop.shop_loc);
        } else {
            holder.textViewCollectionLoc.setText("");
        }
        if(!TextUtils.isEmpty(shop.per_capita)){
            // per_capita is shown as a whole amount with a fixed ".00" suffix; for example "58"
            // becomes "￥58.00/人".
            holder.textViewCollectionPrice.setText("￥"+shop.per_capita+".00/人");
        } else {
            holder.textViewCollectionPrice.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return shopList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout linearLayoutCollectionItem;
        public ImageView imageViewCollectionPhoto;
        public TextView textViewCollectionName;
        public TextView textViewCollectionLoc;
        public TextView textViewCollectionPrice;
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
