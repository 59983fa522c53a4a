/*
 * Shows the signed-in user's coin balance, lets the user pick one of six top-up amounts, and
 * places a QR payment order on the "alipay_qr" or "wx_pub_qr" channel. initView builds the six
 * amount tiles and selects the first one. onResume re-reads the balance from the user/info
 * endpoint, and failures are posted through MyHandler as a toast. A payment button calls
 * chargeOrder, which opens ZxingActivity with the returned QR url under request code ZXING.
 * onActivityResult then turns the returned "pay" extra into a toast. The amount is kept in
 * chargeMoney and currentIndex by change(). The isStartCharge flag blocks a second order until the
 * first one ends.
 */
package com.lantera.qinghua.ui.person;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.framework.common.ViewInject;
import com.google.gson.Gson;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.bean.PayOrderInfo;
import com.lantera.qinghua.bean.event.OrderPaySuccEvent;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.ui.ZxingActivity;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.view.QHToolBar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人界面 充值页面的 Activity
 *
 */
public class ChargeActivity extends BaseActivity implements View.OnClickListener, QHToolBar.ComponentOnClickListener {
    /**
     * Row that holds the two payment buttons. Its height is reduced to d_30dp when the screen is
     * shorter than 500 pixels.
     */
    @ViewInject(R.id.ll_btn)
    public LinearLayout mBtnLl;

    /**
     * Sent as the "who" form field of the user/info request. It is read from the "imid" intent
     * extra.
     */
    private String imId;//充值的目标用户
    //获取个人信息-失败
    private static final int GET_USER_INFO_FAILED = 101;
    //充值失败
    private static final int CHARGE_FAILED = 201;
    private TextView mAccountCoinTv;//用户金币数量
    private LinearLayout mCharge1RMBLl;
    private LinearLayout mCharge6RMBLl;
    private LinearLayout mCharge50RMBLl;
    private LinearLayout mCharge108RMBLl;
    private LinearLayout mCharge208RMBLl;
    private LinearLayout mCharge618RMBLl;
    /**
     * Balance last shown in mAccountCoinTv. It starts from the launching intent and is replaced on
     * each successful user/info response.
     */
    private int mUserCoin = 0;
    private String mChargeRuleUrl = "https://app.example/about/protocolbak.html";
    /**
     * Yuan amount of the selected tile. It is sent as chargeMoney*100 to the order call and shown
     * as chargeMoney*10 coins on success.
     */
    private int chargeMoney = 1;//单位是元
    /**
     * Position in mViews of the highlighted tile, from 0 to 5. It must start at 0 to match the
     * initial change(0,1).
     */
    private int currentIndex = 0;
    /**
     * Tiles in the order 1, 6, 50, 108, 208, 618, so a list position equals the index that onClick
     * passes to change().
     */
    private ArrayList<View> mViews = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // The "coinCount" extra must be a decimal integer string. Integer.parseInt throws
        // NumberFormatException on null, empty or non-numeric text.
        mUserCoin = Integer.parseInt(getIntent().getStringExtra("coinCount"));
        imId = getIntent().getStringExtra("imid");

        setContentView(R.layout.activity_charge);
        // The list is cleared before the six tiles are added, so positions 0 to 5 stay aligned
        // with change() even if initView runs again.
        mViews.clear();
        mAccountCoinTv = ((TextView) findViewById(R.id.tv_account_coin));
        mCharge1RMBLl = (LinearLayout) findViewById(R.id.ll_money_1);
        mCharge6RMBLl = (LinearLayout) findViewById(R.id.ll_money_6);
        mCharge50RMBLl = (LinearLayout) findViewById(R.id.ll_money_50);
        mCharge108RMBLl = (LinearLayout) findViewById(R.id.ll_money_108);
        mCharge208RMBLl = (LinearLayout) findViewById(R.id.ll_money_208);
        mCharge618RMBLl = (LinearLayout) findViewById(R.id.ll_money_618);
        mViews.add(mCharge1RMBLl);
        mViews.add(mCharge6RMBLl);
        mViews.add(mCharge50RMBLl);
        mViews.add(mCharge108RMBLl);
        mViews.add(mCharge208RMBLl);
        mViews.add(mCharge618RMBLl);
        mBtn_alipy= (Button) findViewById(R.id.btn_alipy);
        mBtn_wechat= (Button) findViewById(R.id.btn_wechat);
        mBtn_wechat.setOnClickListener(this);
        mBtn_alipy.setOnClickListener(this);

        mCharge1RMBLl.setOnClickListener(this);
        mCharge6RMBLl.setOnClickListener(this);
        mCharge50RMBLl.setOnClickListener(this);
        mCharge108RMBLl.setOnClickListener(this);
        mCharge208RMBLl.setOnClickListener(this);
        mCharge618RMBLl.setOnClickListener(this);

        // currentIndex is already 0 here, so this only applies the checked background to the
        // 1-yuan tile and leaves chargeMoney at 1.
        change(0,1);
        mToolBar = ((QHToolBar) findViewById(R.id.toolbar));
        mToolBar.setOnComponentListener(this);

        // 首次布局完成后, 针对小屏车机缩小按钮、标题栏和文字尺寸
        final View decorView = getWindow().getDecorView();
        // Runs once, after the first layout pass, when the display metrics and the inflated views
        // are both available.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Resources resources = ChargeActivity.this.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();
                // For example, a 480x800 landscape screen gives heightPixels 480 and takes this
                // branch. An 800-pixel-tall screen keeps the layout dimensions.
                if (dm.heightPixels < 500) {
                    LogUtils.e(TAG, "适配480x800车机,更改充值页面尺寸");
                    ViewGroup.LayoutParams layoutParams = mBtnLl.getLayoutParams();
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.d_30dp);
                    mBtn_alipy.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));
                    mBtn_wechat.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_12sp));

                    ViewGroup.LayoutParams layoutParams1 = mToolBar.getLayoutParams();
                    layoutParams1.height = getResources().getDimensionPixelSize(R.dimen.action_bar_height);
                    mAccountCoinTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.s_20sp));
                }
                // The listener removes itself, so the size changes are applied at most once and
                // are not repeated on later layout passes.
                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }


    @Override
    protected boolean showActionBar() {
        // Returns false. The page uses the QHToolBar from its own layout, whose left button
        // finishes the activity.
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance is refreshed on every resume, including the return from ZxingActivity after
        // a payment.
        getUserInfo();
    }
    private boolean isStartCharge=false;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tile passes its list position and its yuan amount. For example, the 108 tile
            // calls change(3, 108).
            case R.id.ll_money_1:
                change(0, 1);
                break;
            case R.id.ll_money_6:
                change(1, 6);
                break;
            case R.id.ll_money_50:
                change(2, 50);
                break;
            case R.id.ll_money_108:
                change(3, 108);
                break;
            case R.id.ll_money_208:
                change(4, 208);
                break;
            case R.id.ll_money_618:
                change(5, 618);
                break;
            case R.id.btn_alipy:
                // isStartCharge lets only one order run at a time, whichever button is pressed. It
                // is cleared on order failure, when the user id is empty, when no QR url is
                // returned, and in onActivityResult.
                if(!isStartCharge) {
                    isStartCharge=true;
                    chargeOrder("alipay_qr");
                    // setEnabled reads the flag after chargeOrder returns. If chargeOrder bailed
                    // out on an empty user id, it has already cleared the flag, so the button
                    // stays enabled.
                    mBtn_alipy.setEnabled(!isStartCharge);
                }
                break;
            case R.id.btn_wechat:
                if(!isStartCharge) {
                    isStartCharge=true;
                    chargeOrder("wx_pub_qr");
                    mBtn_wechat.setEnabled(!isStartCharge);

                }
                break;
        }
    }
    /**
     * Posts the user id, a token and imId to user/info, and on success stores the returned user
     * and shows its coin count. Only the latest call is kept in mCall.
     */
    private void getUserInfo() {
        //测试用户信息
        if (UserInfoManager.getInstance() != null && UserInfoManager.getInstance().getUserInfo() != null && UserInfoManager.getInstance().getUserInfo().data != null) {
            // When stored user data exists but its id is empty, no request is made and the failure
            // toast is queued instead.
            if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().data.id)) {
                LogUtils.e(TAG, "UserInfo 数据不完整,无法请求 user/info 接口");
                mHandler.sendEmptyMessage(GET_USER_INFO_FAILED);
                return;
            }
        }

        FormBody formBody = new FormBody.Builder().add("id", UserInfoManager.getInstance().getUserInfo().data.id).add("token", TokenUtils.getToken(false)).add("who", imId).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.USER_INFO).post(formBody).build();
        // Cancels a request still pending from an earlier resume, so an older response cannot
        // overwrite the newer balance.
        if (mCall != null) {
            mCall.cancel();
            mCall = null;
        }
        mCall = HttpClient.getInstance().newCall(request);
        mCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled here or in onDestroy also reaches onFailure. It returns quietly
                // so that no failure toast is shown.
                if (call.isCanceled()) {
                    return;
                }
                LogUtils.e(TAG, "未能获取到 个人数据:" + e.getMessage());
                mHandler.sendEmptyMessage(GET_USER_INFO_FAILED);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    LogUtils.e(TAG, "未能获取到 个人数据:" + response.code());
                    mHandler.sendEmptyMessage(GET_USER_INFO_FAILED);
                    return;
                }

                String jsonData;
                try {
                    // OkHttp runs this callback off the main thread, so UI work goes through
                    // mHandler or runOnUiThread. An IOException while reading the body is handled
                    // as a network failure.
                    jsonData = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                // Only code 0 updates the coin count. Other codes log and send a failure message.
                if (errorInfo.code == 0) {
                    // The same JSON is parsed a second time as the full user model, after
                    // ErrorInfo has confirmed code 0.
                    CommonUserInfo commonUserInfo = new Gson().fromJson(jsonData, CommonUserInfo.class);
                    if (commonUserInfo != null && commonUserInfo.data != null && commonUserInfo.data.coin != null) {
                        UserInfoManager.getInstance().updateUserInfo(commonUserInfo);
                        // A coin value that is non-null but empty still updates the stored user
                        // info, but it leaves mUserCoin and the label unchanged.
                        if (!TextUtils.isEmpty(commonUserInfo.data.coin)) {
                            mUserCoin = Integer.parseInt(commonUserInfo.data.coin);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mAccountCoinTv.setText("" + mUserCoin);
                                }
                            });
                        }
                    } else {
                        mHandler.sendEmptyMessage(GET_USER_INFO_FAILED);
                    }
                } else {
                    LogUtils.e(TAG, "未能获取到 个人数据:" + errorInfo.code);
                    mHandler.sendEmptyMessage(GET_USER_INFO_FAILED);
                }
            }
        });
    }
    /**
     * Moves the checked background from the current tile to the chosen one and records the amount.
     * Re-clicking the current tile only re-applies its checked background.
     */
    private void change(int index,int money){
        if(index==currentIndex){
            mViews.get(index).setBackgroundResource(R.drawable.shape_rectangle_charge_check);
        }else {
            mViews.get(currentIndex).setBackgroundResource(R.drawable.shape_rectangle_charge_no_check);
            mViews.get(index).setBackgroundResource(R.drawable.shape_rectangle_charge_check);
            chargeMoney=money;
            currentIndex=index;
        }
    }
    /**
     * Creates a payment order for the selected amount on the given channel, then opens the QR
     * screen with the channel's code url. The callback paths clear isStartCharge, except when the
     * QR screen is started.
     */
    private void chargeOrder(final String channel) {
        //测试用户信息
        if (UserInfoManager.getInstance() != null && UserInfoManager.getInstance().getUserInfo() != null && UserInfoManager.getInstance().getUserInfo().data != null) {
            if (TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().data.id)) {
                LogUtils.e(TAG, "UserInfo 数据不完整,无法请求 pay/pingpp 接口");
                isStartCharge=false;
                return;
            }
        }
        // The amount is sent in fen: 6 yuan becomes 600 and 618 yuan becomes 61800. The second
        // argument is passed as null.
        QhHttpInterfaceIml.getInstance().pay_Custom(channel, null, chargeMoney*100, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                ToastUtils.showShort("充值失败:" + msg);
                String fail = getResources().getString(R.string.charge_failed);
                String failStr = String.format(fail, ":!response.isSuccessful()");
                LogUtils.e(TAG, failStr);
                isStartCharge = false;
                mBtn_alipy.setEnabled(true);
                mBtn_wechat.setEnabled(true);
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                // The result is cast to PayOrderInfo because that is the class given to
                // OkHttpCallBackIml below. The server amount, in fen, is forwarded to the QR
                // screen as "price".
                PayOrderInfo info = (PayOrderInfo) t;
                String pay_id = info.data.charge.id;
                int amount = info.data.charge.amount;//以分为单位
                LogUtils.e(TAG,"amout=="+amount+",chargeMoney="+chargeMoney);
                String url =null;
                // The credential field is chosen to match the channel used in the request. Any
                // other channel leaves url null, and the flag is then cleared below.
                if(channel.equals("wx_pub_qr")){
                    url = info.data.charge.credential.getWx_pub_qr();
                }else if(channel.equals("alipay_qr")){
                    url = info.data.charge.credential.getAlipay_qr();
                }
                // Without a url no screen is opened, so the flag is cleared here to allow a new
                // order.
                if (!TextUtils.isEmpty(url)) {
                    startZxingActivity(ChargeActivity.this, channel, url,pay_id,amount);
                } else {
                    isStartCharge = false;
                }

                // The buttons are re-enabled once the order is created. When the QR screen is
                // started, isStartCharge stays set until it returns, and clicks are ignored until then.
                mBtn_alipy.setEnabled(true);
                mBtn_wechat.setEnabled(true);
            }
        }, PayOrderInfo.class));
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
        // Cancelling makes a pending user/info callback return early through its isCanceled check.
        if (mCall != null) {
            mCall.cancel();
        }

        // Matches the register call in onCreate, so the event bus does not keep a reference to the
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    private QHToolBar mToolBar;
    private Button mBtn_wechat;
    private Button mBtn_alipy;
    private Call mCall;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared for every returning request, whatever the result code, so a new order can be
        // placed after the QR screen closes.
        isStartCharge=false;
        switch (requestCode) {
            case ZXING:
                // The "pay" extra is read only on RESULT_OK, and data is assumed to be non-null in
                // that case. Any other result code is logged only.
                if (resultCode == RESULT_OK) {

                    String pay = data.getStringExtra("pay");
                    LogUtils.e(TAG, "支付结果:" + pay);
                    // Each of the four recognised "pay" values shows its own toast, and other
                    // values show nothing. For example, a 50-yuan success shows 500 coins.
                    if (TextUtils.equals(pay, "succ")) {
                        Toast.makeText(getApplicationContext(), "成功充值:" + chargeMoney*10+"金币", Toast.LENGTH_LONG).show();
                    }else if(TextUtils.equals(pay, "cancel")){
                        Toast.makeText(getApplicationContext(), "取消了充值", Toast.LENGTH_LONG).show();
                    }else if(TextUtils.equals(pay, "timeout")){
                        ToastUtils.longShow("超时未支付或未获取支付结果");
                    }else if(TextUtils.equals(pay, "ewmfail")){
                        ToastUtils.longShow("生成支付二维码失败,请重试");
                    }
                } else {
                    LogUtils.e(TAG, "走了else");
                }
                break;
        }
    }

    /**
     * Passes the channel, the QR url, the order id and the amount in fen to ZxingActivity. It
     * starts the activity under request code ZXING, which onActivityResult matches.
     */
    public void startZxingActivity(Context context, String channel, String url, String pay_id, int price) {
        Intent intent = new Intent(context, ZxingActivity.class);
        intent.putExtra("channel", channel);
        intent.putExtra("zxing_url", url);
        intent.putExtra("price", price);
        intent.putExtra("pay_id", pay_id);
        startActivityForResult(intent, ZXING);
    }


    /**
     * Request code shared by startZxingActivity and onActivityResult.
     */
    private final int ZXING =1;

    /**
     * Turns failure messages posted from OkHttp threads into toasts on the main thread. It holds
     * the activity only weakly, so a queued message does not keep a finished page alive.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ChargeActivity> mActivity;

        public MyHandler(ChargeActivity activity) {
            this.mActivity = new WeakReference<ChargeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            // When the activity has already been collected, the message is dropped with no toast.
            ChargeActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case GET_USER_INFO_FAILED:
                        ToastUtils.showShort("获取个人数据失败");
                        break;
                    case CHARGE_FAILED:
                        ToastUtils.showShort("充值失败:请检查您的网络设置");
                }
            }
        }
    }

    /**
     * Built when the activity is instantiated on the main thread, so the no-argument Handler
     * constructor binds it to the main looper.
     */
    private final MyHandler mHandler = new MyHandler(this);

    @Subscribe
    public void onReceivePaySucess(OrderPaySuccEvent event) {
    }

    @Override
    public void onClickLeft(View view) {
        // The toolbar's left button closes the page. Its right button does nothing.
        finish();
    }

    @Override
    public void onClickRight(View view) {

    }
}
