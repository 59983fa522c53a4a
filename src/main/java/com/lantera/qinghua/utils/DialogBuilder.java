/*
 * Builds two non-cancelable dialogs from layout resources: a loading dialog showing a message, and
 * an update prompt. The update prompt's two buttons dismiss the dialog and then report the choice
 * through OnUpdateStateLisener. Neither method shows the dialog; callers must call show on the
 * returned Dialog.
 */
package com.lantera.qinghua.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantera.qinghua.R;

public class DialogBuilder {

    public static Dialog createLoadingDialog(Context context, String msg) {

        View v = LayoutInflater.from(context).inflate(R.layout.view_loading, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_loading);
        TextView tipTextView = (TextView) v.findViewById(R.id.tv_loading_text);

        tipTextView.setText(msg);



        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);
        loadingDialog.setCancelable(false);
        // The view found as ll_loading becomes the content, sized to fill its parent.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        return loadingDialog;
    }


    public static Dialog createUpdateDialog(Context context, String msg, final OnUpdateStateLisener lisener) {

        View v = LayoutInflater.from(context).inflate(R.layout.view_update, null);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.ll_update);
        TextView cancelTv = (TextView) v.findViewById(R.id.tv_update_cancel);
        TextView updateTv = (TextView) v.findViewById(R.id.tv_update_now);
        TextView updateDesTv = (TextView) v.findViewById(R.id.tv_update_description);
        updateDesTv.setText(msg);
        final Dialog dialog = new Dialog(context, R.style.update_dialog);
        dialog.setCancelable(false);
        dialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

        // Each button dismisses the dialog first and then calls the listener. The lisener must not
        // be null, because it is called without a check.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lisener.onCancel();
            }
        });
        updateTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                lisener.onConfimUpdate();
            }
        });
        return dialog;
    }


    /**
     * Receives the user's choice from the update dialog: onCancel for the cancel button, and
     * onConfimUpdate for the update button.
     */
    public interface OnUpdateStateLisener {
        void onCancel();

        void onConfimUpdate();
    }

}
