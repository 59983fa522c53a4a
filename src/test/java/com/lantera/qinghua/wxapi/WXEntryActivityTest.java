/*
 * Tests of how WXEntryActivity handles a response as WeChat starts it. deliver packs a BaseResp
 * into a bundle and sends it with MMessageActV2, then resolves the started intent through the
 * package manager and starts the resolved target activity. The tests cover four responses: an
 * authorised login must go to HomeActivity with backend and IM logins for the WeChat user; a login
 * with the backend unreachable must toast and finish; a cancelled login must toast and finish
 * without any login; and a share result must also toast and finish.
 */
package com.lantera.qinghua.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.utils.LoginUtils;
import com.tencent.TIMManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** WXEntryActivity started by WeChat (the real SDK's sender, from WeChat's package) with a response. */
public class WXEntryActivityTest extends AppRobolectricTest {

    /**
     * Returns the started entry activity. The order is fixed: toBundle, then the token key, then
     * send, then resolve, then start.
     */
    private static Activity deliver(BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();  // the SDK adds ".wxapi.WXEntryActivity"
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        // The ContextWrapper overrides only getPackageName, so the send reports WeChat's package
        // while everything else uses the test application.
        assertTrue(MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args));
        // send starts an activity, so its intent is taken as the next started one. The package
        // manager then resolves it, and activityInfo.targetActivity names the class that is
        // actually started.
        Intent sent = nextStarted(1000);
        ResolveInfo entry = app.getPackageManager().resolveActivity(sent, 0);
        // A null resolve means the manifest declares nothing for the component the SDK built; the
        // component is put in the failure message.
        assertNotNull("no component " + sent.getComponent(), entry);
        return start(sent.setClassName(app, entry.activityInfo.targetActivity));
    }

    @Test
    public void authorizedLoginGoesHomeAsTheWeChatUser() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-1";
        // The app is first brought to its login screen. The entry screen must then start
        // HomeActivity within 3000 ms and be finishing.
        launchToLogin();
        Activity entry = deliver(resp);
        assertStarted(HomeActivity.class, nextStarted(3000));
        assertTrue(entry.isFinishing());
        // The backend keeps the new user under "openid-" plus the code sent, and the IM login must
        // be that user's identify.
        BackendServer.User user = server.user("openid-wx-code-1");
        assertNotNull(user);
        assertEquals(user.identify, TIMManager.getInstance().getLoginUser());
        assertTrue(LoginUtils.isUserLogin());
    }

    @Test
    public void loginWithoutNetworkToastsAndFinishes() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code-2";
        // With the server property on loopback port 1, the login cannot complete. The entry screen
        // finishes asynchronously, so isFinishing is polled before the latest toast is read.
        System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        Activity entry = deliver(resp);
        assertTrue(idleUntil(entry::isFinishing, 3000));
        assertEquals("微信登录失败,未获取到微信token", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledLoginAndShareResultToastAndFinish() {
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled login toasts and finishes without any wait, and leaves neither the app's
        // login nor an IM login behind.
        Activity entry = deliver(cancelled);
        assertEquals("取消了微信登录", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        assertFalse(LoginUtils.isUserLogin());
        assertNull(TIMManager.getInstance().getLoginUser());

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // A second delivery in the same test, this time a SendMessageToWX response with ERR_OK;
        // its toast becomes the latest one.
        entry = deliver(shared);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }
}
