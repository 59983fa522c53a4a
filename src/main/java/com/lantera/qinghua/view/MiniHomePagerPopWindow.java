/*
 * Builds a small profile card from an inflated layout and fills it from either the app's own user
 * record (setData) or an instant-messaging profile (setTIMUserProfileData). It also drives a
 * follow/unfollow button through HTTP form posts. Both fill methods share the isMySelf and
 * isFollow flags. When the viewed user is the logged-in user, they hide the follow row and stretch
 * the card to screen width. Otherwise they restore the size captured at inflation. The follow
 * button and the avatar tap only act on data stored by setData, so that call, and setImid for the
 * avatar extra, must come before the user taps. Network callbacks post their UI updates back
 * through the Activity that owns the context.
 */
package com.lantera.qinghua.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.person.HomePageActivity;
import com.lantera.qinghua.ui.person.OtherHomePageActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.TimeUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.tencent.TIMFriendGenderType;
import com.tencent.TIMUserProfile;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 类描述： mini主页信息
 */
public class MiniHomePagerPopWindow {

    /**
     * Log tag taken from the runtime class name, used by every LogUtils call here.
     */
    private final String TAG = getClass().getSimpleName();
    private Context context;
    private View view;
    private CircleImageView circleImageView;
    private CircleImageView circleImageViewUserCarLogo;
    private TextView textViewUserName;
    private ImageView imageViewUserSex;
    private TextView textViewCarLogoName;
    private TextView textViewAttention;
    private TextView textViewSumListenTime;
    private TextView textViewSumCost;
    private TextView textViewEncounterCount;
    private TextView textViewCallService;
    /**
     * Stored only by setData, and only when its data part is non-null. setTIMUserProfileData never
     * touches it, so the follow click and the avatar intent see whatever setData stored last, or
     * null.
     */
    private CommonUserInfo commonUserInfo;
    /**
     * Passed through unchanged as the "imid" extra when the avatar is tapped.
     */
    private String imId;
    private LinearLayout mAttentionLl;
    /**
     * Chooses which request the follow button sends: true sends cancleFollow, false sends
     * addFollow. setFollow and setUnFollow keep it in step with the button text.
     */
    private boolean isFollow;
    /**
     * Recomputed at the start of each fill method. It decides the card size, whether the follow
     * row is hidden, and which home page activity the avatar opens.
     */
    private boolean isMySelf;
    private RelativeLayout mRootRl;
    private LinearLayout mRootLl;
    /**
     * Counts retries of a failed follow request. It goes back to 0 only after the retries run out,
     * not after a response arrives.
     */
    private int followRequestCount = 0;
    /**
     * Counts retries of a failed unfollow request. It goes back to 0 on any response and after the
     * retries run out.
     */
    private int unFollowRequestCount = 0;
    /**
     * Size of the inner card as declared in the layout, saved so the non-self branch can undo the
     * full-width size used for the user's own card.
     */
    private int mRootLlWidth;
    private int mRootLlHeight;

    /**
     * The context must be an Activity: every network callback casts it to Activity to call
     * runOnUiThread, and it also starts the home page activities.
     */
    public MiniHomePagerPopWindow(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        // No parent is given, so the caller must attach the returned view, for example as a
        // popup's content, before it is shown.
        view = LayoutInflater.from(context).inflate(R.layout.popwindow_mini_homepage, null);
        circleImageView = (CircleImageView) view.findViewById(R.id.civ_user_mini_photo);
        circleImageViewUserCarLogo = (CircleImageView) view.findViewById(R.id.civ_mini_user_car_logo);
        textViewUserName = (TextView) view.findViewById(R.id.tv_mini_user_name);
        imageViewUserSex = (ImageView) view.findViewById(R.id.iv_mini_user_sex);
        textViewCarLogoName = (TextView) view.findViewById(R.id.tv_mini_user_car_logo_name);
        textViewAttention = (TextView) view.findViewById(R.id.tv_attention_mini_user);
        textViewSumListenTime = (TextView) view.findViewById(R.id.tv_sum_listen_time);
        textViewSumCost = (TextView) view.findViewById(R.id.tv_sum_cost);
        textViewEncounterCount = (TextView) view.findViewById(R.id.tv_encounter_sum_count);
        textViewCallService = (TextView) view.findViewById(R.id.tv_call_service);
        mAttentionLl = (LinearLayout) view.findViewById(R.id.ll_attention);
        mRootRl = (RelativeLayout) view.findViewById(R.id.rl_nini_root);
        mRootLl = (LinearLayout) view.findViewById(R.id.ll_mini_homepage);
        // These may be pixel sizes or the MATCH_PARENT/WRAP_CONTENT constants. They are restored
        // exactly as read.
        mRootLlWidth = mRootLl.getLayoutParams().width;
        mRootLlHeight = mRootLl.getLayoutParams().height;

        textViewAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both requests send the viewed user's id as the "friend" field, so nothing is
                // sent until setData has supplied that id.
                if (commonUserInfo != null
                        && commonUserInfo.data != null
                        && commonUserInfo.data.id != null) {
                    if (isFollow) {
                        cancleFollow(commonUserInfo.data.id);
                    } else {
                        addFollow(commonUserInfo.data.id);
                    }
                } else {
                    LogUtils.e(TAG, "关注按钮,数据不完整,不能发起请求");
                }
            }
        });

        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The choice rests on the isMySelf value from the most recent fill call. The
                // extras are added the same way in both cases, even when commonUserInfo or imId is
                // still null.
                if(isMySelf){
                    intent = new Intent(context, HomePageActivity.class);
                }else{
                    intent = new Intent(context, OtherHomePageActivity.class);
                }
                intent.putExtra("commonuserinfo", commonUserInfo);
                intent.putExtra("imid", imId);
                context.startActivity(intent);
            }
        });
    }

    public View getView() {
        return view;
    }

    public void setImid(String imid) {
        this.imId = imid;
    }


    /**
     * Self detection compares the logged-in user's id with the shown user's id. This assumes
     * UserInfoManager already holds a user whose data part is non-null.
     */
    public void setData(CommonUserInfo commonUserInfo) {
        if (commonUserInfo != null && commonUserInfo.data != null
                && UserInfoManager.getInstance().getUserInfo().data.id != null
                && UserInfoManager.getInstance().getUserInfo().data.id.equals(commonUserInfo.data.id)) {
            isMySelf = true;
        } else {
            isMySelf = false;
        }

        if (commonUserInfo != null && commonUserInfo.data != null) {
            this.commonUserInfo = commonUserInfo;
            //加载图像
            if (!TextUtils.isEmpty(commonUserInfo.data.portrait)) {
                // A failed portrait download falls back to the default photo through error().
                Glide.with(circleImageView.getContext())
                        .load(commonUserInfo.data.portrait)
                        .error(R.drawable.default_item_user_photo)
                        .into(circleImageView);
            } else {
                Glide.with(circleImageView.getContext())
                        .load(R.drawable.default_item_user_photo)
                        .into(circleImageView);
            }

            //加载用户名
            if (!TextUtils.isEmpty(commonUserInfo.data.name)) {
                textViewUserName.setText(commonUserInfo.data.name);
            } else {
                // Placeholder name used when the name is missing or empty.
                textViewUserName.setText("神秘人");
            }

            //加载性别
            if (!TextUtils.isEmpty(commonUserInfo.data.gender)) {
                // Only "f" selects the female icon. Any other non-empty value shows the male icon.
                if (commonUserInfo.data.gender.equals("f")) {
                    Glide.with(imageViewUserSex.getContext())
                            .load(R.drawable.female_16dp)
                            .into(imageViewUserSex);
                } else {
                    Glide.with(imageViewUserSex.getContext())
                            .load(R.drawable.male_16dp)
                            .into(imageViewUserSex);
                }
            } else {
                //默认为女
                Glide.with(imageViewUserSex.getContext())
                        .load(R.drawable.female_16dp)
                        .into(imageViewUserSex);
            }

            //加载车型
            if (!TextUtils.isEmpty(commonUserInfo.data.model)) {
                // The model string is the key into the shared car table. A key that is not in the
                // table gives null and the placeholder car name.
                CarInfo carInfo = CarInfoModel.mCarData.get(commonUserInfo.data.model);
                if (carInfo != null && !TextUtils.isEmpty(carInfo.brand) && !TextUtils.isEmpty(carInfo.name)) {
                    textViewCarLogoName.setText(carInfo.brand + carInfo.name);
                } else {
                    // The logo view is hidden here and shown again below when a logo is found.
                    circleImageViewUserCarLogo.setVisibility(View.GONE);
                    textViewCarLogoName.setText("神秘爱车");
                }

                // The logo check runs separately from the name check, so a car that has a logo but
                // no brand/name shows the logo next to the placeholder text.
                if (carInfo != null && !TextUtils.isEmpty(carInfo.logo)) {
                    circleImageViewUserCarLogo.setVisibility(View.VISIBLE);
                    // Drops the file extension to get a drawable name, for example "audi.png"
                    // becomes "audi". The logo must contain a dot: with none, indexOf gives -1 and
                    // substring throws, and nothing in this method catches it.
                    String carLogo = carInfo.logo.substring(0, carInfo.logo.indexOf("."));
                    // Looks the drawable up by its "package:drawable/name" form. A name with no
                    // matching resource gives 0.
                    int identify = QingHuaApplication.getInstance().getResources().getIdentifier(QingHuaApplication.getInstance().getPackageName() + ":drawable/" + carLogo, null, null);
                    Glide.with(circleImageViewUserCarLogo.getContext())
                            .load(identify)
                            .into(circleImageViewUserCarLogo);
                } else {
                    circleImageViewUserCarLogo.setVisibility(View.GONE);
                }
            } else {
                circleImageViewUserCarLogo.setVisibility(View.GONE);
                textViewCarLogoName.setText("神秘爱车");
            }

            // The view is reused between calls, so the follow row is shown again first. This
            // undoes a GONE left by an earlier self profile.
            mAttentionLl.setVisibility(View.VISIBLE);
            //加载是否是好友
            if (isMySelf) {
                mAttentionLl.setVisibility(View.GONE);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int screenWidth = windowManager.getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams layoutParams = mRootLl.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = DensityUtils.dp2px(200);
                mRootLl.setLayoutParams(layoutParams);
            } else {
                // Another user's card goes back to the layout's own size, which undoes any
                // self-card resize from an earlier call.
                ViewGroup.LayoutParams layoutParams = mRootLl.getLayoutParams();
                layoutParams.width = mRootLlWidth;
                layoutParams.height = mRootLlHeight;
                mRootLl.setLayoutParams(layoutParams);
                // is_friend sets the initial button state. setFollow and setUnFollow already set
                // isFollow, so the two assignments after them repeat the same value.
                if (commonUserInfo.data.is_friend) {
                    setFollow();
                    isFollow = true;
                } else {
                    setUnFollow();
                    isFollow = false;
                }
            }

            //总收听
            if (!TextUtils.isEmpty(commonUserInfo.data.listen)) {
                // The raw listen value is formatted by TimeUtils before it is shown.
                textViewSumListenTime.setText("总收听\n" + TimeUtils.getListenTime(commonUserInfo.data.listen));
            } else {
                textViewSumListenTime.setText("总收听\n分");
            }
            //总打赏
            if (!TextUtils.isEmpty(commonUserInfo.data.total_gift_price)) {
                textViewSumCost.setText("总打赏\n" + commonUserInfo.data.total_gift_price + "币");
            } else {
                textViewSumCost.setText("总打赏\n0币");
            }
            //邂逅人数
            if (!TextUtils.isEmpty(commonUserInfo.data.meet)) {
                textViewEncounterCount.setText("邂逅\n" + commonUserInfo.data.meet + "人");
            } else {
                textViewEncounterCount.setText("邂逅\n0人");
            }
            //呼叫服务
            if (!TextUtils.isEmpty(commonUserInfo.data.service_time)) {
                textViewCallService.setText("呼叫服务\n" + commonUserInfo.data.service_time + "次");
            } else {
                textViewCallService.setText("呼叫服务\n0次");
            }

        } else {
            // With no usable data, only the follow row is reset. The texts and images from the
            // previous fill stay as they were, and commonUserInfo keeps its old value.
            mAttentionLl.setVisibility(View.VISIBLE);
            setUnFollow();
            isFollow = false;
        }
    }

    /**
     * Self detection here compares the logged-in user's identify field with the profile's
     * identifier.
     */
    public void setTIMUserProfileData(TIMUserProfile timUserProfile) {
        if (timUserProfile != null) {
            if (UserInfoManager.getInstance().getUserInfo().data.id != null
                    && UserInfoManager.getInstance().getUserInfo().data.identify.equals(timUserProfile.getIdentifier())) {
                isMySelf = true;
            } else {
                isMySelf = false;
            }
            //加载图像
            if (!TextUtils.isEmpty(timUserProfile.getFaceUrl())) {
                Glide.with(circleImageView.getContext())
                        .load(timUserProfile.getFaceUrl())
                        .error(R.drawable.default_item_user_photo)
                        .into(circleImageView);
            } else {
                // Unlike the other loads, this one takes the popup's context rather than the
                // view's context. Both refer to the same context passed to the constructor.
                Glide.with(context)
                        .load(R.drawable.default_item_user_photo)
                        .into(circleImageView);
            }

            //加载用户名
            if (!TextUtils.isEmpty(timUserProfile.getNickName())) {
                textViewUserName.setText(timUserProfile.getNickName());
            } else {
                textViewUserName.setText("神秘人");
            }

            //加载性别
            TIMFriendGenderType gender = timUserProfile.getGender();
            // Any gender other than Male, including unknown, shows the female icon.
            if (gender == TIMFriendGenderType.Male) {
                Glide.with(imageViewUserSex.getContext())
                        .load(R.drawable.male_16dp)
                        .into(imageViewUserSex);
            } else {
                //默认为女
                Glide.with(imageViewUserSex.getContext())
                        .load(R.drawable.female_16dp)
                        .into(imageViewUserSex);
            }
            //加载数据
            Map<String, byte[]> customInfo = timUserProfile.getCustomInfo();
            // Custom profile fields arrive as raw bytes keyed by tag name. A missing key gives
            // null here.
            byte[] bytesVehicle = customInfo.get("Tag_Profile_Custom_Vehicle");
            byte[] bytesListen = customInfo.get("Tag_Profile_Custom_Listen");
            byte[] bytesContriBt = customInfo.get("Tag_Profile_Custom_Contribt");
            try {
                //默认数据
                textViewEncounterCount.setText("邂逅\n0人");
                textViewCallService.setText("呼叫服务\n0次");
                textViewSumListenTime.setText("总收听\n0分");
                textViewSumCost.setText("总打赏\n0币");
                circleImageViewUserCarLogo.setVisibility(View.GONE);
                textViewCarLogoName.setText("神秘爱车");
                // INVISIBLE keeps the row's space, unlike GONE, so the card keeps its size until
                // the self/other branch below runs.
                mAttentionLl.setVisibility(View.INVISIBLE);

                // The bytes are decoded with the platform default charset. Fields are read in the
                // order listen, contribution, vehicle, so a missing listen field also leaves the
                // other two at their defaults.
                String listen = new String(bytesListen);
                //总收听
                if (!TextUtils.isEmpty(listen)) {
                    textViewSumListenTime.setText("总收听\n" + TimeUtils.getListenTime(listen));
                } else {
                    textViewSumListenTime.setText("总收听\n0分");
                }
                String contriBt = new String(bytesContriBt);
                //总打赏
                if (!TextUtils.isEmpty(contriBt)) {
                    textViewSumCost.setText("总打赏\n" + contriBt+"币");
                } else {
                    textViewSumCost.setText("总打赏\n0币");
                }
                String s = new String(bytesVehicle);
                //加载车型
                CarInfo carInfo = CarInfoModel.mCarData.get(s);
                if (carInfo != null && !TextUtils.isEmpty(carInfo.brand) && !TextUtils.isEmpty(carInfo.name)) {
                    textViewCarLogoName.setText(carInfo.brand + carInfo.name);
                } else {
                    circleImageViewUserCarLogo.setVisibility(View.GONE);
                    textViewCarLogoName.setText("神秘爱车");
                }

                if (carInfo != null && !TextUtils.isEmpty(carInfo.logo)) {
                    circleImageViewUserCarLogo.setVisibility(View.VISIBLE);
                    // Same dot requirement as in setData. Here a logo without a dot throws inside
                    // the try and is only logged.
                    String carLogo = carInfo.logo.substring(0, carInfo.logo.indexOf("."));
                    int identify = QingHuaApplication.getInstance().getResources().getIdentifier(QingHuaApplication.getInstance().getPackageName() + ":drawable/" + carLogo, null, null);
                    Glide.with(circleImageViewUserCarLogo.getContext())
                            .load(identify)
                            .into(circleImageViewUserCarLogo);
                } else {
                    circleImageViewUserCarLogo.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                //自定义资料字段缺失时会发生异常
                LogUtils.e(TAG, "发生了异常:"+e.getMessage()+":"+e.getClass().getSimpleName());
            }

            //加载是否是好友
            if (isMySelf) {
                // Same resize rules as in setData. This branch runs after the try block, so it
                // happens even when a custom field was missing.
                mAttentionLl.setVisibility(View.GONE);
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                int screenWidth = windowManager.getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams layoutParams = mRootLl.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = DensityUtils.dp2px(200);
                mRootLl.setLayoutParams(layoutParams);
            } else {
                ViewGroup.LayoutParams layoutParams = mRootLl.getLayoutParams();
                layoutParams.width = mRootLlWidth;
                layoutParams.height = mRootLlHeight;
                mRootLl.setLayoutParams(layoutParams);
                // This profile carries no friend flag, so another user's button always starts as
                // "follow". It is still hidden by the INVISIBLE set above, unless the try block
                // threw before reaching that line.
                setUnFollow();
            }

        }
    }

    /**
     * Posts the logged-in user's id, a token from TokenUtils and the target id as a form. On
     * success the button switches to the followed state.
     */
    private void addFollow(String id) {
        RequestBody formBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("friend", id)
                .build();
        final Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.ADD_FOLLOW)
                .post(formBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A network failure re-enqueues a fresh call for the same request, reusing this
                // callback. With a maximum of 3, for example, the counter goes 0, 1, 2 across
                // three retries; when it reaches 3, the fourth failure shows the toast and resets
                // the counter.
                if (followRequestCount < AppConstants.MAX_REQUEST_COUNT) {
                    followRequestCount += 1;
                    HttpClient.getInstance().newCall(request).enqueue(this);
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("关注出错,请检查您的网络设置:" + e.getMessage());
                        }
                    });
                    followRequestCount = 0;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An HTTP status outside 2xx closes the response and reports an error without
                // reading the body.
                if (!response.isSuccessful()) {
                    LogUtils.e(TAG, "MINI主页关注发生了错误");
                    response.close();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("关注出错");
                        }
                    });
                    return;
                }

                // The body can be read only once, and this read also releases the connection.
                String jsondata = response.body().string();
                LogUtils.e(TAG, "关注:" + jsondata);
                final ErrorInfo errorInfo = new Gson().fromJson(jsondata, ErrorInfo.class);
                // A code of 0 in the returned JSON means success. Any other code shows the
                // server's msg.
                if (errorInfo.code == 0) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setFollow also sets isFollow, so the next tap sends an unfollow.
                            setFollow();
                        }
                    });
                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("关注出错:" + errorInfo.msg);
                        }
                    });
                }
            }
        });
    }


    /**
     * Mirror of addFollow against the unfollow endpoint. It uses its own retry counter, and
     * success returns the button to the unfollowed state.
     */
    private void cancleFollow(String id) {
        RequestBody formBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("friend", id)
                .build();
        final Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.CANCLE_FOLLOW)
                .post(formBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // The retry logic matches addFollow, counted by unFollowRequestCount.
                if (unFollowRequestCount < AppConstants.MAX_REQUEST_COUNT) {
                    unFollowRequestCount += 1;
                    HttpClient.getInstance().newCall(request).enqueue(this);
                } else {
                    ToastUtils.showShort("取消关注出错,请检查您的网络设置:" + e.getMessage());
                    unFollowRequestCount = 0;
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any response, successful or not, clears the retry count before the status is
                // checked.
                unFollowRequestCount = 0;
                if (!response.isSuccessful()) {
                    response.close();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShort("取消关注出错");
                        }
                    });
                    // The error toast is already queued before the callback ends by throwing.
                    throw new IOException("Unexpected code " + response);
                }

                String jsonData = response.body().string();
                ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                if (errorInfo.code == 0) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setUnFollow clears isFollow, so the next tap sends a follow again.
                            setUnFollow();
                        }
                    });
                } else {
                    ToastUtils.showShort("取消关注出错,:" + errorInfo.msg);
                }
            }
        });
    }

    /**
     * Sets isFollow together with the button look, so the flag and the label cannot drift apart
     * when either setter is used.
     */
    private void setFollow() {
        isFollow = true;
        textViewAttention.setText("已关注");
        textViewAttention.setTextColor(Color.parseColor("#d10843"));
        textViewAttention.setBackgroundResource(R.drawable.shape_rectangle_anchor_error_text_bg);
    }

    private void setUnFollow() {
        isFollow = false;
        textViewAttention.setText("关注");
        textViewAttention.setTextColor(Color.parseColor("#ffffff"));
        textViewAttention.setBackgroundResource(R.drawable.shape_rectangle_login_normal);
    }

    /**
     * Public reset that shows the follow row in the unfollowed state whatever the real relation
     * is. It does not change the card size or isMySelf.
     */
    public void showAttenTion() {
        if (mAttentionLl != null) {
            mAttentionLl.setVisibility(View.VISIBLE);
            setUnFollow();
        }
    }
}
