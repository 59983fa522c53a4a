/*
 * Builds the content view for a gift-giving popup and reports the user's choice back to its owner.
 * It inflates the layout, shows the user's coin balance, and links the recharge text to
 * ChargeActivity. Each of the four gift images shows a hover image while pressed and, on release,
 * restores its normal image and passes its GiftType to the SendGift callback. The cancel button
 * passes a null type to the same callback. The owner must call setSendGift before the user can
 * release a gift or tap cancel, because every handler calls sendGift with no null check.
 * setGiftSelected and resetGiftImage let the owner highlight or clear the images from outside.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.R;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.ui.person.ChargeActivity;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.LogUtils;

import fm.qinghua.aidl.OnServiceListener;

/**
 * 赠送礼物pop
 */

public class GiveGiftPopWindow {


    /**
     * Tag used for the log message written when the screen-height adjustment runs.
     */
    private final String TAG = getClass().getSimpleName();

    //赠送礼物布局
    private View giveGiftPopwindow;
    /*
    rose -- 玫瑰
    goldMic -- 金麦克风
    dcqaw -- 砸蛋奇袭王
    porsche -- 保时捷跑车
     */
    private ImageView imageViewRose,imageViewGlodMic,imageViewDcqaw,imageViewPorsche;
    private TextView textViewLeaveMoney,textViewChargeMoney;

    //主播的id
    private String anchorId;

    //赠送取消按钮
    private Button mBtn_cancel;

    /**
     * Receives every gift choice and the cancel tap; it stays null until setSendGift is called.
     */
    private SendGift sendGift;
    private Context context;

    //唤醒方式
    private String mWakeType = "touch";

    /**
     * The view is built here, so the context must be able to inflate layouts and start activities;
     * the wake type is kept only to be read back through getWakeType.
     */
    public GiveGiftPopWindow(Context context,String wakeType){
        this.context = context;
        mWakeType = wakeType;
        initView();
    }

    private void initView() {
        // A null parent means the root's own layout parameters are not resolved here; the caller
        // decides how the returned view is placed.
        giveGiftPopwindow = LayoutInflater.from(context).inflate(R.layout.popwindow_give_anchor_gift,null);
        TextView giftNameTv = (TextView) giveGiftPopwindow.findViewById(R.id.tv_gift_car);
        // When AppUtils.isQiRuiChannel reports true, the car gift gets a different name here, and
        // the car image gets matching alternate drawables below.
        if (AppUtils.isQiRuiChannel(context))
            giftNameTv.setText(context.getResources().getString(R.string.gift_name_qrrh7));

        imageViewRose = (ImageView) giveGiftPopwindow.findViewById(R.id.iv_gift_rose);
        imageViewGlodMic = (ImageView) giveGiftPopwindow.findViewById(R.id.iv_gift_goldmic);
        imageViewDcqaw = (ImageView) giveGiftPopwindow.findViewById(R.id.iv_gift_dcqaw);
        imageViewPorsche = (ImageView) giveGiftPopwindow.findViewById(R.id.iv_gift_porsche);

        textViewLeaveMoney = (TextView) giveGiftPopwindow.findViewById(R.id.tv_leave_money);
        textViewChargeMoney = (TextView) giveGiftPopwindow.findViewById(R.id.tv_charge_money);

        //赠送取消按钮
        mBtn_cancel = (Button) giveGiftPopwindow.findViewById(R.id.btn_cancel);

        // The balance is read once, while the view is being built, and nothing in this class
        // refreshes it, so the text keeps the value from construction time; getUserInfo().data
        // must already be loaded.
        textViewLeaveMoney.setText(UserInfoManager.getInstance().getUserInfo().data.coin+"");
        textViewChargeMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChargeActivity receives the current coin count under "coinCount" and the user's
                // identify value under "imid".
                Intent intent = new Intent(context, ChargeActivity.class);
                intent.putExtra("coinCount", UserInfoManager.getInstance().getUserInfo().data.coin);
                intent.putExtra("imid", UserInfoManager.getInstance().getUserInfo().data.identify);
                context.startActivity(intent);
            }
        });
        // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
        // matching ACTION_UP to this listener. Only the UP event sends the gift, so pressing a
        // gift just shows its hover image.
        imageViewRose.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Glide.with(context).load(R.drawable.gift_rose_hover).asBitmap().dontAnimate().into(imageViewRose);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Glide.with(context).load(R.drawable.gift_rose).asBitmap().dontAnimate().into(imageViewRose);
                    // No OnServiceListener is supplied; the receiver must accept a null listener.
                    sendGift.sendGift(GiftType.ROSE,null);
                }
                return true;
            }
        });

        // Works like the rose handler, but for the gold microphone image and GiftType.GOLDMIC.
        imageViewGlodMic.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Glide.with(context).load(R.drawable.gift_goldmic_hover).asBitmap().dontAnimate().into(imageViewGlodMic);
                } else if(event.getAction() == MotionEvent.ACTION_UP){
                    Glide.with(context).load(R.drawable.gift_goldmic).asBitmap().dontAnimate().into(imageViewGlodMic);
                    sendGift.sendGift(GiftType.GOLDMIC,null);
                }
                return true;
            }
        });

        // Works like the rose handler, but for this image and GiftType.DCQAW.
        imageViewDcqaw.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Glide.with(context).load(R.drawable.gift_dcqaw_hover).asBitmap().dontAnimate().into(imageViewDcqaw);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Glide.with(context).load(R.drawable.gift_dcqaw).asBitmap().dontAnimate().into(imageViewDcqaw);
                    sendGift.sendGift(GiftType.DCQAW,null);
                }
                return true;
            }
        });

        // Works like the rose handler, sending GiftType.PORSCHE; both the hover and the normal
        // drawable depend on the channel check.
        imageViewPorsche.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    Glide.with(context).load(AppUtils.isQiRuiChannel(context) ? R.drawable.gift_car_qr_hover : R.drawable.gift_car_hover).asBitmap().dontAnimate().into(imageViewPorsche);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Glide.with(context).load(AppUtils.isQiRuiChannel(context) ? R.drawable.gift_car_qr : R.drawable.gift_car).asBitmap().dontAnimate().into(imageViewPorsche);
                    sendGift.sendGift(GiftType.PORSCHE,null);
                }
                return true;
            }
        });

        //赠送取消按钮，礼物类型和监听都传空
        mBtn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null GiftType is the cancel signal, so every SendGift implementation has to
                // handle null before switching on the type.
                sendGift.sendGift(null, null);
            }
        });

        //预加载图片
        Glide.with(context).load(R.drawable.gift_rose).asBitmap().dontAnimate().into(imageViewRose);
        // Loading through Glide sets the initial images with the same pipeline the touch handlers
        // use, so the first swap to a hover image does not change how the image is scaled.
        Glide.with(context).load(R.drawable.gift_goldmic).asBitmap().dontAnimate().into(imageViewGlodMic);
        Glide.with(context).load(R.drawable.gift_dcqaw).asBitmap().dontAnimate().into(imageViewDcqaw);
        Glide.with(context).load(AppUtils.isQiRuiChannel(context) ? R.drawable.gift_car_qr : R.drawable.gift_car).asBitmap().dontAnimate().into(imageViewPorsche);

        //屏幕高度小于500像素时，缩小礼物图片尺寸
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // On a 480x800 screen in landscape, heightPixels is 480, which is below 500, so all four
        // images are set to the d_40dp dimension.
        if (dm.heightPixels<500){
            LogUtils.e(TAG,"适配480x800车机,更改首页底部高度");
            // The parameters are changed in place without setLayoutParams. This works because the
            // view has only just been inflated and has not been laid out yet, so its first layout
            // uses the new sizes.
            ViewGroup.LayoutParams layoutParams = imageViewRose.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
            layoutParams = imageViewGlodMic.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
            layoutParams = imageViewDcqaw.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
            layoutParams = imageViewPorsche.getLayoutParams();
            layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
            layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.d_40dp);
        }
    }

    /**
     * Returns the inflated root, for the owner to place inside its popup.
     */
    public View getView(){
        return giveGiftPopwindow;
    }

    public void setAnchorId(String anchorId){
        this.anchorId = anchorId;
    }

    public void setSendGift(SendGift sendGift){
        this.sendGift = sendGift;
    }

    /**
     * Only the given image is switched to its hover drawable, and the others are left as they are;
     * call resetGiftImage first if a single highlight is wanted.
     */
    public void setGiftSelected(GiftType giftType){
        switch (giftType){
            case ROSE:
                Glide.with(context).load(R.drawable.gift_rose_hover).asBitmap().dontAnimate().into(imageViewRose);
                break;
            case GOLDMIC:
                Glide.with(context).load(R.drawable.gift_goldmic_hover).asBitmap().dontAnimate().into(imageViewGlodMic);
                break;
            case DCQAW:
                Glide.with(context).load(R.drawable.gift_dcqaw_hover).asBitmap().dontAnimate().into(imageViewDcqaw);
                break;
            case PORSCHE:
                Glide.with(context).load(AppUtils.isQiRuiChannel(context) ? R.drawable.gift_car_qr_hover : R.drawable.gift_car_hover).asBitmap().dontAnimate().into(imageViewPorsche);
                break;
        }
    }

    /**
     * Restores the normal drawable on all four images, using the same channel choice for the car
     * as initView.
     */
    public void resetGiftImage(){
        Glide.with(context).load(R.drawable.gift_rose).asBitmap().dontAnimate().into(imageViewRose);
        Glide.with(context).load(R.drawable.gift_goldmic).asBitmap().dontAnimate().into(imageViewGlodMic);
        Glide.with(context).load(R.drawable.gift_dcqaw).asBitmap().dontAnimate().into(imageViewDcqaw);
        Glide.with(context).load(AppUtils.isQiRuiChannel(context) ? R.drawable.gift_car_qr : R.drawable.gift_car).asBitmap().dontAnimate().into(imageViewPorsche);
    }

    //获取唤醒方式
    public String getWakeType() {
        return mWakeType;
    }

    /**
     * Implemented by the owner and called on the UI thread from touch and click handlers; giftType
     * is null when the user cancels.
     */
    public interface SendGift{
        /*
         *@func : 赠送礼物
         */
        void sendGift(GiftType giftType, OnServiceListener onServiceListener);
    }

    /*
       ROSE:玫瑰
       GOLDMIC:金麦克风
       DCQAW：砸蛋奇袭王
       PORSCHE：保时捷
        */
    //礼物种类
    public enum GiftType{
        /**
         * All four constants start with the wake type "touch".
         */
        ROSE("touch"),
        GOLDMIC("touch"),
        DCQAW("touch"),
        PORSCHE("touch");

        private String wake_type;

        GiftType(String wake_type){
            this.wake_type = wake_type;
        }

        /**
         * Enum constants are single shared instances, so changing the wake type here changes it
         * for every user of that constant until it is set again.
         */
        public void setWake_type(String wakeType){
            this.wake_type = wakeType;
        }

        public String getWake_type(){
            return wake_type;
        }

    }
}
