/*
 * Presents a numeric keypad with delete and back keys and reports presses to a single
 * OnKeyCodeItemListener. Every constructor inflates view_customkeycode into this layout and lets
 * InJectViewUtils fill the annotated fields. It then routes all twelve keys to onClick, which maps
 * back and delete to their own callbacks and sends the label of any other key.
 */
package com.lantera.qinghua.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.base.framework.common.ViewInject;
import com.lantera.qinghua.R;
import com.lantera.qinghua.utils.InJectViewUtils;

public class CustomKeyCodeView extends LinearLayout implements View.OnClickListener {
    private Context mContext;
    private int type;
    private OnKeyCodeItemListener mOnKeyCodeItemListener;
    @ViewInject(R.id.btn_one)
    private Button mBtn_one;
    @ViewInject(R.id.btn_two)
    private Button mBtn_two;
    @ViewInject(R.id.btn_three)
    private Button mBtn_three;
    @ViewInject(R.id.btn_four)
    private Button mBtn_four;
    @ViewInject(R.id.btn_five)
    private Button mBtn_five;
    @ViewInject(R.id.btn_six)
    private Button mBtn_six;
    @ViewInject(R.id.btn_seven)
    private Button mBtn_seven;
    @ViewInject(R.id.btn_eight)
    private Button mBtn_eight;
    @ViewInject(R.id.btn_nine)
    private Button mBtn_nine;
    @ViewInject(R.id.btn_zero)
    private Button mBtn_zero;
    @ViewInject(R.id.btn_delect)
    private RelativeLayout mBtn_delect;
    @ViewInject(R.id.btn_back)
    private Button mBtn_back;

    public CustomKeyCodeView(Context context) {
        super(context);
        initView(context);
    }

    public CustomKeyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomKeyCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.view_customkeycode, this, true);

        // Injection must follow the inflate call, because the annotated ids exist only once the
        // layout is attached. The listener calls below use the injected fields.
        InJectViewUtils.onInjectView(this);
        mBtn_back .setOnClickListener(this);
        mBtn_delect .setOnClickListener(this);
        mBtn_one.setOnClickListener(this);
        mBtn_two.setOnClickListener(this);
        mBtn_three.setOnClickListener(this);
        mBtn_four.setOnClickListener(this);
        mBtn_five.setOnClickListener(this);
        mBtn_six.setOnClickListener(this);
        mBtn_seven.setOnClickListener(this);
        mBtn_eight.setOnClickListener(this);
        mBtn_nine.setOnClickListener(this);
        mBtn_zero.setOnClickListener(this);



    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // With no listener set, key presses are ignored.
        if(mOnKeyCodeItemListener != null){
            switch (id) {

                case R.id.btn_back:
                    mOnKeyCodeItemListener.onBack();
                    break;
                case R.id.btn_delect:
                    mOnKeyCodeItemListener.onDelect();
                    break;

                // Digit keys report the text shown on the button, so the layout's labels decide
                // which string is sent. Only Button keys reach this branch, because the
                // RelativeLayout delete key is matched above.
                default:
                    Button btn = (Button) v;
                    String result = btn.getText().toString();
                    mOnKeyCodeItemListener.onClick(result);
                    break;
            }
        }

    }
    /**
     * State 1 makes back INVISIBLE, which keeps its space so the other keys do not shift; any
     * other value shows it.
     */
    public void setBackState(int state){
        if(state == 1){
            mBtn_back.setVisibility(INVISIBLE);
        }else {
            mBtn_back.setVisibility(VISIBLE);
        }
    }

    public void setOnKeyCodeItemListener(OnKeyCodeItemListener listener){
        mOnKeyCodeItemListener = listener;
    }

    public interface OnKeyCodeItemListener{
        public void onClick(String key);

        void onBack();

        void onDelect();
    }
}
