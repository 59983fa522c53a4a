/*
 * Builds the content view for a push about a nearby user. The constructor inflates
 * popwindow_encounter_push and caches its avatar, name, distance, car logo, gender and button
 * views, and the caller hosts the root from getView. Cancel and like clicks go to listeners the
 * caller supplies. setData stores a cross record and binds it, falling back to default images and
 * placeholder texts for missing fields.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.RountineInfo;
import com.lantera.qinghua.manager.LocationManager;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.utils.DistanceUtils;

/**玩伴推送的弹窗View
 * 
 *
 */
public class EncounterPushPopWindow {

	private Context context;
	private View view;
	/**用户头像*/
	private CircleImageView circleImageView;
	/**用户名字*/
	private TextView textViewName;
	/**车友位置与距离*/
	private TextView textViewDistance;
	/**车型logo图标*/
	private ImageView imageViewLogo;
	/**车型logo名称*/
	private TextView textViewLogoName;
	/**性别图标*/
	private ImageView imageViewSex;
	
	/**取消*/
	private ImageView imageViewCancle;
	/**喜欢车友*/
	private ImageView imageViewLike;
	
	/**巧遇车友数据*/
	private RountineInfo.Cross cross;
	
	public EncounterPushPopWindow(Context context){
		this.context=context;
		initView();
	}

	/**初始化View*/
	private void initView() {
		view =LayoutInflater.from(context).inflate(R.layout.popwindow_encounter_push, null);
		circleImageView=(CircleImageView) view.findViewById(R.id.civ_encounter_photo);
		textViewName=(TextView) view.findViewById(R.id.tv_encounter_name);
		textViewDistance=(TextView) view.findViewById(R.id.tv_encounter_loc_distance);
		imageViewLogo=(ImageView) view.findViewById(R.id.iv_car_logo);
		imageViewSex=(ImageView) view.findViewById(R.id.iv_encounter_sex);
		textViewLogoName=(TextView) view.findViewById(R.id.tv_car_logo_name);
		imageViewCancle=(ImageView) view.findViewById(R.id.iv_encounter_cancle);
		imageViewLike=(ImageView) view.findViewById(R.id.iv_encounter_like);
	}
	
	
	public void setOnCancleClickListener(View.OnClickListener onCancleClickListener){
		imageViewCancle.setOnClickListener(onCancleClickListener);
	}
	
	public void setOnLikeClickListener(View.OnClickListener onLikeClickListener){
		imageViewLike.setOnClickListener(onLikeClickListener);
	}
	
	public View getView(){
		return view;
	}
	
	/**设置数据
	 * 
	 * @param cross
	 */
	public void setData(RountineInfo.Cross cross){
		this.cross=cross;
		bindData();
	}
	
	/** 绑定数据显示
	 * 
	 */
	private void bindData(){
		if(cross!=null){
			//头像用户头像
			if(!TextUtils.isEmpty(cross.portrait)){
				// A missing portrait URL loads the default avatar instead, and a failed download
				// falls back to the same drawable.
				Glide.with(circleImageView.getContext())
				.load(cross.portrait)
				.error(R.drawable.default_item_user_photo)
				.into(circleImageView);
			}else{
				Glide.with(circleImageView.getContext())
				.load(R.drawable.default_item_user_photo)
				.error(R.drawable.default_item_user_photo)
				.into(circleImageView);
			}
			//名字
			if(!TextUtils.isEmpty(cross.name)){
				textViewName.setText(cross.name);
			}else{
				textViewName.setText("神秘用户");
			}
			//性别
			if(!TextUtils.isEmpty(cross.gender)){
				// Only "f" selects the female icon. Any other non-empty value shows male, and an
				// empty gender shows female.
				if(cross.gender.equals("f")){
					imageViewSex.setImageResource(R.drawable.female_16dp);
				}else{
					imageViewSex.setImageResource(R.drawable.male_16dp);
				}
			}else{
				imageViewSex.setImageResource(R.drawable.female_16dp);
			}
			//车型
			String model=cross.model;
			if(!TextUtils.isEmpty(model)){
				// The model key is looked up in the shared CarInfoModel.mCarData map. The label
				// joins brand and name with no space and needs both to be non-empty.
				CarInfo carInfo=CarInfoModel.mCarData.get(model);
				if(carInfo!=null&&!TextUtils.isEmpty(carInfo.brand)&&!TextUtils.isEmpty(carInfo.name)){
					textViewLogoName.setText(carInfo.brand+carInfo.name);
				}else{
					imageViewLogo.setVisibility(View.GONE);
					textViewLogoName.setText("神秘爱车");
				}
				//车型logo图标
				if(carInfo!=null&&!TextUtils.isEmpty(carInfo.logo)){
					// The logo file name is cut at its first dot and resolved as a drawable in
					// this package. For example, "abc.png" becomes package:drawable/abc, and that
					// resource id is loaded.
					String carLogo=carInfo.logo.substring(0, carInfo.logo.indexOf("."));
		             int identify = 
		             		QingHuaApplication.getInstance().getResources().getIdentifier(
		  					QingHuaApplication.getInstance().getPackageName()+":drawable/"+carLogo, null, null);
		             Glide.with(imageViewLogo.getContext())
		     		.load(identify)
		     		.into(imageViewLogo);
				}else{
					imageViewLogo.setVisibility(View.GONE);
				}
			}else{
				imageViewLogo.setVisibility(View.GONE);
				textViewLogoName.setText("神秘爱车");
			}
			//距离
			double longitude = LocationManager.get().getLocation().getmLong();
			double latitude = LocationManager.get().getLocation().getmLa();
			// Both cross coordinates are strings parsed with Double.parseDouble, so they must hold
			// numbers. Latitude is passed before longitude for both points.
			double distance=DistanceUtils.getDistanceOfTwoPoints(Double.parseDouble(cross.latitude), Double.parseDouble(cross.longitude), latitude,longitude);
			// The result is treated as metres. Above 1000 it shows kilometres to one decimal, so
			// 2345 gives "2.3km"; otherwise it shows whole metres, so 845.7 gives "845m".
			if(distance>1000){
				textViewDistance.setText(String.format(
						"%.1f", distance/1000.0)+"km");
			}else{
				textViewDistance.setText(((int)distance)+"m");
			}
			
			// A device location of exactly 0,0 is taken as unknown, and the computed text is
			// replaced by the main_anchor_distance string.
			if(latitude==0&&longitude==0){
				textViewDistance.setText(context.getResources().getString(R.string.main_anchor_distance));
			}
		}
	}
	
	
}
