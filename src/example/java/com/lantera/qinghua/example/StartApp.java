package com.lantera.qinghua.example;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app the way its host does, with Robolectric as the host: the backend stand-in on
 * loopback, QingHuaApplication from the manifest, then the launcher activity and every activity it
 * starts, until the first screen settles. Prints the activity showing and the texts on it.
 * With a phone number as argument (-Dexec.args=13900000001) it then logs that user in on the login
 * screen with the code the backend issued, skips the nickname step of a new user, and prints the
 * screen that follows.
 */
public class StartApp extends AppRobolectricTest {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        if (args.length > 0) {
            System.setProperty("start.phone", args[0]);
        }
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        Activity shown = follow(launch(), 10_000);
        String phone = System.getProperty("start.phone");
        if (phone != null && shown instanceof LoginActivity) {
            loginOnScreen(shown, phone);
            if (shown.findViewById(R.id.nnv_nikenameview).getVisibility() == View.VISIBLE) {
                shown.findViewById(R.id.btn_skip).performClick();
            }
            shown = follow(shown, 5000);
        }
        System.out.println("Showing: " + shown.getClass().getName());
        printTexts(shown.getWindow().getDecorView());
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
