/*
 * Route screen for a customer-service session. It reads the route, service id and IM id from its
 * intent and shows the start, destination and time, and its button hands the route to the car's
 * navigation by broadcast. Any way of closing the screen reaches onDestroy, which sends the
 * hang-up message to the agent's IM id and then posts StopServiceEvent and SendHangUpEvent(0) on
 * the EventBus.
 */
package com.lantera.qinghua.ui.navi;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.event.SendHangUpEvent;
import com.lantera.qinghua.bean.event.StopServiceEvent;
import com.lantera.qinghua.bean.txim.HangUpInfo;
import com.lantera.qinghua.bean.txim.NaviInfo;
import com.lantera.qinghua.model.txim.CustomMessage;
import com.lantera.qinghua.receiver.NavBroadCast;
import com.lantera.qinghua.ui.BaseActivity;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.SendBroadcastUtils;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import org.greenrobot.eventbus.EventBus;

/**
 * 导航界面：显示客服发来的路线，可交给车机导航；关闭时由本界面向客服发送挂断命令，
 * 并通知客服界面停止计费、显示评分（SendHangUpEvent type 0）。
 */
public class NaviActivity extends BaseActivity {
    private NaviInfo.Info mNaviInfo;
    private String mServiceId;
    private String mImId;

    @Override
    protected boolean showActionBar() {
        return true;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        // A missing "navi" extra leaves mNaviInfo null and the three route lines unfilled. A
        // missing "service_id" sends a hang-up with a null service id, and a missing "im_id" skips
        // the hang-up message.
        mNaviInfo = (NaviInfo.Info) intent.getSerializableExtra("navi");
        mServiceId = intent.getStringExtra("service_id");
        mImId = intent.getStringExtra("im_id");
        // Through BaseActivity this inflates into the area below the title bar, so the
        // mLeftTextView that BaseActivity found can be used right after.
        setContentView(R.layout.activity_navi);
        mLeftTextView.setText(R.string.navi_title);
        if (null != mNaviInfo) {
            ((TextView) findViewById(R.id.tv_navi_source)).setText(getString(R.string.navi_source, mNaviInfo.source.address));
            ((TextView) findViewById(R.id.tv_navi_target)).setText(getString(R.string.navi_target, mNaviInfo.target.address));
            ((TextView) findViewById(R.id.tv_navi_time)).setText(getString(R.string.navi_time, mNaviInfo.time));
        }
        findViewById(R.id.btn_navi_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 交给车机导航（高德标准广播），导航结束时 NavBroadCast 把应用带回前台
                NaviInfo navi = new NaviInfo();
                navi.info = mNaviInfo;
                // A new NavBroadCast is registered on the application context on every tap of the
                // button.
                new NavBroadCast().register(getApplicationContext());
                SendBroadcastUtils.startNavi(getApplicationContext(), navi);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The hang-up is sent before the two events are posted, and the events go out even when
        // the message cannot be sent.
        sendHangUpImMsg();
        EventBus.getDefault().post(new StopServiceEvent());
        EventBus.getDefault().post(new SendHangUpEvent(0));
        super.onDestroy();
    }

    private void sendHangUpImMsg() {
        // Without the agent's IM id there is no conversation to send to, so only an error is
        // logged.
        if (null == mImId) {
            LogUtils.e(TAG, "发送HangUp命令失败,mImId值为空");
            return;
        }
        HangUpInfo hangUpInfo = new HangUpInfo();
        hangUpInfo.info.goodbye = "用户已挂断";
        hangUpInfo.info.service_id = mServiceId;
        // The hang-up travels as a custom message in the one-to-one (C2C) conversation with mImId,
        // and its result is only logged.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, mImId)
            .sendMessage(new CustomMessage(hangUpInfo).getMessage(), new TIMValueCallBack<TIMMessage>() {
                @Override
                public void onError(int i, String s) {
                    LogUtils.e(TAG, "发送 HangUp 命令失败，失败错误码:" + i + ",错误原因:" + s);
                }

                @Override
                public void onSuccess(TIMMessage timMessage) {
                    LogUtils.e(TAG, "发送 HangUp 命令成功:" + mServiceId);
                }
            });
    }
}
