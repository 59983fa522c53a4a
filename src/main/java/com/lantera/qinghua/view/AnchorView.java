/*
 * Renders one anchor tile in a list. Every constructor inflates fragment_anchor into this layout,
 * resizes the tile for the screen, and wires a click that opens the anchor page or the custom
 * service call. setAnchorInfo stores an anchor and its position, then showData binds it only when
 * the view's tag equals that position, so the caller must first set an Integer tag. An anchor of
 * type "110" is handled as a service entry both on click and on display, showing the service text
 * instead of the name block.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.Utils;

public class AnchorView extends LinearLayout {

    private String TAG = getClass().getSimpleName();
    private LinearLayout mLl_anchor;
    private TextView mTv_custom_service;
    private RelativeLayout mRl_anchor_big;
    private ImageView mIv_home_sub;
    private LinearLayout mRl_pic_bg;
    /**
     * 是否为音乐类型
     */
    private boolean mIsMusic = false;
    //客服
    private boolean mIsService = false;
    private Context mContext;
    private int mPosition;

    private AnchorListInfo.Anchor anchor;
    private View view;
    public ImageView imageViewAnchorGif;
    private TextView textViewAnchorName;
    private TextView textViewAnchorTip;
    private TextView textViewReLoad;
    private RequestManager mRequestManager;
    /**
     * 正常item图片的大小
     */
    private int DEFAULT_ITEM_WIDTH = DensityUtils.dp2px(352);
    private String groupId;

    public AnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        onCreateView();
    }

    public AnchorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        onCreateView();
    }

    public AnchorView(Context context, RequestManager mRequestManager) {
        super(context);
        mContext = context;
        this.mRequestManager = mRequestManager;
        onCreateView();
    }

    public void setAnchorInfo(AnchorListInfo.Anchor anchor, int position) {
        this.anchor = anchor;
        this.mPosition = position;
        showData();
    }

    /**
     * Runs from every constructor, so sizing and the click listener are set once per instance. The
     * returned root is this view itself, because inflate attaches the layout to it.
     */
    public View onCreateView() {
        view = LayoutInflater.from(mContext).inflate(R.layout.fragment_anchor, this, true);
        imageViewAnchorGif = (ImageView) view.findViewById(R.id.iv_anchor_gif);
        textViewAnchorName = (TextView) view.findViewById(R.id.tv_anchor_name);
        textViewAnchorTip = (TextView) view.findViewById(R.id.tv_anchor_tip);
        mLl_anchor = (LinearLayout) view.findViewById(R.id.ll_anchor);
        mIv_home_sub = (ImageView) view.findViewById(R.id.iv_home_sub);
        mRl_pic_bg = (LinearLayout) view.findViewById(R.id.rl_pic_bg);
        mTv_custom_service = (TextView) view.findViewById(R.id.tv_custom_service);


        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no anchor bound, or with a "110" anchor, a click calls the custom service
                // with the "touch" argument. Any other anchor is put in the intent under
                // PARAM_ANCHOR and LiveAnchorActivity is started.
                if (anchor != null) {
                    if (!"110".equals(anchor.type)) {
                        Intent intent = new Intent(mContext, LiveAnchorActivity.class);
                        intent.putExtra(AppConstants.PARAM_ANCHOR, anchor);
                        mContext.startActivity(intent);
                    } else {
                        Utils.callCustomService(mContext, "touch");
                    }
                } else {
                    Utils.callCustomService(mContext, "touch");
                }

            }
        });

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        //这里要区分一下
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        // Three cases by pixel size. A screen under 500 px high gets 240 dp tiles, smaller name
        // text, reduced top margins and a 66 dp bottom block. A screen wider than 1280 px and 501
        // to 720 px high gets 380 dp tiles with 12 sp and 10 sp text. Anything else keeps the 352
        // dp default.
        if (screenHeight < 500) {
            LogUtils.e(TAG, "适配480x800车机,更改首页主播列表条目尺寸");


            DEFAULT_ITEM_WIDTH = DensityUtils.dp2px(240);

            ViewGroup.LayoutParams vp = imageViewAnchorGif.getLayoutParams();
            vp.width = DEFAULT_ITEM_WIDTH;
            vp.height = DEFAULT_ITEM_WIDTH;

            textViewAnchorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_10sp));

            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) textViewAnchorName.getLayoutParams();

            // Top margins are cut to a third here and to half for the tip below, so a 30 px top
            // margin becomes 10 px here; the other margins are kept.
            layoutParams1.setMargins(layoutParams1.leftMargin, layoutParams1.topMargin / 3, layoutParams1.rightMargin, layoutParams1.bottomMargin);


            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) textViewAnchorTip.getLayoutParams();

            layoutParams2.setMargins(layoutParams2.leftMargin, layoutParams2.topMargin / 2, layoutParams2.rightMargin, layoutParams2.bottomMargin);

            ViewGroup.LayoutParams layoutParamsBottom = mLl_anchor.getLayoutParams();

            layoutParamsBottom.height = DensityUtils.dp2px(66);

        } else if ((screenWidth > 1280) && (screenHeight > 500) && (screenHeight <= 720)) {

            DEFAULT_ITEM_WIDTH = DensityUtils.dp2px(380);

            ViewGroup.LayoutParams vp = imageViewAnchorGif.getLayoutParams();
            vp.width = DEFAULT_ITEM_WIDTH;
            vp.height = DEFAULT_ITEM_WIDTH;

            textViewAnchorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
            textViewAnchorTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_10sp));

        }

        // For CAR_TYPE 1, the picture block is centred in its share of the row. i counts how many
        // tiles fit across, and the slack left in each slot after a 320 dp block is split into
        // equal side margins. At density 1 with a 1920 px width and 352 px tiles, i is 5, each
        // slot is 384 px, w is 64 and each margin is 32 px.
        if (AppConstants.CAR_TYPE == 1) {
            LinearLayout.LayoutParams bigParams = (LinearLayout.LayoutParams) mRl_pic_bg.getLayoutParams();
            int WIDTH = (int) DensityUtils.getWidth();
            LogUtils.e(TAG, "WIDTH ==" + WIDTH);
            //一行个数
            int i = WIDTH / DEFAULT_ITEM_WIDTH;
            int w = WIDTH / i - DensityUtils.dp2px(320);
            bigParams.leftMargin = w / 2;
            bigParams.rightMargin = w / 2;
        }


        return view;


    }

    /**
     * Both blocks start hidden and mIsService is reset on each bind. A null anchor therefore
     * leaves the tile blank, and a reused view drops its earlier service state.
     */
    private void showData() {
        int position = (int) getTag();

        if ((position == mPosition)) {
            if (mLl_anchor != null && mTv_custom_service != null) {
                mLl_anchor.setVisibility(GONE);
                mTv_custom_service.setVisibility(GONE);
                mIsService = false;
                if (anchor != null) {
                    if ("110".equals(anchor.type)) {
                        mIsService = true;
                    }
                    if (mIsService) {
                        mTv_custom_service.setVisibility(VISIBLE);
                        mLl_anchor.setVisibility(GONE);
                    } else {
                        mTv_custom_service.setVisibility(GONE);
                        mLl_anchor.setVisibility(VISIBLE);
                        if (anchor.name != null) {
                            textViewAnchorName.setText(anchor.name);
                        }

                        // The tip shows the topic's name; a missing topic leaves the previous tip
                        // text in place.
                        if (anchor.topic != null) {
                            textViewAnchorTip.setText(anchor.topic.name);
                        }

                        // mIsMusic changes only for types "host" and "music"; any other type keeps
                        // the value from this view's previous bind.
                        if (!TextUtils.isEmpty(anchor.type)) {
                            if (TextUtils.equals(anchor.type, "host")) {
                                mIsMusic = false;
                            } else if (TextUtils.equals(anchor.type, "music")) {
                                mIsMusic = true;
                            }
                        }
                        if (mIv_home_sub != null) {
                            // The subscribe icon shows only for a subscribed anchor that is not
                            // music.
                            if (anchor.is_subscribe && !mIsMusic) {
                                mIv_home_sub.setVisibility(VISIBLE);
                            } else {
                                mIv_home_sub.setVisibility(GONE);
                            }
                        }

                    }
                }
            }
        }

    }


}
