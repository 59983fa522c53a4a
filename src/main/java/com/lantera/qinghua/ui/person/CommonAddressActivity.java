/*
 * Lists the user's home, office and up to two custom addresses, and lets each be edited and the
 * custom ones deleted. Initial values come from intent extras; refreshData then fetches the user's
 * record from the user-info endpoint, and bindData redraws the rows from the four address fields.
 * Editing opens AddressSettingActivity with a title, the current text and the address key, and
 * sets isRefresh so onResume fetches again on return. Deleting goes through a confirmation dialog
 * to delData, which posts the key with the literal string "null" and refreshes on success. For
 * this reason bindData treats both empty text and "null" as no address.
 */
package com.lantera.qinghua.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.view.CustomDialog;
import com.lantera.qinghua.view.QHToolBar;
import com.lantera.qinghua.view.SwipeLayout;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommonAddressActivity extends BaseActivity implements View.OnClickListener, QHToolBar.ComponentOnClickListener {

    private QHToolBar mToolBar;
    private LinearLayout linearLayoutHomeAddress, linearLayoutOfficeAddress, linearLayoutCustomAddress1, linearLayoutAddAddress, linearLayoutCustomAddress2;
    private TextView textViewHomeAddress, textViewOfficeAddress, textViewCustomAddress1, textViewCustomAddress2, textViewDelCusAdd1, textViewDelCusAdd2;
    /**
     * Current address values, where "null" or empty means unset; refreshData overwrites all four
     * on each fetch that returns data.
     */
    private String address_home, address_office, address_custom2, address_custom1;
    /**
     * Set when an edit screen is launched; onResume uses it once to fetch the addresses again.
     */
    private boolean isRefresh = false;
    /**
     * Each key serves three purposes: it is the intent extra read in initView, the address extra
     * passed to AddressSettingActivity, and the form field name that delData clears.
     */
    private final static String HOME = "address_home";
    private final static String CUSTOM1 = "address_custom1";
    private final static String CUSTOM2 = "address_custom2";
    private final static String OFFICE = "address_office";
    private CustomDialog customDialog;
    /**
     * Number of custom addresses currently shown (0 to 2). bindData recomputes it, and onClick
     * uses it to decide which key a slot or the add row refers to.
     */
    private int addressCount;
    /**
     * Created on the first refused add and reused afterwards, so repeated taps update one Toast
     * instead of making a new one each time.
     */
    private Toast toast = null;
    private SwipeLayout swipeLayout1, swipeLayout2;
    /**
     * User id read from the intent and sent as who when fetching user info.
     */
    private String imid;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_common_address);
        mToolBar = (QHToolBar) findViewById(R.id.toolbar);
        mToolBar.setLeft_Text("常用地址");
        mToolBar.setOnComponentListener(this);
        address_home = getIntent().getStringExtra(HOME);
        address_office = getIntent().getStringExtra(OFFICE);
        address_custom1 = getIntent().getStringExtra(CUSTOM1);
        address_custom2 = getIntent().getStringExtra(CUSTOM2);
        imid = getIntent().getStringExtra("imid");
        linearLayoutHomeAddress = (LinearLayout) findViewById(R.id.ll_home_address);
        linearLayoutOfficeAddress = (LinearLayout) findViewById(R.id.ll_office_address);
        linearLayoutCustomAddress1 = (LinearLayout) findViewById(R.id.ll_custom_address1);
        linearLayoutCustomAddress2 = (LinearLayout) findViewById(R.id.ll_custom_address2);
        linearLayoutAddAddress = (LinearLayout) findViewById(R.id.ll_add_address);

        swipeLayout1 = (SwipeLayout) findViewById(R.id.sl_custom_address1);
        swipeLayout2 = (SwipeLayout) findViewById(R.id.sl_custom_address2);


        textViewHomeAddress = (TextView) findViewById(R.id.tv_home_address);
        textViewOfficeAddress = (TextView) findViewById(R.id.tv_office_address);
        textViewCustomAddress1 = (TextView) findViewById(R.id.tv_custom_address1);
        textViewCustomAddress2 = (TextView) findViewById(R.id.tv_custom_address2);
        textViewDelCusAdd1 = (TextView) findViewById(R.id.tv_del_custom_address1);
        textViewDelCusAdd2 = (TextView) findViewById(R.id.tv_del_custom_address2);

        linearLayoutHomeAddress.setOnClickListener(this);
        linearLayoutOfficeAddress.setOnClickListener(this);
        linearLayoutAddAddress.setOnClickListener(this);
        linearLayoutCustomAddress1.setOnClickListener(this);
        linearLayoutCustomAddress2.setOnClickListener(this);
        swipeLayout1.setOnClickListener(this);
        swipeLayout2.setOnClickListener(this);
        textViewDelCusAdd1.setOnClickListener(this);
        textViewDelCusAdd2.setOnClickListener(this);
        // Shows the values from the extras at once, then replaces them with server data when
        // refreshData returns.
        bindData();
        refreshData();
    }

    /**
     * Fills slot 1 before slot 2, so when only address_custom2 is set it appears in slot 1 and
     * slot 2 stays hidden. For example, custom1 "null" and custom2 "A" give addressCount 1 with
     * "A" in slot 1. Home and office text is set only when a value is present and is never cleared
     * here.
     */
    private void bindData() {
        addressCount = 0;
        if (!TextUtils.isEmpty(address_home) && !address_home.equals("null")) {
            textViewHomeAddress.setText(address_home);
        }
        if (!TextUtils.isEmpty(address_office) && !address_office.equals("null")) {
            textViewOfficeAddress.setText(address_office);
        }
        if (!TextUtils.isEmpty(address_custom1) && !address_custom1.equals("null")) {
            addressCount++;
            swipeLayout1.setVisibility(View.VISIBLE);
            textViewCustomAddress1.setText(address_custom1);

        } else {
            swipeLayout1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(address_custom2) && !address_custom2.equals("null")) {
            // A count of 1 here means custom1 already occupies slot 1, so custom2 takes slot 2;
            // with 0 it moves up into slot 1.
            if (addressCount == 1) {
                swipeLayout2.setVisibility(View.VISIBLE);
                textViewCustomAddress2.setText(address_custom2);
            } else {
                swipeLayout2.setVisibility(View.GONE);
                swipeLayout1.setVisibility(View.VISIBLE);
                textViewCustomAddress1.setText(address_custom2);
            }
            addressCount++;
        } else {
            swipeLayout2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before fetching so that a later resume with no edit does not fetch
        // again.
        if (isRefresh) {
            isRefresh = false;
            refreshData();
        }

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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_address:
                startActivity("家庭地址", address_home, HOME);
                break;
            case R.id.ll_office_address:
                startActivity("公司地址", address_office, OFFICE);
                break;
            case R.id.ll_add_address:
                // Adding is refused when both custom addresses are set. With one set, the new
                // address goes to whichever key is still free: custom1 set leads to CUSTOM2, and
                // custom2 set alone leads to CUSTOM1.
                if (addressCount == 2) {
                    if (toast == null) {
                        toast = Toast.makeText(this, "最多支持两个自定义地址", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        LogUtils.e(TAG, "toast=" + toast.getXOffset() + "==" + toast.getYOffset());
                        toast.show();
                    } else {
                        LogUtils.e(TAG, "toast=" + toast.getXOffset() + "==" + toast.getYOffset() + toast.getGravity());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setText("最多支持两个自定义地址");
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } else if (addressCount == 1) {
                    if (!TextUtils.isEmpty(address_custom1) && !address_custom1.equals("null")) {
                        startActivity("地址二", "", CUSTOM2);
                    } else {
                        startActivity("地址二", "", CUSTOM1);
                    }

                } else {
                    startActivity("地址一", "", CUSTOM1);
                }
                break;
            // Slot 1 may be showing address_custom2 when custom1 is unset, so the key is chosen by
            // which field holds the text shown there.
            case R.id.ll_custom_address1:
                if (addressCount == 2) {
                    startActivity("地址一", address_custom1, CUSTOM1);
                } else {
                    if (!TextUtils.isEmpty(address_custom1) && !address_custom1.equals("null")) {
                        startActivity("地址一", address_custom1, CUSTOM1);
                    } else {
                        startActivity("地址一", address_custom2, CUSTOM2);
                    }
                }
                break;
            // Slot 2 is visible only when both custom addresses are set, so it always refers to
            // CUSTOM2.
            case R.id.ll_custom_address2:
                startActivity("地址二", address_custom2, CUSTOM2);
                break;
            case R.id.tv_del_custom_address1:
                // Uses the same slot-to-key mapping as editing slot 1. With no custom address
                // nothing happens, and the slot is hidden in that case.
                if (addressCount == 2) {
                    showDialog(CUSTOM1);
                } else if (addressCount == 1) {
                    if (!TextUtils.isEmpty(address_custom1) && !address_custom1.equals("null")) {
                        showDialog(CUSTOM1);
                    } else {
                        showDialog(CUSTOM2);
                    }
                }
                break;
            case R.id.tv_del_custom_address2:
                showDialog(CUSTOM2);
                break;
        }
    }

    /**
     * Overloads Activity.startActivity to open the edit screen with its title, the current content
     * and the address key; empty content is passed when adding.
     */
    private void startActivity(String title, String content, String param) {
        isRefresh = true;
        Intent intent = new Intent(this, AddressSettingActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("address", param);
        startActivity(intent);
    }


    /**
     * Deletes an address by setting the given field to the string "null" on the user-config
     * endpoint. A zero code reloads the addresses, and anything else shows a failure toast.
     */
    private void delData(final String param) {
        RequestBody requestBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add(param, "null")
                .build();
        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.USER_CONFIG)
                .post(requestBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.longShow("删除失败");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData;
                try {
                    jsonData = response.body().string(); // 获取返回数据
                } catch (IOException e) {
                    // A failure to read the body is reported through onFailure's failure toast.
                    onFailure(call, e);
                    return;
                }
                final ErrorInfo errorInfo = new Gson().fromJson(jsonData, ErrorInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (errorInfo.code == 0) {
                            ToastUtils.longShow("删除成功");
                            refreshData();
                        } else {
                            ToastUtils.longShow("删除失败");
                        }

                    }
                });
            }
        });
    }

    /**
     * Reloads the four address fields for user imid. A network failure is ignored and leaves the
     * current rows, and a response without data changes nothing.
     */
    private void refreshData() {
        RequestBody requestBody = new FormBody.Builder()
                .add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false))
                .add("who", imid)
                .build();
        Request request = new Request.Builder()
                .url(AppConstants.SERVE_URL + AppConstants.USER_INFO)
                .post(requestBody)
                .build();
        HttpClient.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx status closes the body and throws out of the callback without touching
                // the UI.
                if (!response.isSuccessful()) {
                    response.body().close();
                    throw new IOException("Unexpected code " + response);
                }
                String jsonData = response.body().string(); // 获取返回数据
                final CommonUserInfo commonUserInfo = new Gson().fromJson(jsonData, CommonUserInfo.class);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (commonUserInfo != null && commonUserInfo.data != null) {
                            address_home = commonUserInfo.data.address_home;
                            address_office = commonUserInfo.data.address_office;
                            address_custom1 = commonUserInfo.data.address_custom1;
                            address_custom2 = commonUserInfo.data.address_custom2;
                            bindData();
                        }

                    }
                });
            }
        });
    }

    /**
     * 显示对话框
     */
    public void showDialog(final String param) {
        // Each call builds a new dialog. The listener reads the customDialog field, so the field
        // must still point at this instance when a button is pressed.
        customDialog = null;
        customDialog = new CustomDialog(this, "提示", "确定要删除该地址吗?", "确定", "取消");
        customDialog.setCustonClickDialogListener(new CustomDialog.CustomClickDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bt_negative:
                        customDialog.dismiss();
                        break;
                    case R.id.bt_positive:
                        // Confirming starts the delete request and closes the dialog without
                        // waiting for the result; delData's toasts report success or failure.
                        delData(param);
                        customDialog.dismiss();
                        break;
                }
            }
        });
        customDialog.show(); // 显示对话框
    }

    @Override
    public void onClickLeft(View view) {
        // The toolbar's left action closes the screen; the right action does nothing.
        finish();
    }

    @Override
    public void onClickRight(View view) {

    }
}
