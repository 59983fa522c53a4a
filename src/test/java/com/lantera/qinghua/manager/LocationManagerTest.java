/*
 * Checks manager/LocationManager against Robolectric's location shadow. Locations simulated on the
 * GPS provider must become the manager's current location. They must also be kept as a single
 * LitePal row that a freshly built singleton reads back, and be published to the IM profile where
 * another IM identity can read them. Each test grants permissions, enables providers and calls
 * start before simulating a location. The @After step stops the manager and clears its static
 * instance, so the next test builds a new one.
 */
package com.lantera.qinghua.manager;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.entity.LocationInfo;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Location fixes reach manager/LocationManager and are kept in one LitePal row. */
public class LocationManagerTest extends AppRobolectricTest {

    /**
     * Runs after every test, passed or failed, so a manager started in one test does not carry
     * into the next.
     */
    @After
    public void stopLocation() throws ReflectiveOperationException {
        LocationManager.stop();
        forgetInstance();
    }

    /** Drops the manager singleton, as a new process starts without it. */
    private static void forgetInstance() throws ReflectiveOperationException {
        // mInstance is private and static, so it is cleared by reflection; the next get() then
        // builds a new manager, which the end of the first test relies on.
        Field instance = LocationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void latestFixIsStoredAndFoundByANewProcess() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.LocationManager system = app.getSystemService(android.location.LocationManager.class);
        ShadowLocationManager shadow = shadowOf(system);
        shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);

        LocationManager.get().start();
        shadow.simulateLocation(fix(39.90, 116.40));
        // The comparison is exact, so the manager must pass the latitude through unchanged;
        // idleUntil gives the asynchronous delivery up to 3 s.
        assertTrue(idleUntil(() -> LocationManager.get().getLocation().getmLa() == 39.90, 3000));
        // the app asks for a fix every 10 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // A second, different location after the refresh period; the checks below require that it
        // replaces the first.
        shadow.simulateLocation(fix(31.23, 121.47));
        assertTrue(idleUntil(() -> LocationManager.get().getLocation().getmLa() == 31.23, 3000));

        // Two locations were delivered, but exactly one row must exist, holding the latest
        // longitude, so the row is updated in place rather than appended.
        List<LocationInfo> rows = DataSupport.findAll(LocationInfo.class);
        assertEquals(1, rows.size());
        assertEquals(121.47, rows.get(0).getmLong(), 1e-9);

        // The singleton is dropped but the database is kept, as after a restart. The new instance
        // has received no location, so the 31.23/121.47 it returns can only come from the stored
        // row.
        forgetInstance();
        LocationInfo found = LocationManager.get().getLocation();
        assertEquals(31.23, found.getmLa(), 1e-9);
        assertEquals(121.47, found.getmLong(), 1e-9);
    }

    /** A fix is shared with other users through the IM profile; with no provider that share goes back to 0/0. */
    @Test
    public void noProviderSharesNoPositionButKeepsTheLastFix() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sharing goes through the user's IM profile, so this test needs a logged-in IM user;
        // IM_LOGIN_SUCC is polled because login completes asynchronously.
        UserInfo user = loginUser("13900000023");
        TIMManager.getInstance().init(app);
        QingHuaApplication.mQHTIManager.imLogin(null);
        assertTrue(idleUntil(() -> AppConstants.IM_LOGIN_SUCC, 3000));
        // A separate IM session reads the profile the way another user would. It is logged out in
        // finally, so a failed assertion does not leave it signed in.
        TIMManager reader = imSession("reader-t");
        try {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            ShadowLocationManager shadow = shadowOf(app.getSystemService(android.location.LocationManager.class));
            shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            LocationManager.get().start();
            shadow.simulateLocation(fix(39.9, 116.4));
            // The shared value is longitude first, then latitude: the location (39.9, 116.4) is
            // shared as 116.4/39.9.
            assertTrue(idleUntil(() -> "116.4/39.9".equals(sharedPosition(reader, user.data.identify)), 3000));

            // Restarting with both the GPS and network providers disabled leaves no location
            // source. The shared profile must go back to 0/0, while getLocation still returns the
            // last real latitude, 39.9.
            LocationManager.stop();
            shadow.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
            shadow.setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
            LocationManager.get().start();
            assertTrue(idleUntil(() -> "0/0".equals(sharedPosition(reader, user.data.identify)), 3000));
            assertEquals(39.9, LocationManager.get().getLocation().getmLa(), 1e-9);
        } finally {
            reader.logout(null);
        }
    }

    /** Tag_Profile_Custom_LBS of the identifier as another IM identity reads it. */
    private static String sharedPosition(TIMManager reader, String identifier) {
        // A one-element array lets the anonymous callback pass its result out; it stays null if
        // the request fails or the profile has no LBS entry.
        String[] lbs = new String[1];
        TIMFriendshipManager.getInstance(reader).getUsersProfile(Collections.singletonList(identifier),
                new TIMValueCallBack<List<TIMUserProfile>>() {
                    @Override
                    public void onError(int code, String desc) {
                    }

                    @Override
                    public void onSuccess(List<TIMUserProfile> profiles) {
                        byte[] value = profiles.get(0).getCustomInfo().get("Tag_Profile_Custom_LBS");
                        lbs[0] = value == null ? null : new String(value, StandardCharsets.UTF_8);
                    }
                });
        // Idling the main looper runs the pending callback before the value is read; callers poll
        // through idleUntil, so a later reply is picked up on the next call.
        shadowOf(Looper.getMainLooper()).idle();
        return lbs[0];
    }

    /**
     * Builds a GPS location with both the wall-clock time and the elapsed-realtime time set, as a
     * real provider's reading would have them.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
