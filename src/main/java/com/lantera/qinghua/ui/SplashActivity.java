/*
 * Runs the launch screen: it sets up the IM SDK, clears notifications, starts loading car data in
 * the background, plays a logo animation and then decides whether the user goes to the home screen
 * or the login screen. When the animation ends, a POST to the system config endpoint starts. A
 * reply with code 0 may store a new user sig and robot interval and leads to the login-state
 * check, and a successful IM login then opens home. Every failure path, and an eight-second
 * timeout message, opens login instead. Two flags let only the first navigation take effect, and
 * animation end, IM success and the timeout reach the activity through a handler that holds it
 * weakly.
 */
package com.lantera.qinghua.ui;

import android.animation.Animator;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.airbnb.lottie.LottieAnimationView;
import com.aspsine.irecyclerview.SimpleAnimatorListener;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.bean.QHEventInfo;
import com.lantera.qinghua.bean.SystemConfig;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.event.txim.RefreshEvent;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.login.LoginActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.LoginUtils;
import com.lantera.qinghua.utils.QHTIMManager;
import com.lantera.qinghua.utils.SensorsDataUtil;
import com.lantera.qinghua.utils.SharedPreferencesUtils;
import com.lantera.qinghua.utils.ToastSimple;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.utils.UpdateUtils;
import com.tencent.TIMManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

public class SplashActivity extends BaseActivity {

  /**
   * Message codes handled by NoLeakedHandler; each what value selects one step of the launch flow.
   */
  private final static int NO_RESPONSE = 111;
  private final static int ANIMATION_END = 1;
  private final static int IM_LOGIN_SUCC = 11;

  /**
   * Created in initView; onDestroy clears its queue, so a pending timeout or IM message cannot run
   * after the activity is gone.
   */
  private NoLeakedHandler mNoLeakedHandler;

  private LottieAnimationView imageViewAppIcon;
  private UserInfo userInfo;
  /**
   * How the app was opened, sent with the analytics launch event; falls back to "touch" when the
   * starting intent has no wake_type extra.
   */
  private String mWakeType = "touch";

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String imei;
    // Reading the device id needs the phone permission; without it the SecurityException is caught
    // and an empty string is logged instead.
    try {
      imei = SplashActivity.getIMEI(this.getApplicationContext());
    } catch (SecurityException e) {
      imei = "";
    }
    LogUtils.e(TAG, "IMEI = " +imei);
    clearNotification();
    // IM SDK is set up here, before the config and login steps that later call imLogin.
    initIm();
    // Car data loads on a background thread; nothing in the launch flow waits for it.
    new LoadCarDataTask().execute();
    UpdateUtils.deleteIntallFile();
    DeviceInfo deviceInfo = new DeviceInfo(this.getApplicationContext());

    deviceInfo.printDeviceInfo();
  }
  /**
   * Returns the telephony device id, or an empty string when the platform returns null; callers
   * must handle SecurityException when the permission is missing, as onCreate does.
   */
  public static String getIMEI(Context context) {
    TelephonyManager TelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    String szImei = TelephonyMgr.getDeviceId();
    if(szImei == null)
      szImei = "";
    return szImei;
  }
  @Override protected void initView() {
    mWakeType = getIntent().getStringExtra("wake_type");
    mNoLeakedHandler = new NoLeakedHandler(SplashActivity.this);
    if (TextUtils.isEmpty(mWakeType)) {
      mWakeType = "touch";
    }

    LogUtils.e(TAG, "唤醒方式:" + mWakeType);

    // When the intent only brings an existing task to the front, the splash closes at once, with
    // no layout, analytics or timeout, so the screens already running stay as they are.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
      finish();
    } else {
      setContentView(R.layout.activity_splash);
      imageViewAppIcon = (LottieAnimationView) findViewById(R.id.iv_logo_animation);
      // Animation end is routed through the handler as ANIMATION_END, which starts the config
      // request, so that request never begins before the logo finishes.
      imageViewAppIcon.addAnimatorListener(new SimpleAnimatorListener() {
        @Override public void onAnimationEnd(Animator animation) {
          LogUtils.e(TAG, "logo动画结束了");
          mNoLeakedHandler.sendEmptyMessage(ANIMATION_END);
        }
      });

      SensorsDataUtil.setProfile(QingHuaApplication.getInstance(), "channel_type",
          SensorsDataUtil.CHANNEL_TYPE_VALUE);
      SensorsDataUtil.lanuch(QingHuaApplication.getInstance(), mWakeType);
      // Launch event is reported to the server with the wake type; its result is only logged and
      // does not affect navigation.
      HashMap<String, String> paramMap = QhHttpInterfaceIml.getInstance().createParamMap(mWakeType,"launch",
          SensorsDataUtil.PARAM_OS_VALUE);
      QhHttpInterfaceIml.getInstance().systemMovement_add(paramMap,new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override public void onFailue(String msg, OkHttpCallBackIml okHttpCallBack) {

          LogUtils.e(TAG,"统计 - 启动事件失败:"+msg);
        }

        @Override public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBack) {

          LogUtils.e(TAG,"统计 - 启动事件成功");
          mRetry=0;
        }
      },QHEventInfo.class));


      // The start flags turn this into a no-op if home or login has already opened.
      mNoLeakedHandler.sendEmptyMessageDelayed(NO_RESPONSE, 8 * 1000);//发送的延迟消息，如果8秒后，仍然没有跳走，直接进入登录页
    }
  }

  @Override protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
  }

  @Override protected void onStart() {
    super.onStart();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onStop() {
    super.onStop();
  }

  @Override protected void onDestroy() {
    // Passing null removes every pending message, including the timeout, so no navigation fires
    // after destruction.
    mNoLeakedHandler.removeCallbacksAndMessages(null);//释放所有消息队列
    super.onDestroy();
  }

  /**
   * Initialises the IM SDK with auto-report off and asks for these five custom profile tags in
   * friendship data; RefreshEvent's instance is created here too.
   */
  private void initIm() {
    List<String> strings = new ArrayList<>();
    strings.add("Tag_Profile_Custom_Vehicle");
    strings.add("Tag_Profile_Custom_Contribt");
    strings.add("Tag_Profile_Custom_Listen");
    strings.add("Tag_Profile_Custom_LBS");
    strings.add("Tag_Profile_Custom_Speed");
    TIMManager.getInstance().init(QingHuaApplication.getInstance());
    TIMManager.getInstance().disableAutoReport();
    TIMManager.getInstance().initFriendshipSettings(255L, strings);

    RefreshEvent.getInstance();
  }


  private void requestSystemConfigApi() {

    LogUtils.e(TAG, "开始请求SystemConfig接口");

    FormBody.Builder builder = new FormBody.Builder();

    // Logged-in users send their stored phone (empty when null), id and a token for that id;
    // anyone else sends the fixed administrator id with the token from getToken(true).
    builder.add("type", "user");
    if (LoginUtils.isUserLogin()) {
      // getUserInfo fills this activity's own userInfo field from preferences, while the form
      // values below are read from the UserInfoManager copy.
      getUserInfo();
      UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
      builder.add("phone", userInfo.data.phone == null ? "" : userInfo.data.phone)
          .add("id", userInfo.data.id)
          .add("token", TokenUtils.getToken(userInfo.data.id));
    } else {
      builder.add("id", "administrator").add("token", TokenUtils.getToken(true));
    }

    FormBody formBody = builder.build();
    Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.SYSTEM_CONFIG)
        .post(formBody)
        .build();

    HttpClient.getInstance().newCall(request).enqueue(new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
      @Override public void onFailue(String msg, OkHttpCallBackIml okHttpCallBack) {

        LogUtils.e(TAG, "请求system/config接口出错:" + msg);
        // Each fallback branch sets ROBOT_INTERVAL to its own string before moving on: "66" on
        // transport failure, "99" for a non-zero code, "88" when a code-0 reply carries no
        // interval; a null body opens login without touching it.
        AppConstants.ROBOT_INTERVAL = "66";
        SplashActivity.this.startLoginActivity();
      }

      @Override public <T> void onSucess(T t, OkHttpCallBackIml okHttpCallBack) {

        SystemConfig configInfo = (SystemConfig) t;
        if (configInfo != null) {
          if (configInfo.code == 0) {
            // A non-empty update_sig is written both to preferences and to the shared user info,
            // so later readers of either source see the new sig.
            if (configInfo.data != null && (!TextUtils.isEmpty(configInfo.data.update_sig))) {
              LogUtils.e(TAG, "保存了新的userSig=" + configInfo.data.update_sig);
              SharedPreferencesUtils.put("sig", configInfo.data.update_sig);

              UserInfoManager.getInstance().getUserInfo().data.sig = configInfo.data.update_sig;//覆盖使得userInfo是新的userSig
            }

            if (configInfo.data != null && (!TextUtils.isEmpty(configInfo.data.robot_interval))) {
              LogUtils.e(TAG, "虚拟用户区间:" + configInfo.data.robot_interval);
              AppConstants.ROBOT_INTERVAL = configInfo.data.robot_interval;
            } else {
              AppConstants.ROBOT_INTERVAL = "88";//重置
            }
            // Only a reply with code 0 reaches the login-state check; every other outcome opens
            // the login screen.
            login();
          } else {
            LogUtils.e(TAG, "请求system/config接口出错:" + configInfo.msg);
            AppConstants.ROBOT_INTERVAL = "99";
            SplashActivity.this.startLoginActivity();
          }
        } else {
          SplashActivity.this.startLoginActivity();
        }
      }
    }, SystemConfig.class));
  }

  /**
   * 1、根据登录态判断是进入首页还是登录页面
   */
  private void login() {
    LoginUtils.getLoginState();

    LogUtils.e(TAG, "请求SystemConfig接口结束:登录状态:" + AppConstants.CurrentLoginState);
    // A logged-in user still needs the IM login to succeed before home opens; on failure mCallBack
    // opens login.
    if (LoginUtils.isUserLogin()) {

      QingHuaApplication.mQHTIManager.imLogin(mCallBack);
    } else {
      SplashActivity.this.startLoginActivity();
    }
  }

  /**
   * 是否已启动登录页面
   */
  private boolean mHasStartLoginActivity = false;

  /**
   * Navigation guard: it acts only while neither flag is set, so the timeout, config failures and
   * IM failures can all call it without opening login twice or after home.
   */
  private void startLoginActivity() {
    if (!mHasStartLoginActivity && !mHasStartHomeActivity) {
      mHasStartLoginActivity = true;
      LogUtils.e(TAG, "进入登录页面");
      Intent intent =
          new Intent(QingHuaApplication.getInstance().getApplicationContext(), LoginActivity.class);
      SplashActivity.this.startActivity(intent);
      SplashActivity.this.finish();
    }
  }

  private int mRetry = 0;
  //请求im结果的回调
  private QHTIMManager.CallBack mCallBack = new QHTIMManager.CallBack() {

    // Success is posted as IM_LOGIN_SUCC, so startHomeActivity runs on the handler's looper
    // thread.
    @Override public void onSucess() {
      mNoLeakedHandler.sendEmptyMessage(IM_LOGIN_SUCC);
    }

    @Override
    public void onFail(int code) {
      // Error code 6200 also shows the network-error toast; every failure code then falls through
      // to the login screen.
      if (code == 6200) {
        ToastSimple.makeText(QingHuaApplication.getInstance(), QingHuaApplication.getInstance()
                .getResources()
                .getString(R.string.tip_network_error), 1200.0)
            .show();
      }
      SplashActivity.this.startLoginActivity();
    }
  };

  /**
   * handler
   */
  private static class NoLeakedHandler extends Handler {
    /**
     * The weak reference lets the activity be collected while delayed messages are still queued;
     * messages that arrive after that are dropped by the null check below.
     */
    private WeakReference<SplashActivity> mLiveActivityWrf;

    NoLeakedHandler(SplashActivity activity) {
      this.mLiveActivityWrf = new WeakReference<>(activity);
    } // end constructor

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      SplashActivity activity = mLiveActivityWrf.get();
      if (activity != null) {
        switch (msg.what) {
          case IM_LOGIN_SUCC:
            activity.onImLoginSucc();
            break;
          case ANIMATION_END:
            activity.onLogoAnimationEnd();
            break;
          case NO_RESPONSE:
            activity.startLoginActivity();
            break;
          default:
            break;
        }
      }
    } // end method
  } // end inner class

  private void onImLoginSucc() {
    startHomeActivity();
  }

  private void onLogoAnimationEnd() {
    requestSystemConfigApi();
  }

  private boolean mHasStartHomeActivity = false;

  private void startHomeActivity() {
    // Mirrors the guard in startLoginActivity: whichever screen starts first wins, and later
    // requests for either screen return here.
    if (mHasStartLoginActivity || mHasStartHomeActivity) {
      return;
    }
    mHasStartHomeActivity = true;
    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
    intent.putExtra(AppConstants.isUserInfoSave, true);
    // Forwards the "ext" extra received by the splash to home unchanged, only when present.
    if (getIntent() != null && (getIntent().getStringExtra("ext") != null)) {
      intent.putExtra("ext", getIntent().getStringExtra("ext"));
    }
    startActivity(intent);
    finish();
  }

  /**
   * Cancels this app's system notifications and the Mi push notifications at launch.
   */
  private void clearNotification() {
    NotificationManager notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    notificationManager.cancelAll();
    MiPushClient.clearNotification(getApplicationContext());
  }

  /**
   * Rebuilds the userInfo field from preferences, with empty stored values becoming null; note
   * that create_time is filled from the stored update_time key.
   */
  private void getUserInfo() {
    userInfo = new UserInfo();
    userInfo.code = 0;
    userInfo.data.id = this.getUserValue("id");
    userInfo.data.name = this.getUserValue("name");
    userInfo.data.identify = this.getUserValue("identify");
    userInfo.data.phone = this.getUserValue("phone");
    userInfo.data.wechat = this.getUserValue("wechat");
    userInfo.data.qq = this.getUserValue("qq");
    userInfo.data.model = this.getUserValue("model");
    userInfo.data.vehicle = this.getUserValue("vehicle");
    userInfo.data.portrait = this.getUserValue("portrait");
    userInfo.data.longitude = this.getUserValue("longitude");
    userInfo.data.latitude = this.getUserValue("latitude");
    userInfo.data.coin = this.getUserValue("coin");
    userInfo.data.listen = this.getUserValue("listen");
    userInfo.data.meet = this.getUserValue("meet");
    userInfo.data.address_home = this.getUserValue("address_home");
    userInfo.data.address_office = this.getUserValue("address_office");
    userInfo.data.address_custom1 = this.getUserValue("address_custom1");
    userInfo.data.address_custom2 = this.getUserValue("address_custom2");
    userInfo.data.create_time = this.getUserValue("update_time");
    userInfo.data.sig = this.getUserValue("sig");
    userInfo.data.action = this.getUserValue("action");
  }

  /**
   * A missing key and a stored empty string both read as "", and both become null, so callers
   * cannot tell unset from blank.
   */
  private String getUserValue(String tag) {
    String value = (String) SharedPreferencesUtils.get(tag, "");
    if (TextUtils.isEmpty(value)) {
      value = null;
    }
    return value;
  }

  /**
   * Runs CarInfoModel.loadCarData off the main thread; no result or progress is reported back.
   */
  private class LoadCarDataTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      CarInfoModel.loadCarData();

      return null;
    }
  }
}
