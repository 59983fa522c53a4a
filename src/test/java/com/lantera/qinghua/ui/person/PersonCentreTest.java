/*
 * Walks each personal-centre screen the way the app reaches it: the user logs in, the app is
 * launched, the own page is opened from the live room's mini card, and each further screen is
 * opened by tapping its entry and building the activity its intent names. Checks compare the
 * screens' texts, row counts and backgrounds with the records in server, the BackendServer that
 * tests seed and inspect. Activities built this way are not linked to each other, so returnResult
 * hands a finished child's result to its parent by hand. Replies are awaited with idleUntil or
 * fixed idle periods.
 */
package com.lantera.qinghua.ui.person;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.AppRobolectricTest.ResultAtFinish;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.CommonUserInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.ui.ZxingActivity;
import com.lantera.qinghua.view.MiniHomePagerPopWindow;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Personal centre: each screen opened from where the app opens it. */
public class PersonCentreTest extends AppRobolectricTest {
    /**
     * The own page as the app opens it: the app started (its splash loads the car table), then
     * the user's own card of the live room (MiniHomePagerPopWindow) tapped on its portrait.
     */
    static ActivityController<HomePageActivity> ownPage(String phone) throws Exception {
        // Logging the user in first gives the card the IM id and user id it is set up with.
        UserInfo user = loginUser(phone);
        // The card is built on the activity the launch ends on, so the portrait tap starts the
        // next screen from there.
        Activity shown = follow(launch(), 10_000);
        MiniHomePagerPopWindow card = new MiniHomePagerPopWindow(shown);
        card.setImid(user.data.identify);
        // The JSON sets only data.id, the user's own id, on the card's user data.
        card.setData(new Gson().fromJson("{\"data\":{\"id\":\"" + user.data.id + "\"}}", CommonUserInfo.class));
        card.getView().findViewById(R.id.civ_user_mini_photo).performClick();
        // The portrait tap starts HomePageActivity, which next builds and resumes.
        ActivityController<HomePageActivity> page = next();
        TextView coins = page.get().findViewById(R.id.tv_coin_count);
        // A coin count ending in 币 is taken as the sign that the profile reply has been shown; the
        // wait allows 5000.
        assertTrue("profile loaded", idleUntil(() -> coins.getText().toString().endsWith("币"), 5000));
        return page;
    }

    /** Taps the view, then creates, starts and resumes the activity that the tap started. */
    static <T extends Activity> ActivityController<T> open(View view) {
        view.performClick();
        return next();
    }

    /**
     * Takes the intent of the next started activity, loads its class by name and builds it with
     * that intent through setup, so the new screen is created, started and resumed with its real
     * extras. A class that cannot be found becomes an AssertionError, which fails the test. The
     * cast to T is unchecked: a caller asking for the wrong type fails only where it uses the
     * result.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> next() {
        Intent intent = nextStarted(2000);
        assertNotNull("a screen was started", intent);
        try {
            return (ActivityController<T>) Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the finished child's result, as set when it finished, to the activity that started it. */
    static void returnResult(ActivityController<?> child, Activity parent) {
        // The child's shadow is extracted as ResultAtFinish, which keeps the code and data the
        // child set when it finished.
        ResultAtFinish result = Shadow.extract(child.get());
        // receiveResult matches the child's own intent to the request the parent started, then
        // runs the parent's onActivityResult with the code and data.
        shadowOf(parent).receiveResult(child.getIntent(), result.code, result.data);
    }

    /** The shown views with that id under root (the rows of a list), in layout order. */
    static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        // A view that is not VISIBLE, whether GONE or INVISIBLE, hides its whole subtree, so
        // nothing below it is counted; rows inside a hidden container are left out.
        if (root.getVisibility() != View.VISIBLE) {
            return found;
        }
        // The root itself counts when its id matches, and the walk still goes into its children,
        // so nested matches are found too; the order is depth-first, each parent before its
        // children.
        if (root.getId() == id) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /**
     * Waits until exactly count matching views are shown, then walks the tree again so the
     * returned views are those bound after the wait; more rows than count keep the wait going
     * until it fails.
     */
    static List<View> rowsOnceShown(Activity activity, int id, int count) {
        View root = activity.getWindow().getDecorView();
        assertTrue(count + " rows of " + activity.getClass().getSimpleName(),
                idleUntil(() -> views(root, id).size() == count, 5000));
        return views(root, id);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The first shown view with that id (rows rebind, so it is looked up each time). */
    static View first(Activity activity, int id) {
        // Throws IndexOutOfBoundsException when no view with that id is shown.
        return views(activity.getWindow().getDecorView(), id).get(0);
    }

    /**
     * True when the first view's background was created from that drawable resource; a view with
     * no background gives false.
     */
    static boolean firstShows(Activity activity, int id, int drawable) {
        View view = first(activity, id);
        return view.getBackground() != null && shadowOf(view.getBackground()).getCreatedFromResId() == drawable;
    }

    /**
     * Fails unless the latest dialog exists and is showing, then taps its positive button.
     */
    static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("confirm dialog", dialog != null && dialog.isShowing());
        dialog.findViewById(R.id.bt_positive).performClick();
    }

    @Test
    public void ownPageShowsTheBackendsProfile() throws Exception {
        // The subscription to the first host is stored before the page opens, so the page's list
        // must hold exactly one row.
        server.user("13900000001").subscriptions.put(server.hosts().get(0).id, "2024-05-01 08:00:00");
        HomePageActivity page = ownPage("13900000001").get();   // a seed user: 路上的风, chery_tiggo8, 50 coins
        assertEquals("路上的风", text(page.findViewById(R.id.tv_user_name)));
        assertEquals("奇瑞瑞虎8", text(page.findViewById(R.id.tv_user_car_name)));
        assertEquals("50币", text(page.findViewById(R.id.tv_coin_count)));
        RecyclerView subscriptions = page.findViewById(R.id.recycle_suscribe);
        assertTrue(idleUntil(() -> subscriptions.getAdapter().getItemCount() == 1, 3000));
    }

    @Test
    public void rechargeEndsInTheTimeoutMessageWithTheBalanceUnchanged() throws Exception {
        // The user id is read from the server up front so the balance can be checked there at the
        // end.
        String id = server.user("13900000002").id;
        ActivityController<HomePageActivity> page = ownPage("13900000002");
        ActivityController<ChargeActivity> charge = open(page.get().findViewById(R.id.ll_charge_money));
        TextView balance = charge.get().findViewById(R.id.tv_account_coin);
        // The seed balance of 13900000002 is 30 coins.
        assertTrue(idleUntil(() -> "30".equals(balance.getText().toString()), 3000));
        charge.get().findViewById(R.id.ll_money_6).performClick();
        ActivityController<Activity> qr = open(charge.get().findViewById(R.id.btn_wechat));
        // The QR screen receives the price as an int extra, here 600.
        assertEquals(600, qr.getIntent().getIntExtra("price", 0));
        // The QR screen polls the backend every 2 s on a timer thread, 30 times, then gives up.
        assertTrue("timed out", idleUntil(() -> qr.get().isFinishing(), 70_000));
        // The QR screen finished on its own, so its result is handed back before the charge
        // screen's toast is read.
        returnResult(qr, charge.get());
        // A short idle lets the charge screen's handling of the result post its toast.
        idle(100);
        assertEquals("超时未支付或未获取支付结果", ShadowToast.getTextOfLatestToast());
        // The timeout must leave the balance at 30 both on the backend and on screen.
        assertEquals(30, server.coins(id));
        assertEquals("30", balance.getText().toString());
    }

    @Test
    public void collectionsShowTheBackendsShops() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000011");
        Activity collections = open(page.get().findViewById(R.id.ll_collect)).get();
        // The seed user 13900000011 holds one collected shop.
        assertEquals("老街小馆", text(rowsOnceShown(collections, R.id.tv_collection_name, 1).get(0)));
    }

    /** Opens the order list from the own page, then the only unpaid order's detail. */
    private static ActivityController<OrderDetailActivity> unpaidOrder(String phone, int coins, Activity[] list)
            throws Exception {
        // Coins are set and the order created on the backend before the page opens, so the screens
        // load them.
        String id = loginUser(phone).data.id;
        server.setCoins(id, coins);
        server.createOrder(id, "拿铁", 1, 20);   // 20 coins = 2 yuan
        ActivityController<HomePageActivity> page = ownPage(phone);
        // list is a one-element array used as an out-parameter: it hands the order-list activity
        // back to the caller beside the detail controller.
        list[0] = open(page.get().findViewById(R.id.ll_order)).get();
        View row = rowsOnceShown(list[0], R.id.rl_item_order, 2).get(0);   // both tabs hold it
        return open(row);
    }

    @Test
    public void unpaidOrderPaidWithCoinsShowsAsPaid() throws Exception {
        Activity[] list = new Activity[1];
        OrderDetailActivity detail = unpaidOrder("13900000012", 100, list).get();
        String id = server.user("13900000012").id;
        detail.findViewById(R.id.iv_start_coinpay).performClick();
        detail.findViewById(R.id.tv_confirm_order).performClick();
        confirmDialog();
        assertTrue("paid", idleUntil(detail::isFinishing, 5000));
        // Paying the 20-coin order from 100 coins leaves 80, and the order's status becomes
        // parchase.
        assertEquals(80, server.coins(id));
        assertEquals("parchase", server.orders(id).get(0).status);
        View root = list[0].getWindow().getDecorView();
        // The order list, still open under the detail, must come to show a single row marked 已支付.
        assertTrue(idleUntil(() -> views(root, R.id.tv_has_pay).size() == 1, 3000));
        assertEquals("已支付", text(views(root, R.id.tv_has_pay).get(0)));
    }

    @Test
    public void coinOnlyPaymentOfAPriceWithAFractionPaysItsWholeCoins() throws Exception {
        String id = loginUser("13900000019").data.id;
        server.setCoins(id, 100);
        // The stored price is changed to 25.5 coins after the order is created, giving a price
        // with a fraction.
        server.order(server.createOrder(id, "拿铁", 1, 20)).price = "25.5";   // 2.55 yuan
        Activity list = open(ownPage("13900000019").get().findViewById(R.id.ll_order)).get();
        OrderDetailActivity detail = (OrderDetailActivity) open(rowsOnceShown(list, R.id.rl_item_order, 2).get(0)).get();
        detail.findViewById(R.id.iv_start_coinpay).performClick();
        detail.findViewById(R.id.tv_confirm_order).performClick();
        confirmDialog();
        assertTrue("paid", idleUntil(detail::isFinishing, 5000));
        // 100 coins down to 75 means 25 were taken: the fraction of 25.5 is dropped and only whole
        // coins are paid.
        assertEquals(75, server.coins(id));
    }

    @Test
    public void cancelMovesTheOrderToCancelled() throws Exception {
        Activity[] list = new Activity[1];
        OrderDetailActivity detail = unpaidOrder("13900000013", 100, list).get();
        // The detail shows the item as name * quantity and the status 未支付 before the cancel tap.
        assertEquals("拿铁 * 1", text(detail.findViewById(R.id.tv_item_order_name)));
        assertEquals("未支付", text(detail.findViewById(R.id.tv_order_status)));
        detail.findViewById(R.id.tv_cancle_order).performClick();
        assertTrue("cancelled", idleUntil(detail::isFinishing, 5000));
        assertEquals("canceled", server.orders(server.user("13900000013").id).get(0).status);
    }

    /** 我的关注 of the user, opened from the own page, once the user follows that one. */
    private static Activity followListFollowing(BackendServer.User user, String followed) throws Exception {
        // The follow is stored before the own page opens, so the list it leads to loads with that
        // row.
        user.follows.put(followed, "2024-05-01 08:00:00");
        return open(ownPage(user.phone).get().findViewById(R.id.ll_follow)).get();
    }

    @Test
    public void unfollowFromTheFollowListChangesTheBackend() throws Exception {
        BackendServer.User user = server.user("13900000002");
        Activity follows = followListFollowing(user, "20001");
        // 20001 is the seed user shown as 路上的风, the only row of the follow list.
        assertEquals("路上的风", text(rowsOnceShown(follows, R.id.tv_follow_name, 1).get(0)));
        first(follows, R.id.tv_is_follow).performClick();
        // After the unfollow the list shows its no-data view and the backend holds no follows for
        // the user.
        assertTrue(idleUntil(() -> follows.findViewById(R.id.ll_no_data).isShown(), 3000));
        assertTrue(server.follows(user.id).isEmpty());
    }

    @Test
    public void unfollowOnTheUsersPageShowsInTheFollowListOnReturn() throws Exception {
        BackendServer.User user = server.user("13900000002");
        Activity follows = followListFollowing(user, "20001");
        // Tapping the row opens OtherHomePageActivity for the followed user.
        ActivityController<OtherHomePageActivity> other = open(rowsOnceShown(follows, R.id.ll_follow_item, 1).get(0));
        TextView follow = other.get().findViewById(R.id.tv_follow);
        assertTrue(idleUntil(() -> "已关注".equals(follow.getText().toString()), 3000));
        idle(300);   // both profile replies (initView runs twice)
        follow.performClick();
        assertTrue(idleUntil(() -> "关注".equals(follow.getText().toString()), 3000));
        assertTrue(server.follows(user.id).isEmpty());
        // A back press finishes the page with a result, which the list receives through
        // returnResult.
        other.get().onBackPressed();
        returnResult(other, follows);
        // the row stays, as not followed: a tap on its button sends no unfollow
        first(follows, R.id.tv_is_follow).performClick();
        idle(500);
        // Half a second is allowed for any reload before the rows are counted.
        assertEquals(1, views(follows.getWindow().getDecorView(), R.id.ll_follow_item).size());

        // the title bar's arrow returns no result: the list reloads, without the user
        other = open(first(follows, R.id.ll_follow_item));
        other.get().findViewById(R.id.iv_left).performClick();
        returnResult(other, follows);
        // Only after this second return does the list show its no-data view.
        assertTrue(idleUntil(() -> follows.findViewById(R.id.ll_no_data).isShown(), 3000));
    }

    @Test
    public void followFromAnEncounterChangesTheBackend() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000014");
        String id = server.user("13900000014").id;
        Activity encounters = open(page.get().findViewById(R.id.tv_encounter_sum_count)).get();
        // User 13900000014 has two encounter rows; the first row's button toggles the follow of
        // 20001.
        rowsOnceShown(encounters, R.id.ckb_is_follow, 2).get(0).performClick();
        // The follow state is read from the button's background drawable, followed or follow.
        assertTrue(idleUntil(() -> firstShows(encounters, R.id.ckb_is_follow, R.drawable.followed), 3000));
        assertTrue(server.follows(id).contains("20001"));
        // A second tap on the first row's button undoes the follow.
        first(encounters, R.id.ckb_is_follow).performClick();
        assertTrue(idleUntil(() -> firstShows(encounters, R.id.ckb_is_follow, R.drawable.follow), 3000));
        assertTrue(server.follows(id).isEmpty());
    }

    @Test
    public void followOnAnotherUsersPageReturnsToTheList() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000015");
        String id = server.user("13900000015").id;
        Activity encounters = open(page.get().findViewById(R.id.tv_encounter_sum_count)).get();
        View row = rowsOnceShown(encounters, R.id.rl_encounter_item, 2).get(0);
        ActivityController<OtherHomePageActivity> other = open(row);
        TextView name = other.get().findViewById(R.id.tv_user_name);
        // The name 路上的风 shows that a profile reply has arrived before the follow is tapped.
        assertTrue(idleUntil(() -> "路上的风".equals(name.getText().toString()), 3000));
        idle(300);   // initView runs twice (BaseActivity and its own onCreate): both profile replies
        TextView follow = other.get().findViewById(R.id.tv_follow);
        follow.performClick();
        assertTrue(idleUntil(() -> "已关注".equals(follow.getText().toString()), 3000));
        assertTrue(server.follows(id).contains("20001"));
        other.get().onBackPressed();
        returnResult(other, encounters);
        // After the returned result the first encounter row must show the followed drawable.
        assertTrue("row shows followed", idleUntil(() -> firstShows(encounters, R.id.ckb_is_follow, R.drawable.followed), 3000));
    }

    @Test
    public void unsubscribeAndSubscribeChangeTheBackend() throws Exception {
        BackendServer.User user = server.user("13900000002");
        // The second host is used here, and its subscription is stored before the page opens.
        String host = server.hosts().get(1).id;
        user.subscriptions.put(host, "2024-05-01 08:00:00");
        ActivityController<HomePageActivity> page = ownPage("13900000002");
        View entry = page.get().findViewById(R.id.ll_my_subscribe);
        // Waiting for the subscribe tip to hide lets the own page finish loading before its entry
        // is tapped.
        assertTrue(idleUntil(() -> !page.get().findViewById(R.id.tv_subscribe_tip).isShown(), 3000));
        Activity subscriptions = open(entry).get();
        // The screen loads its first page twice (getData and the refresh): both replies land,
        // and each step takes the row shown at that time.
        rowsOnceShown(subscriptions, R.id.tv_subscribe_btn, 1);
        idle(300);
        first(subscriptions, R.id.tv_subscribe_btn).performClick();
        assertTrue(idleUntil(() -> "订阅".equals(text(first(subscriptions, R.id.tv_subscribe_btn))), 3000));
        // The first tap unsubscribes: the button reads 订阅 and the backend holds no subscription;
        // the second tap restores it.
        assertTrue(server.subscriptions(user.id).isEmpty());
        first(subscriptions, R.id.tv_subscribe_btn).performClick();
        assertTrue(idleUntil(() -> "已订阅".equals(text(first(subscriptions, R.id.tv_subscribe_btn))), 3000));
        assertTrue(server.subscriptions(user.id).contains(host));
    }

    @Test
    public void theNextPageOfSubscriptionsRepeatsNoRow() throws Exception {
        BackendServer.User user = server.user("13900000001");
        List<BackendServer.Host> hosts = server.hosts();
        Gson gson = new Gson();
        // Twenty-one copies of the first host, with ids 2000 to 2020, are added and subscribed, so
        // the subscriptions span more than the 20 rows of the first page.
        for (int i = 0; i < 21; i++) {
            // The Gson round trip makes each copy a separate object, so changing its id leaves the
            // first host untouched.
            BackendServer.Host host = gson.fromJson(gson.toJson(hosts.get(0)), BackendServer.Host.class);
            host.id = String.valueOf(2000 + i);
            hosts.add(host);
            user.subscriptions.put(host.id, "2024-05-01 08:00:00");
        }
        try {
            Activity subscriptions = open(ownPage("13900000001").get().findViewById(R.id.ll_my_subscribe)).get();
            Field field = SubscribeActivity.class.getDeclaredField("mAnchors");
            field.setAccessible(true);
            // mAnchors is the screen's list of loaded rows, read reflectively so its size can be
            // watched as pages arrive.
            List<?> anchors = (List<?>) field.get(subscriptions);
            assertTrue(idleUntil(() -> anchors.size() == 20, 3000));
            idle(300);   // both first-page replies
            ((SubscribeActivity) subscriptions).onLoadMore();
            assertTrue(idleUntil(() -> anchors.size() > 20, 3000));
            // First page 20 rows plus the one left gives exactly 21; a repeated row would push the
            // count past 21.
            assertEquals(21, anchors.size());
        } finally {
            // hosts is the server's own list, so it is cut back to its first four entries and the
            // user's subscriptions cleared even when an assertion fails.
            hosts.subList(4, hosts.size()).clear();
            user.subscriptions.clear();
        }
    }

    /**
     * Passes when the late profile replies land on the destroyed page without an exception.
     */
    @Test
    public void leavingAUsersPageBeforeItsProfileArrives() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000026");
        Activity encounters = open(page.get().findViewById(R.id.tv_encounter_sum_count)).get();
        ActivityController<OtherHomePageActivity> other = open(rowsOnceShown(encounters, R.id.rl_encounter_item, 2).get(0));
        // The page is torn down right after it opens, before its profile replies have arrived.
        other.pause().stop().destroy();
        idle(1000);   // the profile replies land on the destroyed page
    }

    @Test
    public void deletingACustomAddressRemovesIt() throws Exception {
        BackendServer.User user = server.user("13900000001");
        // A stored first custom address makes its row appear on the address screen.
        user.address_custom1 = "芜湖市鸠江区万春东路";
        ActivityController<HomePageActivity> page = ownPage("13900000001");
        Activity settings = open(page.get().findViewById(R.id.tv_editor_person_info)).get();
        Activity addresses = open(settings.findViewById(R.id.ll_setting_address)).get();
        View row = addresses.findViewById(R.id.sl_custom_address1);
        assertTrue(idleUntil(row::isShown, 3000));
        addresses.findViewById(R.id.tv_del_custom_address1).performClick();
        confirmDialog();
        assertTrue(idleUntil(() -> !row.isShown(), 3000));
        // After the delete the backend holds the string null for that address.
        assertEquals("null", server.user("13900000001").address_custom1);
    }

    // ---- rules and branches the jobs rest on ----

    @Test
    public void coinsShortOfThePricePayTheRestByQr() throws Exception {
        // Five coins against the 20-coin order cannot cover it, so the confirm leads to the pay
        // popup.
        OrderDetailActivity detail = unpaidOrder("13900000016", 5, new Activity[1]).get();
        detail.findViewById(R.id.iv_start_coinpay).performClick();
        detail.findViewById(R.id.tv_confirm_order).performClick();
        // The pay popup is private, so it is read reflectively to tap its QR option.
        Field popup = OrderDetailActivity.class.getDeclaredField("popupWindowPay");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(detail)).getContentView().findViewById(R.id.tv_take_photo).performClick();
        Intent qr = nextStarted(3000);
        assertEquals(ZxingActivity.class.getName(), qr.getComponent().getClassName());
        assertEquals(150, qr.getIntExtra("price", 0));   // 2 yuan less 5 coins (0.5 yuan), in fen
        // No coins were deducted when the QR screen was started.
        assertEquals(5, server.coins(server.user("13900000016").id));
    }

    @Test
    public void qrPaymentWithoutCoinsChargesTheWholePriceInFen() throws Exception {
        String id = loginUser("13900000018").data.id;
        // With no coins and the coin option left off, the QR price is the whole order: 21 coins at
        // 10 fen each is 210 fen.
        server.setCoins(id, 0);
        server.createOrder(id, "拿铁", 1, 21);   // 21 coins = 2.1 yuan
        Activity list = open(ownPage("13900000018").get().findViewById(R.id.ll_order)).get();
        OrderDetailActivity detail = (OrderDetailActivity) open(rowsOnceShown(list, R.id.rl_item_order, 2).get(0)).get();
        detail.findViewById(R.id.tv_confirm_order).performClick();
        Field popup = OrderDetailActivity.class.getDeclaredField("popupWindowPay");
        popup.setAccessible(true);
        ((PopupWindow) popup.get(detail)).getContentView().findViewById(R.id.tv_take_photo).performClick();
        assertEquals(210, nextStarted(3000).getIntExtra("price", 0));
    }

    @Test
    public void unpaidOrderOlderThanFifteenMinutesShowsAsCancelled() throws Exception {
        String id = loginUser("13900000017").data.id;
        // The order time is set sixteen minutes back, in the date format used for the other
        // backend times, to pass the fifteen-minute limit.
        server.order(server.createOrder(id, "拿铁", 1, 20)).time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - 16 * 60_000));
        Activity list = open(ownPage("13900000017").get().findViewById(R.id.ll_order)).get();
        // One row shows 已取消, the unpaid tab shows its empty view, and the whole list holds only
        // that one order row.
        assertEquals("已取消", text(rowsOnceShown(list, R.id.tv_has_pay, 1).get(0)));
        assertTrue("unpaid tab empty", idleUntil(() -> list.findViewById(R.id.ll_orderlist_null).isShown(), 3000));
        assertEquals(1, views(list.getWindow().getDecorView(), R.id.rl_item_order).size());
    }

    @Test
    public void aThirdCustomAddressIsRefused() throws Exception {
        BackendServer.User user = server.user("13900000002");
        user.address_custom1 = "芜湖市鸠江区万春东路";
        user.address_custom2 = "芜湖市弋江区花津南路";
        ActivityController<HomePageActivity> page = ownPage("13900000002");
        Activity settings = open(page.get().findViewById(R.id.tv_editor_person_info)).get();
        Activity addresses = open(settings.findViewById(R.id.ll_setting_address)).get();
        // Waiting for the second custom row shows both stored addresses are loaded before the add
        // tap.
        assertTrue(idleUntil(addresses.findViewById(R.id.sl_custom_address2)::isShown, 3000));
        addresses.findViewById(R.id.ll_add_address).performClick();
        assertEquals("最多支持两个自定义地址", ShadowToast.getTextOfLatestToast());
        // No screen is started within 300 of the refused tap.
        assertNull(nextStarted(300));
    }

    @Test
    public void emptyEncountersAndCollectionsShowTheirPlaceholders() throws Exception {
        ActivityController<HomePageActivity> page = ownPage("13900000001");   // none of either
        Activity encounters = open(page.get().findViewById(R.id.tv_encounter_sum_count)).get();
        // The encounters placeholder is checked without waiting, while the collections one is
        // awaited for up to 3000.
        assertTrue(encounters.findViewById(R.id.ll_no_data).isShown());
        Activity collections = open(page.get().findViewById(R.id.ll_collect)).get();
        assertTrue(idleUntil(collections.findViewById(R.id.ll_no_data)::isShown, 3000));
    }
}
