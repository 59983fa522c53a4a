/*
 * Runs the app's bound service from outside through the SDK client, inside a Robolectric test that
 * main starts. The test first brings the app to its login screen and logs a user in. It then
 * builds QHService and registers that service's binder with the shadow application, so a
 * bindService for that component receives it. After that it calls SDK methods one after another.
 * Each call gets a listener from print, and answered waits until that listener has counted one
 * more reply, so the calls stay in order. The shared answers counter is what links the listeners
 * to the waits.
 */
package com.lantera.qinghua.example;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.aidl.QHService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.atomic.AtomicInteger;

import fm.qinghua.sdk.QHGift;
import fm.qinghua.sdk.QHOnServiceListener;
import fm.qinghua.sdk.QHServiceManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Another app on the head unit using the client SDK (fm.qinghua.sdk), with Robolectric as the
 * host: the app is started and a user logged in on its login screen; the other app binds with
 * QHServiceManager.init (the system hands it the binder of aidl/QHService), makes calls and prints
 * the code each one answers (see QHErrorCode).
 */
public class SdkExample extends AppRobolectricTest {
    /**
     * The same number logs in on the screen and later finds the user on the server side, where the
     * coin balance is read.
     */
    private static final String PHONE = "13900000001";
    private final AtomicInteger answers = new AtomicInteger();

    public static void main(String[] args) {
        // This is set before JUnitCore runs the test class, so Robolectric sees it when it starts
        // up.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(SdkExample.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only when every test passed, and 1 otherwise.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Each listener prints the call's label with the code and message it gets. onSucess and onFail
     * both raise answers, but onDisconnect does not, so a disconnect alone does not end a wait in
     * answered.
     */
    private QHOnServiceListener print(String call) {
        return new QHOnServiceListener() {
            @Override
            public void onSucess(int code, String msg) {
                System.out.println(call + ": onSucess " + code + " " + msg);
                answers.incrementAndGet();
            }

            @Override
            public void onFail(int code, String msg) {
                System.out.println(call + ": onFail " + code + " " + msg);
                answers.incrementAndGet();
            }

            @Override
            public void onDisconnect() {
                System.out.println(call + ": onDisconnect");
            }
        };
    }

    /** Lets the app answer the call just made. */
    private void answered() {
        // The count is read here, and the wait ends once answers rises above it; 5000 is the limit
        // handed to idleUntil.
        int before = answers.get();
        idleUntil(() -> answers.get() > before, 5000);
    }

    @Test
    public void useTheSdk() {
        // Every media source reports a duration of 3000 and a preparation delay of 0, so players
        // prepared during the run have media info for each source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Application app = RuntimeEnvironment.getApplication();
        Activity login = follow(launch(), 10_000);
        loginOnScreen(login, PHONE);
        System.out.println("Showing: " + follow(login, 5000).getClass().getName());

        // The service's binder is registered for the QHService component, so when the SDK's init
        // binds, Robolectric hands back this binder.
        QHService service = Robolectric.buildService(QHService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QHService.class),
                service.onBind(new Intent("com.qinghua.carservice")));
        QHServiceManager sdk = QHServiceManager.getInstance();
        sdk.init(app, print("init"));
        answered();
        sdk.pageDown(print("pageDown"));
        answered();
        // The room phrase is built from the name of the first host the server lists, and enterRoom
        // receives it as text.
        String name = server.hosts().get(0).name;
        sdk.enterRoom("进入" + name + "的直播间", print("enterRoom"));
        answered();
        System.out.println("Showing: " + start(nextStarted(1000)).getClass().getName());
        // The balance is read before sendGift, so the line below can print it before and after the
        // gift.
        int coins = server.coins(server.user(PHONE).id);
        sdk.sendGift(QHGift.ROSE, print("sendGift"));
        answered();
        System.out.println("coins at the backend: " + coins + " -> " + server.coins(server.user(PHONE).id));
        sdk.exitRoom(print("exitRoom"));
        answered();
    }
}
