/*
 * A two-step phone login widget built as a LinearLayout: the user first enters a phone number
 * (type 1), then an SMS code (type 2). Characters are pushed in from outside through
 * setEditContent and delectEditContent, and the single button requests or re-requests the code. A
 * successful code request switches to step 2 and starts a 60-second countdown. Entering the fourth
 * code character triggers an asynchronous login POST, whose background callback reports back to
 * the main thread through handler message codes. Success stores the user info, logs into IM, and
 * only then notifies the LoginListener; failures can be reported through commitError, which sends
 * only in debug mode.
 */
package com.lantera.qinghua.view;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.framework.common.ViewInject;
import com.google.gson.Gson;
import com.lantera.qinghua.CustomApplication;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.SmsCodeInfo;
import com.lantera.qinghua.bean.TokenInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.DialogBuilder;
import com.lantera.qinghua.utils.InJectViewUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.NetUtils;
import com.lantera.qinghua.utils.QHTIMManager;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LoginView extends LinearLayout {
    private final String TAG = "LoginView";
    private Context mContext;
    @ViewInject(R.id.et_number)
    private EditText mEt_TextView;
    @ViewInject(R.id.btn_resend)
    private Button mBtn_resend;
    @ViewInject(R.id.tv_title)
    private TextView mTv_title;
    /**
     * Refreshed from TokenUtils.getToken(true) at the start of every SMS code request.
     */
    private String token;
    /**
     * Read from the field in step 1 and kept through step 2, where it drives the title, the login
     * request and the restore done by backView.
     */
    private String userPhone;
    /**
     * Holds the dialog from the latest showProgressDialog; dismissProgressDialog sets it back to
     * null.
     */
    private Dialog mLoadDialog;
    /**
     * Message codes posted by the login callback; the handler switches on them to choose the toast
     * and the next UI step.
     */
    private final int LOGIN_ONFAILURE=901;
    private final int LOGIN_ERROR=902;
    private final int LOGIN_DATA_NULL=903;
    private final int LOGIN_PARSE_ERROR=904;
    private final int LOGIN_EXCEPTION=905;
    private final int LOGIN_SUCC=906;
    /**
     * Set when reSetData enters step 2; backView acts only while it is true and clears it.
     */
    private boolean isAuthView;
    private final int _SUCC=LOGIN_SUCC;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so OkHttp
     * callbacks, which run on background threads, send messages here to touch views and show
     * toasts.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_ONFAILURE:
                    dismissProgressDialog();
                    ToastUtils.longShow("登录失败:请检查您的网络设置");
                    break;
                case LOGIN_EXCEPTION:
                case LOGIN_DATA_NULL:
                    dismissProgressDialog();
                    ToastUtils.showShort(mContext.getString(R.string.sms_code_error));
                    break;
                // The loading dialog stays up here; mCallBack dismisses it once the IM login ends,
                // whether it succeeds or fails.
                case LOGIN_SUCC://登录成功,登录IM
                    QingHuaApplication.mQHTIManager.imLogin(mCallBack);
                    break;
                case LOGIN_ERROR:
                    ToastUtils.showShort(mContext.getString(R.string.sms_code_error));
                    dismissProgressDialog();
                    break;

            }
        }
    };

    /**
     * All three constructors call initView, so the layout is inflated and the views are injected
     * whether the view is created in code or from XML.
     */
    public LoginView(Context context) {
        super(context);
        initView(context);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void initView(Context context) {
        mContext = context;
        // Inflating with attachToRoot true puts the layout's children inside this view; the
        // @ViewInject fields are filled next and must exist before the button and field are
        // configured below.
        LayoutInflater.from(mContext).inflate(R.layout.view_login_view, this, true);
        InJectViewUtils.onInjectView(this);
        mBtn_resend.setFocusableInTouchMode(false);
        mBtn_resend.setFocusable(true);
        Utils.setEditTextViewNoSoftInput(mEt_TextView);
        mBtn_resend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button confirms the phone number and later resends the code;
                // requireSmsCode uses type and userPhone to decide which number to use.
                requireSmsCode();
            }
        });
    }

    /**
     * On success it only logs the TokenInfo; the failure callback does nothing.
     */
    private void getToken() {
        QhHttpInterfaceIml.getInstance().getToken(userPhone, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {

            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBackIml) {
                TokenInfo tokenInfo = (TokenInfo) t;
                LogUtils.e(TAG, "tokenInfo=" + tokenInfo);
            }
        }, TokenInfo.class));
    }

    /**
     * Selects the branch taken by setEditContent, delectEditContent, reSetData and requireSmsCode;
     * it changes through setType and backView.
     */
    private int type;//1:输入手机号 2:输入验证码

    /**
     * The listener hears about the new step before reSetData clears the field and disables the
     * button.
     */
    public void setType(int type) {
        this.type = type;
        if (mLoginListener != null) {
            mLoginListener.onChangeType(this.type);
        }
        reSetData();
    }

    /**
     * In step 2 the label starts at 60s, matching the countdown that requireSmsCode starts right
     * after setType(2); each tick then rewrites the label.
     */
    private void reSetData() {
        setButtonState(false);
        mEt_TextView.setText("");
        if (type == 1) {
            mBtn_resend.setText("确认");
        } else if (type == 2) {
            isAuthView = true;
            mTv_title.setText(userPhone + "\n" + " 请输入验证码");
            mEt_TextView.setText("");
            mBtn_resend.setText("重发 " + "60s");
        }
    }

    /**
     * Returns from the code step to the phone step, with the number restored and the button
     * enabled. Example: the field is cleared, then setEditContent inserts all 11 digits at cursor
     * 0, which enables the button and leaves the cursor at 1; the next line moves the cursor to
     * the end.
     */
    public void backView() {
        if (userPhone != null && isAuthView == true) {
            type = 1;
            if (mLoginListener != null) {
                mLoginListener.onChangeType(type);
            }
            clearNumber();
            setEditContent(userPhone);
            mEt_TextView.setSelection(userPhone.length());
            mTv_title.setText("欢迎来到擎话\n" + "请输入您的手机号");
            mBtn_resend.setText("确认");
            setButtonState(true);
            // Without cancelling, the next onTick would disable the button again and overwrite the
            // label.
            mCountDownTimer.cancel();
            isAuthView = false;
        }
    }


    /**
     * The enabled state and the background colour are always changed together, so the colour shows
     * whether a tap will do anything.
     */
    private void setButtonState(boolean b) {
        mBtn_resend.setEnabled(b);
        if (b) {
            mBtn_resend.setBackgroundColor(getResources().getColor(R.color.color_D10843));
        } else {
            mBtn_resend.setBackgroundColor(getResources().getColor(R.color.color_CCCCCC));
        }
    }

    /**
     * Inserts value at the cursor. A single space is ignored, the phone number stops at 11
     * characters, and the code stops at 4 characters.
     */
    public void setEditContent(String value) {
        if (TextUtils.equals(value, " ")) {
            return;
        }
        int index = mEt_TextView.getSelectionEnd();
        String content = mEt_TextView.getText().toString().trim();
        String before = content.substring(0, index);
        String after = content.substring(index, content.length());
        if (mEt_TextView != null) {
            if (type == 1) {
                // The button is enabled only when the phone text reaches exactly 11 characters;
                // shorter numbers leave it disabled.
                if (mEt_TextView.length() < 11) {
                    mEt_TextView.setText(before + value + after);
                    if (mEt_TextView.length() == 11) {
                        setButtonState(true);

                    }
                }
            } else if (type == 2) {//输入验证码
                // Inserting the fourth code character submits the whole code at once. For example,
                // with "123" typed, pressing 4 logs in with "1234"; once the text is 4 long,
                // further input is dropped.
                if (mEt_TextView.length() == 3) {
                    mEt_TextView.setText(before + value + after);
                    login(userPhone, mEt_TextView.getText().toString().trim());
                } else if (mEt_TextView.length() < 3) {
                    mEt_TextView.setText(before + value + after);
                }
            }
            // If nothing was inserted and the cursor was at the end, it stays there; otherwise it
            // moves one place right. Example: "138", cursor 3, add "5" gives "1385" and cursor 4.
            if (index == mEt_TextView.length()) {
                index = mEt_TextView.length();
            } else {
                index++;
            }
            mEt_TextView.setSelection(index);
        }

    }

    public void clearNumber() {
        mEt_TextView.setText("");
    }

    /**
     * Deletes the character before the cursor. At the end this removes the last character and, on
     * the phone step, disables the button, because the text can no longer be a complete entry. With the cursor at
     * 0 inside non-empty text nothing changes.
     */
    public void delectEditContent() {
        int index = mEt_TextView.getSelectionEnd();
        int length = mEt_TextView.length();
        if (length == 0) {
            mEt_TextView.setText("");
        } else if (index >= length) {
            mEt_TextView.setText(mEt_TextView.getText().subSequence(0, length - 1));
            mEt_TextView.setSelection(mEt_TextView.length());
            if (type == 1) {
                setButtonState(false);
            }
        } else if (index > 0) {
            // Removes the character just before the cursor. Example: "12345" with cursor 2 becomes
            // "1345" with cursor 1.
            mEt_TextView.setText(mEt_TextView.getText().toString().trim().substring(0, index - 1).
                    concat(mEt_TextView.getText().toString().trim().substring(index, length)));
            mEt_TextView.setSelection(index - 1);
        }


    }

    /**
     * 请求验证码
     */
    private void requireSmsCode() {
        token = TokenUtils.getToken(true);
        // In step 1 the number is always read from the field; on a resend in step 2 the stored
        // number is reused unless it is empty.
        if (type == 1 || userPhone == null || "".equals(userPhone)) {

            userPhone = mEt_TextView.getText().toString().trim();
        }
        // An invalid number shows a toast and returns before any dialog or request.
        if (!Utils.verify_phone(userPhone)) {
            ToastSimple.makeText(mContext, "请输入正确的手机号", 1500.0).show();
            return;
        }
        showProgressDialog("获取验证码...");
        QhHttpInterfaceIml.getInstance().requireSmsCode(userPhone, token,
                new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
                    @Override
                    public void onFailue(String msg, OkHttpCallBackIml okHttpCallBackIml) {
                        LogUtils.e(TAG,"请求验证码失败"+msg);
                        if (NetUtils.isNetworkAvailable(getContext())) {
                            // A signature-token error leads to a prompt to check the device clock,
                            // on one channel also shows the current time, and sets the global
                            // TOKEN_ERROR flag; every other failure clears the flag.
                            if (TextUtils.equals(msg, "签名Token错误")) {
                                ToastUtils.longShow("小主，请检查一下本机系统时间是否真实哦~");
                                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                long l = System.currentTimeMillis();
                                String format = df.format(l);
                                if (AppUtils.isQiRuiChannel(mContext)) {
                                    ToastUtils.showShort("当前时间:" + format);
                                }
                                AppConstants.TOKEN_ERROR=true;
                            } else {
                                ToastUtils.longShow("请求验证码失败(" + msg + ")");
                                AppConstants.TOKEN_ERROR=false;
                            }

                        } else {
                            AppConstants.TOKEN_ERROR=false;
                            ToastUtils.longShow("请求验证码失败(网络不可用)");
                        }
                        // The dialog is dismissed on every failure path, network or server.
                        dismissProgressDialog();
                    }

                    @Override
                    public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBackIml) {
                        AppConstants.TOKEN_ERROR=false;
                        SmsCodeInfo smsCodeInfo = (SmsCodeInfo) t;
                        dismissProgressDialog();
                        // Only code 0 moves to step 2; any other code just closes the dialog. A
                        // resend while in step 2 clears the field and restarts the 60-second
                        // countdown.
                        if (smsCodeInfo.code == 0) {
                            setType(2);
                            mCountDownTimer.start();
                        }
                    }
                }, SmsCodeInfo.class));

    }

    /**
     * Sends phone, a fresh token, the code and a device description as a form POST; enqueue
     * returns at once, so every UI effect goes through handler.
     */
    private void login(String phone, String code) {
        showProgressDialog("正在登录...");
        DeviceInfo deviceInfo = new DeviceInfo(mContext);
        RequestBody formBody = new FormBody.Builder()
                .add("phone", phone)
                .add("token", TokenUtils.getToken(true))
                .add("code", code)
                .add("device_version", deviceInfo.toString())
                .build();
        Request request = new Request.Builder().
                url(AppConstants.SERVE_URL + AppConstants.LOGIN_URL)
                .post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(LOGIN_ONFAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null body, an empty body, a nonzero server code, missing data and a parse
                // exception each map to a distinct commitError code and handler message.
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    String jsonData = responseBody.string();
                    if (!TextUtils.isEmpty(jsonData)) {
                        LogUtils.e(TAG, "登录接口返回:" + jsonData);
                        try {
                            // The JSON is parsed as ErrorInfo only to read code; when it is 0, it
                            // is parsed again as UserInfo, which must also carry non-null data.
                            ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                            if (errorInfo.code == 0) {//无错误信息
                                UserInfo userInfo = new Gson().fromJson(jsonData, UserInfo.class);
                                if (userInfo.code == 0 && null != userInfo.data) {
                                    // The user info is stored before LOGIN_SUCC is posted, so it
                                    // is in place when the handler starts the IM login.
                                    UserInfoManager.getInstance().setUserInfo(userInfo);
                                    handler.sendEmptyMessage(LOGIN_SUCC);
                                } else {
                                    handler.sendEmptyMessage(LOGIN_DATA_NULL);
                                    commitError(-2, "data is null login");
                                }
                            } else {//登陆失败
                                commitError(errorInfo.code, errorInfo.msg + " login");
                                handler.sendEmptyMessage(LOGIN_ERROR);
                                LogUtils.e(TAG, "请求登录接口出错,错误原因:" + errorInfo.msg);
                            }

                        } catch (Exception e) {
                            commitError(-3, " Exception login");
                            e.printStackTrace();
                            LogUtils.e(TAG, "登录接口Json解析错误:" + e.getClass().getSimpleName());
                            handler.sendEmptyMessage(LOGIN_EXCEPTION);
                        }
                    } else {
                        commitError(-2, "data is null login");
                        handler.sendEmptyMessage(LOGIN_DATA_NULL);
                    }
                } else {
                    commitError(-2, "data is null login");
                    handler.sendEmptyMessage(LOGIN_DATA_NULL);
                }
            }
        });
    }

    /**
     * Ticks once per second for 60 seconds, showing whole seconds left (for example 59999 ms shows
     * 59) and keeping the button disabled; onFinish re-enables it for a resend.
     */
    private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            mBtn_resend.setText("重发 " + millisUntilFinished / 1000 + "s");
            setButtonState(false);
        }

        @Override
        public void onFinish() {
            mBtn_resend.setText("重新发送验证码");
            setButtonState(true);
        }
    };

    /**
     * Builds a new dialog on each call and keeps only the latest reference.
     */
    private void showProgressDialog(String string) {
        mLoadDialog = DialogBuilder.createLoadingDialog(mContext, string);
        mLoadDialog.show();
    }

    private void dismissProgressDialog() {
        // Clearing the reference after dismissing makes later calls do nothing; a dialog that is
        // not showing keeps its reference.
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
            mLoadDialog = null;
        }
    }

    private LoginListener mLoginListener;
    /**
     * Receives the IM login result. On success, and only if a listener is set, it stops the
     * countdown, closes the dialog and reports success; on failure it shows the IM error code and
     * closes the dialog.
     */
    private QHTIMManager.CallBack mCallBack = new QHTIMManager.CallBack() {
        @Override
        public void onSucess() {//改变界面显示
            if (mLoginListener != null) {
                destory();
                dismissProgressDialog();
                mLoginListener.onSucess();
            }
        }

        @Override
        public void onFail(int code) {
            LogUtils.e(getClass().getSimpleName(), "code=" + code);
            ToastUtils.longShow("登录失败(im error:" + code + ")");
            dismissProgressDialog();
        }
    };

    /**
     * Stops the resend countdown so its ticks no longer change the button.
     */
    public void destory() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Built from the application context when the view is constructed; only commitError reads it.
     */
    private DeviceInfo mDeviceInfo = new DeviceInfo(CustomApplication.getInstance());
    /**
     * The callback for debug error reports only logs whether the request failed or how it
     * responded.
     */
    private okhttp3.Callback mErrorOkHttpCallBackIml = new okhttp3.Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            LogUtils.e(getClass().getSimpleName(), "Debug接口请求失败");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            LogUtils.e(getClass().getSimpleName(), "Debug接口响应:" + response.isSuccessful());
        }
    };

    /**
     * onChangeType fires on every step change from setType or backView; onSucess fires only after
     * both the server login and the IM login succeed.
     */
    public interface LoginListener {
        void onFail();

        void onSucess();

        void onChangeType(int type);
    }

    public void setOnLoginListener(LoginListener loginListener) {
        this.mLoginListener = loginListener;
    }

    /**
     * Nothing is sent unless LogUtils.isDebug() is true. The content joins the type, message and
     * device string with underscores, for example "-2_data is null login_<device>".
     */
    private void commitErrorToServer(int msgType, String errorMsg,
                                     String deviceInfo, okhttp3.Callback okHttpCallBackIml) {
        //只在调试模式下提交
        if (LogUtils.isDebug()) {
            LogUtils.e(getClass().getSimpleName(), "开始请求Debug接口");
            String content = msgType + "_" + errorMsg + "_" + deviceInfo;
            RequestBody formBody = new FormBody.Builder()
                    .add("id", "administrator")
                    .add("token", TokenUtils.getToken(true))
                    .add("type", "ANDROID")
                    .add("content", content)
                    .build();
            Request request = new Request.Builder()
                    .url("http://test.api.example/qh/api/1.4/qh.php/system/debug?")
                    .post(formBody).build();
            HttpClient.getInstance().newCall(request).enqueue(okHttpCallBackIml);
        }
    }

    /**
     * 提交错误信息
     *
     * @param msgTipe     -2 data is null -3 Exception
     * @param errorMsg    错误信息
     */
    private void commitError(int msgTipe, String errorMsg) {
        // The device string is the device info text and the IMEI, joined by an underscore.
        CustomApplication application = CustomApplication.getInstance();
        commitErrorToServer(msgTipe, errorMsg,
                mDeviceInfo.getInfoStr() + "_" + mDeviceInfo.getIMEI(application),
                mErrorOkHttpCallBackIml);
    }
}
