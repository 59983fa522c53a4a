/*
 * Shows a two-button dialog with the DialogTheme style. Both constructors gather the title,
 * message and button labels, as plain strings or as resource ids, and then init builds the content
 * and sizes the window. Clicks on either button go to the one listener set through
 * setCustonClickDialogListener, which tells them apart by the view id.
 */
package com.lantera.qinghua.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.ScreenUtils;

public class CustomDialog extends Dialog implements View.OnClickListener {

    private TextView textViewTitle;
    private TextView textViewMsg;
    private Button positiveBtn;
    private Button negativeBtn;
    private String title;
    private String message;
    private String positiveButtonText;
    private String negativeButtonText;
    private CustomClickDialogListener listener;
    private Context context;

    public void setCustonClickDialogListener(CustomClickDialogListener listener){
        this.listener=listener;
    }

    public CustomDialog(Context context, String title, String message, String positiveButtonText, String negativeButtonText) {
        super(context, R.style.DialogTheme);
        this.context=context;
        this.title=title;
        this.message=message;
        this.positiveButtonText=positiveButtonText;
        this.negativeButtonText=negativeButtonText;
        init();
    }

    /**
     * Resolves the four string resources up front; an id that does not exist makes getString throw
     * before the dialog is built.
     */
    public CustomDialog(Context context,int title_id,int message_id,int positiveButtonText_id,int negativeButtonText_id) {
        super(context, R.style.DialogTheme);
        this.context=context;
        this.title=context.getResources().getString(title_id);
        this.message=context.getResources().getString(message_id);
        this.positiveButtonText=context.getResources().getString(positiveButtonText_id);
        this.negativeButtonText=context.getResources().getString(negativeButtonText_id);
        init();
    }
    private void init() {
        setContentView(R.layout.dialog_custom);
        textViewTitle=(TextView) findViewById(R.id.tv_title);
        textViewMsg=(TextView) findViewById(R.id.tv_message);
        positiveBtn=(Button) findViewById(R.id.bt_positive);
        negativeBtn=(Button) findViewById(R.id.bt_negative);
        positiveBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);
        textViewTitle.setText(title);
        textViewMsg.setText(message);
        positiveBtn.setText(positiveButtonText);
        negativeBtn.setText(negativeButtonText);
        // The window is the screen width less 32 dp, with height wrapping its content. On a 1080
        // px screen at density 3 that is 1080 - 96 = 984 px.
        int default_width = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2px(32);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = default_width;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // The listener is called without a null check, so it must be set before the user can press
        // a button.
        listener.onClick(v);
    }
    /**
     * Receives the pressed view, bt_positive or bt_negative, so one callback serves both buttons.
     */
    public interface CustomClickDialogListener{
        void onClick(View v);
    }
}
