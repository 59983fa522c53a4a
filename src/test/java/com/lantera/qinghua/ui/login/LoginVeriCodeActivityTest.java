/*
 * Opens LoginVeriCodeActivity directly with the phone extra, after the app has been launched to
 * the login screen, and checks that a resent code typed into its field logs the user in and opens
 * HomeActivity. Main-looper time is advanced by hand to run the resend countdown out.
 */
package com.lantera.qinghua.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.ui.HomeActivity;
import com.tencent.TIMManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginVeriCodeActivityTest extends AppRobolectricTest {

    @Test
    public void resentCodeTypedInLogsInAndGoesHome() {
        String phone = "13900000002";
        launchToLogin();
        Activity screen = start(new Intent(RuntimeEnvironment.getApplication(), LoginVeriCodeActivity.class)
                .putExtra(LoginActivity.USERPHONE, phone));
        TextView request = screen.findViewById(R.id.tv_request);
        assertEquals(phone, ((TextView) screen.findViewById(R.id.tv_wel_desc)).getText().toString());
        // One second in, the countdown is running, so the request button is disabled.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(request.isEnabled());
        // Sixty more seconds end the countdown and make the request button usable again.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        request.performClick();
        assertTrue(idleUntil(() -> server.lastSmsCode(phone) != null, 3000));
        ((EditText) screen.findViewById(R.id.edt_input)).setText(server.lastSmsCode(phone));
        assertStarted(HomeActivity.class, nextStarted(3000));
        assertTrue(screen.isFinishing());
        assertEquals("qh20002", TIMManager.getInstance().getLoginUser());
    }
}
