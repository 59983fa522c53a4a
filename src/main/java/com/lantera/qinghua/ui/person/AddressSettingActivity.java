/*
 * Takes the field key, title and current text from the intent and prefills the editor. The save
 * button sends the trimmed text to the backend under that key, and the screen closes only when the
 * save succeeds.
 */
package com.lantera.qinghua.ui.person;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.ToastUtils;

/**
 * Edits one address. Started by CommonAddressActivity with "title", "content" and "address" (the
 * key, e.g. address_custom1); saves the text under that key and closes, and the caller reloads.
 */
public class AddressSettingActivity extends BaseActivity implements View.OnClickListener {
    private EditText mAddressEt;
    private String mKey;

    @Override
    protected void initView() {
        // mKey is sent unchanged as the field name to modifyUserInfo.
        mKey = getIntent().getStringExtra("address");
        String title = getIntent().getStringExtra("title");
        // An empty or missing title falls back to "地址".
        mLeftTextView.setText(TextUtils.isEmpty(title) ? "地址" : title);
        setContentView(R.layout.activity_address_setting);
        mAddressEt = (EditText) findViewById(R.id.et_address);
        String content = getIntent().getStringExtra("content");
        // Missing or empty content, or the literal text "null", leaves the field empty, so "null"
        // is never shown as an address.
        if (!TextUtils.isEmpty(content) && !content.equals("null")) {
            mAddressEt.setText(content);
        }
        ((Button) findViewById(R.id.btn_address_save)).setOnClickListener(this);
    }

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    public void onClick(View v) {
        // Because the text is trimmed, input of only spaces counts as empty: it is rejected with a
        // toast and nothing is sent.
        String address = mAddressEt.getText().toString().trim();
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort("请输入地址");
            return;
        }
        // The reply is parsed as ErrorInfo. A failure shows its message and keeps the screen open
        // so the user can try again.
        QhHttpInterfaceIml.getInstance().modifyUserInfo(mKey, address, false, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                ToastUtils.showShort("保存失败:" + msg);
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                ToastUtils.showShort("保存成功");
                finish();
            }
        }, ErrorInfo.class));
    }
}
