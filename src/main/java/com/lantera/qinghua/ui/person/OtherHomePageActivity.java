/*
 * Shows another user's profile page and lets the viewer follow or unfollow that user. initView
 * takes a CommonUserInfo and an IM id from the launching Intent, binds that copy at once, then
 * asks the server for fresh user info and binds again when the reply succeeds. isFollow holds the
 * button's current state. Only setFollow and setUnFollow change it: bindData calls them from the
 * server's is_friend value, and the follow requests call them when they get a code-0 reply. When
 * the page is left by back or by the action-bar right image, setResult hands the updated info back
 * to the caller only if the follow state changed.
 */
package com.lantera.qinghua.ui.person;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.BitmapUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ScreenUtils;
import com.lantera.qinghua.utils.TimeUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.view.CircleImageView;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class OtherHomePageActivity extends BaseActivity {
    private ImageView imageViewUserBackground;//用户背景
    private CircleImageView circleImageViewUserPhoto;//圆形头像
    private TextView textViewUserName;//用户姓名
    private ImageView imageViewUserSex;//用户性别
    private CircleImageView circleImageViewUserCarLogo;//用户爱车
    private TextView textViewCarName;//车型名字
    private TextView textViewFollow;//关注

    private TextView textViewListenSum;//总收听
    private TextView textViewCostSum;//总打赏
    private TextView textViewEncounterSum;//邂逅数量
    private TextView textViewCallSum;//呼叫服务

    /**
     * Starts as the Intent's copy and is replaced by the server reply. It may stay null when the
     * Intent carries no "commonuserinfo" extra.
     */
    private CommonUserInfo commonUserInfo;

    /**
     * Mirrors what the follow button shows. setResult compares it with data.is_friend to tell
     * whether anything changed.
     */
    private boolean isFollow;//关注状态

    /**
     * Sent as the "who" form field, which names the profile that getUserInfo fetches.
     */
    private String imid;//im ID

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    protected void initView() {
        // Both extras may be absent. bindData and the click handler return early on a null object.
        commonUserInfo = (CommonUserInfo)getIntent().getSerializableExtra("commonuserinfo");
        imid = getIntent().getStringExtra("imid");
        setContentView(R.layout.activity_other_home_page);

        imageViewUserBackground = (ImageView) findViewById(R.id.iv_user_bg);
        circleImageViewUserPhoto = (CircleImageView) findViewById(R.id.civ_user_home_page_photo);
        textViewUserName = (TextView) findViewById(R.id.tv_user_name);
        imageViewUserSex = (ImageView) findViewById(R.id.iv_user_sex);
        circleImageViewUserCarLogo = (CircleImageView) findViewById(R.id.iv_user_car_logo);
        textViewCarName = (TextView) findViewById(R.id.tv_user_car_name);
        textViewFollow = (TextView) findViewById(R.id.tv_follow);

        textViewListenSum = (TextView) findViewById(R.id.tv_sum_listen_time);
        textViewCostSum = (TextView) findViewById(R.id.tv_sum_cost);
        textViewEncounterSum = (TextView) findViewById(R.id.tv_encounter_sum_count);
        textViewCallSum = (TextView) findViewById(R.id.tv_call_service_count);
        textViewFollow = (TextView) findViewById(R.id.tv_follow);

        // These zero texts stay whenever the matching server field is empty, because bindData only
        // overwrites a stat that has a value.
        textViewListenSum.setText("总收听\n0分");
        textViewCostSum.setText("总打赏\n0币");
        textViewEncounterSum.setText("邂逅\n0人");
        textViewCallSum.setText("呼叫服务\n0次");


        // The height is the value ScreenUtils.getScreenWidth returns, so the background is as tall
        // as the screen is wide.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenWidth(this));
        imageViewUserBackground.setLayoutParams(lp);

        textViewFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until there is user data with an id to follow.
                if(commonUserInfo == null || commonUserInfo.data == null || commonUserInfo.data.id == null){
                    return;
                }
                // The state does not flip here. It changes only when the server answers with code
                // 0.
                if (isFollow){
                    cancleFollow(commonUserInfo.data.id);
                }else {
                    addFollow(commonUserInfo.data.id);
                }
            }
        });

        // Binding the Intent's copy first fills the page before the network reply arrives.
        // getUserInfo may then overwrite every view.
        bindData();

        getUserInfo();

    }


    /**
     * Posts the id from UserInfoManager, a token and imid to the user-info endpoint. A failure is
     * only logged, so the page keeps showing the Intent's data.
     */
    private void getUserInfo(){
        RequestBody requestBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("who", imid)
                .build();

        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.USER_INFO)
                .post(requestBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                LogUtils.e(TAG,msg);
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                // This local hides the field of the same name, so the field is assigned through
                // OtherHomePageActivity.this. A reply after the page is gone binds nothing.
                CommonUserInfo commonUserInfo = (CommonUserInfo) t;
                if(commonUserInfo.code == 0 && !isDestroyed()){
                    OtherHomePageActivity.this.commonUserInfo = commonUserInfo;
                    bindData();
                }
            }
        },CommonUserInfo.class));
    }

    /**
     * Safe to call more than once. Each call resets the views, the title and isFollow from
     * commonUserInfo.
     */
    private void bindData(){
        if (commonUserInfo == null || commonUserInfo.data == null){
            return;
        }
        // The image is decoded as a 350x350 bitmap. The same bitmap fills the round avatar and,
        // blurred with radius 20 by BitmapUtils.doBlur, the background.
        if (!TextUtils.isEmpty(commonUserInfo.data.portrait) && this != null) {
            Glide.with(this).load(commonUserInfo.data.portrait).asBitmap().error(R.drawable.default_item_user_photo).into(new SimpleTarget<Bitmap>(350,350) {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    circleImageViewUserPhoto.setImageBitmap(resource);
                    imageViewUserBackground.setImageBitmap(BitmapUtils.doBlur(resource,20));
                }
            });
        }else {
            // Without a portrait URL the default drawable goes through the same target, so the
            // avatar and the blurred background still match.
            Glide.with(this).load(R.drawable.default_item_user_photo).asBitmap().into(new SimpleTarget<Bitmap>(350,350) {
                @Override
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    circleImageViewUserPhoto.setImageBitmap(resource);
                    imageViewUserBackground.setImageBitmap(BitmapUtils.doBlur(resource,20));
                }
            });
        }
        // The name also becomes the action-bar title in mLeftTextView. An empty name shows "神秘人"
        // in both places.
        if (!TextUtils.isEmpty(commonUserInfo.data.name)) {
            textViewUserName.setText(commonUserInfo.data.name);
            mLeftTextView.setText(commonUserInfo.data.name);
        }else {
            textViewUserName.setText("神秘人");
            mLeftTextView.setText("神秘人");
        }
        if (!TextUtils.isEmpty(commonUserInfo.data.gender)) {
            // Only "f" gives the female icon. Any other non-empty value gives the male icon, and
            // an empty value also falls back to female.
            if (commonUserInfo.data.gender.equals("f")) {
                imageViewUserSex.setImageResource(R.drawable.female_16dp);
            } else {
                imageViewUserSex.setImageResource(R.drawable.male_16dp);
            }
        }else {
            imageViewUserSex.setImageResource(R.drawable.female_16dp);
        }

        if (!TextUtils.isEmpty(commonUserInfo.data.model)) {
            // The model string is the lookup key into CarInfoModel.mCarData. An unknown model
            // gives null and the fallback text.
            CarInfo carInfo = CarInfoModel.mCarData.get(commonUserInfo.data.model);
            if(carInfo != null && !TextUtils.isEmpty(carInfo.brand) && !TextUtils.isEmpty(carInfo.name)){
                textViewCarName.setText(carInfo.brand + carInfo.name);
            }else {
                textViewCarName.setText("神秘爱车");
            }
            if(carInfo != null && !TextUtils.isEmpty(carInfo.logo)) {
                // The part before the first dot is used as a drawable name, for example "abc.png"
                // becomes "abc". A logo with no dot makes indexOf return -1, and substring then
                // throws.
                String carLogo = carInfo.logo.substring(0, carInfo.logo.indexOf("."));
                int carLogoId = QingHuaApplication.getInstance().getResources().getIdentifier(QingHuaApplication.getInstance().getPackageName() + ":drawable/" + carLogo, null, null);
                circleImageViewUserCarLogo.setImageResource(carLogoId);
            }else {
                circleImageViewUserCarLogo.setVisibility(View.GONE);
            }
        }else{
            circleImageViewUserCarLogo.setVisibility(View.GONE);
            textViewCarName.setText("神秘爱车");
        }

        // Rebinding after the server reply resets isFollow to the server's is_friend value.
        if (commonUserInfo.data.is_friend) {
            setFollow();
        }else {
            setUnFollow();
        }

        if (!TextUtils.isEmpty(commonUserInfo.data.listen)) {
            // The raw listen value is formatted by TimeUtils.getListenTime before it is shown.
            textViewListenSum.setText("总收听\n" + TimeUtils.getListenTime(commonUserInfo.data.listen));
        }
        if (!TextUtils.isEmpty(commonUserInfo.data.total_gift_price)) {
            textViewCostSum.setText("总打赏\n"+commonUserInfo.data.total_gift_price + "币");
        }
        if (!TextUtils.isEmpty(commonUserInfo.data.meet)) {
            textViewEncounterSum.setText("邂逅\n"+commonUserInfo.data.meet + "人");
        }
        if (!TextUtils.isEmpty(commonUserInfo.data.service_time)) {
            textViewCallSum.setText("呼叫服务\n"+commonUserInfo.data.service_time + "次");
        }

    }



    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Both this and setUnFollow set the flag and the button style together, so the flag and the
     * label never disagree.
     */
    private void setFollow(){
        isFollow = true;
        textViewFollow.setText("已关注");
        textViewFollow.setTextColor(Color.parseColor("#d10843"));
        textViewFollow.setBackgroundResource(R.drawable.shape_rectangle_anchor_error_text_bg);
    }

    private void setUnFollow(){
        isFollow = false;
        textViewFollow.setText("关注");
        textViewFollow.setTextColor(Color.parseColor("#ffffff"));
        textViewFollow.setBackgroundResource(R.drawable.shape_rectangle_login_normal);
    }

    /**
     * A failed request changes nothing, and the button keeps its old state. A reply with a
     * non-zero code is also ignored.
     */
    private void addFollow(String id){
        QhHttpInterfaceIml.getInstance().addFollow(id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {

            }
            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                ErrorInfo errorInfo = (ErrorInfo) t;
                if(errorInfo.code == 0){
                    setFollow();
                }
            }
        },ErrorInfo.class));
    }

    /**
     * Same as addFollow, but a code-0 reply switches the button back to "关注".
     */
    private void cancleFollow(String id){
        QhHttpInterfaceIml.getInstance().cancelFollow(id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {

            }
            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                ErrorInfo errorInfo = (ErrorInfo)t;
                if (errorInfo.code == 0){
                    setUnFollow();
                }
            }
        },ErrorInfo.class));
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Runs before the default back handling, so a changed follow state is returned to the
        // caller.
        setResult();
        super.onBackPressed();
    }

    @Override
    protected void setLeftView() {
        super.setLeftView();
        // The right image only has an effect when the follow state changed, because setResult
        // finishes the page only in that case.
        if (mRightImageView != null){
            mRightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setResult();
                }
            });
        }
    }


    /**
     * Example: the page opens with is_friend false and the user follows, so isFollow is true. The
     * values differ, is_friend is updated, and the object goes back under "info" with RESULT_OK.
     * Following and then unfollowing leaves the values equal, so no result is set. The check reads
     * data, so it needs data to be non-null whenever commonUserInfo is.
     */
    public void setResult(){
        if(commonUserInfo != null && commonUserInfo.data.is_friend != isFollow){
            commonUserInfo.data.is_friend = isFollow;
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("info",commonUserInfo);
            intent.putExtras(bundle);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
