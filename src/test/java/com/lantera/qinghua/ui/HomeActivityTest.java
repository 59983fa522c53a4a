/*
 * Exercises HomeActivity against the local backend server. A logged-in user is launched through
 * the launcher intent and followed to the home screen. The anchor list, subscription badge,
 * unpaid-order badge, bottom-bar buttons, update dialog and deep links are then checked against
 * what the server holds. Most tests seed the server first, with subscriptions, orders or versions,
 * and only then open home, because the screen reads that state while it loads. Two tests point
 * HttpClient at a closed port to force failures, and one drives an IM offline push through a
 * notification tap.
 */
package com.lantera.qinghua.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.net.HttpClient;
import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;
import com.lantera.qinghua.ui.person.ChargeActivity;
import com.lantera.qinghua.ui.person.OrderListActivity;
import com.lantera.qinghua.ui.person.PersonSettingActivity;
import com.lantera.qinghua.utils.TokenUtils;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeActivityTest extends AppRobolectricTest {
    private static final String PHONE = "13900000001";

    /** A logged-in user starting the app from the launcher, with a push/launch ext if any. */
    private static Activity launchWith(String ext) throws Exception {
        // The login comes before the launch, because the launcher path only leads to home for a
        // stored user; with none it opens login.
        loginUser(PHONE);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // ext carries a push or deep-link payload such as @>2&<id>, and null means an ordinary
        // launch; follow is given up to 10 s to reach the screen the chain settles on.
        return follow(start(launch.putExtra("ext", ext)), 10_000);
    }

    private static HomeActivity openHome() throws Exception {
        Activity shown = launchWith(null);
        assertTrue(shown.getClass().getName(), shown instanceof HomeActivity);
        RecyclerView list = shown.findViewById(R.id.rv_home_anchor);
        // Waits until the adapter is set and at least one row is laid out, so callers can reach
        // view holders.
        assertTrue("list shown", idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0, 5000));
        return (HomeActivity) shown;
    }

    private static String anchorIdOf(Intent intent) {
        assertEquals(LiveAnchorActivity.class.getName(), intent.getComponent().getClassName());
        // The anchor travels as a Serializable extra under PARAM_ANCHOR; only its id is compared.
        return ((AnchorListInfo.Anchor) intent.getSerializableExtra(AppConstants.PARAM_ANCHOR)).id;
    }

    @Test
    public void listsTheBackendsAnchorsByName() throws Exception {
        RecyclerView list = openHome().findViewById(R.id.rv_home_anchor);
        List<String> expected = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        for (BackendServer.Host host : server.hosts()) {
            expected.add(host.name);
        }
        assertEquals(expected.size(), list.getAdapter().getItemCount());
        // Each row is scrolled into view first, because a RecyclerView binds holders only near the
        // visible area and findViewHolderForAdapterPosition returns null for unbound positions.
        for (int i = 0; i < expected.size(); i++) {
            list.scrollToPosition(i);
            idle(100);
            TextView name = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_item_anchor_name);
            shown.add(name.getText().toString());
        }
        // Comparing whole lists checks both the names and their order against the server's host
        // order.
        assertEquals(expected, shown);
    }

    @Test
    public void tapOnAnAnchorOpensItsRoom() throws Exception {
        RecyclerView list = openHome().findViewById(R.id.rv_home_anchor);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_item_achor_root).performClick();
        // Row 1 is tapped rather than row 0, so a click that always opened the first anchor would
        // be caught.
        assertEquals(server.hosts().get(1).id, anchorIdOf(nextStarted(1000)));
    }

    @Test
    public void subscribedNewsAnchorAfterAMusicOneShowsItsBadge() throws Exception {
        String userId = loginUser(PHONE).data.id;
        // Subscribes to host 1004 through the same HTTP API the app uses, before home loads, so
        // the list is built with the subscription already in place.
        post(AppConstants.SUBSCRIBE_ADD, "id", userId, "token", TokenUtils.getToken(userId), "host", "1004");
        RecyclerView list = openHome().findViewById(R.id.rv_home_anchor);
        int news = server.hosts().size() - 1;  // the seed's last host, type "news", after the music one
        for (int i = 0; i <= news; i++) {  // the user scrolls through the list
            list.scrollToPosition(i);
            idle(100);
        }
        // By the time the last row is reached, its holder may have been reused from an earlier
        // music row, so the badge must be set when the row is bound.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(news).itemView
                .findViewById(R.id.iv_item_anchor_sub).getVisibility());
    }

    @Test
    public void badgeCountsTheUnpaidOrdersOfTheBackend() throws Exception {
        String userId = loginUser(PHONE).data.id;
        // Two unpaid orders, with quantities 1 and 2, must give a badge of 2: the badge counts
        // orders, not items.
        server.createOrder(userId, "拿铁", 1, 20);
        server.createOrder(userId, "美式", 2, 15);
        TextView badge = openHome().findViewById(R.id.tv_not_pay_count);
        assertTrue(idleUntil(() -> "2".equals(badge.getText().toString()), 3000));
    }

    @Test
    public void bottomBarButtonsOpenTheirScreens() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));  // the ring
        HomeActivity home = openHome();
        // buttons and screens are parallel arrays: each button must open the screen at the same
        // index.
        int[] buttons = {R.id.rl_settings, R.id.ll_my_coin, R.id.ll_not_pay, R.id.ll_custom_service};
        Class<?>[] screens = {PersonSettingActivity.class, ChargeActivity.class, OrderListActivity.class,
                CustomServiceActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            home.findViewById(buttons[i]).performClick();  // a quick second tap is dropped
            Intent next = nextStarted(1000);
            assertNotNull(screens[i].getSimpleName(), next);
            // nextStarted(0) returning null shows that the second tap queued no second start.
            assertNull("one screen a double tap", nextStarted(0));
            assertEquals(screens[i].getName(), start(next).getClass().getName());
            // Waits past the quick-tap window, so the next button's first tap is not dropped as a
            // repeat.
            pastQuickTapGuard();
        }
    }

    @Test
    public void deepLinkOpensThatAnchorsRoom() throws Exception {
        String id = server.hosts().get(2).id;
        // The ext @>2&<id> names an anchor by id; the screen the launch settles on must be that
        // anchor's room.
        Activity room = launchWith("@>2&" + id);
        assertEquals(id, anchorIdOf(room.getIntent()));
    }

    @Test
    public void listFailingAtFirstIsFetchedAgain() throws Exception {
        loginUser(PHONE);
        // Port 0 binds a free loopback port, and the socket closes when the try block ends, so
        // requests to that port are refused at once.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty(HttpClient.SERVER_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        // Home is started directly, so its first list request goes to the closed port and shows
        // the failure toast.
        HomeActivity home = start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取直播间列表失败"), 3000));
        // The real server is restored only after the toast; the list must then fill with no user
        // action, so the screen has to fetch it again by itself.
        System.setProperty(HttpClient.SERVER_PROPERTY, server.url());
        RecyclerView list = home.findViewById(R.id.rv_home_anchor);
        assertTrue(idleUntil(() -> list.getAdapter() != null
                && list.getAdapter().getItemCount() == server.hosts().size(), 10_000));
    }

    @Test
    public void newerVersionIsOfferedAndItsPackageReachesTheSignatureCheck() throws Exception {
        // Two newer versions are seeded, and the dialog must show the text of 1.0.10. That
        // requires a numeric comparison, where 10 > 4; as strings, "1.0.10" sorts before "1.0.4".
        server.addVersion("engine", "engine", "1.0.4", "新版本:修复播放问题");
        server.addVersion("engine", "engine", "1.0.10", "新版本:1.0.10");
        openHome();
        assertTrue(idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 3000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView description = dialog.findViewById(R.id.tv_update_description);
        assertEquals("新版本:1.0.10", description.getText().toString());

        // 立即更新: the package is stored; unsigned, the signature check refuses it and nothing installs.
        dialog.findViewById(R.id.tv_update_now).performClick();
        assertTrue(idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载更新包时发生"), 5000));
        // The downloaded package is on disk and non-empty, yet no install screen was started.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Download/QH/apk/qinghua_1.0.10.apk").length() > 0);
        assertNull(nextStarted(0));
    }

    @Test
    public void imOfflinePushOfARoomOpensItOnceHomeLoads() throws Exception {
        String identify = loginUser(PHONE).data.identify;
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Splash and home are built by hand so they can be destroyed while the app's IM login is
        // kept, as when the user leaves the app.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, nextStarted(10_000)).setup();
        idle(SETTLE_MS);
        splash.pause().stop().destroy();
        home.pause().stop().destroy();  // the user leaves the app; its IM login stays
        BackendServer.Host host = server.hosts().get(2);
        // The host's own IM identity sends the push as a C2C message to the user, with the same
        // @>2&<id> ext a deep link uses.
        TIMManager anchor = imSession(host.host_im);
        TIMCustomElem push = new TIMCustomElem();
        push.setDesc("[主播开播了]");
        push.setExt(("@>2&" + host.id).getBytes(StandardCharsets.UTF_8));
        TIMMessage message = new TIMMessage();
        message.addElement(push);
        anchor.getConversation(TIMConversationType.C2C, identify).sendMessage(message, null);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertTrue("notified", idleUntil(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 3000));
        // The notification's PendingIntent is unwrapped to its saved intent and started, as a tap
        // would do.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        Activity room = follow(start(tap), 10_000);
        anchor.logout(null);
        assertEquals(host.id, anchorIdOf(room.getIntent()));
    }
}
