/*
 * Plays short reward animations in popup windows over a given view: a coin burst, a counting-up
 * listener number and four gift effects. Each gift branch inflates its own layout and builds a
 * popup through PopWindowFactory from that layout and the anchor view. It then starts frames
 * through Glide or AnimationHelper and arranges for the popup to close. Timed dismissals fire on a
 * java.util.Timer thread but are posted to a main-looper Handler, because a PopupWindow has to be
 * touched on the UI thread. giftAnimation returns the popup so a caller can dismiss it early.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.Factory.PopWindowFactory;
import com.lantera.qinghua.R;
import com.lantera.qinghua.ui.live.AnimationHelper;
import com.lantera.qinghua.view.LiveAnchorView;

import java.util.Timer;
import java.util.TimerTask;

public class AnimationUtils {
    private static final String TAG = "AnimationUtils";

    /**
     * 金币动画
     *
     * @param context
     * @param target
     */
    public static void coinAnimation(Context context, View target) {
        // Inflated with no parent because the view becomes the popup's content rather than part of
        // an existing hierarchy.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_coin_animation, null);
        ImageView coin = (ImageView) contentView.findViewById(R.id.iv_gold_coin);
        ImageView gold_plus = (ImageView) contentView.findViewById(R.id.iv_gold_plus);
        // The plus sign starts hidden; AnimationHelper receives it along with the coin and the
        // popup and drives the rest.
        gold_plus.setVisibility(View.GONE);
        PopupWindow popupWindow = PopWindowFactory.createCoinAnimation(contentView, context.getResources(), target);
        AnimationHelper.coinAnimation(popupWindow, gold_plus, coin);
    }

    /**
     * 动态增加目标View上的收听人数
     *
     * @param from   增加前的人数
     * @param to     增加后的人数
     * @param target 指定View
     */
    public static void listenCountDynamicup(int from, int to, View target) {
        // Only a LiveAnchorView exposes the listener-count text; any other target is ignored
        // without error.
        if (target instanceof LiveAnchorView) {
            final TextView tv_listenCount = ((LiveAnchorView) target).mTv_ListenerCount;
            AnimationHelper.listenCountDynamicup(from, to, tv_listenCount);
        }
    }

    /**
     * giftType 1 to 4 each select an effect; any other type builds nothing and returns null, as
     * does a null context.
     */
    public static PopupWindow giftAnimation(int giftType, Context context, View animationView) {
        // The branches that close their popup on a delay schedule that task on this per-call
        // Timer.
        final Timer timer = new Timer();
        PopupWindow gitPopup = null;
        if (context == null) {
            return null;
        }
        if (giftType == 2) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_gift_glodmic_animation, null);
            final ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_glogmic_animation);
            final PopupWindow pop = PopWindowFactory.createGoldMicPocWin(contentView, context.getResources(), animationView);
            gitPopup = pop;
            // Frame swaps are posted to the main looper because Glide requires into() to be called
            // on the UI thread.
            final Handler handler = new Handler(Looper.getMainLooper());
            Glide.with(imageView.getContext()).load(R.drawable.gift_goldmic_0).into(imageView);
            // The frames change every 200 ms: frame 0 at once, then 2, 3, 2, 3 at 200, 400, 600
            // and 800 ms. dontAnimate turns off Glide's cross-fade so each swap is instant.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(imageView.getContext()).load(R.drawable.gift_goldmic_2).dontAnimate().into(imageView);
                }
            }, 200);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(imageView.getContext()).load(R.drawable.gift_goldmic_3).dontAnimate().into(imageView);
                }
            }, 400);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(imageView.getContext()).load(R.drawable.gift_goldmic_2).dontAnimate().into(imageView);
                }
            }, 600);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(imageView.getContext()).load(R.drawable.gift_goldmic_3).dontAnimate().into(imageView);
                }
            }, 800);
            // The popup closes 1500 ms after the call, about 700 ms after the last frame; the
            // Timer thread only posts the dismiss back to the main thread.
            TimerTask task = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            pop.dismiss();
                        }
                    });
                }
            };
            timer.schedule(task, 1500);
        } else if (giftType == 4) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_gift_bsj_animation, null);
            final ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_bsj_animation);
            final PopupWindow pop = PopWindowFactory.createBSJPopupWindow(contentView, context.getResources(), animationView);
            gitPopup = pop;
            // AnimationHelper runs the effect on the image, while the popup is removed on a fixed
            // 1800 ms timer whether or not that effect has ended.
            AnimationHelper.gift_bsj(imageView);
            TimerTask task = new TimerTask() {
                public void run() {
                    // The Handler is created on the Timer thread, but binding it to the main
                    // looper makes the dismiss run on the UI thread.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            pop.dismiss();
                        }
                    });
                }
            };
            timer.schedule(task, 1800);
        } else if (giftType == 1) {//玫瑰花
            View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_gift_rose_animation, null);
            final ImageView imageView = (ImageView) contentView.findViewById(R.id.iv_rose_animation);
            final PopupWindow pop = PopWindowFactory.createRosePopupWindow(contentView, context.getResources(), animationView);
            gitPopup = pop;
            // Size is read from the anchor view at call time; a view not yet laid out reports 0
            // for both.
            int height = animationView.getHeight();
            int width = animationView.getWidth();
            // No timer is scheduled in this branch; the popup itself is passed to the helper along
            // with the size.
            AnimationHelper.giftType1(pop, imageView, height, width);
        } else if (giftType == 3) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.popwindow_gift_dcqaw_animation, null);
            final ImageView imageView1 = (ImageView) contentView.findViewById(R.id.iv_dcqaw1_animation);
            final ImageView imageView2 = (ImageView) contentView.findViewById(R.id.iv_dcqaw2_animation);
            final ImageView imageView3 = (ImageView) contentView.findViewById(R.id.iv_dcqaw3_animation);
            final ImageView imageViewText = (ImageView) contentView.findViewById(R.id.iv_dcqaw_animation);
            Glide.with(imageViewText.getContext()).load(R.drawable.gift_dcqaw_text).into(imageViewText);
            Glide.with(imageView1.getContext()).load(R.drawable.gift_dcqaw_car1).into(imageView1);
            Glide.with(imageView2.getContext()).load(R.drawable.gift_dcqaw_car2).into(imageView2);
            Glide.with(imageView3.getContext()).load(R.drawable.gift_dcqaw_car3).into(imageView3);
            final PopupWindow pop = PopWindowFactory.createDCQAWPopupWindow(contentView, context.getResources(), animationView);
            gitPopup = pop;
            // Only the first car starts visible; the second and third cars and the text stay
            // hidden until AnimationHelper reveals them.
            imageView2.setVisibility(View.INVISIBLE);
            imageView3.setVisibility(View.INVISIBLE);
            imageViewText.setVisibility(View.INVISIBLE);
            AnimationHelper.giftType3(imageViewText, imageView1, imageView2, imageView3, new AnimationHelper.AnimationCallBack() {
                @Override
                public void onAnimStart() {
                }

                @Override
                public void onAnimFinish() {
                    // The delay is counted from the helper's onAnimFinish callback, so the popup
                    // stays 1800 ms after the animation ends, not after this call.
                    TimerTask task = new TimerTask() {
                        public void run() {
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                public void run() {
                                    pop.dismiss();
                                }
                            });
                        }
                    };
                    timer.schedule(task, 1800);
                }
            });
        }
        // Null for an unknown giftType or a null context, so callers need a null check before
        // using it.
        return gitPopup;
    }
}
