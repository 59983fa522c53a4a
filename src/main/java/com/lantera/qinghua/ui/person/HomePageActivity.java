/*
 * Shows the current user's profile page: avatar, name, gender, car, listening and spending totals,
 * coin balance, an order badge and a horizontal row of subscribed anchors. initView inflates the
 * layout and wires each entry to its screen. Every onResume sends two requests. getUserInfo stores
 * the returned CommonUserInfo, pushes it to UserInfoManager and calls bindData to fill the views.
 * getSubscribeList passes the shared mCallBack, which refills mAnchors for the adapter. The click
 * handlers read commonUserInfo, encounterCount and userCoin, which bindData sets, so taps made
 * before the first response forward null or 0.
 */
package com.lantera.qinghua.ui.person;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.SubscribeListAdapter;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.SubscribeInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.AboutUsActivity;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.TimeUtils;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class HomePageActivity extends BaseActivity {
	private CircleImageView circleImageViewUserPhoto;
	private TextView textViewUserName;
	private ImageView imageViewSex;
	private CircleImageView circleImageViewCarLogo;
	private TextView textViewUserCarName;
	private TextView textViewEditorPersonInfo;
	private TextView textViewListenSum;
	private TextView textViewCostSum;
	private TextView textViewEncounterSum;
	private TextView textViewCallCount;
	private TextView textViewCharge;
	/**
	 * Parsed from data.meet in bindData and forwarded to EnCountersActivity; stays 0 until a
	 * response carries a non-empty meet value.
	 */
	private int encounterCount;
	private TextView textViewOrders;
	private ImageView imageViewOrder;
	private ImageView imageViewCollect;
	private ImageView imageViewFollows;
	private ImageView imageViewFollow;
	private LinearLayout linearLayoutAccount;
	private LinearLayout linearLayoutOrder;
	private LinearLayout linearLayoutCollect;
	private LinearLayout linearLayoutFollow;
	private CommonUserInfo commonUserInfo;
	private boolean mEnterPersonSetting;
	/**
	 * Read from the launching intent in initView, null if the extra is absent; used as the key for
	 * the user-info request and forwarded to the settings and charge screens.
	 */
	private String imid;
	private TextView mTv_coin_count;
	/**
	 * Parsed from data.coin in bindData and handed to ChargeActivity as a string; remains 0 while
	 * no coin value has arrived.
	 */
	private int userCoin = 0;
	/**
	 * True from onCreate until onDestroy; bindData loads the remote portrait only while it is
	 * true, otherwise it shows the default photo drawable.
	 */
	private boolean mHasShow = true;

	private RecyclerView mRl_subscribe;
	private RelativeLayout mLl_my_subscribe;
	private TextView mTv_subscribe_tip;
	/**
	 * 10dp converted to pixels once, when the class is initialised, and used as the gap between
	 * subscription items.
	 */
	private static int ITEMSPACE = DensityUtils.dp2px(10);
	/**
	 * The adapter is built over this list; mCallBack clears and refills it in place and then
	 * notifies the adapter.
	 */
	private List<SubscribeInfo.Anchor> mAnchors = new ArrayList<>();
	private SubscribeListAdapter mAdapter;

	@Override protected void onCreate(@Nullable Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mHasShow = true;
	}

	@Override protected void initView(){
		imid =  getIntent().getStringExtra("imid");
		setContentView(R.layout.activity_home_page);
		circleImageViewUserPhoto = (CircleImageView) findViewById(R.id.civ_user_photo);
		textViewUserName = (TextView) findViewById(R.id.tv_user_name);
		imageViewSex = (ImageView) findViewById(R.id.iv_user_sex);
		circleImageViewCarLogo = (CircleImageView) findViewById(R.id.civ_user_car_logo);
		textViewUserCarName = (TextView) findViewById(R.id.tv_user_car_name);
		textViewEditorPersonInfo = (TextView) findViewById(R.id.tv_editor_person_info);
		textViewListenSum = (TextView) findViewById(R.id.tv_listen_sum);
		textViewCostSum = (TextView) findViewById(R.id.tv_cost_sum);
		textViewEncounterSum = (TextView) findViewById(R.id.tv_encounter_sum_count);
		textViewCallCount = (TextView) findViewById(R.id.tv_call_service_count);
		textViewCharge = (TextView) findViewById(R.id.tv_charge_money);
		textViewOrders = (TextView) findViewById(R.id.tv_orders_entry);
		imageViewCollect = (ImageView) findViewById(R.id.iv_collect_entry);
		imageViewFollows = (ImageView) findViewById(R.id.iv_follows_entry);
		imageViewOrder = (ImageView) findViewById(R.id.iv_orders_entry);
		linearLayoutAccount = (LinearLayout) findViewById(R.id.ll_charge_money);
		linearLayoutOrder = (LinearLayout) findViewById(R.id.ll_order);
		linearLayoutCollect = (LinearLayout) findViewById(R.id.ll_collect);
		linearLayoutFollow = (LinearLayout) findViewById(R.id.ll_follow);
		// mRightImageView comes from BaseActivity; here it becomes a settings icon that opens
		// AboutUsActivity.
		mRightImageView.setVisibility(View.VISIBLE);
		mRightImageView.setBackgroundResource(R.drawable.setting_24dp);
		mRightImageView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this, AboutUsActivity.class);
				startActivity(intent);
			}
		});
		// Sends the latest commonUserInfo, which is still null if the user-info request has not
		// yet succeeded, together with imid.
		textViewEditorPersonInfo.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mEnterPersonSetting = true;
				Intent intent = new Intent(HomePageActivity.this, PersonSettingActivity.class);
				intent.putExtra("commonuserinfo",commonUserInfo);
				intent.putExtra("imid",imid);
				startActivity(intent);
			}
		});
		textViewEncounterSum.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,EnCountersActivity.class);
				intent.putExtra("encounterCount",encounterCount);
				startActivity(intent);
			}
		});
		linearLayoutAccount.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,ChargeActivity.class);
				intent.putExtra("coinCount",String.valueOf(userCoin));
				intent.putExtra("imid",imid);
				startActivity(intent);
			}
		});
		linearLayoutOrder.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,OrderListActivity.class);
				startActivity(intent);
			}
		});
		linearLayoutCollect.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,CollectionActivity.class);
				startActivity(intent);
			}
		});
		linearLayoutFollow.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				Intent intent = new Intent(HomePageActivity.this,FollowActivity.class);
				startActivity(intent);
			}
		});

		mRl_subscribe = (RecyclerView)findViewById(R.id.recycle_suscribe);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
		// With reverse layout in a horizontal list, position 0 sits at the right end and later
		// items extend leftward.
		linearLayoutManager.setReverseLayout(true);
		mRl_subscribe.setLayoutManager(linearLayoutManager);
		mRl_subscribe.setHasFixedSize(true);
		mRl_subscribe.addItemDecoration(new RecyclerView.ItemDecoration(){
			@Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				//不是第一个的格子都设一个右边的间距
				if (parent.getChildLayoutPosition(view) != 0) {
					outRect.right = ITEMSPACE;
				}
			}
		});
		mLl_my_subscribe = (RelativeLayout)findViewById(R.id.ll_my_subscribe);
		mTv_subscribe_tip = (TextView)findViewById(R.id.tv_subscribe_tip);
		mLl_my_subscribe.setOnClickListener(new View.OnClickListener() {
			// The tip's visibility is driven by mCallBack, so the row either toasts (failure or
			// empty list) or opens SubscribeActivity.
			@Override public void onClick(View v) {
				//防止快速点击
				if(!Utils.checkQuickClick(System.currentTimeMillis())){
					//如果游客状态或者是没有关注的时候
					if(mTv_subscribe_tip.isShown()){
						ToastSimple.makeText(HomePageActivity.this, R.string.subscribe_no_sub, 1200).show();
					}else {
						//跳转到我的订阅
						Intent intent  = new Intent();
						intent.setClass(HomePageActivity.this, SubscribeActivity.class);
						startActivity(intent);
					}
				}

			}
		});
		mTv_coin_count = (TextView)findViewById(R.id.tv_coin_count);
		mAdapter = new SubscribeListAdapter(this,mAnchors);
		mRl_subscribe.setAdapter(mAdapter);
	}

	private void getUserInfo() {
		// On failure it only logs, so the views keep whatever they showed before; on success the
		// result is cached in the field and in UserInfoManager before binding.
		QhHttpInterfaceIml.getInstance().getUserInfo(imid,new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack(){
			@Override public void onFailue(String msg, OkHttpCallBackIml callBack) {
				Log.e("fail","fail");
			}
			@Override public <T> void onSucess(T t, OkHttpCallBackIml callBackIml) {
				CommonUserInfo userInfo = (CommonUserInfo)t;
				commonUserInfo = userInfo;
				UserInfoManager.getInstance().updateUserInfo(commonUserInfo);
				bindData();
			}
		},CommonUserInfo.class));
	}

	private void bindData(){
		if(commonUserInfo==null || commonUserInfo.data == null || this==null)
			return;
		// Uses the application context for Glide; an empty portrait, or a call after onDestroy,
		// falls back to the default photo.
		if(!TextUtils.isEmpty(commonUserInfo.data.portrait) && mHasShow) {
			Glide.with(getApplicationContext()).load(commonUserInfo.data.portrait).asBitmap().error(R.drawable
					.default_item_user_photo).into(circleImageViewUserPhoto);
		}else{
			Glide.with(getApplicationContext()).load(R.drawable.default_item_user_photo).asBitmap().into(circleImageViewUserPhoto);
		}
		// Each block below writes either the server value or a fixed placeholder, so every view is
		// overwritten on each bind.
		if(!TextUtils.isEmpty(commonUserInfo.data.name)){
			textViewUserName.setText(commonUserInfo.data.name);
			mLeftTextView.setText(commonUserInfo.data.name);
		}else{
			textViewUserName.setText("神秘人");
			mLeftTextView.setText("神秘人");
		}
		if(!TextUtils.isEmpty(commonUserInfo.data.gender)){
			// Only "f" selects the female icon; any other non-empty value selects male, and an
			// empty gender also shows female.
			if(commonUserInfo.data.gender.equals("f")) imageViewSex.setBackgroundResource(R.drawable.female_16dp);
			else imageViewSex.setBackgroundResource(R.drawable.male_16dp);
		}else {
			imageViewSex.setBackgroundResource(R.drawable.female_16dp);
		}
		if(!TextUtils.isEmpty(commonUserInfo.data.model)){
			// The model code is looked up in the shared CarInfoModel map; the label is brand
			// followed directly by name, with no separator.
			CarInfo carInfo = CarInfoModel.mCarData.get(commonUserInfo.data.model);
			if(carInfo!=null && !TextUtils.isEmpty(carInfo.brand) && !TextUtils.isEmpty(carInfo.name)){
				textViewUserCarName.setText(carInfo.brand + carInfo.name);
			}else{
				textViewUserCarName.setText("神秘爱车");
			}
			if(carInfo!=null && !TextUtils.isEmpty(carInfo.logo)) {
				// The logo's file name is cut at its first dot to get a drawable name; for
				// example, "abc.png" becomes "abc", which is then resolved in this app's package
				// through getIdentifier.
				String carLogo = carInfo.logo.substring(0, carInfo.logo.indexOf("."));
				int identify = QingHuaApplication.getInstance().getResources().getIdentifier
						(QingHuaApplication.getInstance().getPackageName() + ":drawable/" +
								carLogo, null, null);
				circleImageViewCarLogo.setImageResource(identify);
				circleImageViewCarLogo.setVisibility(View.VISIBLE);
			}else{
				circleImageViewCarLogo.setVisibility(View.GONE);
			}
		}else {
			textViewUserCarName.setText("神秘爱车");
			circleImageViewCarLogo.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(commonUserInfo.data.listen)){
			// The raw listen value is formatted by TimeUtils.getListenTime; the empty case shows
			// zero minutes.
			textViewListenSum.setText("总收听\n"+TimeUtils.getListenTime(commonUserInfo.data.listen));
		}else{
			textViewListenSum.setText("总收听\n0分");
		}
		if(!TextUtils.isEmpty(commonUserInfo.data.total_gift_price)){
			textViewCostSum.setText("总打赏\n"+commonUserInfo.data.total_gift_price+"币");
		}else {
			textViewCostSum.setText("总打赏\n0币");
		}
		if(!TextUtils.isEmpty(commonUserInfo.data.meet)){
			// The count is stored as an int for the encounters screen, while the label shows the
			// original string.
			encounterCount = Integer.parseInt(commonUserInfo.data.meet);
			textViewEncounterSum.setText("邂逅\n"+commonUserInfo.data.meet+"人");
		}else {
			textViewEncounterSum.setText("邂逅\n0人");
		}
		if(!TextUtils.isEmpty(commonUserInfo.data.service_time)){
			textViewCallCount.setText("呼叫服务\n"+commonUserInfo.data.service_time+"次");
		}else {
			textViewCallCount.setText("呼叫服务\n0次");
		}
		if(!TextUtils.isEmpty(commonUserInfo.data.coin)){
			userCoin = Integer.parseInt(commonUserInfo.data.coin);
			mTv_coin_count.setText(commonUserInfo.data.coin+"币");
		}else {
			mTv_coin_count.setText("未知");
		}
		// A new order swaps the icon entry for the text entry.
		if(commonUserInfo.data.have_new_order){
			imageViewOrder.setVisibility(View.GONE);
			textViewOrders.setVisibility(View.VISIBLE);
		}else {
			imageViewOrder.setVisibility(View.VISIBLE);
			textViewOrders.setVisibility(View.GONE);
		}
	}
	@Override protected boolean showActionBar() {
		return true;
	}

	@Override protected void onStart() {
		super.onStart();
	}

	@Override protected void onResume() {
		super.onResume();
		// Both lists are re-fetched on every resume, so edits made in the settings or charge
		// screens show up on return.
		getUserInfo();
		getSubscribeList();
		if(mEnterPersonSetting){
		}
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onStop() {
		super.onStop();
	}

	@Override protected void onDestroy() {
		// Cleared before super.onDestroy, so a late user-info response binds the default photo
		// instead of loading the portrait.
		mHasShow  = false;
		super.onDestroy();
	}

	/**
	 * Binds from the UserInfo cached in UserInfoManager instead of from a request; unlike
	 * bindData, empty fields leave the views unchanged and no placeholders are written.
	 */
	private void reFreshData(){
		UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
		if(userInfo==null || userInfo.data == null)
			return;
		if(!TextUtils.isEmpty(userInfo.data.portrait)) {
			Glide.with(this).load(userInfo.data.portrait).asBitmap().error(R.drawable
					.default_item_user_photo).into(circleImageViewUserPhoto);
		}
		if(!TextUtils.isEmpty(userInfo.data.name)){
			textViewUserName.setText(userInfo.data.name);
			mLeftTextView.setText(userInfo.data.name);
		}
		if(!TextUtils.isEmpty(userInfo.data.gender)){
			if(userInfo.data.gender.equals("f")) imageViewSex.setBackgroundResource(R.drawable.female_16dp);
			else imageViewSex.setBackgroundResource(R.drawable.male_16dp);
		}
		if(!TextUtils.isEmpty(userInfo.data.model)){
			CarInfo carInfo = CarInfoModel.mCarData.get(userInfo.data.model);
			if(carInfo!=null && !TextUtils.isEmpty(carInfo.brand) && !TextUtils.isEmpty(carInfo.name)){
				textViewUserCarName.setText(carInfo.brand + carInfo.name);
			}
			if(carInfo!=null && !TextUtils.isEmpty(carInfo.logo)) {
				String carLogo = carInfo.logo.substring(0, carInfo.logo.indexOf("."));
				int identify = QingHuaApplication.getInstance().getResources().getIdentifier
						(QingHuaApplication.getInstance().getPackageName() + ":drawable/" +
								carLogo, null, null);
				circleImageViewCarLogo.setImageResource(identify);
			}
		}
	}


	/**
	 * 接口回调
	 */

	private OkHttpCallBackIml mCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
		// A failed request shows the tip, which makes a tap on the subscribe row toast instead of
		// navigating.
		@Override public void onFailue(String msg, OkHttpCallBackIml callBack) {
			LogUtils.e(TAG,"ERROR ="+msg);
			mTv_subscribe_tip.setVisibility(View.VISIBLE);

		}
		@Override public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
			SubscribeInfo info = (SubscribeInfo) t;
			// A non-zero code leaves both the list and the tip untouched.
			if (info.code == 0) {
				List<SubscribeInfo.Anchor> list = info.data;
				// A non-null list replaces the whole contents; with data [] the list is cleared,
				// its size is 0, and the tip is shown again. With null data the old anchors stay,
				// and the tip appears only if that old list is empty.
				if (list != null) {
					mTv_subscribe_tip.setVisibility(View.GONE);
					mAnchors.clear();
					mAnchors.addAll(list);
					mAdapter.notifyDataSetChanged();
				}
				if(mAnchors.size() == 0)
					mTv_subscribe_tip.setVisibility(View.VISIBLE);
			}
		}

	}, SubscribeInfo.class);

	/**
	 * 获取首页订阅
	 */
	public void getSubscribeList() {
		// Reuses the single mCallBack field, so every call, one per resume, updates the same
		// mAnchors list and tip.
		QhHttpInterfaceIml.getInstance().getSubscribeList(null, 0, 4, mCallBack);
	}

}
