/*
 * Builds and shows a two-button confirmation dialog over an Activity, filling the title, body and
 * button labels from the arguments and routing each button to a ClickCallBack. Title and body
 * views are hidden when their text is empty, while empty button labels keep the text the layout
 * gives them. Each button calls its callback first and then dismisses the dialog, so the callback
 * runs while the dialog is still on screen. Nothing is shown when the Activity is null or already
 * finishing.
 */
package com.base.framework.utils;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import framework.base.com.framework.R;

public class DialogUtils {

    /**
     * Receives the user's choice; okClick or cancleClick fires once per press, before the dialog
     * is dismissed.
     */
    public interface ClickCallBack{
        public void okClick();
        public void cancleClick();
    }
    public static void showPermisDialog(final Activity context, String title, String content, String confirm_btn, String cancel_button, final ClickCallBack ccb) {
        if (context != null) {
            // A new Dialog is built on every call, so the isShowing check below sees an unshown
            // dialog and repeated calls each open their own dialog.
            final Dialog dialog = new Dialog(context, R.style.dialog_style_01);// 创建自定义样式dialog
            dialog.setContentView(R.layout.ui_permis_dialog);// 设置布局
            if (!dialog.isShowing()) {
                TextView mTitle = (TextView) dialog.findViewById(R.id.alert_title);
                TextView mContent = (TextView) dialog.findViewById(R.id.alert_content);
                TextView mBtnCancel = (TextView) dialog.findViewById(R.id.btn_cancel);
                TextView mBtnConfirm = (TextView) dialog.findViewById(R.id.btn_confirm);
                // Each view lookup is null-checked, so a layout lacking one of these ids skips
                // that part instead of throwing.
                if(!(mTitle == null)) {
                    if (TextUtils.isEmpty(title)) {
                        mTitle.setVisibility(View.GONE);
                    } else {
                        mTitle.setVisibility(View.VISIBLE);
                        mTitle.setText(title);
                    }
                }
                if(!(mContent == null)) {
                    if (TextUtils.isEmpty(content)) {
                        mContent.setVisibility(View.GONE);
                    } else {
                        mContent.setVisibility(View.VISIBLE);
                        mContent.setText(content);
                    }
                }

                if(!(mBtnConfirm == null)) {
                    if (!TextUtils.isEmpty(confirm_btn)) {
                        mBtnConfirm.setText(confirm_btn);
                    }
                    mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ccb.okClick();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                if(!(mBtnCancel == null)) {
                    if (!TextUtils.isEmpty(cancel_button)) {
                        mBtnCancel.setText(cancel_button);
                    }
                    mBtnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ccb.cancleClick();
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
                // show() throws when the Activity's window is gone, so a finishing Activity is
                // skipped and any other failure to show is only logged.
                if (context.isFinishing() == false) {
                    try {
                        dialog.show();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

        }
    }


}
