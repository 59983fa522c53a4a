/*
 * Covers the start-up decisions of SplashActivity. With no stored user it opens LoginActivity.
 * With a stored phone or third-party user it fetches the config, logs in to IM with the sig from
 * it and opens HomeActivity. If the config request fails, or gets no reply, it falls back to
 * login, the latter after an 8 s timeout. The tests point HttpClient at a closed or silent local
 * port to produce those failures, and the first test also checks that no second screen follows.
 */
package com.lantera.qinghua.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.gson.Gson;
import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.login.LoginActivity;
import com.lantera.qinghua.utils.LoginUtils;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: launcher → SplashActivity → logo, config, IM login → first screen. */
public class SplashActivityTest extends AppRobolectricTest {

    /** Login opens after the logo and the config reply, well before the 8 s timeout, and only once. */
    @Test
    public void freshInstallOpensLoginOnce() {
        launch();
        assertStarted(LoginActivity.class, nextStarted(4000));
        // Running the clock 10 s, past the 8 s timeout, shows that the timeout does not start
        // login again once login has opened.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The phone-state permission is never asked for at run time; the start goes on without it. */
    @Test
    public void startWithoutPhoneStatePermissionOpensLogin() {
        // Denies READ_PHONE_STATE in the telephony shadow, so any phone-state read would fail;
        // login must still open within 4 s.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setReadPhoneStatePermission(false);
        launch();
        assertStarted(LoginActivity.class, nextStarted(4000));
    }

    /** A stored user with an outdated IM sig gets the config's new sig, logs in to IM and goes home. */
    @Test
    public void loggedInUserOpensHomeAfterImLogin() throws IOException {
        UserInfo user = loginUser("13900000001");
        // The stored sig is made stale, so home can only be reached if the config's new sig is
        // used; getLoginUser then confirms IM is logged in as the stored identify.
        user.data.sig = "sig-outdated";
        launch();
        assertStarted(HomeActivity.class, nextStarted(4000));
        assertEquals(user.data.identify, TIMManager.getInstance().getLoginUser());
    }

    /** A WeChat user has no phone; the config request still goes out, and home follows. */
    @Test
    public void loggedInWeChatUserOpensHome() throws IOException {
        // Logs in through the third-party login fields instead of a phone number, then stores the
        // user and login type as the app does after such a login.
        UserInfo user = new Gson().fromJson(post(AppConstants.LOGIN_URL, "wechat", "openid-splash",
                "wechat_name", "阿哲", "wechat_portrait", ""), UserInfo.class);
        UserInfoManager.getInstance().setUserInfo(user);
        LoginUtils.saveLoginState("wechat");
        launch();
        assertStarted(HomeActivity.class, nextStarted(4000));
    }

    @Test
    public void loggedInUserOpensLoginWhenConfigFails() throws IOException {
        loginUser("13900000001");
        // The closed port makes the config request fail at once; login must open and IM must stay
        // logged out.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        launch();
        assertStarted(LoginActivity.class, nextStarted(4000));
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void loggedInUserOpensLoginAfterEightSecondsWithoutConfigReply() throws IOException {
        loginUser("13900000001");
        // Unlike the closed-port tests, this socket stays open for the whole test and never
        // accepts, so the connection can queue but no reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            // The 8 s timeout is measured from this moment, taken just before the activity is
            // created.
            long created = SystemClock.uptimeMillis();
            LottieAnimationView logo = launch().findViewById(R.id.iv_logo_animation);
            boolean[] ended = new boolean[1];
            logo.addAnimatorListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    ended[0] = true;
                }
            });
            // Waits for the logo animation to end first, so at the timeout only the config reply
            // is still outstanding.
            assertTrue(idleUntil(() -> ended[0], 4000));
            // Advances the clock to 7.9 s after creation, where nothing may have started yet;
            // another 200 ms, to 8.1 s, must open login.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(created + 7900 - SystemClock.uptimeMillis()));
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
            assertStarted(LoginActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
    }
}
