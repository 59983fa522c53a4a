/*
 * Shows a nickname prompt with a skip button and a confirm button, and saves the chosen name to
 * the server. Either button leads to modifyUserName, which sends the "name" field through the
 * shared mCallBack. On success that callback writes mUserName into the cached user info and tells
 * the registered listener. Skipping uses part of the stored phone number as the name, and isSkip
 * only changes which failure message is shown. Each click also starts an upload of the default
 * user picture before the button is handled.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.base.framework.common.ViewInject;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.ErrorInfo;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.OkHttpCallBackIml;
import com.lantera.qinghua.net.QhHttpInterfaceIml;
import com.lantera.qinghua.utils.InJectViewUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ToastUtils;
import com.lantera.qinghua.utils.Utils;

import java.io.File;

public class NikeNameView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    @ViewInject(R.id.et_ninkname)
    private EditText mEt_ninkName;
    @ViewInject(R.id.btn_skip)
    private Button mBtn_skip;
    @ViewInject(R.id.btn_sure)
    private Button mBtn_sure;
    /**
     * Called on a successful save with no null check, so it must be set before either button can
     * succeed.
     */
    private OnSetNinkNameListener mListener;
    private String mUserName;
    /**
     * Set by the skip button and never reset, so after one skip any later failure shows the
     * default-nickname message.
     */
    private boolean isSkip;

    public interface OnSetNinkNameListener{
        void sucess();
    }

    /**
     * One callback serves every name request and reads mUserName only when the reply arrives, so a
     * second tap before the first reply changes which name gets cached.
     */
    private OkHttpCallBackIml mCallBack = new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
        @Override
        public void onFailue(String msg, OkHttpCallBackIml callBack) {
            if(isSkip){
                ToastUtils.longShow("设置默认昵称失败，请检查网络或者稍后再试");
            }else {
                ToastUtils.longShow("设置昵称失败，请检查网络或者稍后再试");
            }

        }

        @Override
        public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
            UserInfoManager.getInstance().getUserInfo().data.name = mUserName;
            mListener.sucess();
        }
    }, ErrorInfo.class);

    public NikeNameView(Context context) {
        super(context);
        initView(context);
    }

    public NikeNameView(Context context,
                        AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NikeNameView(Context context,
                        AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_nikename, this, true);
        InJectViewUtils.onInjectView(this);
        // Caps input at 10 characters, so longer pasted text is cut to 10.
        mEt_ninkName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        mBtn_skip.setOnClickListener(this);
        mBtn_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        LogUtils.e("tag", "上传失败1");
        // Runs for both buttons before the switch, so each tap sends its own upload request.
        upLoadData(Utils.getDefaultUserPic(mContext));
        LogUtils.e("tag", "上传失败3");
        switch (v.getId()) {
            case R.id.btn_skip:
                isSkip = true;
                // Takes characters 7 to 10 of the phone, which for an 11-digit number are its last
                // four digits; a stored phone shorter than 11 characters throws
                // StringIndexOutOfBoundsException.
                mUserName = UserInfoManager.getInstance().getUserInfo().data.phone.substring(7, 11);
                modifyUserName(mUserName);
                break;
            case R.id.btn_sure:
                // Trimmed so that input of only spaces counts as empty and gets a toast instead of
                // a request.
                mUserName = mEt_ninkName != null ? mEt_ninkName.getText().toString().trim() : "";
                if(!"".equals(mUserName)) {
                    modifyUserName(mUserName);
                }else {
                    ToastUtils.longShow("请输入昵称");
                }
                break;
        }
    }

    public void setOnNinkNameListener(OnSetNinkNameListener listener){
        mListener = listener;
    }

    private void modifyUserName(String username) {
        QhHttpInterfaceIml.getInstance().modifyUserInfo("name",username,false,mCallBack);
    }

    private void upLoadData(File file) {
        LogUtils.e("tag", "上传失败" + file);
        // The reply is cast to ErrorInfo but not used further: success only logs, and failure logs
        // and shows a toast.
        QhHttpInterfaceIml.getInstance().uploadHead(file, new OkHttpCallBackIml(new OkHttpCallBackIml.QHCallBack() {
            @Override
            public void onFailue(String msg, OkHttpCallBackIml callBack) {
                LogUtils.e("tag", "上传失败" + msg);
                ToastUtils.longShow("上传失败");
            }

            @Override
            public <T> void onSucess(T t, OkHttpCallBackIml callBack) {
                LogUtils.e("tag", "成功");
                ErrorInfo info = (ErrorInfo) t;
            }
        }, ErrorInfo.class));
    }
}
