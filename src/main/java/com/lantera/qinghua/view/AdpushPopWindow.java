/*
 * Builds the content view for an ad push popup. The constructor inflates popwindow_ad_push and
 * caches its photo, close, collect and three text views, and the caller takes the root through
 * getView to host it. The caller supplies the click handlers for the close and collect icons.
 * setData stores an ad and fills the views from it.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.RountineInfo;

/**广告推送弹窗的弹窗View
 * 
 *
 */
public class AdpushPopWindow {
	
	private Context context;
	private View view;
	/**广告图片*/
	private ImageView imageViewBusiness;
	/**取消*/
	private ImageView imageViewCancle;
	/**收藏*/
	private ImageView imageViewCollect;
	/**商铺名称*/
	private TextView textViewBusinessNameDis;
	/**商铺地址*/
	private TextView textViewBusinessAddress;
	/**商铺均价*/
	private TextView textViewBusinessPrice;
	
	/**广告数据*/
	private RountineInfo.Adv adv;
	
	public AdpushPopWindow(Context context) {
		this.context=context;
		initView();
	}

	/**初始化View*/
	private void initView() {
		// Inflated with no parent, so the root gets no layout params from a container until
		// whoever hosts getView attaches it.
		view =LayoutInflater.from(context).inflate(R.layout.popwindow_ad_push, null);
		imageViewBusiness=(ImageView) view.findViewById(R.id.iv_business_photo);
		imageViewCancle=(ImageView) view.findViewById(R.id.iv_business_cancle);
		imageViewCollect=(ImageView) view.findViewById(R.id.iv_business_collect);
		textViewBusinessNameDis=(TextView) view.findViewById(R.id.tv_business_name_distance);
		textViewBusinessAddress=(TextView) view.findViewById(R.id.tv_business_address);
		textViewBusinessPrice=(TextView) view.findViewById(R.id.tv_business_price);
		
	}
	
	public View getView(){
		return view;
	}
	
	
	public void setOnCollectClickListener(View.OnClickListener onCollectClickListener){
		imageViewCollect.setOnClickListener(onCollectClickListener);
	}
	
	public void setOnCancleClickListener(View.OnClickListener onCancleClickListener){
		imageViewCancle.setOnClickListener(onCancleClickListener);
	}
	
	/**设置广告数据
	 * 
	 */
	public void setData(RountineInfo.Adv adv){
		this.adv=adv;
		initData();
	}

	/**初始化广告弹窗的数据
	 * 
	 */
	private void initData() {
		// A null ad changes nothing. For a non-null ad, each empty or null field is skipped, so
		// that view keeps whatever it showed before, such as text from an earlier setData on the
		// same window.
		if(adv!=null){
			if(!TextUtils.isEmpty(adv.pic)){
				Glide.with(context).load(adv.pic).asBitmap().into(imageViewBusiness);
			}
			if(!TextUtils.isEmpty(adv.name)){
				textViewBusinessNameDis.setText(adv.name);
			}
			if(!TextUtils.isEmpty(adv.shop_loc)){
				textViewBusinessAddress.setText(adv.shop_loc);
			}
			if(!TextUtils.isEmpty(adv.per_capita)){
				textViewBusinessPrice.setText(adv.per_capita);
			}
		}
		
	}

}
