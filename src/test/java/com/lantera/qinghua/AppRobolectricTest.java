package com.lantera.qinghua;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.login.LoginActivity;
import com.lantera.qinghua.utils.Foreground;
import com.lantera.qinghua.utils.LoginUtils;
import com.lantera.qinghua.utils.TokenUtils;
import com.lantera.qinghua.utils.Utils;
import com.tencent.TIMManager;
import com.tencent.TIMUser;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the Robolectric tests (and of the start example): the backend stand-in on loopback for
 * each class with qinghua.server pointing at it, the app booted from the manifest for each test,
 * and the app's process-wide singletons cleared after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppRobolectricTest.ResultAtFinish.class)
public abstract class AppRobolectricTest {
    /** Keeps the result an activity had when it first finished: the one Android hands back to its caller. */
    @Implements(Activity.class)
    public static class ResultAtFinish extends ShadowActivity {
        public int code;
        public Intent data;

        @Implementation
        @Override
        protected void finish() {
            if (!isFinishing()) {
                code = getResultCode();
                data = getResultIntent();
            }
            super.finish();
        }
    }

    /** Time to wait for one more screen once a screen has opened. */
    protected static final long SETTLE_MS = 2000;
    private static final long STEP_MS = 20;
    private static final int[] KEYS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three,
            R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};

    protected static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = BackendServer.start();
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        System.clearProperty(HttpClient.SERVER_PROPERTY);
    }

    /**
     * Lottie times its animations in real time; with running frames every frame would also move
     * the fake clock, so the splash's 8 s timeout would always beat its logo. Paused frames follow
     * the clock, which idleUntil keeps in step with real time.
     */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void clearProcessState() throws ReflectiveOperationException {
        // Ends the test's pending requests (e.g. a room's greeting, a reload after a save) and lets
        // their replies run now, so that none lands in the next test once the app's state is cleared.
        HttpClient.getInstance().dispatcher().cancelAll();
        idle(300);
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        TIMManager.getInstance().logout(null);
        clearStatic(UserInfoManager.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        clearStatic(Foreground.class, "instance");
        com.lantera.qinghua.manager.LocationManager.stop();
        clearStatic(com.lantera.qinghua.manager.LocationManager.class, "mInstance");
        AppConstants.CurrentLoginState = "";
        AppConstants.IM_LOGIN_SUCC = false;
    }

    private static void clearStatic(Class<?> cls, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper in short steps while real time passes too (loopback replies are posted
     * from OkHttp's threads), until done holds or maxMs of real time have passed.
     */
    protected static boolean idleUntil(BooleanSupplier done, long maxMs) {
        long end = System.currentTimeMillis() + maxMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(STEP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    protected static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    /** Waits out the app's quick-tap guard (Utils.checkQuickClick, on the real clock), so the next tap counts. */
    protected static void pastQuickTapGuard() {
        idle(Utils.CLICK_DURING);
    }

    /** The next activity the app starts within maxMs, or null. */
    protected static Intent nextStarted(long maxMs) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null,
                maxMs);
        return next[0];
    }

    /** Creates, starts and resumes the intent's activity, as the system does. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts each activity the app starts, the first within maxMs and each further one within
     * SETTLE_MS of the last; returns the one showing at the end.
     */
    protected static Activity follow(Activity current, long maxMs) {
        for (Intent next = nextStarted(maxMs); next != null; next = nextStarted(SETTLE_MS)) {
            current = start(next);
        }
        return current;
    }

    /** The app as its launcher starts it: the launcher activity of the manifest. */
    protected static Activity launch() {
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** A fresh install started from the launcher up to its first screen, the login screen. */
    protected static Activity launchToLogin() {
        launch();
        Intent next = nextStarted(5000);
        assertStarted(LoginActivity.class, next);
        return start(next);
    }

    /** Taps the digits on the login keypad (view/CustomKeyCodeView). */
    protected static void typeKeys(Activity activity, String digits) {
        for (char c : digits.toCharArray()) {
            activity.findViewById(KEYS[c - '0']).performClick();
        }
    }

    /** On LoginActivity: the number on the keypad, the code request; the code the backend issued. */
    protected static String requestCode(Activity login, String phone) {
        typeKeys(login, phone);
        login.findViewById(R.id.btn_resend).performClick();
        TextView title = login.findViewById(R.id.tv_title);
        assertTrue("no code step for " + phone, idleUntil(() -> title.getText().toString().startsWith(phone), 5000));
        return server.lastSmsCode(phone);
    }

    /** Phone login on LoginActivity as a user does it; returns once the login and IM replies are in. */
    protected static void loginOnScreen(Activity login, String phone) {
        typeKeys(login, requestCode(login, phone));
        idle(500);
    }

    protected static void assertStarted(Class<? extends Activity> expected, Intent started) {
        assertNotNull("nothing started, expected " + expected.getSimpleName(), started);
        assertEquals(expected.getName(), started.getComponent().getClassName());
    }

    /**
     * A phone user logged in at the backend (code requested and sent) and stored as the app stores
     * one after its login: the user info and the login state "phone".
     */
    protected static UserInfo loginUser(String phone) throws IOException {
        post(AppConstants.SMS_CODE, "phone", phone);
        UserInfo user = new Gson().fromJson(post(AppConstants.LOGIN_URL, "phone", phone,
                "code", server.lastSmsCode(phone)), UserInfo.class);
        assertEquals("login of " + phone + ": " + user.msg, 0, user.code);
        UserInfoManager.getInstance().setUserInfo(user);
        LoginUtils.saveLoginState("phone");
        return user;
    }

    /** A second IM identity (an anchor, an agent, another user) logged in to the IM hub in this run. */
    protected static TIMManager imSession(String identifier) {
        TIMManager session = TIMManager.newSession();
        TIMUser user = new TIMUser();
        user.setIdentifier(identifier);
        session.login(0, user, BackendServer.sigFor(identifier), null);
        return session;
    }

    /** POSTs the form with an administrator token to the app's backend path; the reply body. */
    protected static String post(String path, String... fields) throws IOException {
        FormBody.Builder form = new FormBody.Builder().add("token", TokenUtils.getToken(true));
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + path).post(form.build()).build();
        try (Response response = HttpClient.getInstance().newCall(request).execute()) {
            return response.body().string();
        }
    }
}
