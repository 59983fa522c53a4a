/*
 * Tests of the app's IM session, with three setups: custom commands traded with a second identity,
 * a second login of the same identity, and an IM login with a stale sig while the backend is
 * unreachable. Each test first logs a seeded user in to the backend. imLoginCode initialises
 * TIMManager, runs the app's login through QingHuaApplication.mQHTIManager and waits for either
 * callback. imLogin requires that login to give 0. Second sessions come from imSession and are
 * logged out in finally blocks, even when an assertion fails.
 */
package com.lantera.qinghua.utils;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.txim.AcceptInfo;
import com.lantera.qinghua.bean.txim.HangUpInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.event.txim.MessageEvent;
import com.lantera.qinghua.model.txim.CustomMessage;
import com.lantera.qinghua.model.txim.MessageFactory;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.login.LoginActivity;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app's IM session (utils/QHTIMManager) and custom commands between it and another identity. */
public class QHTIMManagerTest extends AppRobolectricTest {

    @Test
    public void customCommandsCrossOnceEachWay() throws Exception {
        UserInfo user = loginUser("13900000021");
        imLogin();

        TIMManager agent = imSession("agent-t");
        // Messages the agent identity receives, collected through its own message listener.
        List<TIMMessage> atAgent = new ArrayList<>();
        agent.addMessageListener(list -> atAgent.addAll(list));
        List<TIMMessage> atApp = new ArrayList<>();
        // The app side is watched through the MessageEvent observable; only non-null arguments
        // count as received messages.
        Observer observer = (o, arg) -> {
            if (arg != null) {
                atApp.add((TIMMessage) arg);
            }
        };
        MessageEvent.getInstance().addObserver(observer);
        try {
            // The agent sends an ACCEPT command to the app user's IM identifier over a C2C
            // conversation; the room value is what the app must read back.
            AcceptInfo accept = new AcceptInfo();
            accept.info.room = "room-t";
            agent.getConversation(TIMConversationType.C2C, user.data.identify)
                    .sendMessage(new CustomMessage(accept).getMessage(), null);
            // After 300 ms of idling exactly one message must have arrived, so a duplicate
            // delivery also fails.
            idle(300);
            assertEquals(1, atApp.size());
            // MessageFactory turns the raw TIMMessage into the app's message type, which must be a
            // CustomMessage whose type, payload and sending peer match what the agent sent.
            CustomMessage in = (CustomMessage) MessageFactory.getMessage(atApp.get(0));
            assertEquals(CustomMessage.Type.ACCEPT, in.getType());
            assertEquals("room-t", ((AcceptInfo) in.getCmdInfo()).info.room);
            assertEquals("agent-t", atApp.get(0).getConversation().getPeer());

            HangUpInfo hangUp = new HangUpInfo();
            hangUp.info.goodbye = "用户已挂断";
            // The reverse direction uses the app's own TIMManager singleton, the session imLogin
            // opened, addressed to the agent's identifier.
            TIMManager.getInstance().getConversation(TIMConversationType.C2C, "agent-t")
                    .sendMessage(new CustomMessage(hangUp).getMessage(), null);
            idle(300);
            assertEquals(1, atAgent.size());
            CustomMessage out = (CustomMessage) MessageFactory.getMessage(atAgent.get(0));
            assertEquals(CustomMessage.Type.HANGUP, out.getType());
            assertEquals("用户已挂断", ((HangUpInfo) out.getCmdInfo()).info.goodbye);
            // The app's list still holds one entry, so the app's own outgoing hang-up did not
            // reach its observer.
            assertEquals(1, atApp.size());
        } finally {
            // MessageEvent is a singleton, so the observer is removed in finally; otherwise it
            // would keep collecting into this test's list.
            MessageEvent.getInstance().deleteObserver(observer);
            agent.logout(null);
        }
    }

    /** The same identity logging in elsewhere signs the app out and opens the login screen. */
    @Test
    public void loginElsewhereSignsTheAppOut() throws Exception {
        UserInfo user = loginUser("13900000022");
        imLogin();
        // A second session under the app user's own identifier. Within 2000 ms the app must start
        // LoginActivity and clear both its user login and AppConstants.IM_LOGIN_SUCC.
        TIMManager other = imSession(user.data.identify);
        try {
            assertStarted(LoginActivity.class, nextStarted(2000));
            assertFalse(LoginUtils.isUserLogin());
            assertFalse(AppConstants.IM_LOGIN_SUCC);
        } finally {
            other.logout(null);
        }
    }

    /** A stale sig with the backend unreachable ends the login with the IM's error, not a hang. */
    @Test
    public void staleSigWithTheBackendDownFailsTheLogin() throws Exception {
        // The stored user's sig is replaced before the IM login, and the server property points at
        // loopback port 1. The login must then end through onFail with 6206.
        loginUser("13900000023").data.sig = "stale";
        System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertEquals(6206, imLoginCode());
    }

    /** Logs the stored user in to IM as the app's start does, after the SDK's init. */
    private static void imLogin() {
        assertEquals(0, imLoginCode());
    }

    /** The stored user's IM login as the app's start does it, after the SDK's init; its code. */
    private static int imLoginCode() {
        // init must come before the app's imLogin, as at the app's start. The result starts at -1,
        // and the wait ends once either callback has written a code into it.
        TIMManager.getInstance().init(RuntimeEnvironment.getApplication());
        int[] login = {-1};
        QingHuaApplication.mQHTIManager.imLogin(new QHTIMManager.CallBack() {
            @Override
            public void onSucess() {
                login[0] = 0;
            }

            @Override
            public void onFail(int code) {
                login[0] = code;
            }
        });
        // If neither callback runs within 3000 ms, the assertion fails instead of the test waiting
        // forever; the callers then check the code.
        assertTrue(idleUntil(() -> login[0] != -1, 3000));
        return login[0];
    }
}
