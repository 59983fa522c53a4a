/*
 * Profile screen with a one-way data flow. The intent's CommonUserInfo is shown at once;
 * getUserInfo then fetches a fresh copy, stores it in UserInfoManager and redraws through
 * bindData. Edits go through save or uploadHead with the shared mSaveCallBack, whose success runs
 * getUserInfo again, so the screen reloads after each saved change. Car and portrait choices come
 * back through onActivityResult, and addresses are edited in CommonAddressActivity.
 */
package com.lantera.qinghua.ui.person;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CarInfo;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.model.CarInfoModel;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SharedPreferencesUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.view.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 个人设置: portrait, nickname, gender and car of the user "imid", and the way to the common
 * addresses. Each change is saved at the backend (USER_CONFIG) and the profile is then reloaded.
 * Started with "commonuserinfo" (may be null) or "first" (the first visit of a user with no name
 * and portrait).
 */
public class PersonSettingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell the car pick from the photo pick.
     */
    private static final int REQUEST_CAR = 2;
    private static final int REQUEST_PHOTO = 3;
    private CircleImageView mPhotoCiv;
    private EditText mNameEt;
    private RadioButton mMaleRb;
    private RadioButton mFemaleRb;
    private TextView mCarTv;
    private CommonUserInfo mCommonUserInfo;
    /**
     * imid selects whose profile getUserInfo loads, and it is passed on to CommonAddressActivity.
     */
    private String imid;

    @Override
    protected void initView() {
        mLeftTextView.setText("个人设置");
        setContentView(R.layout.activity_person_setting);
        imid = getIntent().getStringExtra("imid");
        if (getIntent().getBooleanExtra("first", false)) {
            // The home screen sends a new user here only once.
            SharedPreferencesUtils.put("firstEnterHome", false);
        }
        mPhotoCiv = (CircleImageView) findViewById(R.id.civ_setting_photo);
        mNameEt = (EditText) findViewById(R.id.et_setting_name);
        mMaleRb = (RadioButton) findViewById(R.id.rb_setting_male);
        mFemaleRb = (RadioButton) findViewById(R.id.rb_setting_female);
        mCarTv = (TextView) findViewById(R.id.tv_setting_car);
        mPhotoCiv.setOnClickListener(this);
        findViewById(R.id.ll_setting_car).setOnClickListener(this);
        findViewById(R.id.ll_setting_address).setOnClickListener(this);
        findViewById(R.id.btn_setting_save).setOnClickListener(this);
        // The copy from the intent may be null; bindData then does nothing until the fetch below
        // answers.
        mCommonUserInfo = (CommonUserInfo) getIntent().getSerializableExtra("commonuserinfo");
        bindData();
        getUserInfo();
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    private void getUserInfo() {
        QhHttpInterfaceIml.getInstance().getUserInfo(imid, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                LogUtils.e(TAG, "获取个人数据失败:" + msg);
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                mCommonUserInfo = (CommonUserInfo) t;
                UserInfoManager.getInstance().updateUserInfo(mCommonUserInfo);
                bindData();
            }
        }, CommonUserInfo.class));
    }

    private void bindData() {
        // The fetch is asynchronous and can answer after the screen has started closing; the
        // isFinishing check stops a redraw then.
        if (mCommonUserInfo == null || mCommonUserInfo.data == null || isFinishing()) {
            return;
        }
        CommonUserInfo.Data data = mCommonUserInfo.data;
        // With no portrait URL the view keeps the image it already shows; a URL that fails to load
        // shows the default user picture.
        if (!TextUtils.isEmpty(data.portrait)) {
            Glide.with(this).load(data.portrait).asBitmap().error(R.drawable.default_item_user_photo).into(mPhotoCiv);
        }
        mNameEt.setText(data.name);
        // Gender "f" checks female, any other non-empty value checks male, and an empty or null
        // gender checks neither button.
        mFemaleRb.setChecked("f".equals(data.gender));
        mMaleRb.setChecked(!TextUtils.isEmpty(data.gender) && !"f".equals(data.gender));
        // The car line joins brand and name, e.g. brand A and name B give "AB"; no model, or a
        // model missing from mCarData, shows "选择爱车".
        CarInfo carInfo = TextUtils.isEmpty(data.model) ? null : CarInfoModel.mCarData.get(data.model);
        mCarTv.setText(carInfo != null ? carInfo.brand + carInfo.name : "选择爱车");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.civ_setting_photo:
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                // The picked image comes back as a content URI in onActivityResult under
                // REQUEST_PHOTO.
                startActivityForResult(pick, REQUEST_PHOTO);
                break;
            case R.id.ll_setting_car:
                // CarNameChooseActivity forwards the model chosen in CarSubNameChooseActivity, so
                // the result carries a "model" extra.
                startActivityForResult(new Intent(this, CarNameChooseActivity.class), REQUEST_CAR);
                break;
            case R.id.ll_setting_address:
                Intent intent = new Intent(this, CommonAddressActivity.class);
                // The four address extras are added only once profile data is loaded; imid is sent
                // in either case.
                if (mCommonUserInfo != null && mCommonUserInfo.data != null) {
                    intent.putExtra("address_home", mCommonUserInfo.data.address_home);
                    intent.putExtra("address_office", mCommonUserInfo.data.address_office);
                    intent.putExtra("address_custom1", mCommonUserInfo.data.address_custom1);
                    intent.putExtra("address_custom2", mCommonUserInfo.data.address_custom2);
                }
                intent.putExtra("imid", imid);
                startActivity(intent);
                break;
            case R.id.btn_setting_save:
                String name = mNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtils.showShort("请输入昵称");
                    // This return ends onClick, so nothing is saved.
                    return;
                }
                // When neither button is checked, gender is null and is not saved.
                String gender = mFemaleRb.isChecked() ? "f" : (mMaleRb.isChecked() ? "m" : null);
                CommonUserInfo.Data data = mCommonUserInfo == null ? null : mCommonUserInfo.data;
                // Only fields that differ from the loaded profile are sent, each as its own
                // request; with no profile loaded, both are sent. Changing both starts two saves
                // and, if both succeed, two reloads.
                if (data == null || !name.equals(data.name)) {
                    save("name", name);
                }
                if (gender != null && (data == null || !gender.equals(data.gender))) {
                    save("gender", gender);
                }
                break;
        }
    }

    /**
     * Saves one profile field, then reloads the profile.
     */
    private void save(String key, String value) {
        // Every save shares mSaveCallBack, so success for any field, the car or the portrait shows
        // the same toast and reloads the profile.
        QhHttpInterfaceIml.getInstance().modifyUserInfo(key, value, false, mSaveCallBack);
    }

    /**
     * Field initializers run when the activity object is built, so this callback exists before
     * initView runs.
     */
    private OkHttpCallBackIml mSaveCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {
            ToastUtils.showShort("保存失败:" + msg);
        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
            ToastUtils.showShort("保存成功");
            getUserInfo();
        }
    }, ErrorInfo.class);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one that returns no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The chosen car is saved under the "model" key, the same value bindData looks up in
        // CarInfoModel.mCarData.
        if (requestCode == REQUEST_CAR && !TextUtils.isEmpty(data.getStringExtra("model"))) {
            save("model", data.getStringExtra("model"));
        } else if (requestCode == REQUEST_PHOTO && data.getData() != null) {
            // Each pick overwrites the same file in the app cache before it is uploaded.
            File file = new File(getCacheDir(), "portrait.jpg");
            // try-with-resources closes both streams even when copying fails.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int length;
                // read returns -1 at the end of the stream, and only the bytes read in each pass
                // are written, so the last partial chunk is not padded.
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } catch (Exception e) {
                LogUtils.e(TAG, "读取头像失败:" + e.getMessage());
                ToastUtils.showShort("读取头像失败");
                // On a read or write error nothing is uploaded.
                return;
            }
            // The upload uses mSaveCallBack, so its success reloads the profile and the new
            // portrait URL is shown.
            QhHttpInterfaceIml.getInstance().uploadHead(file, mSaveCallBack);
        }
    }
}
