/*
 * Robolectric tests that drive the personal-settings screens and check both what the backend
 * `server` stores and what the screens show afterwards. Settings is reached either from the home
 * bar or from the user's own page. Each test uses its own seeded phone number. The edit tests
 * follow one order: open settings, change a value and save, then wait until the server holds the
 * new value. After that they finish the settings screen, pause and resume the page that opened it,
 * and poll that page's view until it shows the value.
 */
package com.lantera.qinghua.ui.person;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.BuildConfig;
import com.lantera.qinghua.R;
import com.lantera.qinghua.ui.HomeActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static com.lantera.qinghua.ui.person.PersonCentreTest.open;
import static com.lantera.qinghua.ui.person.PersonCentreTest.ownPage;
import static com.lantera.qinghua.ui.person.PersonCentreTest.returnResult;
import static com.lantera.qinghua.ui.person.PersonCentreTest.text;
import static com.lantera.qinghua.ui.person.PersonCentreTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Personal settings. */
public class PersonSettingTest extends AppRobolectricTest {

    /**
     * Clicks the own page's tv_editor_person_info view and returns the controller of the settings
     * activity it starts, so a test can still drive that screen's lifecycle and pass results back
     * to it.
     */
    private static ActivityController<PersonSettingActivity> settingsOf(ActivityController<HomePageActivity> page) {
        return open(page.get().findViewById(R.id.tv_editor_person_info));
    }

    @Test
    public void settingsFromTheHomeBarShowTheProfile() throws Exception {
        loginUser("13900000002");
        Activity home = follow(launch(), 10_000);
        // Unlike the other edit paths, settings is opened here from the home screen's rl_settings
        // view rather than from the own page.
        Activity settings = open(home.findViewById(R.id.rl_settings)).get();
        EditText name = settings.findViewById(R.id.et_setting_name);
        // The name field may be filled only after the screen opens, so it is polled for up to 3000
        // ms; the car text is read once that wait has passed.
        assertTrue(idleUntil(() -> "小鹿".equals(name.getText().toString()), 3000));
        assertEquals("江淮瑞风S7", text(settings.findViewById(R.id.tv_setting_car)));
    }

    @Test
    public void aNewUserWithoutNameAndPortraitIsSentToSettingsOnce() throws Exception {
        loginUser("13900000025");
        // The first launch must land on the settings screen. The second launch must reach
        // HomeActivity, and the class name serves as the failure message so a wrong landing screen
        // is named.
        assertTrue(follow(launch(), 10_000) instanceof PersonSettingActivity);
        Activity again = follow(launch(), 10_000);
        assertTrue(again.getClass().getName(), again instanceof HomeActivity);
    }

    @Test
    public void aboutFromTheOwnPageShowsTheVersion() throws Exception {
        // iv_right on the own page opens the about screen, whose text must be the prefix plus
        // BuildConfig.VERSION_NAME, so the check follows the build's version.
        Activity about = open(ownPage("13900000024").get().findViewById(R.id.iv_right)).get();
        assertEquals("版本 " + BuildConfig.VERSION_NAME, text(about.findViewById(R.id.tv_about_version)));
    }

    @Test
    public void changedNicknameIsSavedAndShownOnTheOwnPage() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000021");
        Activity settings = settingsOf(page).get();
        ((EditText) settings.findViewById(R.id.et_setting_name)).setText("夜行者");
        settings.findViewById(R.id.btn_setting_save).performClick();
        // Saving reaches the backend asynchronously, so the test waits until the server's record
        // for this phone holds the new name before finishing the screen.
        assertTrue(idleUntil(() -> "夜行者".equals(server.user("13900000021").name), 3000));
        settings.finish();
        // The own page is paused and resumed to have it read the profile again; its name view is
        // then polled until it shows the saved nickname.
        page.pause().resume();
        TextView name = page.get().findViewById(R.id.tv_user_name);
        assertTrue(idleUntil(() -> "夜行者".equals(name.getText().toString()), 3000));
    }

    @Test
    public void chosenCarIsSavedAndShownOnTheOwnPage() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000022");
        ActivityController<PersonSettingActivity> settings = settingsOf(page);
        ActivityController<CarNameChooseActivity> brands = open(settings.get().findViewById(R.id.ll_setting_car));
        // A one-element array lets the lambda below record the row it finds, since a lambda can
        // only capture effectively final locals.
        View[] bmw = new View[1];
        assertTrue("brand list", idleUntil(() -> {
            // The rows appear only after the brand list loads, so the search repeats inside
            // idleUntil. A matching name keeps its parent, the clickable row; a non-matching name
            // keeps any earlier match.
            for (View name : views(brands.get().getWindow().getDecorView(), R.id.name)) {
                bmw[0] = "宝马".equals(text(name)) ? (View) name.getParent() : bmw[0];
            }
            return bmw[0] != null;
        }, 3000));
        ActivityController<CarSubNameChooseActivity> models = open(bmw[0]);
        ListView list = models.get().findViewById(R.id.lv_car_sub_name);
        // performItemClick is given a null view with position 1 and id 1.
        list.performItemClick(null, 1, 1);   // X5
        // Results pass back innermost first, models to brands and then brands to settings, which
        // is the reverse of the order in which the screens were opened.
        returnResult(models, brands.get());
        returnResult(brands, settings.get());
        // The server keeps the chosen model as a key string, while the own page shows a display
        // name, so the two checks compare different values.
        assertTrue(idleUntil(() -> "bmw_x5".equals(server.user("13900000022").model), 3000));
        settings.get().finish();
        page.pause().resume();
        TextView car = page.get().findViewById(R.id.tv_user_car_name);
        assertTrue(idleUntil(() -> "宝马X5".equals(car.getText().toString()), 3000));
    }

    @Test
    public void editedAddressShowsInTheCommonAddresses() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000023");
        // The address editor is reached through settings, then the common-address list, then its
        // ll_home_address row.
        ActivityController<CommonAddressActivity> addresses = open(settingsOf(page).get().findViewById(R.id.ll_setting_address));
        Activity edit = open(addresses.get().findViewById(R.id.ll_home_address)).get();
        ((EditText) edit.findViewById(R.id.et_address)).setText("芜湖市镜湖区北京东路");
        edit.findViewById(R.id.btn_address_save).performClick();
        // Saving finishes the editor. Once isFinishing is true, the server's address_home is read
        // directly without polling.
        assertTrue(idleUntil(edit::isFinishing, 3000));
        assertEquals("芜湖市镜湖区北京东路", server.user("13900000023").address_home);
        // The address list is paused and resumed so it shows the saved address; its home-address
        // text is then polled for it.
        addresses.pause().resume();
        TextView home = addresses.get().findViewById(R.id.tv_home_address);
        assertTrue(idleUntil(() -> "芜湖市镜湖区北京东路".equals(home.getText().toString()), 3000));
    }
}
