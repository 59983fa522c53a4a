/*
 * Static helpers that play one-shot coin, gift, progress and counter animations on views the
 * caller passes in. Most build a ValueAnimator whose update listener writes translation, scale,
 * alpha, progress or text on each frame. Multi-stage effects chain the next stage by starting a
 * new animator from the previous one's onAnimationEnd. Effects shown in a PopupWindow dismiss it
 * when their last stage ends, and AnimationCallBack lets callers hear when a sequence starts or
 * finishes. Fixed distances are given in dp and turned into pixels with DensityUtils.dp2px.
 */
package com.lantera.qinghua.ui.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ScreenUtils;
import com.lantera.qinghua.view.ProgressBar;

/**
 * 执行各种效果的动画
 */

public class AnimationHelper {

    private static final String TAG = "AnimationHelper";

    /**
     * Used by circleProgressBar for start and end, and by giftType3 when its final fade begins.
     */
    public interface AnimationCallBack {
        void onAnimStart();

        void onAnimFinish();
    }

    /**
     * 转圈圈 的动画效果
     */
    public static void circleProgressBar(ValueAnimator coinValueAnimator, final ProgressBar progressBar, final AnimationCallBack callBack) {
        LogUtils.e(TAG, "开启了转圈动画");
        // Copies each animated value into progressBar, so the caller's animator must produce
        // Integer values, and its range sets the progress range.
        coinValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int progress = (int) valueAnimator.getAnimatedValue();
                progressBar.setProgress(progress);
            }
        });
        // Runs linearly over 1000 × 12 × 10 ms = 120 s, after a 1 s delay.
        coinValueAnimator.setDuration((long) (1000 * 12 * 10));
        coinValueAnimator.setStartDelay(1000);
        coinValueAnimator.setInterpolator(new LinearInterpolator());
        coinValueAnimator.start();
        coinValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (callBack != null) {
                    callBack.onAnimStart();
                }
                // 进度条更新到0
                if (progressBar != null) {
                    // Reset to 0 each time the animation starts, after the caller has been told.
                    progressBar.setProgress(0);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (callBack != null) {
                    // Android also calls onAnimationEnd after a cancel, so onAnimFinish runs
                    // whether the countdown completes or is cancelled.
                    callBack.onAnimFinish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                LogUtils.e(TAG, "STOP  CANCEL");
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                LogUtils.e(TAG, "金币转圈动画 onAnimationRepeat 回调");
            }
        });
    }

    /**
     * 直接执行多个动画
     */
    public static void coinAnimation(final PopupWindow popupWindow, final ImageView addCoin, final ImageView imageView) {
        // imageView 向下移动
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, DensityUtils.dp2px(290));
        // Stage one moves imageView down by setting translationY from 0 to 290 dp over 1 s. When
        // it ends, addCoin is shown and stage two begins.
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int dy = (int) valueAnimator.getAnimatedValue();
                imageView.setTranslationY(dy);
            }
        });
        valueAnimator.setDuration(1000);
        // AnticipateInterpolator first pulls the image slightly back before it drops.
        valueAnimator.setInterpolator(new AnticipateInterpolator());
        valueAnimator.start();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                addCoin.setVisibility(View.VISIBLE);
                // This 0 to 100 animator has no update listener; it only waits 600 ms so addCoin
                // stays visible before the popup closes.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 100);
                valueAnimator.setDuration(600);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.start();
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        //动画执行完之后，要把弹窗消失掉
                        if (popupWindow != null && popupWindow.isShowing()) {
                            // Any exception from dismiss is logged and swallowed so the animation
                            // callback does not crash.
                            try {
                                popupWindow.dismiss();
                            } catch (Exception e) {
                                LogUtils.e(TAG, "金币掉了发生了异常:" + e.getClass().getSimpleName() + ",message=" + e.getMessage());
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * 保时捷礼物动画
     */
    public static void bsjNextAnimation(final PopupWindow bsjPopupWindow, final ImageView bsjImageView) {
        // Returns at once if either argument is null. Otherwise it plays the image's frame
        // animation while moving the image right and down along a straight line, then dismisses
        // the popup.
        if (bsjPopupWindow == null) {
            return;
        }
        if (bsjImageView == null) {
            return;
        }
        // The image's drawable must be an AnimationDrawable, or this cast fails.
        AnimationDrawable animationDrawable = (AnimationDrawable) bsjImageView.getDrawable();
        animationDrawable.start();
        final int sumX = DensityUtils.dp2px(300);
        final int firX = DensityUtils.dp2px(70);
        final int sumY = DensityUtils.dp2px(280);
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(DensityUtils.dp2px(70), DensityUtils.dp2px(370));
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int dx = (int) valueAnimator.getAnimatedValue();
                bsjImageView.setTranslationX(dx);
                // Y grows in step with X. At dx = 70 dp, y is 280 dp. At dx = 220 dp the fraction
                // is 150/300 = 0.5, giving 140 + 280 = 420 dp. At dx = 370 dp, y reaches 560 dp.
                // All values are in pixels after dp2px.
                int dy = (int) ((Math.abs(dx - firX) / (float) sumX) * sumY + sumY);
                bsjImageView.setTranslationY(dy);
            }
        });
        valueAnimator.setDuration(1500);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.start();
        valueAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The popup closes at the end of the 1.5 s move.
                if (bsjPopupWindow != null && bsjPopupWindow.isShowing()) {
                    bsjPopupWindow.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * 上播观众人数变化  动态变化
     */
    public static void listenCountDynamicup(final int from, final int to, final TextView view) {
        // Counts the TextView from from to to, showing each value followed by 人.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int current = (Integer) valueAnimator.getAnimatedValue();
                view.setText(current + "人");
            }
        });
        // Allows 20 ms per step, clamped to 500–1500 ms. For example, 10 to 40 gives 600 ms, while
        // 10 to 200 gives 3800 ms and is cut to 1500. A zero or falling range gives a negative or
        // zero time and is raised to 500.
        int time = (to - from) * 20;
        if (time > 1500) {
            time = 1500;
        } else if (time < 500) {
            time = 500;
        }
        valueAnimator.setDuration(time);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.start();
    }

    /**
     * 设置单聊容器的布局变化动画
     */
    private void setSingleChatAnimator(LinearLayout listenSingleChatContainer) {
        // Each setAnimator call puts back the animator the transition already uses for that change
        // type, so the only change from the default transition is the 300 ms duration.
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(300);
        transition.setAnimator(LayoutTransition.APPEARING, transition.getAnimator(LayoutTransition.APPEARING));
        transition.setAnimator(LayoutTransition.CHANGE_APPEARING, transition.getAnimator(LayoutTransition.CHANGE_APPEARING));
        transition.setAnimator(LayoutTransition.DISAPPEARING, transition.getAnimator(LayoutTransition.DISAPPEARING));
        transition.setAnimator(LayoutTransition.CHANGE_DISAPPEARING, transition.getAnimator(LayoutTransition.CHANGE_DISAPPEARING));
        listenSingleChatContainer.setLayoutTransition(transition);
    }

    /**
     * 礼物效果的展示依次向上动画
     */

    public static void giftType1(final PopupWindow popupWindow, final ImageView roseImageView, int h, int W) {
        LogUtils.e(TAG, "W= " + W + ", h =" + h);
        // Width is half the screen width, so every x position lies in the left half. The h and W
        // arguments are only logged.
        int width = ScreenUtils.getScreenWidth(QingHuaApplication.getInstance())/2;
        int height = ScreenUtils.getScreenHeight(QingHuaApplication.getInstance());
        // Start x is random in [0, width), end x in [width/4, width/2), start y is the full screen
        // height and end y is random in [height/8, 3·height/8). On a 1080 × 1920 screen that gives
        // start x 0–539, end x 135–269 and end y 240–719 px.
        int random_start_x = (int) (Math.random() * width);
        int random_end_x = (int) (Math.random() * (width / 4) + width / 4);
        int random_start_y = height;
        int random_end_y = (int) (Math.random() * (height / 4) + (height / 8));

        // The "x" and "y" properties set absolute positions within the parent, not translations,
        // so the image starts at the bottom edge wherever it was laid out.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x", random_start_x, random_end_x);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", random_start_y, random_end_y);

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(roseImageView, pvhX, pvhY);
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new AccelerateInterpolator());
        objectAnimator.start();
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the flight ends, the image shrinks from full size to 0.4 in 350 ms. The
                // popup is dismissed only after this stage.
                ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1, 0.4f);
                scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        float scale = (float) valueAnimator.getAnimatedValue();
                        roseImageView.setScaleX(scale);
                        roseImageView.setScaleY(scale);
                    }
                });
                scaleAnimator.setDuration(350);
                scaleAnimator.start();
                scaleAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
        });

    }

    /**
     * 飞机三部曲分步骤动画
     */
    public static void giftType3(final ImageView textImage, final ImageView image1, final ImageView image2, final ImageView image3,final AnimationCallBack callback) {
        // Slides three images in from 200 dp off the left, one after another. Each becomes visible
        // as its stage begins, and each stops further left than the one before: 320, 180, then 40
        // dp. textImage then fades in. callback must be non-null because it is called directly.
        ValueAnimator valueAnimator1 = ValueAnimator.ofInt(-DensityUtils.dp2px(200), DensityUtils.dp2px(320));
        valueAnimator1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int dx = (int) valueAnimator.getAnimatedValue();
                image1.setTranslationX(dx);
            }
        });
        valueAnimator1.setDuration(670);
        valueAnimator1.setInterpolator(new LinearInterpolator());
        valueAnimator1.start();
        valueAnimator1.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                image1.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                image2.setVisibility(View.VISIBLE);
                // The second slide covers 380 dp in 500 ms, against 520 dp in 670 ms for the
                // first.
                final ValueAnimator valueAnimator = ValueAnimator.ofInt(-DensityUtils.dp2px(200), DensityUtils.dp2px(180));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        int dx = (int) valueAnimator.getAnimatedValue();
                        image2.setTranslationX(dx);
                    }
                });
                valueAnimator.setDuration(500);
                valueAnimator.setInterpolator(new LinearInterpolator());
                valueAnimator.start();
                valueAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        image3.setVisibility(View.VISIBLE);
                        // The third slide covers 240 dp in 360 ms.
                        final ValueAnimator valueAnimator = ValueAnimator.ofInt(-DensityUtils.dp2px(200), DensityUtils.dp2px(40));
                        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                int dx = (int) valueAnimator.getAnimatedValue();
                                image3.setTranslationX(dx);
                            }
                        });
                        valueAnimator.setDuration(360);
                        valueAnimator.setInterpolator(new LinearInterpolator());
                        valueAnimator.start();
                        valueAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // textImage appears as soon as the third slide starts. When the
                                // slide ends, it drops to 0.2 alpha and fades back to full.
                                textImage.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                textImage.setVisibility(View.VISIBLE);
                                textImage.setAlpha(0.2f);
                                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.2f,1);
                                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        float current = (float) valueAnimator.getAnimatedValue();
                                        textImage.setAlpha(current);
                                    }
                                });
                                valueAnimator.setDuration(350);
                                valueAnimator.setInterpolator(new LinearInterpolator());
                                valueAnimator.start();
                                // onAnimFinish is called right after the 350 ms fade starts, not
                                // when it ends.
                                callback.onAnimFinish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 保时捷的平移动画
     */
    public static void gift_bsj(ImageView img) {
        new Handler(Looper.getMainLooper());

        // Moves the image by absolute x and y from (−500 dp, −500 dp) to (120 dp, 300 dp) over 1.5
        // s, easing in and out. No popup or callback is involved.
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("x",-DensityUtils.dp2px(500), DensityUtils.dp2px(120));
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("y", -DensityUtils.dp2px(500), DensityUtils.dp2px(300));

        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(img, pvhX, pvhY);
        objectAnimator.setDuration(1500);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.start();
    }
}
