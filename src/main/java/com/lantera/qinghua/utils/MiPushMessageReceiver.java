/*
 * Receives the result of the Xiaomi push registration and, when it succeeds, hands the
 * registration id to the Tencent IM SDK as its offline push token. On failure it only logs the
 * result code.
 */
package com.lantera.qinghua.utils;

import android.content.Context;

import com.lantera.qinghua.common.AppConstants;
import com.tencent.TIMManager;
import com.tencent.TIMOfflinePushToken;
import com.xiaomi.mipush.sdk.ErrorCode;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private final String TAG = MiPushMessageReceiver.class.getSimpleName();

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        List<String> arguments = message.getCommandArguments();
        // The registration id is the first command argument. It is null when the argument list is
        // null or empty.
        String regId = arguments != null && arguments.size() > 0 ? arguments.get(0) : null;
        // Only a successful reply to the register command counts; any other command, or any other
        // result code, falls through to the failure log.
        if (MiPushClient.COMMAND_REGISTER.equals(message.getCommand()) && message.getResultCode() == ErrorCode.SUCCESS) {
            LogUtils.e(TAG, "小米推送注册成功，regId = " + regId);
            TIMOfflinePushToken param = new TIMOfflinePushToken();
            param.setToken(regId);
            param.setBussid(AppConstants.MI_PUSH_BUSSID);
            // Hands the registration id to the IM SDK under the Xiaomi business id, so offline
            // messages reach this device.
            TIMManager.getInstance().setOfflinePushToken(param);
        } else {
            LogUtils.e(TAG, "小米推送注册失败，resultCode = " + message.getResultCode());
        }
    }
}
