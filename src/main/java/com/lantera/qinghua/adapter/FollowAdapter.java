/*
 * Shows the list of followed users as RecyclerView rows, with the same placeholder and
 * default-image rules as the encounter list. The follow badge is drawn through a Glide
 * RequestManager supplied by the caller. Tapping the badge of an entry marked as a friend sends an
 * unfollow request. On code 0 that entry is removed from the caller's own list, the rows are
 * redrawn, and the optional OnCancleFollow listener is told. The two constructors differ only in
 * whether that listener is given.
 */
package com.lantera.qinghua.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.FriendInfo;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.person.OtherHomePageActivity;
import com.lantera.qinghua.utils.CarLogoUtils;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<FollowAdapter.ViewHolder> {

    private Activity context;
    private List<FriendInfo.Friend> friends = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * May be null. In that case the follow badge background is never set by this adapter and keeps
     * whatever the layout defines.
     */
    private RequestManager mRequestManager;
    /**
     * Null when the three-argument constructor is used. update() is then skipped after an
     * unfollow.
     */
    private OnCancleFollow mCallBack;

    public FollowAdapter(Activity context, List<FriendInfo.Friend> friends, RequestManager requestManagers) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.friends = friends;
        this.mRequestManager = requestManagers;
    }

    public FollowAdapter(Activity context, List<FriendInfo.Friend> friends, OnCancleFollow callBack, RequestManager requestManager) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.friends = friends;
        this.mCallBack = callBack;
        this.mRequestManager = requestManager;
    }

    @Override
    public FollowAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_follows, parent, false);
        final ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.linearLayoutFollowItem = (LinearLayout) view.findViewById(R.id.ll_follow_item);
        viewHolder.circleImageViewFollowPhoto = (CircleImageView) view.findViewById(R.id.civ_follow_photo);
        viewHolder.textViewFollowName = (TextView) view.findViewById(R.id.tv_follow_name);
        viewHolder.textViewFollowCarname = (TextView) view.findViewById(R.id.tv_follow_car_name);
        viewHolder.imageViewFollowSex = (ImageView) view.findViewById(R.id.iv_follow_sex);
        viewHolder.imageViewFollowCarLogo = (ImageView) view.findViewById(R.id.iv_follow_car_logo);
        viewHolder.textViewIsFollow = (TextView) view.findViewById(R.id.tv_is_follow);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final FollowAdapter.ViewHolder holder, final int position) {
        // Holders are not recycled, so the async badge targets and captured listeners stay tied to
        // this row's entry.
        holder.setIsRecyclable(false);
        final FriendInfo.Friend friend = friends.get(position);

        if (friend != null && !TextUtils.isEmpty(friend.portrait)) {
            Glide.with(context).load(friend.portrait).asBitmap()
                    .error(R.drawable.default_anchor_photo).into(holder.circleImageViewFollowPhoto);
        } else {
            Glide.with(context).load(R.drawable.default_anchor_photo).asBitmap()
                    .into(holder.circleImageViewFollowPhoto);
        }
        if (friend != null && !TextUtils.isEmpty(friend.name)) {
            holder.textViewFollowName.setText(friend.name);
        } else {
            holder.textViewFollowName.setText("神秘人");
        }
        if (friend != null && !TextUtils.isEmpty(friend.gender) && friend.gender.equals("f")) {
            Glide.with(context).load(R.drawable.female_16dp).asBitmap().into(holder.imageViewFollowSex);
        } else {
            Glide.with(context).load(R.drawable.male_16dp).asBitmap().into(holder.imageViewFollowSex);
        }

        if (friend != null && !TextUtils.isEmpty(friend.model)) {
            CarInfo carInfo = CarLogoUtils.getCarInfo(friend.model);
            int identify;
            if ((identify = CarLogoUtils.getCarLogoIndentify(carInfo)) != 0) {
                // The logo is set synchronously from the resource id, unlike the encounter list,
                // which loads it through Glide.
                holder.imageViewFollowCarLogo.setImageResource(identify);
                holder.imageViewFollowCarLogo.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewFollowCarLogo.setVisibility(View.GONE);
            }
            if (carInfo != null && !TextUtils.isEmpty(carInfo.brand) && !TextUtils.isEmpty(carInfo.name)) {
                holder.textViewFollowCarname.setText(carInfo.brand + carInfo.name);
            } else {
                holder.textViewFollowCarname.setText("神秘爱车");
            }
        } else {
            holder.imageViewFollowCarLogo.setVisibility(View.GONE);
            holder.textViewFollowCarname.setText("神秘爱车");
        }

        // Both branches need mRequestManager. The badge background is set only once the async load
        // calls onResourceReady.
        if (friend != null && friend.is_friend && mRequestManager != null) {
            mRequestManager.load(R.drawable.followed).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.textViewIsFollow.setBackgroundResource(R.drawable.followed);
                }
            });
        } else if (mRequestManager != null) {
            mRequestManager.load(R.drawable.follow).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.textViewIsFollow.setBackgroundResource(R.drawable.follow);
                }
            });
        }


        holder.linearLayoutFollowItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend != null && !TextUtils.isEmpty(friend.IM)) {
                    Intent intent = new Intent(context, OtherHomePageActivity.class);
                    intent.putExtra("imid", friend.IM);
                    context.startActivityForResult(intent, 10000);
                } else {
                    ToastUtils.longShow("为匿名用户，暂不支持查看");
                }
            }
        });

        // The click only acts when is_friend is true; for any other entry it does nothing.
        holder.textViewIsFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (friend.is_friend) {
                    QhHttpInterfaceIml.getInstance().cancelFollow(friend.id,
                            new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                                @Override
                                public void onFailue(String msg, OkHttpCallBackIml callBack) {
                                    ToastSimple.makeText(context, R.string.tip_cancelfollow_fail, 1000.0).show();
                                }

                                @Override
                                public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {
                                    ErrorInfo errorInfo = (ErrorInfo) t;
                                    if (errorInfo.code == 0) {
                                        // Removes by object, meaning the first list element equal
                                        // to this friend, not the element at the captured
                                        // position. So the matching entry is taken out even if
                                        // earlier removals shifted positions.
                                        friends.remove(friend);
                                        notifyDataSetChanged();
                                        // update() is called after the list has shrunk and the
                                        // adapter has been notified, so the listener sees the new
                                        // contents.
                                        if (mCallBack != null) {
                                            mCallBack.update();
                                        }
                                    }
                                }
                            }, ErrorInfo.class));
                }
            }

        });

    }

    @Override
    public int getItemCount() {
        return this.friends.size();
    }

    /**
     * Plain field holder; onCreateViewHolder fills every field before any bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public LinearLayout linearLayoutFollowItem;
        public ImageView imageViewFollowCarLogo;
        public CircleImageView circleImageViewFollowPhoto;
        public TextView textViewFollowName;
        public TextView textViewFollowCarname;
        public TextView textViewIsFollow;
        public ImageView imageViewFollowSex;
    }

    /**
     * Called only after a successful unfollow has removed an entry from the shared list.
     */
    public interface OnCancleFollow {
        void update();
    }
}
