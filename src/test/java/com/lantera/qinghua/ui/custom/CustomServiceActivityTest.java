/*
 * Tests the customer-service call screen from both ends. The app side is opened from the home
 * screen with a logged-in user, while the first backend agent's IM session records every JSON
 * command the user sends and can send commands back. Most tests go through connect, which waits
 * for the app's service request and answers accept. They then drive billing, orders, hang-ups,
 * navigation and headset changes with agent commands, broadcasts and clock advances. The backend
 * holds coins, orders, services and events, so outcomes are checked there as well as on screen.
 * @Before registers the agent and ringtone media; @After logs the agent out, ends requested
 * services and destroys the screen.
 */
package com.lantera.qinghua.ui.custom;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.ui.SplashActivity;
import com.lantera.qinghua.ui.navi.NaviActivity;
import com.lantera.qinghua.utils.TokenUtils;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer-service call: the user opens the call screen from the home bar, and one
 * of the backend's agents, logged in to the IM hub, plays the other side.
 */
public class CustomServiceActivityTest extends AppRobolectricTest {
    private static final String PHONE = "13900000001";

    /** The commands the agent's IM identity received, in order. */
    private final List<JsonObject> toAgent = new CopyOnWriteArrayList<>();
    private TIMManager agent;
    private BackendServer.Agent desk;
    private String userId;
    private String identify;
    /**
     * Controller of the current call screen, kept so that a leftover screen can be destroyed
     * before the next one is built and after each test.
     */
    private ActivityController<CustomServiceActivity> screen;
    /**
     * Home screen of the current test, reused by callFromHome to open further calls.
     */
    private Activity home;

    @Before
    public void ringtoneAndAgent() {
        // Robolectric's MediaPlayer plays only media it is told about (the ring, R.raw.phonemusic).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Its room is what the service request and the accept reply are checked against.
        desk = server.agents().get(0);
        agent = imSession(desk.im_id);
        // Each message's first element is read as a custom element holding UTF-8 JSON, and the
        // result is stored in arrival order.
        agent.addMessageListener(list -> {
            for (TIMMessage m : list) {
                toAgent.add(new JsonParser().parse(new String(((TIMCustomElem) m.getElement(0)).getData(),
                        StandardCharsets.UTF_8)).getAsJsonObject());
            }
            return false;
        });
    }

    @After
    public void freeAgent() {
        // The agent logs out and its services are ended, so the next test finds the agent free and
        // out of any call.
        agent.logout(null);
        endServices();
        // The test may already have destroyed the screen, so it is torn down only while still
        // alive.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    /** The agent side ends the services it was asked for; their commands are forgotten. */
    private void endServices() {
        // Only service commands carry a service_id the server can end; every other command is
        // simply dropped by the clear.
        for (JsonObject cmd : toAgent) {
            if ("service".equals(cmd.get("cmd").getAsString())) {
                server.endService(info(cmd, "service_id"));
            }
        }
        toAgent.clear();
    }

    /**
     * A logged-in user on the home screen taps the service button: the call screen it opens. The
     * user has granted the microphone and storage, or not yet.
     */
    private CustomServiceActivity openCall(boolean granted) throws Exception {
        // Permissions are granted before the screen exists, so with granted false the screen
        // itself has to request them.
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        }
        userId = loginUser(PHONE).data.id;
        // The IM identify is looked up on the server, so agentSends can address the user's C2C
        // conversation.
        identify = server.user(userId).identify;
        home = follow(launch(), 10_000);
        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        return callFromHome();
    }

    private CustomServiceActivity callFromHome() {
        home.findViewById(R.id.ll_custom_service).performClick();
        // Destroys the earlier call screen before building the next, so at most one call screen
        // from this test is alive.
        if (screen != null && !screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
        // The screen is built by hand from the intent the bar button started, waiting up to 1 s
        // for it.
        screen = Robolectric.buildActivity(CustomServiceActivity.class, nextStarted(1000)).setup();
        return screen.get();
    }

    /** Runs the main looper through that many seconds of the screen's timers. */
    private static void seconds(int count) {
        // Advances in one-second steps, so a count of 10 moves the clock 10 s with the looper
        // idled after each step.
        for (int second = 0; second < count; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The first command of that name the agent got within maxMs, or null. */
    private JsonObject received(String cmd, long maxMs) {
        JsonObject[] found = new JsonObject[1];
        // Returns the earliest matching command in arrival order, not the latest; found stays null
        // if none arrives in time.
        idleUntil(() -> {
            for (JsonObject c : toAgent) {
                if (cmd.equals(c.get("cmd").getAsString())) {
                    found[0] = c;
                    return true;
                }
            }
            return false;
        }, maxMs);
        return found[0];
    }

    private static String info(JsonObject cmd, String field) {
        return cmd.getAsJsonObject("info").get(field).getAsString();
    }

    /** The agent sends a command to the user, as the agent's console does. */
    private void agentSends(String json) {
        // Builds a one-element custom message with the JSON as UTF-8 data, the same shape the
        // listener reads, and sends it to the user with no callback.
        TIMMessage message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(json.getBytes(StandardCharsets.UTF_8));
        message.addElement(elem);
        agent.getConversation(TIMConversationType.C2C, identify).sendMessage(message, null);
    }

    /** The call screen opened, the agent got `service` and answered `accept`; the call is on. */
    private CustomServiceActivity connect() throws Exception {
        CustomServiceActivity call = openCall(true);
        assertNotNull("service sent", received("service", 5000));
        // The accept names the agent's room; the call counts as on once the talking layout becomes
        // visible.
        agentSends("{\"cmd\":\"accept\",\"info\":{\"room\":\"" + desk.room + "\"}}");
        View talking = call.findViewById(R.id.ll_service_layout);
        assertTrue("connected", idleUntil(() -> talking.getVisibility() == View.VISIBLE, 3000));
        return call;
    }

    @Test
    public void openingTheScreenSendsServiceToAFreeAgent() throws Exception {
        openCall(true);
        // The service request must carry the agent's room, the user's phone and a non-empty
        // service_id the server can later end.
        JsonObject service = received("service", 5000);
        assertNotNull(service);
        assertEquals(desk.room, info(service, "room"));
        assertEquals(PHONE, info(service, "tel"));
        assertFalse(info(service, "service_id").isEmpty());
    }

    @Test
    public void acceptConnectsAndEachMinuteBillsACoin() throws Exception {
        CustomServiceActivity call = connect();
        int before = server.coins(userId);
        TextView time = call.findViewById(R.id.tv_call_service_time);
        // The voice channel is joined: the call timer runs and bills a coin at its 10th second.
        assertTrue("timer runs", idleUntil(() -> !"00:00".equals(time.getText().toString()), 3000));
        // Ten one-second steps after the timer first changed give 00:11 and pass the 10th second,
        // where one coin is billed. The server balance and the on-screen balance must each drop by
        // exactly one.
        seconds(10);
        assertEquals("00:11", time.getText().toString());
        assertTrue("billed", idleUntil(() -> server.coins(userId) == before - 1, 3000));
        TextView left = call.findViewById(R.id.tv_coin_count);
        assertEquals(String.valueOf(before - 1), left.getText().toString());
    }

    @Test
    public void orderConfirmedWithCoinsIsSubmittedToTheUsersOrders() throws Exception {
        CustomServiceActivity call = connect();
        // The order's price is 30, matching its one line of two items at 15 each.
        agentSends("{\"cmd\":\"order\",\"info\":{\"name\":\"路上的风\",\"phone\":\"" + PHONE + "\","
                + "\"address\":\"芜湖市镜湖区\",\"price\":\"30\","
                + "\"items\":[{\"name\":\"拿铁\",\"price\":\"15\",\"count\":\"2\"}]}}");
        PopupWindow[] popups = new PopupWindow[1];
        // The popup is captured inside the poll; the latest popup window is the order card once it
        // appears.
        assertTrue("order shown", idleUntil(() -> (popups[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow()) != null, 3000));
        PopupWindow popup = popups[0];
        int before = server.coins(userId);
        // Waits past the quick-tap window, so the confirm tap is not dropped as coming too soon.
        pastQuickTapGuard();
        popup.getContentView().findViewById(R.id.tv_confirm_order).performClick();
        assertTrue("submitted", idleUntil(() -> !server.orders(userId).isEmpty(), 5000));
        BackendServer.Order order = server.orders(userId).get(0);
        assertEquals("拿铁", order.item.get(0).name);
        assertEquals("parchase", order.status);
        // Confirming pays with coins: the balance drops by the order's 30, the agent gets
        // orderState marked not cancelled, and the call stays open.
        assertEquals(before - 30, server.coins(userId));
        JsonObject state = received("orderState", 2000);
        assertEquals("false", info(state, "isCancel"));
        assertFalse(call.isFinishing());
    }

    @Test
    public void agentHangupShowsTheRatingWhichReachesTheBackend() throws Exception {
        CustomServiceActivity call = connect();
        // Re-reads the service command already received, to get its service_id.
        JsonObject service = received("service", 0);
        agentSends("{\"cmd\":\"hangup\",\"info\":{\"goodbye\":\"再见\"}}");
        View rating = call.findViewById(R.id.shv_view);
        assertTrue("rating shown", idleUntil(() -> rating.getVisibility() == View.VISIBLE, 3000));
        assertNotNull("hangup answered", received("hangup", 2000));
        // Grading closes the screen; the service statistics event is expected once the screen has
        // been destroyed.
        rating.findViewById(R.id.tv_grade_three).performClick();
        assertTrue("closed", idleUntil(call::isFinishing, 5000));
        screen.pause().stop().destroy();
        String serviceId = info(service, "service_id");
        assertTrue("service statistics sent on close", idleUntil(() -> server.events().stream().anyMatch(
                e -> serviceId.equals(e.get("pay_service_id"))), 3000));
        // A graded service is closed at the backend: its heartbeat (with the user's token, which
        // replaces the form's first one) is refused from then on.
        assertTrue(post(AppConstants.SERVICE_HEARTBEAT, "id", userId, "token", TokenUtils.getToken(userId),
                "service_id", serviceId).contains("\"code\":403"));
    }

    @Test
    public void twoTapsOnHangUpEndTheCall() throws Exception {
        CustomServiceActivity call = connect();
        View hangUp = call.findViewById(R.id.rl_hang_up);
        // The first tap only turns the button into a confirmation prompt; the second sends hangup
        // with the user's goodbye and shows the rating.
        hangUp.performClick();
        assertEquals(call.getString(R.string.sure_hang_up),
                ((TextView) call.findViewById(R.id.tv_hang_up)).getText().toString());
        hangUp.performClick();
        assertEquals("用户已挂断", info(received("hangup", 2000), "goodbye"));
        assertEquals(View.VISIBLE, call.findViewById(R.id.shv_view).getVisibility());
    }

    /** The car's navigation app answers with that state of the route computed. */
    private static int navAnswers(int state) {
        Context app = RuntimeEnvironment.getApplication();
        // Sends the state report the screen listens for, then counts the app's replies of the
        // other KEY_TYPE among every broadcast of the test so far, so the count is cumulative.
        app.sendBroadcast(new Intent("AUTONAVI_STANDARD_BROADCAST_SEND").putExtra("KEY_TYPE", 10019)
                .putExtra("EXTRA_STATE", state));
        idle(100);
        return (int) shadowOf((Application) app).getBroadcastIntents().stream()
                .filter(sent -> sent.getIntExtra("KEY_TYPE", 0) == 10009).count();
    }

    @Test
    public void navOpensTheRouteEachNavigationIsAnsweredAndClosingEndsTheCall() throws Exception {
        CustomServiceActivity call = connect();
        agentSends("{\"cmd\":\"nav\",\"info\":{\"priority\":\"1\",\"time\":\"15分钟\","
                + "\"source\":{\"address\":\"芜湖站\",\"lbs\":{\"longitude\":\"118.4\","
                + "\"latitude\":\"31.3\"}},\"target\":{\"address\":\"老街小馆\","
                + "\"lbs\":{\"longitude\":\"118.37\",\"latitude\":\"31.34\"}}}}");
        Intent route = nextStarted(2000);
        assertStarted(NaviActivity.class, route);
        // Android hands the intent over in a Parcel: its extras must survive one.
        Parcel parcel = Parcel.obtain();
        route.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The screen is built from the parcelled copy, so an extra that does not survive writing
        // and reading would show up here.
        ActivityController<NaviActivity> navi =
                Robolectric.buildActivity(NaviActivity.class, delivered).setup();
        assertEquals(navi.get().getString(R.string.navi_target, "老街小馆"),
                ((TextView) navi.get().findViewById(R.id.tv_navi_target)).getText().toString());
        // Two navigations in a row: each start is told to go on (state 6), each end brings the app back (9).
        for (int n = 1; n <= 2; n++) {
            navi.get().findViewById(R.id.btn_navi_start).performClick();
            // The count is cumulative, so after the n-th start it must equal n: one answer for
            // each start, and none for the end report.
            assertEquals(n, navAnswers(6));
            navAnswers(9);
            assertStarted(SplashActivity.class, nextStarted(1000));
        }

        // Closing the route screen with its back button ends the whole call: the agent gets the
        // user's hangup and the rating appears.
        navi.get().findViewById(R.id.iv_left).performClick();
        assertTrue(navi.get().isFinishing());
        navi.pause().stop().destroy();
        assertEquals("用户已挂断", info(received("hangup", 2000), "goodbye"));
        View rating = call.findViewById(R.id.shv_view);
        assertTrue("rating shown", idleUntil(() -> rating.getVisibility() == View.VISIBLE, 2000));
    }

    @Test
    public void permissionsAreAskedOneAtATimeAndARefusalCloses() throws Exception {
        CustomServiceActivity call = openCall(false);
        idle(500);
        assertFalse("open while the microphone is asked", call.isFinishing());
        // Only the microphone is requested first; refusing it through the callback must close the
        // screen at once, before storage is asked for.
        assertEquals(RECORD_AUDIO, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        call.onRequestPermissionsResult(2, new String[]{RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(call.isFinishing());
    }

    @Test
    public void headsetPlugDuringTheCallSwitchesTheSpeaker() throws Exception {
        CustomServiceActivity call = connect();
        AudioManager audio = (AudioManager) call.getSystemService(Context.AUDIO_SERVICE);
        // The speaker follows the headset: on once the voice channel is joined, off when the plug
        // state is 1, and on again at 0.
        assertTrue("speaker on once joined", idleUntil(audio::isSpeakerphoneOn, 3000));
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue("speaker off with a headset", idleUntil(() -> !audio.isSpeakerphoneOn(), 3000));
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue("speaker on again", idleUntil(audio::isSpeakerphoneOn, 3000));
        // with a headset plugged in again, two taps on hang-up still end the call
        call.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(idleUntil(() -> !audio.isSpeakerphoneOn(), 3000));
        View hangUp = call.findViewById(R.id.rl_hang_up);
        hangUp.performClick();
        hangUp.performClick();
        assertEquals("用户已挂断", info(received("hangup", 2000), "goodbye"));
    }

    @Test
    public void withoutAnAgentTheScreenClosesWithTheAppsMessage() throws Exception {
        // Every agent is marked busy, so none can take the call; the flags are reset in finally so
        // later steps and tests find the agents free.
        for (BackendServer.Agent a : server.agents()) {
            a.busy = true;
        }
        try {
            CustomServiceActivity call = openCall(true);
            assertTrue("closed when all are busy", idleUntil(call::isFinishing, 15_000));
            // This toast uses a custom view, so its text is read from that view instead of through
            // getTextOfLatestToast.
            TextView busy = (TextView) ShadowToast.getLatestToast().getView();
            assertEquals(call.getString(R.string.toast_waitress_busy), busy.getText().toString());
        } finally {
            for (BackendServer.Agent a : server.agents()) {
                a.busy = false;
            }
        }
        // Being off duty is a separate refusal with its own message; the call is opened again from
        // the same home screen.
        server.setOnDuty(false);
        try {
            CustomServiceActivity call = callFromHome();
            assertTrue("closed when off duty", idleUntil(call::isFinishing, 15_000));
            assertEquals("客服已下班", ShadowToast.getTextOfLatestToast());
        } finally {
            server.setOnDuty(true);
        }
        // Neither refusal may send any command to the agent.
        assertTrue(toAgent.isEmpty());
    }

    @Test
    public void aCallTheBackendRefusesClosesWithTheFailMessage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE);
        userId = loginUser(PHONE).data.id;
        home = follow(launch(), 10_000);
        // The original balance is kept so it can be restored in finally.
        int coins = server.coins(userId);
        server.setCoins(userId, 0);   // spent elsewhere: the app still holds the balance it read
        try {
            CustomServiceActivity call = callFromHome();
            assertTrue("closed", idleUntil(call::isFinishing, 5000));
            assertEquals("小主,未能帮您联系到客服,请您重新尝试~", ShadowToast.getTextOfLatestToast());
        } finally {
            server.setCoins(userId, coins);
        }
    }

    @Test
    public void aCallNobodyAcceptsIsCancelled() throws Exception {
        CustomServiceActivity call = openCall(true);
        assertNotNull(received("service", 5000));
        // Back before any accept cancels the call with isTimeOut false; the services are then
        // ended so the second call finds the agent free.
        call.onBackPressed();
        assertEquals("false", info(received("cancel", 2000), "isTimeOut"));
        assertTrue("closed by back", call.isFinishing());

        endServices();
        call = callFromHome();
        assertNotNull(received("service", 5000));
        // With no accept, 15 s pass: the request is sent at 0, 5 and 10 s, then cancelled with
        // isTimeOut true.
        seconds(15);
        assertEquals("true", info(received("cancel", 2000), "isTimeOut"));
        assertEquals("sent at 0, 5 and 10 s", 3,
                toAgent.stream().filter(c -> "service".equals(c.get("cmd").getAsString())).count());
        assertTrue("closed after 15 s", idleUntil(call::isFinishing, 5000));
    }

    @Test
    public void theLastCoinEndsTheCall() throws Exception {
        String id = server.user(PHONE).id;
        int coins = server.coins(id);
        // A single coin covers one billing. At the 10th second it is taken, leaving 0, and the
        // call hangs up by itself with the no-coins goodbye.
        server.setCoins(id, 1);
        try {
            CustomServiceActivity call = connect();
            TextView time = call.findViewById(R.id.tv_call_service_time);
            assertTrue("timer runs", idleUntil(() -> !"00:00".equals(time.getText().toString()), 3000));
            seconds(10);
            JsonObject hangup = received("hangup", 5000);
            assertNotNull("hung up", hangup);
            assertEquals("没有金币,自动挂断", info(hangup, "goodbye"));
            assertEquals(0, server.coins(id));
            assertEquals(View.VISIBLE, call.findViewById(R.id.shv_view).getVisibility());
        } finally {
            server.setCoins(id, coins);
        }
    }
}
