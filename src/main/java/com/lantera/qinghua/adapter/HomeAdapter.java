/*
 * Binds a list of anchors to card views in a RecyclerView: setData copies the items in,
 * onCreateViewHolder inflates a card whose views HomeViewHolder looks up, and onBindViewHolder
 * fills each card and makes a tap open LiveAnchorActivity with that anchor. While binding, the
 * card is resized from the display's pixel height and width. When AppConstants.CAR_TYPE is 1, side
 * margins are then derived from DEFAULT_ITEM_WIDTH, a field that the screen-size branches
 * overwrite during binding, so the margin step reads whatever width the latest bind set. Cover
 * images load through the Glide RequestManager passed to the constructor.
 */
package com.lantera.qinghua.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.HomeViewHolder> {
	private LayoutInflater mInflater;
	private final String TAG = getClass().getSimpleName();
	private Context mContext;
	private ArrayList<AnchorListInfo.Anchor> mData = new ArrayList<AnchorListInfo.Anchor>();
	private RequestManager mRequestManager;

	/**
	 * Card width in pixels, used to work out how many cards fit in a row; it starts at 352 dp and
	 * is replaced by 240 dp or 380 dp on the screen sizes handled in onBindViewHolder.
	 */
	private int DEFAULT_ITEM_WIDTH = DensityUtils.dp2px(352);

	public HomeAdapter(Context context, RequestManager requestManager) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mRequestManager = requestManager;
	}

	/**
	 * 刷新列表
	 * 
	 * @param data
	 */
	public void setData(List<AnchorListInfo.Anchor> data) {
		// Copies the items into the adapter's own list, so later changes to the passed list do not
		// show; nothing is signalled here, so the caller notifies the adapter afterwards to
		// redraw.
		mData.clear();
		mData.addAll(data);
	}

	@Override
	public HomeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_anchor, null);
		HomeViewHolder viewholder = new HomeViewHolder(view);
		return viewholder;
	}

	@Override
	public void onBindViewHolder(HomeViewHolder holder, final int position) {
		final AnchorListInfo.Anchor anchor = mData.get(position);
		LogUtils.e(TAG, "anchor=" + anchor);
		holder.mAnchorRootLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentanchor = new Intent(mContext, LiveAnchorActivity.class);
				intentanchor.putExtra(AppConstants.PARAM_ANCHOR, anchor);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
				intentanchor.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intentanchor);
			}

		});


		/***********************************判断车机所适配的分辨率，更改字体和图片大小分辨率 ***********************************/
		Resources resources = mContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		int screenhight = dm.heightPixels;
		int screenwidth = dm.widthPixels;
		// Heights below 500 px get 240 dp square covers, smaller name text, reduced top margins
		// and a 66 dp text area; a height of exactly 500 px matches neither branch and keeps the
		// sizes from the item layout.
		if (screenhight < 500) {// 适配手机和480的车机
			LogUtils.e(TAG, "适配480x800车机,更改首页主播列表条目尺寸");
			DEFAULT_ITEM_WIDTH = DensityUtils.dp2px(240);
			ViewGroup.LayoutParams para = holder.mCoverIv.getLayoutParams();
			para.width = DEFAULT_ITEM_WIDTH;
			para.height = DEFAULT_ITEM_WIDTH;
			holder.mAnchorNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.s_10sp));
			LinearLayout.LayoutParams textLinear = (LinearLayout.LayoutParams) holder.mAnchorNameTv.getLayoutParams();
			textLinear.setMargins(textLinear.leftMargin, textLinear.topMargin / 3, textLinear.rightMargin,
					textLinear.bottomMargin);
			LinearLayout.LayoutParams textLinearTopic = (LinearLayout.LayoutParams) holder.mTopicTv.getLayoutParams();
			textLinearTopic.setMargins(textLinearTopic.leftMargin, textLinearTopic.topMargin / 2, textLinearTopic.rightMargin,
					textLinearTopic.bottomMargin);
			ViewGroup.LayoutParams para1 = holder.mAnchorTextLL.getLayoutParams();
			para1.height = DensityUtils.dp2px(66);
		} else if (screenwidth > 1280 && screenhight > 500 && screenhight <= 720) {// 适配
																					// 宽屏车机
			DEFAULT_ITEM_WIDTH = DensityUtils.dp2px(380);
			// Wide screens (width over 1280 px, height over 500 and up to 720 px) get 380 dp
			// square covers with 12 sp names and 10 sp topics.
			ViewGroup.LayoutParams para = holder.mCoverIv.getLayoutParams();
			para.width = DEFAULT_ITEM_WIDTH;
			para.height = DEFAULT_ITEM_WIDTH;
			holder.mAnchorNameTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.s_12sp));
			holder.mTopicTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.s_10sp));
		}
		if (AppConstants.CAR_TYPE == 1) {
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.mAnchorRootLL.getLayoutParams();
			int WIDTH = (int) DensityUtils.getWidth();
			LogUtils.e(TAG, "WIDTH ==" + WIDTH);
			// Spreads the leftover row width as equal side margins around a 320 dp card: with 1 dp
			// = 1 px, WIDTH 1280 and DEFAULT_ITEM_WIDTH 352 give ROW 3, then 1280 / 3 = 426 and
			// 426 - 320 = 106, so 53 px on each side.
			int ROW = WIDTH / DEFAULT_ITEM_WIDTH;
			int marginWIDTH = WIDTH / ROW - DensityUtils.dp2px(320);
			para.leftMargin = marginWIDTH / 2;
			para.rightMargin = marginWIDTH / 2;
		}
		// A null name or topic clears the text a recycled holder showed for an earlier item.
		if (null != anchor.name) {
			holder.mAnchorNameTv.setText(anchor.name);
		} else {
			holder.mAnchorNameTv.setText("");
		}
		if (null != anchor.topic) {
			holder.mTopicTv.setText(anchor.topic.name);
		} else {
			holder.mTopicTv.setText("");
		}

		if (!TextUtils.isEmpty(anchor.video)) {
			// A non-empty video value is loaded as the cover with a 25 dp radius on the top
			// corners only; the default photo shows while it loads, and dontAnimate skips Glide's
			// transition.
			mRequestManager.load(anchor.video).placeholder(R.drawable.default_anchor_photo).bitmapTransform(
					new RoundedCornersTransformation(mContext, DensityUtils.dp2px(25), 0, RoundedCornersTransformation.CornerType.TOP)).dontAnimate().into(
							holder.mCoverIv);
		} else {
			// With no address the default photo still goes through Glide, which replaces any
			// pending request on this ImageView.
			mRequestManager.load(R.drawable.default_anchor_photo).dontAnimate().into(holder.mCoverIv);
		}
		// mIsMusic is a shared field, so it is reset on every bind; a type other than "host" or
		// "music" counts as not music.
		mIsMusic = false;
		if (!TextUtils.isEmpty(anchor.type)) {
			if (TextUtils.equals(anchor.type, "host")) {
				mIsMusic = false;
			} else if (TextUtils.equals(anchor.type, "music")) {
				mIsMusic = true;
			}
		} else {
			mIsMusic = false;
		}
		// The badge lookup can return null, hence the check; the badge shows only for subscribed
		// anchors that are not music and is hidden otherwise, so a recycled card does not keep it.
		if (holder.mSubIv != null) {
			if (anchor.is_subscribe == true && mIsMusic == false) {
				holder.mSubIv.setVisibility(View.VISIBLE);
			} else {
				holder.mSubIv.setVisibility(View.GONE);
			}
		}

	}

	private boolean mIv_home_sub;
	private boolean mIsMusic;

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so ids follow list order rather than the anchor.
		return position;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	/**
	 * Holds the card's views, looked up once when the card is inflated so that binding does not
	 * search the view tree again.
	 */
	public static class HomeViewHolder extends RecyclerView.ViewHolder {
		public ImageView mCoverIv;
		public TextView mAnchorNameTv;
		public TextView mTopicTv;
		public LinearLayout mAnchorRootLL;
		public LinearLayout mAnchorTextLL;
		public ImageView mSubIv;

		public HomeViewHolder(View itemView) {
			super(itemView);
			mCoverIv = (ImageView) itemView.findViewById(R.id.iv_item_anchor_cover);
			mAnchorNameTv = (TextView) itemView.findViewById(R.id.tv_item_anchor_name);
			mTopicTv = (TextView) itemView.findViewById(R.id.tv_item_anchor_topic);
			mAnchorRootLL = (LinearLayout) itemView.findViewById(R.id.ll_item_achor_root);
			mAnchorTextLL = (LinearLayout) itemView.findViewById(R.id.ll_item_anchor_text);
			mSubIv = (ImageView) itemView.findViewById(R.id.iv_item_anchor_sub);
		}
	}

}
