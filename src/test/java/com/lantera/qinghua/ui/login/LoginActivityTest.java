/*
 * Drives the phone login of LoginActivity under Robolectric against the BackendServer held in
 * server. Each test launches to the login screen, types on the on-screen keypad and checks where
 * the app goes next. A known number reaches HomeActivity directly, a new number passes through the
 * nickname view first, and a wrong code or malformed number must leave the screen usable. Outcomes
 * are read from the started intents, the toasts, the backend's records and the IM login user.
 */
package com.lantera.qinghua.ui.login;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.ui.HomeActivity;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login on LoginActivity: LoginView, the keypad and the nickname step. */
public class LoginActivityTest extends AppRobolectricTest {

    @Test
    public void knownUserLogsInWithIssuedCodeAndGoesHome() {
        Activity login = launchToLogin();
        // The seed number 13900000001 belongs to an existing account, so the correct code leads
        // straight home; its IM identity is qh20001.
        loginOnScreen(login, "13900000001");
        assertStarted(HomeActivity.class, nextStarted(3000));
        assertTrue(login.isFinishing());
        assertEquals("qh20001", TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void onAXiaomiDeviceThePushRegistrationReachesImAsTheOfflinePushToken() throws Exception {
        // The manufacturer is set before launch so the app sees a Xiaomi device from its first
        // screen on.
        ShadowBuild.setManufacturer("Xiaomi");
        Activity login = launchToLogin();
        loginOnScreen(login, "13900000001");
        assertStarted(HomeActivity.class, nextStarted(3000));
        // offlinePushToken, bussid and token are private, so they are read through the reflective
        // field helper; a null token means the registration never reached IM.
        Object token = field(TIMManager.getInstance(), "offlinePushToken");
        assertNotNull("no push token handed to IM", token);
        assertEquals(AppConstants.MI_PUSH_BUSSID, field(token, "bussid"));
        assertFalse(((String) field(token, "token")).isEmpty());
    }

    /**
     * Looks the field up only on the owner's own runtime class, not its superclasses, so a field
     * declared higher up throws NoSuchFieldException; setAccessible opens private fields to the
     * read.
     */
    private static Object field(Object owner, String name) throws ReflectiveOperationException {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void newUserSetsNicknameBeforeHome() {
        Activity login = launchToLogin();
        // 13812345678 has no account yet, so after the code the nickname view replaces the login
        // view.
        loginOnScreen(login, "13812345678");
        assertEquals(View.VISIBLE, login.findViewById(R.id.nnv_nikenameview).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.lv_view).getVisibility());
        ((EditText) login.findViewById(R.id.et_ninkname)).setText("小明");
        login.findViewById(R.id.btn_sure).performClick();
        assertStarted(HomeActivity.class, nextStarted(3000));
        BackendServer.User user = server.user("13812345678");
        assertEquals("小明", user.name);
        // The portrait upload can finish after the home screen opens, so the test waits for the
        // backend's portrait to become non-empty instead of checking it at once.
        assertTrue("default portrait uploaded", idleUntil(() -> !user.portrait.isEmpty(), 3000));
    }

    @Test
    public void newUserWhoSkipsTheNicknameKeepsTheDefaultName() {
        Activity login = launchToLogin();
        loginOnScreen(login, "13812340000");
        login.findViewById(R.id.btn_skip).performClick();
        assertStarted(HomeActivity.class, nextStarted(3000));
        // The expected default name 0000 equals the last four digits of the phone number used.
        assertEquals("0000", UserInfoManager.getInstance().getUserInfo().data.name);
    }

    @Test
    public void afterTheCountdownACodeDigitTypedAndDeletedLeavesResendUsable() {
        Activity login = launchToLogin();
        requestCode(login, "13900000002");
        // Sixty-one seconds of main-looper time run the resend countdown out before a digit is
        // typed and deleted, the case in which the resend button must stay enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        typeKeys(login, "1");
        login.findViewById(R.id.btn_delect).performClick();
        assertTrue(login.findViewById(R.id.btn_resend).isEnabled());
    }

    @Test
    public void wrongCodeIsRefusedAndScreenStaysUsable() {
        Activity login = launchToLogin();
        String code = requestCode(login, "13900000002");
        // Choosing 1111 when the issued code is 0000, and 0000 otherwise, guarantees a wrong
        // four-digit code.
        typeKeys(login, code.equals("0000") ? "1111" : "0000");
        String refused = login.getString(R.string.sms_code_error);
        assertTrue(idleUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The latest dialog must be closed after the refusal, so nothing is left covering the
        // keypad.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Four deletes clear the four wrong digits before the right code is typed.
        for (int i = 0; i < 4; i++) {
            login.findViewById(R.id.btn_delect).performClick();
        }
        typeKeys(login, code);
        assertStarted(HomeActivity.class, nextStarted(3000));
    }

    @Test
    public void malformedNumberIsRefusedOnTheDevice() {
        Activity login = launchToLogin();
        TextView title = login.findViewById(R.id.tv_title);
        CharSequence phoneStep = title.getText();
        // Eleven digits are enough to enable the confirm button, so the refusal has to come from
        // the check made on the tap, not from the button state.
        typeKeys(login, "12345678901");
        Button confirm = login.findViewById(R.id.btn_resend);
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // A short idle gives a wrongly taken step time to show before the title is compared.
        idle(300);
        assertEquals(phoneStep, title.getText());
        // No SMS code was recorded for the number, so no code request reached the backend.
        assertNull(server.lastSmsCode("12345678901"));
    }
}
