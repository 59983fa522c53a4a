/*
 * Hosts the login screen, which is made of a custom keypad, a login view and a nickname view. Key
 * presses on the keypad are passed to the login view, and the login view reports success, failure
 * or a type change back through a listener. After a successful login, a stored user whose name is
 * null or empty gets the nickname view in place of the keypad and login view. Otherwise, and also
 * after the nickname is set, the home screen starts and this activity finishes.
 */
package com.lantera.qinghua.ui.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.base.framework.common.ViewInject;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SharedPreferencesUtils;
import com.lantera.qinghua.utils.Utils;
import com.lantera.qinghua.view.CustomKeyCodeView;
import com.lantera.qinghua.view.LoginView;
import com.lantera.qinghua.view.NikeNameView;

/**
 * 登录界面，包括卡号登录
 *
 */

public class LoginActivity extends BaseActivity {
    /**
     * Intent extra key for the phone number; LoginVeriCodeActivity reads the number with this same
     * constant.
     */
    public static final String USERPHONE = "userPhone";
    private CustomKeyCodeView mCustomKeyCodeView;
    private LoginView mLoginView;
    private NikeNameView mNikeNameView;
    @ViewInject(R.id.iv_exit)
    private Button mExitIv;

    /**
     * Each keypad callback is forwarded one-to-one to the matching LoginView method, so the keypad
     * never edits the input itself.
     */
    private CustomKeyCodeView.OnKeyCodeItemListener mOnKeyCodeItemListener = new CustomKeyCodeView.OnKeyCodeItemListener() {
        @Override
        public void onClick(String value) {
            mLoginView.setEditContent(value);
        }

        @Override
        public void onBack() {
            mLoginView.backView();
        }

        @Override
        public void onDelect() {
            mLoginView.delectEditContent();
        }
    };
    private LoginView.LoginListener mLoginListener = new LoginView.LoginListener() {
        @Override
        public void onSucess() {
            // Example: a stored user with name "" gets the nickname view. A user with a non-empty
            // name goes home, and so does a missing user, because the null check sends it to the
            // else branch.
            UserInfo mUserInfo = UserInfoManager.getInstance().getUserInfo();
            if (mUserInfo != null && (mUserInfo.data.name == null || "".equals(mUserInfo.data.name))) {
                mCustomKeyCodeView.setVisibility(View.GONE);
                mLoginView.setVisibility(View.GONE);
                mNikeNameView.setVisibility(View.VISIBLE);
            } else {
                Utils.startHomeActivity(LoginActivity.this);
                finish();
            }
        }

        @Override
        public void onFail() {

        }

        @Override
        public void onChangeType(int type) {
            // The login view's type is copied onto the keypad's back-key state so the two stay in
            // step; initView starts the login view in type 1.
            mCustomKeyCodeView.setBackState(type);
        }

    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //每一次进入到登录界面都需要重置
        SharedPreferencesUtils.put("firstlogin", false);
    }

    @Override
    protected void initView() {
        // Full-screen flags are set for every channel except the one AppUtils.isQiRuiChannel
        // detects, and they are set before the layout is inflated.
        if (!AppUtils.isQiRuiChannel(getApplicationContext())) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }

        setContentView(R.layout.activity_login);

        // The keypad and the login view are null-checked, so a layout without one of them just
        // skips wiring it.
        mCustomKeyCodeView = (CustomKeyCodeView) findViewById(R.id.ckcv_view);
        if (mCustomKeyCodeView != null) {
            mCustomKeyCodeView.setOnKeyCodeItemListener(mOnKeyCodeItemListener);
        }

        mLoginView = (LoginView) findViewById(R.id.lv_view);
        if (mLoginView != null) {
            mLoginView.setOnLoginListener(mLoginListener);
            // The login view starts in type 1; later type changes reach the keypad through
            // onChangeType.
            mLoginView.setType(1);
        }


        mNikeNameView = (NikeNameView) findViewById(R.id.nnv_nikenameview);
        mNikeNameView.setOnNinkNameListener(mNinkListener);

        //修改用户点击退出界面；
        final DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
        LogUtils.e(TAG, "渠道:" + deviceInfo.channel);
        // The exit button is shown and wired only when the device channel equals one of two
        // values; for other channels it keeps its layout visibility. The non-short-circuit |
        // evaluates both equals calls, which have no side effects.
        if(TextUtils.equals(deviceInfo.channel, "jianghuai") | TextUtils.equals(deviceInfo.channel, "qr")){
            mExitIv.setVisibility(View.VISIBLE);
            mExitIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    LoginActivity.this.finish();
                }
            });
        }
    }

    /**
     * Finishing the nickname takes the same home-and-finish path as a login whose user already has
     * a name.
     */
    private NikeNameView.OnSetNinkNameListener mNinkListener = new NikeNameView.OnSetNinkNameListener() {
        @Override
        public void sucess() {
            Utils.startHomeActivity(LoginActivity.this);
            finish();
        }
    };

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
}
