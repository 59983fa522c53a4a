/*
 * Shows the end-of-call screen for a service session: the agent's photo and name, the call length,
 * the coin figures and three rating buttons. setGlideManager must be called before
 * setServiceWaitInfo, which stores the service, loads the photo and starts a six-second countdown
 * shown on the grade-number view. Tapping a rating cancels the countdown and posts the grade with
 * the stored service id. The listener's onFinish runs after that reply, whether it succeeds or
 * fails, or when the countdown ends with no rating. Detaching from the window cancels the
 * countdown.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.GradeInfo;
import com.lantera.qinghua.bean.ServiceInfo;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.utils.ToastSimple;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class ServiceHangupView extends LinearLayout implements View.OnClickListener {

    private Context mContext;
    private ImageView circleImageViewCustomServicePhoto;
    private TextView textViewServiceName;
    private RelativeLayout linearLayoutCustomService;
    private TextView mTv_call_service_time;
    private TextView mTv_coin_count;
    private TextView mTv_expend_coin;
    private TextView mTv_grade_number;
    private TextView mTv_grade_one;
    private TextView mTv_grade_two;
    private TextView mTv_grade_three;
    private RequestManager mGlideManager;
    /**
     * Set only by setServiceWaitInfo; while it is null, ratings are not sent.
     */
    private ServiceInfo.Service mServiceWaitress;
    private OnGradeFinishListener mGradeListener;
    /**
     * 0 means no rating has been tapped, and getGrade returns 0 until one is.
     */
    private int mGrade = 0;
    /**
     * Created once and kept, so later calls to setServiceWaitInfo do not restart the countdown.
     */
    private CountDownTimer mTimer;

    public ServiceHangupView(Context context) {
        super(context);
        init(context);
    }

    public ServiceHangupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ServiceHangupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_hang_up, this, true);

        circleImageViewCustomServicePhoto = (ImageView) findViewById(R.id.civ_custom_service_photo);
        textViewServiceName = (TextView) findViewById(R.id.tv_servicer_name);
        linearLayoutCustomService = (RelativeLayout) findViewById(R.id.ll_custom_service_bg);
        mTv_call_service_time = (TextView) findViewById(R.id.tv_call_service_time);
        mTv_coin_count = (TextView) findViewById(R.id.tv_coin_count);
        mTv_expend_coin = (TextView) findViewById(R.id.tv_expend_coin);
        mTv_grade_one = (TextView) findViewById(R.id.tv_grade_one);
        mTv_grade_two = (TextView) findViewById(R.id.tv_grade_two);
        mTv_grade_three = (TextView) findViewById(R.id.tv_grade_three);
        mTv_grade_number = (TextView) findViewById(R.id.tv_grade_number);
        // tv_grade_number gets a listener, but onClick has no case for its id, so tapping it does
        // nothing.
        mTv_grade_number.setOnClickListener(this);
        mTv_grade_one.setOnClickListener(this);
        mTv_grade_two.setOnClickListener(this);
        mTv_grade_three.setOnClickListener(this);
    }
    /**
     *  @Description: 显示服务时长、消耗金币及金币余额
     *  @param time
     *  @param expend_coin
     *  @param coin_number
     *  @return: void
     */
    public void setServiceInfo(String time, String expend_coin, String coin_number) {
        // Returns silently if any of the three views was not found in the inflated layout.
        if (mTv_coin_count == null || mTv_expend_coin == null || mTv_call_service_time == null)
            return;
        mTv_coin_count.setText(coin_number);
        mTv_expend_coin.setText(expend_coin);
        mTv_call_service_time.setText(time);
    }

    /**
     * 设置服务人员信息
     *
     * @param serviceWaitInfo
     */
    public void setServiceWaitInfo(ServiceInfo.Service serviceWaitInfo) {
        // Without a Glide manager this returns before storing the service, so commitGradeResult
        // later drops every rating.
        if (mGlideManager == null) return;
        mServiceWaitress = serviceWaitInfo;
        // Uses the waitress's image URL when present and a bundled drawable otherwise; both are
        // cropped to a circle.
        if(!TextUtils.isEmpty(serviceWaitInfo.waitress.show_cycle)){
            mGlideManager.load(serviceWaitInfo.waitress.show_cycle)
                    .bitmapTransform(new CropCircleTransformation(getContext())).into(circleImageViewCustomServicePhoto);
        }else {
            mGlideManager.load(R.drawable.service_mov)
                    .bitmapTransform(new CropCircleTransformation(getContext())).into(circleImageViewCustomServicePhoto);
        }

        if(!TextUtils.isEmpty(serviceWaitInfo.waitress.name)){
            textViewServiceName.setText(serviceWaitInfo.waitress.name);
        }else {
            // Fallback display name used when the service gives none.
            textViewServiceName.setText("擎话小蜜");
        }

        if (mTimer == null) {
            // Runs six seconds with one tick per second, and the label shows whole seconds left;
            // for example, 4500 ms remaining gives 4500 / 1000 = 4, displayed as "(4s)".
            mTimer = new CountDownTimer(6 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mTv_grade_number.setText(getResources().getString(R.string.service_not_grade) + "\n(" + millisUntilFinished / 1000 + "s)");
                }

                @Override
                public void onFinish() {
                    if (mGradeListener == null) {
                        // If the countdown ends with no listener set, this throws, so
                        // setOnGradeFinishListener must be called before setServiceWaitInfo starts
                        // the timer.
                        throw new NullPointerException("mGradeListener is null");
                    }
                    mGradeListener.onFinish();
                }
            }.start();
        }
    }

    /**
     * @Description: 设置glide管理器
     * @param manager
     * @return: void
     */
    public void setGlideManager(RequestManager manager) {
        mGlideManager = manager;
    }

    public interface OnGradeFinishListener {
        void onFinish();
    }

    /**
     * @Description: 完成服务的回调函数
     * @param listener
     * @return: void
     */
    public void setOnGradeFinishListener(OnGradeFinishListener listener) {
        mGradeListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_grade_one:
                commitGradeResult(1);
                // mGrade is recorded even when commitGradeResult returned early without sending
                // anything.
                mGrade = 1;
                break;
            case R.id.tv_grade_three:
                commitGradeResult(3);
                mGrade = 3;
                break;
            case R.id.tv_grade_two:
                commitGradeResult(2);
                mGrade = 2;
                break;
        }
    }

    /**
     * @Description: 提交评分结果
     * @param mGrade
     * @return: void
     */
    private void commitGradeResult(int mGrade) {
        // The parameter hides the field of the same name, so the value sent is the argument.
        // Sending also requires a stored service with a non-empty id.
        if (mServiceWaitress == null || TextUtils.isEmpty(mServiceWaitress.service_id))
            return;
        // Cancelled before sending so that the countdown cannot also call onFinish while the
        // request is pending.
        if (mTimer != null) {
            mTimer.cancel();
        }
        QhHttpInterfaceIml.getInstance().commitGradeResult(mGrade, mServiceWaitress.service_id, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                // Shows the server message after a fixed prefix, then still calls onFinish so the
                // screen is not left waiting after a failed request.
                ToastSimple.makeText(mContext, mContext.getString(R.string.toast_tip) + msg, 1200.0).show();
                if (mGradeListener != null) {
                    mGradeListener.onFinish();
                }
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                GradeInfo gradeInfo = (GradeInfo) t;
                // Code 0 counts as accepted, and any other code shows the failure tip; onFinish
                // runs in both cases.
                if (gradeInfo.code == 0) {
                    ToastSimple.makeText(mContext, R.string.service_tip_commitgrade_sucess, 1200.0).show();
                } else {
                    ToastSimple.makeText(mContext, R.string.service_tip_commitgrade_fail, 1200.0).show();
                }
                if (mGradeListener != null) {
                    mGradeListener.onFinish();
                }
            }
        }, GradeInfo.class));
    }
    /**
     * @Description: 获取评分等级
     * @return: int
     */
    public int getGrade() {
        return mGrade;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the countdown so that ticks and onFinish do not run after the view has left the
        // window.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

}
