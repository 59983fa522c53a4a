/*
 * Runs the phone-number login. The number arrives in an intent extra, a countdown runs on the
 * resend text, and entering four characters sends phone, token and code to the login endpoint.
 * HTTP callbacks run off the main thread and report to a main-thread Handler through message
 * codes. A successful login stores the user and then logs into the Tencent IM SDK with the
 * returned identifier and signature. Only after IM login succeeds are vendor and offline push set
 * up, the home screen started, the login state recorded and this screen finished.
 */
package com.lantera.qinghua.ui.login;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.SmsCodeInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.entity.PostEvent;
import com.lantera.qinghua.event.txim.FriendshipEvent;
import com.lantera.qinghua.event.txim.GroupEvent;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.utils.CountDownButtonHelper;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.LoginUtils;
import com.lantera.qinghua.utils.SoftInputUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.huawei.android.pushagent.PushManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushSettings;
import com.tencent.TIMUser;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 手机号登录界面
 */
public class LoginVeriCodeActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = getClass().getSimpleName();
    private String userPhone;
    /**
     * Handler message code that starts the resend countdown; it is kept apart from the 901–906
     * login result codes below.
     */
    private static final int COUNTDOWN = 2;

    private ImageView imageViewBack;
    private ImageView imageViewLogo;
    private TextView textViewWelDesc;
    private TextView textViewRequest;
    private EditText editTextInput;

    /**
     * Result codes the login callback sends to the handler; each one picks how the main thread
     * reacts.
     */
    private final int LOGIN_ONFAILURE = 901;
    private final int LOGIN_ERROR = 902;
    private final int LOGIN_DATA_NULL = 903;
    private final int LOGIN_PARSE_ERROR = 904;
    private final int LOGIN_EXCEPTION = 905;
    private final int LOGIN_SUCC = 906;

    private UserInfo userInfo;
    private SmsCodeInfo smsCodeInfo;
    /**
     * Holds the code the user typed for login; a successful code request also writes the server's
     * returned code into it.
     */
    private String smsCode;
    private ProgressDialog progressDialog;
    private final int _SUCC = 906;
    /**
     * Set when a login request starts. Cleared when the HTTP response arrives, on network failure,
     * or when IM login ends. afterTextChanged skips login while it is true.
     */
    private boolean isRequst = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // textViewWelDesc must already be bound by initView at this point, because the number is
        // written into it.
        userPhone = getIntent().getStringExtra(LoginActivity.USERPHONE);
        if (userPhone != null) {
            textViewWelDesc.setText(userPhone);
        }
        // The countdown starts as soon as the screen opens, before the user has requested any
        // code.
        startCountDown();
    }

    @Override
    protected void initView() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.activity_login_verifi_code);
        imageViewBack = (ImageView) findViewById(R.id.iv_back);
        imageViewLogo = (ImageView) findViewById(R.id.iv_qh_logo);
        textViewWelDesc = (TextView) findViewById(R.id.tv_wel_desc);
        textViewRequest = (TextView) findViewById(R.id.tv_request);
        editTextInput = (EditText) findViewById(R.id.edt_input);

        imageViewBack.setOnClickListener(this);
        imageViewLogo.setOnClickListener(this);
        textViewWelDesc.setOnClickListener(this);
        textViewRequest.setOnClickListener(this);
        editTextInput.setOnClickListener(this);
        editTextInput.addTextChangedListener(textWatcher);
        // The cursor stays hidden until the field is tapped; onClick then shows it and clears the
        // hint.
        editTextInput.setCursorVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_request:
                // A click on disabled text is ignored, so a code is requested only while the view
                // is enabled.
                if (textViewRequest.isEnabled()) {
                    requireSmsCode();
                }
                break;

            case R.id.edt_input:
                editTextInput.setCursorVisible(true);
                editTextInput.setHint(null);
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sends phone, token and the typed code as a form POST. The callback runs on an OkHttp thread,
     * so each outcome is only turned into a handler message code, and all UI work happens in
     * handleMessage.
     */
    private void login() {
        showProgressDialog("正在登录...");
        // Set before the call is queued, so text changes during the request cannot start a second
        // login.
        isRequst = true;
        RequestBody formBody = new FormBody.Builder()
                .add("phone", userPhone)          // 手机号
                .add("token", TokenUtils.getToken(true))    // 令牌
                .add("code", smsCode)   // 手机验证码
                .build();
        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.LOGIN_URL)
                .post(formBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(LOGIN_ONFAILURE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Cleared at the start of every response, before any parsing, so retyping a
                // four-character code can start a new login even if this one ends in an error.
                isRequst = false;
                // A non-2xx status closes the response and is handled like empty data: the dialog
                // closes with no message.
                if (!response.isSuccessful()) {
                    response.close();
                    handler.sendEmptyMessage(LOGIN_DATA_NULL);
                    return;
                }
                ResponseBody body = response.body();
                if (body != null) {
                    String jsonData;
                    try {
                        jsonData = body.string();
                    } catch (IOException e) {
                        // A failed body read takes the same path as a network failure.
                        onFailure(call, e);
                        return;
                    }
                    if (!TextUtils.isEmpty(jsonData)) {
                        LogUtils.e(TAG, "登录接口返回:" + jsonData);
                        try {
                            // The body is parsed twice: first as ErrorInfo to check its code, then
                            // as UserInfo only when that code is 0. Example: code 0 with data
                            // present gives LOGIN_SUCC; code 0 with null data gives
                            // LOGIN_DATA_NULL; any other code gives LOGIN_ERROR.
                            ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                            if (errorInfo.code == 0) {
                                userInfo = new Gson().fromJson(jsonData, UserInfo.class);
                                if (userInfo.code == 0 && userInfo.data != null) {
                                    // The user must be stored before LOGIN_SUCC is sent, because
                                    // imLogin reads identify and sig back from UserInfoManager.
                                    UserInfoManager.getInstance().setUserInfo(userInfo);
                                    handler.sendEmptyMessage(LOGIN_SUCC);
                                } else {
                                    handler.sendEmptyMessage(LOGIN_DATA_NULL);
                                }
                            } else {
                                handler.sendEmptyMessage(LOGIN_ERROR);
                                LogUtils.e(TAG, "请求登录接口出错,错误原因:" + errorInfo.msg);
                            }
                        } catch (Exception e) {
                            // Any exception during parsing or field access ends in
                            // LOGIN_EXCEPTION, which only closes the dialog.
                            e.printStackTrace();
                            LogUtils.e(TAG, "登录接口Json解析错误:" + e.getClass().getSimpleName());
                            handler.sendEmptyMessage(LOGIN_EXCEPTION);
                        }
                    } else {
                        handler.sendEmptyMessage(LOGIN_DATA_NULL);
                    }
                } else {
                    handler.sendEmptyMessage(LOGIN_DATA_NULL);
                }
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main
     * looper. handleMessage therefore runs there even for messages sent from OkHttp threads.
     */
    Handler handler = new Handler() {  // handler就是Handler的一个实例化对象
        @Override
        public void handleMessage(Message msg) {  // 重写handelMessage方法
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNTDOWN:
                    // Each COUNTDOWN message builds a new CountDownButtonHelper on the request
                    // text, with the two labels, 60, 1 and two colours, and starts it.
                    CountDownButtonHelper timer
                            = new CountDownButtonHelper(textViewRequest, "重新验证", "重发", 60, 1,
                            Color.parseColor("#ffffff"), Color.parseColor("#999999"));
                    timer.start();
                    break;//获取验证码倒计时

                case LOGIN_ONFAILURE:
                    // This is the only result that clears isRequst here, because onFailure never
                    // reaches the line in onResponse that clears it.
                    isRequst = false;
                    dismissProgressDialog();
                    ToastUtils.longShow("登录失败:请检查您的网络设置");
                    break;
                // Exception and empty-data results close the dialog silently; isRequst was already
                // cleared in onResponse.
                case LOGIN_EXCEPTION:
                case LOGIN_DATA_NULL:
                    dismissProgressDialog();
                    break;
                case LOGIN_ERROR:
                    ToastUtils.showShort(getString(R.string.sms_code_error));
                    dismissProgressDialog();
                    break;
                case LOGIN_SUCC:
                    // The progress dialog stays open through IM login, and imLogin's callbacks
                    // close it.
                    imLogin();
                    break;
            }
        }
    };


    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Login fires only when the text is exactly four characters long. Typing 1234 triggers
            // it and a fifth character does not. Deleting back to three and adding one triggers it
            // again if no request is pending. The keyboard is hidden on reaching four even when a
            // request is pending.
            if (s.toString().length() == 4) {
                SoftInputUtils.hideSoftInput(getApplicationContext(), editTextInput);
                if (!isRequst) {
                    smsCode = s.toString();
                    login();
                }
            }
        }
    };

    /**
     * Second login stage after the HTTP login: starts the friendship and group event helpers, then
     * logs into the IM SDK as the stored user with the stored signature.
     */
    private void imLogin() {
        // 登录成功，获取用户信息
        FriendshipEvent.getInstance().init();
        GroupEvent.getInstance().init();

        TIMUser user = new TIMUser();
        // The account type and app id are passed to TIMUser as strings.
        user.setAccountType(String.valueOf(8044));
        user.setAppIdAt3rd(String.valueOf(AppConstants.SDK_APPID));
        user.setIdentifier(UserInfoManager.getInstance().getUserInfo().data.identify);
        LogUtils.e(TAG, "短信验证码登录，IM 开始登录");
        TIMManager.getInstance().login(AppConstants.SDK_APPID, user, UserInfoManager.getInstance().getUserInfo().data.sig, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // IM failure clears the flag and closes the dialog but keeps this screen open, so
                // a code can be entered again.
                isRequst = false;
                dismissProgressDialog();
                LogUtils.e(TAG, "短信验证码登录，IM 登录失败" + ",错误码:" + i + ", 错误原因:" + s);
            }

            @Override
            public void onSuccess() {
                isRequst = false;
                dismissProgressDialog();
                LogUtils.e(TAG, "短信验证码登录，IM 登录成功");
                MessageEvent.getInstance();
                com.lantera.qinghua.utils.PushUtil.getInstance();

                // Vendor push is chosen by an exact, case-sensitive manufacturer match. One branch
                // registers MiPush, and only in the main process; the other requests a push token.
                // Other makers register neither.
                String deviceMan = android.os.Build.MANUFACTURER;
                if (deviceMan.equals("Xiaomi")) {
                    if (shouldMiInit()) {
                        LogUtils.e(TAG, "注册小米推送(短信验证码登录，IM 登录成功后注册)");
                        MiPushClient.registerPush(getApplicationContext(), AppConstants.MI_PUSH_APPID,
                                AppConstants.MI_PUSH_APPKEY);
                    }
                } else if (deviceMan.equals("HUAWEI")) {
                    LogUtils.e(TAG, "注册华为推送(短信验证码登录，IM 登录成功后注册)");
                    PushManager.requestToken(getApplicationContext());
                }

                // Offline push is enabled on every device after IM login, whichever vendor push
                // was set up.
                TIMOfflinePushSettings settings = new TIMOfflinePushSettings();
                settings.setEnabled(true);
                TIMManager.getInstance().configOfflinePushSettings(settings);


                // Home is started and a "phone_login_success" event is posted on the default
                // EventBus. The login state "phone" is then recorded in both AppConstants and
                // LoginUtils, and the IM flag is set before this screen finishes.
                final Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                startActivity(intent);
                PostEvent postEvent = new PostEvent();
                postEvent.cmd = "phone_login_success";
                EventBus.getDefault().post(postEvent);
                AppConstants.CurrentLoginState = "phone";
                LoginUtils.saveLoginState("phone");
                AppConstants.IM_LOGIN_SUCC = true;
                finish();

            }
        });
    }

    /**
     * Returns true only when a running process has this app's pid and has the package name as its
     * process name, so it fails in any secondary process. Example: in a process named package +
     * ":push", the name check fails and false is returned.
     */
    private boolean shouldMiInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    private void startCountDown() {
        // The message goes through the handler with a 20 ms delay, so the countdown always starts
        // on the main thread, even when called from an OkHttp callback.
        Message message = Message.obtain();
        message.what = COUNTDOWN;
        handler.sendMessageDelayed(message, 20);
    }

    /**
     * Requests a code for the stored number with a fresh token; failures are reported through
     * toasts.
     */
    private void requireSmsCode() {
        RequestBody formBody = new FormBody.Builder()
                .add("phone", userPhone)          // 手机号
                .add("token", TokenUtils.getToken(true))    // 令牌
                .build();
        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.SMS_CODE)
                .post(formBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.longShow("请求验证码失败，请检查网络设置");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the response and throws, so no countdown starts.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("Unexpected code " + response);
                }
                ResponseBody body = response.body();
                if (body != null) {
                    try {
                        String jsonData = body.string();
                        if (!TextUtils.isEmpty(jsonData)) {
                            ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);

                            if (errorInfo.code == 0) {
                                // As in login, the body is checked as ErrorInfo first and parsed
                                // as SmsCodeInfo only on code 0; a usable result stores data.code
                                // into smsCode.
                                smsCodeInfo = new Gson().fromJson(jsonData, SmsCodeInfo.class);
                                if (smsCodeInfo.code == 0 && smsCodeInfo.data != null) {
                                    smsCode = smsCodeInfo.data.code;
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.longShow("请求验证码失败，请重新发送");
                                        }
                                    });
                                }
                            } else {
                                ToastUtils.longShow("请求验证码失败，请重新发送");
                            }
                        } else {
                            LogUtils.e(TAG, "数据为空");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.longShow("请求验证码失败，请重新发送");
                            }
                        });
                        // Parse failures return before the countdown; a null body or empty text
                        // only logs and still restarts it.
                        return;
                    }
                } else {
                    LogUtils.e(TAG, "响应体为空");
                }
                // Reached after success, after an error code, on empty text or on a null body;
                // each time a new countdown is posted.
                startCountDown();
            }
        });

    }

    private void showProgressDialog(String string) {
        // A new dialog is created on each call and replaces the field; touching outside it does
        // not cancel it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(string);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Clearing the field after dismissing means a repeat call finds null and does nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
