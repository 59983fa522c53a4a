/*
 * Turns a list of encounter records into RecyclerView rows, each showing a portrait, name, gender
 * icon, car logo and name, place, time and a follow toggle. Any missing field gets fixed
 * placeholder text or a default image. The constructor stores the caller's list itself, not a
 * copy, so the adapter and its owner read and change the same entries. Tapping the follow view
 * sends a follow or unfollow request through QhHttpInterfaceIml. On a reply code of 0 the entry's
 * is_friend flag flips on the UI thread and every row redraws. Tapping the row opens
 * OtherHomePageActivity for the entry's IM id, or shows a toast when the id is empty.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.EncounterInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.person.OtherHomePageActivity;
import com.lantera.qinghua.utils.CarLogoUtils;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class EnCounterAdapter extends RecyclerView.Adapter<EnCounterAdapter.ViewHolder> {

    /**
     * Kept as an Activity rather than a plain Context because rows call startActivityForResult and
     * the network callbacks call runOnUiThread on it.
     */
    private Activity context;
    /**
     * The empty initializer is always replaced by the constructor argument, so that argument must
     * be non-null: getItemCount calls size() on it directly.
     */
    private List<EncounterInfo.Encounter> encounterList = new ArrayList<>();
    private LayoutInflater inflater;

    public EnCounterAdapter(Activity context, List<EncounterInfo.Encounter> encounterList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.encounterList = encounterList;
    }

    @Override
    public EnCounterAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false applies the parent's layout params without attaching
        // the view; RecyclerView attaches it itself.
        View view = inflater.inflate(R.layout.item_encounters, parent,false);
        final ViewHolder viewHolder = new ViewHolder(view);
        // Child views are looked up once per holder here, so onBindViewHolder only writes into the
        // cached fields.
        viewHolder.relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_encounter_item);
        viewHolder.circleImageViewEncounterPhoto = (CircleImageView) view.findViewById(R.id.civ_encounter_photo);
        viewHolder.textViewEncounterName = (TextView) view.findViewById(R.id.tv_encounter_name);
        viewHolder.textViewEncounterCarname = (TextView) view.findViewById(R.id.tv_encounter_car_name);
        viewHolder.textViewEncounterLocation = (TextView) view.findViewById(R.id.tv_encounter_location);
        viewHolder.textViewEncounterTime = (TextView) view.findViewById(R.id.tv_encounter_time);
        viewHolder.imageViewEncounterSex = (ImageView) view.findViewById(R.id.iv_encounter_sex);
        viewHolder.imageViewEncounterCarLogo = (CircleImageView) view.findViewById(R.id.iv_encounter_car_logo);
        viewHolder.textViewFollow = (TextView) view.findViewById(R.id.ckb_is_follow);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A holder marked not recyclable is dropped rather than rebound when it leaves the screen.
        // So the async Glide targets and click listeners below, which capture this holder and this
        // position, never act on a row bound to another entry.
        holder.setIsRecyclable(false);
        // The entry itself may be null. Every field check below tests for that and falls back to
        // its placeholder.
        final EncounterInfo.Encounter encounter = this.encounterList.get(position);
        if (encounter != null && !TextUtils.isEmpty(encounter.portrait)) {
            // If the portrait URL fails to load, the error drawable is shown, so the view never
            // stays empty.
            Glide.with(context).load(encounter.portrait).asBitmap()
                    .error(R.drawable.default_anchor_photo).into(holder.circleImageViewEncounterPhoto);
        } else {
            Glide.with(context).load(R.drawable.default_anchor_photo).asBitmap()
                    .into(holder.circleImageViewEncounterPhoto);
        }
        if (encounter != null && !TextUtils.isEmpty(encounter.name)) {
            holder.textViewEncounterName.setText(encounter.name);
        } else {
            holder.textViewEncounterName.setText("神秘人");
        }
        // Only the exact value "f" picks the female icon. Null, empty or any other value shows the
        // male icon.
        if (encounter != null && !TextUtils.isEmpty(encounter.gender) && encounter.gender.equals("f")) {
            Glide.with(context).load(R.drawable.female_16dp).asBitmap().into(holder.imageViewEncounterSex);
        } else {
            Glide.with(context).load(R.drawable.male_16dp).asBitmap().into(holder.imageViewEncounterSex);
        }

        if (encounter != null && !TextUtils.isEmpty(encounter.model)) {
            // The model string is mapped to a CarInfo that may be null. The logo lookup gets that
            // value as is, and the name branch below checks for null itself.
            CarInfo carInfo = CarLogoUtils.getCarInfo(encounter.model);
            int identify;
            // A logo id of 0 means no logo for this car, and the view is hidden.
            if ((identify = CarLogoUtils.getCarLogoIndentify(carInfo)) != 0) {
                Glide.with(context).load(identify).asBitmap().into(holder.imageViewEncounterCarLogo);
                holder.imageViewEncounterCarLogo.setVisibility(View.VISIBLE);
            } else {
                holder.imageViewEncounterCarLogo.setVisibility(View.GONE);
            }
            if (carInfo != null && !TextUtils.isEmpty(carInfo.brand) && !TextUtils.isEmpty(carInfo.name)) {
                // Brand and name are joined with no separator. The placeholder is used unless both
                // are non-empty.
                holder.textViewEncounterCarname.setText(carInfo.brand + carInfo.name);
            } else {
                holder.textViewEncounterCarname.setText("神秘爱车");
            }
        } else {
            // With no model, both the car name and the logo are set here as well. That way every
            // branch fully defines the car area of the row.
            holder.textViewEncounterCarname.setText("神秘爱车");
            holder.imageViewEncounterCarLogo.setVisibility(View.GONE);
        }

        if (encounter != null && !TextUtils.isEmpty(encounter.locationName)) {
            holder.textViewEncounterLocation.setText(encounter.locationName);
        } else {
            holder.textViewEncounterLocation.setText("神秘地点");
        }
        if (encounter != null && !TextUtils.isEmpty(encounter.time)) {
            holder.textViewEncounterTime.setText(encounter.time);
        } else {
            holder.textViewEncounterTime.setText("神秘时间");
        }
        // The background is applied only inside onResourceReady, so it appears once Glide finishes
        // its async load. The decoded bitmap is not used; the resource id is set directly.
        if (encounter!=null && encounter.is_friend) {
            Glide.with(context).load(R.drawable.followed).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.textViewFollow.setBackgroundResource(R.drawable.followed);
                }
            });
        } else {
            Glide.with(context).load(R.drawable.followed).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    holder.textViewFollow.setBackgroundResource(R.drawable.follow);
                }
            });
        }
        // The click reads is_friend at click time, so after a successful request and rebind the
        // same button sends the opposite request. The entry and position are the ones captured at
        // this bind.
        holder.textViewFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (encounter.is_friend) {
                    cancleFollow(encounter.id, position);
                } else {
                    addFollow(encounter.id, position);
                }
            }
        });
        // Unlike the follow listener, this one looks the entry up again from the list at click
        // time using the captured position.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EncounterInfo.Encounter encounter = encounterList.get(position);
                if (!TextUtils.isEmpty(encounter.IM)) {
                    Intent intent = new Intent(context, OtherHomePageActivity.class);
                    intent.putExtra("imid", encounter.IM);
                    // Started for a result with request code 10000, so the outcome returns to the
                    // hosting Activity's onActivityResult.
                    context.startActivityForResult(intent, 10000);
                } else {
                    ToastUtils.longShow("为匿名用户，暂不支持查看");
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return encounterList.size();
    }

    /**
     * A plain field holder: onCreateViewHolder fills every field, and onBindViewHolder only reads
     * them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout relativeLayout;
        public CircleImageView circleImageViewEncounterPhoto;
        public TextView textViewEncounterName;
        public TextView textViewEncounterCarname;
        public TextView textViewEncounterLocation;
        public TextView textViewEncounterTime;
        public TextView textViewFollow;
        public ImageView imageViewEncounterSex;
        public CircleImageView imageViewEncounterCarLogo;


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Sends a follow request for the given id and reports failure with a short toast. A reply
     * whose code is not 0 changes nothing and shows nothing.
     */
    private void addFollow(String id, final int position) {
        QhHttpInterfaceIml.getInstance().addFollow(id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                ToastSimple.makeText(context, R.string.tip_follow_fail, 1000.0).show();
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {
                ErrorInfo errorInfo = (ErrorInfo) t;
                if (errorInfo.code == 0) {
                    context.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is changed on the shared list entry at the bound
                                    // position. notifyDataSetChanged then rebinds every row, which
                                    // redraws the follow background from the new flag.
                                    encounterList.get(position).is_friend = true;
                                    notifyDataSetChanged();
                                }
                            }
                    );
                }
            }
        }, ErrorInfo.class));
    }

    /**
     * Mirror of addFollow for unfollowing: same failure toast pattern and the same code-0 check,
     * but it sets is_friend to false.
     */
    private void cancleFollow(String id, final int position) {
        QhHttpInterfaceIml.getInstance().cancelFollow(id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                ToastSimple.makeText(context, R.string.tip_cancelfollow_fail, 1000.0).show();
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {
                ErrorInfo errorInfo = (ErrorInfo) t;
                if (errorInfo.code == 0) {
                    context.runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    encounterList.get(position).is_friend = false;
                                    notifyDataSetChanged();
                                }
                            }
                    );
                }
            }
        }, ErrorInfo.class));
    }
}
