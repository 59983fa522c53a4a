/*
 * Builds a post-call rating view that shows service duration, coins spent and coins left, and
 * collects a grade from 0 to 3. The grade comes from three tappable images that light up from left
 * to right. mGrade holds the current grade, and one boolean per image records whether that image
 * is lit. Every tap on a grade image removes any pending HIDE_GRADE_POPUP message from the Handler
 * shared with the owner. The confirm button only notifies the registered listener, which is
 * expected to read getGrade.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.utils.LogUtils;

public class GradePopupWindow {

    private final String TAG = getClass().getSimpleName();

    private View mView;

    //服务时长
    private TextView mServiceDurationTv;
    //服务时长消耗的晴话币
    private TextView mServiceCoinConsumeTv;
    //通话结束后账户剩余晴话币
    private TextView mServiceCoinLeftTv;
    //打分
    private ImageView mGrade0iv, mGrade1iv, mGrade2iv;
    //确认
    private TextView mGradeConfirmTv;
    /**
     * Equals the number of lit images, from 0 to 3. The three flags must stay in step with it,
     * because the click handlers decide between toggling and stepping down by reading both.
     */
    private int mGrade;
    private boolean mGrade0ivChecked = false;
    private boolean mGrade1ivChecked = false;
    private boolean mGrade2ivChecked = false;
    private GradeConfirmClickedListenner mListener;

    private Context mContext;
    /**
     * Supplied by the owner; this class only removes HIDE_GRADE_POPUP messages from it.
     */
    private Handler mHandler;

    public GradePopupWindow(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        initView();
    }

    private void initView() {
        // Inflated with no parent; the owner attaches the returned view.
        mView = LayoutInflater.from(mContext).inflate(R.layout.popop_grade, null);
        mServiceDurationTv = (TextView) mView.findViewById(R.id.tv_service_duration);
        mServiceCoinConsumeTv = (TextView) mView.findViewById(R.id.tv_service_coin_consume);
        mServiceCoinLeftTv = (TextView) mView.findViewById(R.id.tv_service_coin_left);
        mGrade0iv = (ImageView) mView.findViewById(R.id.iv_grade0);
        mGrade1iv = (ImageView) mView.findViewById(R.id.iv_grade1);
        mGrade2iv = (ImageView) mView.findViewById(R.id.iv_grade2);
        // All three images start unlit, which matches the initial grade of 0 and the false flags.
        mGrade0iv.setImageResource(R.drawable.cc_vote_0);
        mGrade1iv.setImageResource(R.drawable.cc_vote_0);
        mGrade2iv.setImageResource(R.drawable.cc_vote_0);
        mGradeConfirmTv = (TextView) mView.findViewById(R.id.tv_grade_confirm);

        //点击打分 checked为true:点亮 false:熄灭
        mGrade0iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the pending hide message stops an automatic hide while the user is
                // still rating. Only messages whose what value equals HIDE_GRADE_POPUP are
                // removed, so the owner must post its hide message with that same value.
                mHandler.removeMessages(HIDE_GRADE_POPUP);
                //当前为2分及以上
                if (mGrade >= 2) {
                    mGrade0iv.setImageResource(R.drawable.cc_vote_1);
                    mGrade1iv.setImageResource(R.drawable.cc_vote_0);
                    mGrade2iv.setImageResource(R.drawable.cc_vote_0);
                    mGrade = 1;
                    mGrade0ivChecked = true;
                    mGrade1ivChecked = false;
                    mGrade2ivChecked = false;
                }
                //其他分数
                else {
                    // From grade 0 or 1 the first image toggles. A tap at 1 goes to 0, and a tap
                    // at 0 goes to 1.
                    if (mGrade0ivChecked) {
                        mGrade0iv.setImageResource(R.drawable.cc_vote_0);
                        mGrade = 0;
                    } else {
                        mGrade0iv.setImageResource(R.drawable.cc_vote_1);
                        mGrade = 1;
                    }
                    mGrade1iv.setImageResource(R.drawable.cc_vote_0);
                    mGrade2iv.setImageResource(R.drawable.cc_vote_0);
                    mGrade0ivChecked = !mGrade0ivChecked;
                    mGrade1ivChecked = false;
                    mGrade2ivChecked = false;
                }
            }
        });
        mGrade1iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(HIDE_GRADE_POPUP);
                // Tapping the second image at grade 3 drops the grade to 2 and turns off the third
                // image.
                if (mGrade == 3) {
                    mGrade0iv.setImageResource(R.drawable.cc_vote_1);
                    mGrade1iv.setImageResource(R.drawable.cc_vote_1);
                    mGrade2iv.setImageResource(R.drawable.cc_vote_0);
                    mGrade = 2;
                    mGrade0ivChecked = true;
                    mGrade1ivChecked = true;
                    mGrade2ivChecked = false;
                } else {
                    // From grade 0 or 1 the first tap lights the first two images (grade 2); a
                    // second tap turns off the second image (grade 1). For example, 0 goes to 2,
                    // then 1.
                    if (mGrade1ivChecked) {
                        mGrade1iv.setImageResource(R.drawable.cc_vote_0);
                        mGrade = 1;
                    } else {
                        mGrade1iv.setImageResource(R.drawable.cc_vote_1);
                        mGrade = 2;
                    }
                    mGrade0iv.setImageResource(R.drawable.cc_vote_1);
                    mGrade2iv.setImageResource(R.drawable.cc_vote_0);
                    mGrade0ivChecked = true;
                    mGrade1ivChecked = !mGrade1ivChecked;
                    mGrade2ivChecked = false;
                }
            }
        });
        mGrade2iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHandler.removeMessages(HIDE_GRADE_POPUP);
                // The third image toggles between grades 3 and 2, and in both cases the first two
                // images are forced on.
                if (mGrade2ivChecked) {
                    mGrade2iv.setImageResource(R.drawable.cc_vote_0);
                    mGrade= 2;
                } else {
                    mGrade2iv.setImageResource(R.drawable.cc_vote_1);
                    mGrade = 3;
                }
                mGrade0iv.setImageResource(R.drawable.cc_vote_1);
                mGrade1iv.setImageResource(R.drawable.cc_vote_1);
                mGrade0ivChecked = true;
                mGrade1ivChecked = true;
                mGrade2ivChecked = !mGrade2ivChecked;
            }
        });

        // Confirming does not hide the view or reset the grade; the listener decides what happens
        // next.
        mGradeConfirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e(TAG, "点击了确认按钮 - 打分");
                if (mListener != null) {
                    mListener.onGradeConfirmClicked();
                } else {
                    LogUtils.e(TAG, "未设置监听");
                }
            }
        });
    }

    public View getView() {
        return mView;
    }

    //获取评分值
    public int getGrade() {
        // Returns a value from 0 to 3, counting the images lit by the user's taps.
        return mGrade;
    }

    public void setGradeConfirmClickedListener(GradeConfirmClickedListenner listern) {
        mListener = listern;
    }

    /**
     * The three setters take text that is already formatted and can be called at any time after
     * construction.
     */
    public void setDuration(String duration) {
        mServiceDurationTv.setText(duration);
    }

    public void setServiceCoinConsume(String serviceCoinConsume) {
        mServiceCoinConsumeTv.setText(serviceCoinConsume);
    }

    public void setServiceCoinLeft(String coinLeft) {
        mServiceCoinLeftTv.setText(coinLeft);
    }

    public interface GradeConfirmClickedListenner {
        void onGradeConfirmClicked();
    }

    /**
     * Message what value that the grade taps remove from the shared Handler.
     */
    private static final int HIDE_GRADE_POPUP = 0x012D;
}
