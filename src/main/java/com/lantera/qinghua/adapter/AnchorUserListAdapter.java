/*
 * Shows a row of user avatars from Tencent IM profiles, with rank badges for the top three, a car
 * logo and a click callback on each avatar. Binding picks the badge from the position, a fallback
 * avatar from the identifier and the logo from CarLogoUtils. It resets each optional view so that
 * recycled rows drop their earlier state. A tap on an avatar hands that profile to the registered
 * OnRecyclerViewItemClickListener, if one is set.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.R;
import com.lantera.qinghua.utils.CarLogoUtils;
import com.lantera.qinghua.view.CircleImageView;
import com.tencent.TIMUserProfile;

import java.util.ArrayList;
import java.util.List;

public class AnchorUserListAdapter extends RecyclerView.Adapter<AnchorUserListAdapter.ViewHolder>   {
    private List<TIMUserProfile> timUserProfiles = new ArrayList<TIMUserProfile>();
    private LayoutInflater inflater;
    private Context context;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public AnchorUserListAdapter(Context context, List<TIMUserProfile> timUserProfileList) {

        inflater = LayoutInflater.from(context);
        // The list is kept by reference, so changes the caller makes show up after a notify call.
        this.timUserProfiles = timUserProfileList;
        this.context = context;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public AnchorUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_anchor_user_list, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.circleImageView = (CircleImageView) view.findViewById(R.id.civ_item_user_photo);
        viewHolder.rankImageView = (ImageView) view.findViewById(R.id.iv_item_user_ranktop);
        viewHolder.carLogoImageView = (CircleImageView) view.findViewById(R.id.iv_item_user_car_logo);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final AnchorUserListAdapter.ViewHolder holder, final int position) {
        if (timUserProfiles == null || position > timUserProfiles.size()) {
            return;
        }
        final TIMUserProfile profile = timUserProfiles.get(position);

        if (profile == null) {
            return;
        }

        // Positions 0, 1 and 2 get the top1, top2 and top3 badges; every later position hides the
        // badge with GONE, which also clears a badge left on a recycled holder.
        if (position == 0) {
            holder.rankImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.top1_12dp).into(holder.rankImageView);
        } else if (position == 1) {
            holder.rankImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.top2_12dp).into(holder.rankImageView);
        } else if (position == 2) {
            holder.rankImageView.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.top3_12dp).into(holder.rankImageView);
        } else {
            holder.rankImageView.setVisibility(View.GONE);
        }

        // This fallback is shown when the face image fails to load: default_avatar for identifiers
        // starting with "TR", such as "TR1001", and default_item_user_photo for all others.
        int defaultPhoto = R.drawable.default_item_user_photo;

        if (!TextUtils.isEmpty(profile.getIdentifier()) && profile.getIdentifier().startsWith("TR")) {
            defaultPhoto = R.drawable.default_avatar;
        }

        // The URL is stored under the R.id.image_tag key rather than as the plain view tag, which
        // Glide uses for its own request when loading into a view.
        holder.circleImageView.setTag(R.id.image_tag, profile.getFaceUrl());
        if (holder.circleImageView.getTag(R.id.image_tag) != null && timUserProfiles.get(position).getFaceUrl() == holder.circleImageView.getTag(R.id.image_tag)) {
            // asBitmap loads a still bitmap and dontAnimate skips the fade-in; if the load fails,
            // the fallback chosen above is shown.
            Glide.with(context).load(profile.getFaceUrl()).asBitmap().dontAnimate().error(defaultPhoto).into(holder.circleImageView);
        }

        // The logo is hidden first so a recycled row loses any earlier one; it is shown again only
        // when CarLogoUtils returns a nonzero drawable id.
        holder.carLogoImageView.setVisibility(View.GONE);
        if (timUserProfiles.get(position) != null) {
            int indentify = CarLogoUtils.getCarLogoIndentify(profile);
            if (indentify != 0) {
                holder.carLogoImageView.setVisibility(View.VISIBLE);
                Glide.with(context).load(indentify).into(holder.carLogoImageView);
            }
        }

        // The listener keeps the position from bind time, and the size check at tap time skips the
        // callback if the list has shrunk below that position since.
        holder.circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null && timUserProfiles.size() > position) {
                    mOnItemClickListener.onItemClick(timUserProfiles.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return timUserProfiles.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView circleImageView;
        public ImageView rankImageView;
        public CircleImageView carLogoImageView;

        public ViewHolder(View view) {
            super(view);
        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(TIMUserProfile userProfile);
    }
}
