/*
 * Checks the app's open/close broadcast receiver end to end. An OPEN broadcast must start
 * SplashActivity, which is followed to the screen it settles on. A later CLOSE broadcast must then
 * make that shown screen finish. say builds the single broadcast that both halves send, so they
 * share the action, the app name and the extra keys.
 */
package com.lantera.qinghua.broadcastreceiver;

import android.app.Activity;
import android.content.Intent;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The voice assistant opens and closes the app by broadcast. */
public class OpenAndExitAppReceiverTest extends AppRobolectricTest {

    private static void say(String operation) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.iflytek.action.OPEN_EXIT_APP")
                .putExtra("appName", "擎话").putExtra("operation", operation));
    }

    @Test
    public void openBroadcastOpensTheAppAndCloseBroadcastClosesIt() {
        say("OPEN");
        Intent open = nextStarted(1000);
        assertStarted(SplashActivity.class, open);
        // Resolving through the package manager checks that the started intent names a component
        // declared in this app's manifest, not just a class.
        assertNotNull("the launch resolves to this app",
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0));
        Activity shown = follow(start(open), 10_000);
        assertFalse(shown.isFinishing());

        say("CLOSE");
        idle(200);
        assertTrue(shown.getClass().getSimpleName(), shown.isFinishing());
    }
}
