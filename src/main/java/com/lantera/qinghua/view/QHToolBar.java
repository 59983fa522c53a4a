/*
 * Inflates a toolbar with an image and text on the left and an image and text area on the right,
 * and configures them from XML attributes. initView reads the styled attributes for images, texts
 * and visibility. It then routes clicks from the left image or text, and from the right image or
 * right container, to one ComponentOnClickListener as onClickLeft or onClickRight. The public
 * setters change text, images and visibility after inflation. Click routing is registered only
 * when attributes are supplied, so an instance built with the one-argument constructor forwards no
 * clicks.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.framework.common.ViewInject;
import com.lantera.qinghua.R;
import com.lantera.qinghua.utils.InJectViewUtils;

/**
 *@Description: 通用工具栏
 */

public class QHToolBar extends LinearLayout implements View.OnClickListener {
    @ViewInject(R.id.iv_left)
    private ImageView mIv_left;
    @ViewInject(R.id.tv_left)
    private TextView mTv_left;
    @ViewInject(R.id.iv_right)
    private ImageView mIv_right;
    @ViewInject(R.id.tv_right)
    private TextView mTv_right;
    @ViewInject(R.id.ll_right)
    private LinearLayout mLl_right;
    private Context mContext;
    private int mId_left;
    private int mId_right;
    private String mStr_left;
    private String mStr_right;
    /**
     * May stay null, in which case onClick ignores every click.
     */
    private ComponentOnClickListener mComponentOnClickListener;
    private boolean mShow_left;
    private boolean mShow_right;

    public interface ComponentOnClickListener {
        void onClickLeft(View view);
        void onClickRight(View view);
    }

    public QHToolBar(Context context) {
        super(context);
        initView(context,null);
    }

    public QHToolBar(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public QHToolBar(Context context,AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        initView(context,attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_actionbar, this, true);
        InJectViewUtils.onInjectView(this);

        if(attributeSet != null){
            // Values below are read by position in R.styleable.QHToolBar, so indices 0 to 5 must
            // match the attribute order declared for that styleable.
            TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.QHToolBar);

            if (array != null) {
                // Falls back to the back-arrow drawable when the attribute is absent, so the
                // non-zero check fails only if the attribute itself resolves to 0.
                mId_left = array.getResourceId(2, R.drawable.base_back_arrow);//获取自定左边图片id
                if (mId_left != 0) {
                    mIv_left.setImageResource(mId_left);
                }
                // The right image likewise falls back to a fixed drawable when unset.
                mId_right = array.getResourceId(3, R.drawable.host_cc);//获取右边图片id
                if (mId_right != 0) {
                    mIv_right.setImageResource(mId_right);
                }
                mStr_left = array.getString(4);//获取自定义左边文字
                mStr_right = array.getString(5);//获取右边文字
                // Missing or empty text leaves whatever the inflated layout already shows.
                if (mStr_left != null && !"".equals(mStr_left)) {
                    mTv_left.setText(mStr_left);
                }
                if(mStr_right != null && !"".equals(mStr_right)){
                    mTv_right.setText(mStr_right);
                }
                // Both flags default to false, so an image stays hidden unless its attribute is
                // true, even though its drawable was already set above.
                mShow_left = array.getBoolean(0,false);
                mShow_right = array.getBoolean(1,false);
                if(mShow_right){
                    mIv_right.setVisibility(VISIBLE);
                }else {
                    mIv_right.setVisibility(GONE);
                }
                if(mShow_left){
                    mIv_left.setVisibility(VISIBLE);
                }else {
                    mIv_left.setVisibility(GONE);
                }

            }
            // Returns the TypedArray to the system pool; it must not be read after this.
            array.recycle();
            // The left text counts as the left side, and the right container counts as the right
            // side; the right TextView gets no listener of its own here.
            mIv_left.setOnClickListener(this);
            mTv_left.setOnClickListener(this);
            mIv_right.setOnClickListener(this);
            mLl_right.setOnClickListener(this);

        }
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        if(dm.heightPixels < 500){
        }
    }

    public void setLeft_Text(String str){
        if(mTv_left != null){
            mTv_left.setText(str);
        }
    }

    public void setRight_Text(String str){
        if(mTv_right != null){
            mTv_right.setText(str);
        }
    }

    public void setLeft_Src(int id){
       if(mIv_left != null){
           mIv_left.setImageResource(id);
       }
    }

    public void setLeft_Src(Bitmap bitmap){
        if(mIv_left != null){
            mIv_left.setImageBitmap(bitmap);
        }
    }

    public void setRight_Src(int id){
        if(mIv_right != null){
            mIv_right.setImageResource(id);
        }
    }

    public void setRight_Src(Bitmap bitmap){
        if(mIv_right != null){
            mIv_right.setImageBitmap(bitmap);
        }
    }
    /**
     * Uses GONE rather than INVISIBLE, so a hidden image also gives up its space in the layout.
     */
    public void setRightShow(boolean show){
        if(show){
            mIv_right.setVisibility(VISIBLE);
        }else {
            mIv_right.setVisibility(GONE);
        }
    }

    public void setLeftShow(boolean show){
        if(show){
            mIv_left.setVisibility(VISIBLE);
        }else {
            mIv_left.setVisibility(GONE);
        }
    }


    public  void setOnComponentListener(ComponentOnClickListener listener){
        mComponentOnClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if(mComponentOnClickListener != null){
            // Compared by reference with the injected views, so only these four views reach the
            // listener.
            if(v == mIv_left || v == mTv_left ){
                mComponentOnClickListener.onClickLeft(v);
            }else if (v == mLl_right || v == mIv_right){
                mComponentOnClickListener.onClickRight(v);
            }
        }
    }
}
