/*
 * Robolectric tests drive the live room the way a user reaches it. Each test logs in against the
 * test backend, opens the home screen, taps an anchor in the home list and builds
 * LiveAnchorActivity from the intent that tap started. Playback is checked through the
 * ShadowMediaPlayer instances gathered in players as the app creates them. Chat and group checks
 * pair the app's own IM session with a second session for the anchor or for another user. Tests
 * that change the shared backend hosts or the static CAR_TYPE put the old values back afterwards.
 */
package com.lantera.qinghua.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.sdk.manager.FlySvwManager;
import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.NewDbInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.ui.AboutUsActivity;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.ui.custom.CustomServiceActivity;
import com.lantera.qinghua.ui.person.CollectionActivity;
import com.lantera.qinghua.ui.person.EnCountersActivity;
import com.lantera.qinghua.ui.person.FollowActivity;
import com.lantera.qinghua.ui.person.HomePageActivity;
import com.lantera.qinghua.ui.person.OtherHomePageActivity;
import com.lantera.qinghua.ui.person.SubscribeActivity;
import com.lantera.qinghua.utils.RecorderUtils;
import com.lantera.qinghua.view.LiveAnchorView;
import com.lantera.qinghua.view.ServiceOrVoiceView;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMSoundElem;
import com.tencent.TIMTextElem;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live room as a user reaches it: home screen, a tap on an anchor. */
public class LiveAnchorActivityTest extends AppRobolectricTest {
    private static final String PHONE = "13900000002";
    /**
     * Every player the app creates is appended in creation order, so the last element is the
     * newest player, which tests take as the current stream.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * Texts and "sound <duration>" entries received by anchor sessions; JUnit gives each test a
     * new instance, so the list starts empty per test.
     */
    private final List<String> anchorReceived = new ArrayList<>();
    /**
     * Set by openHome from the login reply; it is the key for the backend's coin and subscription
     * lookups.
     */
    private String userId;
    private HomeActivity home;
    /**
     * Kept so tests can step the room through later lifecycle stages themselves.
     */
    private ActivityController<LiveAnchorActivity> roomController;

    @Before
    public void streamsPlay() {
        // Every data source reports a 600000 ms duration and no preparation delay, so players
        // prepare and start without real media; this must be in place before the room creates its
        // players.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void phoneBuild() {
        // roomAfterVoice switches this static field to the head-unit build, and without this reset
        // the value would carry into later tests.
        AppConstants.CAR_TYPE = 0;
    }

    private LiveAnchorActivity enterRoom(int index) throws Exception {
        openHome();
        return tapAnchor(index);
    }

    private void openHome() throws Exception {
        // The login has to come first so the home screen launches as that user.
        userId = loginUser(PHONE).data.id;
        home = (HomeActivity) follow(launch(), 10_000);
    }

    private LiveAnchorActivity tapAnchor(int index) {
        RecyclerView list = home.findViewById(R.id.rv_home_anchor);
        // The home list must have rows before it can be scrolled to one.
        assertTrue(idleUntil(() -> list.getChildCount() > 0, 5000));
        list.scrollToPosition(index);
        // Lets layout run; findViewHolderForAdapterPosition returns null for a position that has
        // not been laid out.
        idle(100);
        list.findViewHolderForAdapterPosition(index).itemView.findViewById(R.id.ll_item_achor_root).performClick();
        Intent next = nextStarted(2000);
        // This ties row order to server.hosts(): row i of the home list is host i.
        assertEquals(server.hosts().get(index).id, anchorOf(next));
        // setup() takes the room through creation to a resumed, visible state.
        roomController = Robolectric.buildActivity(LiveAnchorActivity.class, next).setup();
        return roomController.get();
    }

    private static String anchorOf(Intent intent) {
        // The anchor travels as a serializable extra, and only its id is compared.
        return ((AnchorListInfo.Anchor) intent.getSerializableExtra(AppConstants.PARAM_ANCHOR)).id;
    }

    /** The anchor of the room on its own IM identity, in the room's group. */
    private TIMManager anchorSession(BackendServer.Host host) {
        TIMManager session = imSession(host.host_im);
        // The anchor joins the room's chat group so its listener gets what the user sends there;
        // tests call this before entering the room.
        TIMGroupManager.getInstance(session).applyJoinGroup(host.chat_room, "", null);
        session.addMessageListener(msgs -> {
            for (TIMMessage m : msgs) {
                // Only the first element of each message is read. A text element is stored as its
                // text and a sound element as "sound " plus its duration, so a one-second clip
                // gives "sound 1". Other elements, such as custom ones, are skipped.
                TIMElem e = m.getElement(0);
                if (e instanceof TIMTextElem) {
                    anchorReceived.add(((TIMTextElem) e).getText());
                } else if (e instanceof TIMSoundElem) {
                    anchorReceived.add("sound " + ((TIMSoundElem) e).getDuration());
                }
            }
            return false;
        });
        // Gives the join request time to complete before the caller goes on.
        idle(100);
        return session;
    }

    private static TIMMessage message(TIMElem elem) {
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        return message;
    }

    private static TIMMessage text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return message(elem);
    }

    /** The IM identifiers in the group, as the user's session sees them. */
    private static List<String> members(String group) {
        List<String> ids = new ArrayList<>();
        // The callback fills ids asynchronously, so only what arrives during idle(50) is returned;
        // on error the list stays empty, so callers poll this method inside idleUntil.
        TIMGroupManager.getInstance().getGroupMembers(group, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMGroupMemberInfo> list) {
                list.forEach(m -> ids.add(m.getUser()));
            }
        });
        idle(50);
        return ids;
    }

    private static List<String> chatTexts(Activity room) {
        ListView chat = room.findViewById(R.id.lv_chat);
        List<String> texts = new ArrayList<>();
        // Each row is built fresh with no view to reuse, so rows that are off screen are read too;
        // a list with no adapter yields an empty list.
        for (int i = 0; chat.getAdapter() != null && i < chat.getAdapter().getCount(); i++) {
            collectTexts(chat.getAdapter().getView(i, null, chat), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Walks the row depth first in child order, and only TextViews add text.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** A finger down at the first height, moved through the others and lifted at the last. */
    private static void touch(View view, int... ys) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // For heights 10, 150, 300, 300 this sends DOWN at 10, MOVE to 150 at +50 ms, MOVE to
            // 300 at +100 ms and UP at 300 at +150 ms. Two heights give just DOWN and UP, and x
            // stays at 1 throughout.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50 * i, action, 1, ys[i], 0));
        }
    }

    private void sendGift(Activity room, int giftView) {
        room.findViewById(R.id.fl_send_gif).performClick();
        // The gift button is expected to open a popup, and the newest popup is taken as the gift
        // picker.
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker.isShowing());
        // A down and an up at the same point, delivered as touch events.
        touch(picker.getContentView().findViewById(giftView), 1, 1);
    }

    @Test
    public void enteringARoomPlaysItsStream() throws Exception {
        enterRoom(0);
        assertTrue(plays(server.hosts().get(0).topic.rtmp_url));
    }

    @Test
    public void droppedStreamIsConnectedAgain() throws Exception {
        LiveAnchorActivity room = enterRoom(0);
        String stream = server.hosts().get(0).topic.rtmp_url;
        assertTrue(plays(stream));
        // The newest player is the one streaming the room.
        ShadowMediaPlayer dropped = players.get(players.size() - 1);
        dropped.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        // The failed player has to be released before the same URL is expected to play again, on a
        // newer player.
        assertEquals(ShadowMediaPlayer.State.END, dropped.getState());
        assertTrue(plays(stream));
        assertEquals(room.getString(R.string.tip_live_connect_sucess), ShadowToast.getTextOfLatestToast());
    }

    private boolean plays(String url) {
        DataSource source = DataSource.toDataSource(url);
        // The room plays a URL when some gathered player has it as its data source and is STARTED;
        // this is polled for up to 5 s.
        return idleUntil(() -> players.stream().anyMatch(p -> source.equals(p.getDataSource())
                && p.getState() == ShadowMediaPlayer.State.STARTED), 5000);
    }

    @Test
    public void offlineHostPlaysTheSongsOneAfterAnother() throws Exception {
        LiveAnchorActivity room = enterRoom(1);
        // Host 1 is used as the offline case: its room shows the leave notice and plays song files
        // in place of a stream.
        assertTrue(idleUntil(() -> room.findViewById(R.id.tv_anchor_leave).isShown(), 3000));
        assertTrue(plays(server.url() + "/files/song_1.mp3"));
        // Finishing the first song must start the second.
        players.get(players.size() - 1).invokeCompletionListener();
        assertTrue(plays(server.url() + "/files/song_2.mp3"));
    }

    @Test
    public void newsRoomReadsTheNewsAndShowsItInTheChat() throws Exception {
        LiveAnchorActivity room = enterRoom(3);
        assertTrue(plays(server.url() + "/files/n1.mp3"));
        // The news title being read must also appear as a chat row.
        assertTrue(chatTexts(room).stream().anyMatch(t -> t.contains("城区主干道今日起限时通行")));
        players.get(players.size() - 1).invokeCompletionListener();
        assertTrue(plays(server.url() + "/files/n2.mp3"));
        // The LitePal query finds news rows marked read, and the first one must be the item just
        // played.
        List<NewDbInfo> read = DataSupport.where("isRead=?", "1").find(NewDbInfo.class);
        assertEquals("城区主干道今日起限时通行", read.get(0).getTitle());
    }

    @Test
    public void textSentShowsInTheChatAndReachesTheGroup() throws Exception {
        TIMManager anchor = anchorSession(server.hosts().get(0));
        LiveAnchorActivity room = enterRoom(0);
        // Waits for the chat history to load before sending, so the sent emoji is checked against
        // a loaded list.
        assertTrue(idleUntil(() -> room.findViewById(R.id.lv_chat).isShown() && chatTexts(room).size() > 0, 5000));
        room.findViewById(R.id.fl_emoji).performClick();
        idle(100);
        // The first emoji cell's text is the exact message that tapping it sends.
        TextView emoji = ((GridView) room.findViewById(R.id.gv_emoji)).getChildAt(0).findViewById(R.id.tv_emoji);
        String text = emoji.getText().toString();
        emoji.performClick();
        assertTrue(idleUntil(() -> chatTexts(room).contains(text), 3000));
        assertTrue(idleUntil(() -> anchorReceived.contains(text), 3000));
        anchor.logout(null);
    }

    @Test
    public void messageOfTheAnchorShows() throws Exception {
        BackendServer.Host host = server.hosts().get(0);
        TIMManager anchor = anchorSession(host);
        LiveAnchorActivity room = enterRoom(0);
        // Gives the room time to join the group and listen before the anchor sends.
        idle(1000);
        anchor.getConversation(TIMConversationType.Group, host.chat_room).sendMessage(text("欢迎来到晓晓的直播间"), null);
        assertTrue(idleUntil(() -> chatTexts(room).contains("欢迎来到晓晓的直播间"), 3000));
        anchor.logout(null);
    }

    @Test
    public void incomeOfWholeTenThousandsShowsWithoutADanglingPoint() throws Exception {
        BackendServer.Host host = server.hosts().get(0);
        String income = host.host_income;
        // 120000 is exactly 12 ten-thousands, so the label must read "12万币" with no decimal point
        // left over.
        host.host_income = "120000";
        try {
            TextView coins = enterRoom(0).findViewById(R.id.tv_coin_count);
            // Waits for the formatted value to show before comparing it exactly.
            assertTrue(idleUntil(() -> coins.getText().toString().contains("万"), 3000));
            assertEquals("12万币", coins.getText().toString());
        } finally {
            host.host_income = income;
        }
    }

    @Test
    public void roseTakesItsPriceAndAGiftBeyondTheBalanceIsRefused() throws Exception {
        LiveAnchorActivity room = enterRoom(0);
        // The balance is set after entering, so the room starts from 5 coins.
        server.setCoins(userId, 5);
        sendGift(room, R.id.iv_gift_rose);
        // 5 going to 4 means the rose costs one coin.
        assertTrue(idleUntil(() -> server.coins(userId) == 4, 3000));
        assertTrue(idleUntil(() -> room.findViewById(R.id.iv_rose).isShown(), 3000));
        idle(1000);
        sendGift(room, R.id.iv_gift_dcqaw);
        assertTrue(idleUntil(() -> room.getString(R.string.tip_coin_number_lilter)
                .equals(ShadowToast.getTextOfLatestToast()), 3000));
        // The refused gift must leave the balance at 4.
        assertEquals(4, server.coins(userId));
    }

    @Test
    public void followThenUnfollowChangesTheSubscriptions() throws Exception {
        LiveAnchorActivity room = enterRoom(0);
        String hostId = server.hosts().get(0).id;
        idle(1000);
        ImageView state = room.findViewById(R.id.iv_sub_state);
        state.performClick();
        // Following has to show both on the backend and as the host_subed drawable on the icon.
        assertTrue(idleUntil(() -> server.subscriptions(userId).contains(hostId)
                && shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.host_subed, 3000));
        // Called between two taps on the same control, as in the other follow test.
        pastQuickTapGuard();
        state.performClick();
        assertTrue(idleUntil(() -> !server.subscriptions(userId).contains(hostId), 3000));
    }

    @Test
    public void anAnchorWithoutATypeIsFollowedFromItsPhotoAndUnfollowedFromTheIcon() throws Exception {
        BackendServer.Host host = server.hosts().get(0);
        String type = host.type;
        // A null type is the case under test; hosts are shared backend data, so the value is
        // restored in finally.
        host.type = null;
        try {
            LiveAnchorActivity room = enterRoom(0);
            idle(1000);
            View photo = room.findViewById(R.id.iv_liveanchor_photo);
            photo.performClick();
            // Two taps on the anchor's photo are what follow here.
            photo.performClick();
            assertTrue(idleUntil(() -> server.subscriptions(userId).contains(host.id), 3000));
            pastQuickTapGuard();
            room.findViewById(R.id.iv_sub_state).performClick();
            assertTrue(idleUntil(() -> !server.subscriptions(userId).contains(host.id), 3000));
        } finally {
            host.type = type;
        }
    }

    /** In room index on the head-unit build, the spoken command; the anchor of the room it opens. */
    private String roomAfterVoice(int index, String command) throws Exception {
        openHome();
        AppConstants.CAR_TYPE = 1;   // the head-unit build with iFlytek voice
        // CAR_TYPE is set only after the home screen is up, so only the room is created as the
        // head-unit build.
        LiveAnchorActivity room = tapAnchor(index);
        // Fires the wake-up callback registered under "live" with the spoken command.
        FlySvwManager.getInstance(room).getListener("live").onCusWakeup("live", 0, command, 100);
        // The voice command closes this room and starts the next one, and the anchor it opens is
        // returned.
        assertTrue(room.isFinishing());
        return anchorOf(nextStarted(2000));
    }

    @Test
    public void nextRoomByVoiceOpensTheFollowingAnchor() throws Exception {
        // From room 1, "next" must open host 2.
        assertEquals(server.hosts().get(2).id, roomAfterVoice(1, "下一个主播"));
    }

    @Test
    public void previousRoomByVoiceFromTheFirstOpensTheLast() throws Exception {
        List<BackendServer.Host> hosts = server.hosts();
        // From room 0, "previous" must wrap around to the last host.
        assertEquals(hosts.get(hosts.size() - 1).id, roomAfterVoice(0, "上一个主播"));
    }

    @Test
    public void closingTheRoomStopsItLeavesTheGroupAndReturnsHome() throws Exception {
        BackendServer.Host host = server.hosts().get(0);
        LiveAnchorActivity room = enterRoom(0);
        assertTrue(plays(host.topic.rtmp_url));
        // The default IM instance is the app user's own session.
        String me = TIMManager.getInstance().getLoginUser();
        assertTrue(idleUntil(() -> members(host.chat_room).contains(me), 3000));
        room.findViewById(R.id.ll_live_anchor).performClick();
        assertTrue(room.isFinishing());
        assertFalse(home.isFinishing());
        // finish() alone does not run the lifecycle here, so the controller drives pause, stop and
        // destroy so that the room can release its player and leave the group.
        roomController.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
        assertTrue(idleUntil(() -> !members(host.chat_room).contains(me), 3000));
    }

    @Test
    public void playControlBroadcastPausesAndResumesTheStream() throws Exception {
        enterRoom(0);
        assertTrue(plays(server.hosts().get(0).topic.rtmp_url));
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        Intent order = new Intent("android.intent.action.POWER_ON.toplay");
        // The same intent is sent twice, and putExtra replaces controller_order each time.
        RuntimeEnvironment.getApplication().sendBroadcast(order.putExtra("controller_order", "order_pause"));
        idle(100);
        assertEquals(ShadowMediaPlayer.State.PAUSED, stream.getState());
        RuntimeEnvironment.getApplication().sendBroadcast(order.putExtra("controller_order", "order_play"));
        idle(100);
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
    }

    /** A head unit without mobile data (no such network) loses Wi-Fi: the stream pauses. */
    @Test
    public void wifiLostWithoutMobileDataPausesTheStream() throws Exception {
        enterRoom(0);
        assertTrue(plays(server.hosts().get(0).topic.rtmp_url));
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null entry removes mobile network info, so no mobile data is left when the change is
        // broadcast.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(100);
        assertEquals(ShadowMediaPlayer.State.PAUSED, stream.getState());
    }

    @Test
    public void callingServiceFromTheRoomPausesTheStreamUntilTheRoomIsBack() throws Exception {
        LiveAnchorActivity room = enterRoom(0);
        assertTrue(plays(server.hosts().get(0).topic.rtmp_url));
        ShadowMediaPlayer stream = players.get(players.size() - 1);
        room.findViewById(R.id.fl_service).performClick();
        // The voice button of the service panel, which fl_service opened.
        room.findViewById(R.id.ll_voice_btn).performClick();
        assertStarted(CustomServiceActivity.class, nextStarted(1000));
        assertEquals(ShadowMediaPlayer.State.PAUSED, stream.getState());
        // Pausing and resuming the room stands for coming back from the service screen.
        roomController.pause().resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, stream.getState());
    }

    @Test
    public void voiceMessageRecordedIsSentToTheGroupAndShown() throws Exception {
        TIMManager anchor = anchorSession(server.hosts().get(0));
        LiveAnchorActivity room = enterRoom(0);
        assertTrue(idleUntil(() -> chatTexts(room).size() > 0, 5000));
        room.findViewById(R.id.fl_aideo).performClick();
        View button = room.findViewById(R.id.ll_voice_btn);
        button.performClick();
        // Reads the private recorderUtils of the room's ServiceOrVoiceView to learn the file path
        // it records to.
        Field recorder = ServiceOrVoiceView.class.getDeclaredField("recorderUtils");
        recorder.setAccessible(true);
        // Robolectric's recorder writes nothing: the clip the microphone would have made
        Files.write(Paths.get(((RecorderUtils) recorder.get(room.findViewById(R.id.sovv_view))).getFilePath()),
                new byte[] {35, 33, 65, 77, 82, 10});
        // About 1200 ms between starting and stopping, so the test expects a one-second clip:
        // "sound 1" at the anchor and "1’" in the chat.
        idle(1200);
        button.performClick();
        assertTrue(idleUntil(() -> anchorReceived.contains("sound 1"), 3000));
        assertTrue(idleUntil(() -> chatTexts(room).contains("1’"), 3000));
        anchor.logout(null);
    }

    @Test
    public void scrollingUpLoadsOlderMessages() throws Exception {
        BackendServer.Host host = server.hosts().get(0);
        TIMManager anchor = anchorSession(host);
        TIMConversation group = anchor.getConversation(TIMConversationType.Group, host.chat_room);
        // 1 text, then 199 custom messages, then 1 text makes 201 messages, so the newest 200
        // leave out the earliest text.
        group.sendMessage(text("最早的消息"), null);
        for (int i = 0; i < 199; i++) {   // a page is 200: these push the first message off it
            group.sendMessage(message(new TIMCustomElem()), null);
        }
        group.sendMessage(text("最新的消息"), null);
        LiveAnchorActivity room = enterRoom(0);
        ListView chat = room.findViewById(R.id.lv_chat);
        assertTrue(idleUntil(() -> chat.getChildCount() > 0 && chatTexts(room).contains("最新的消息"), 5000));
        // Before any scrolling, the earliest text is not loaded.
        assertFalse(chatTexts(room).contains("最早的消息"));
        // A drag downward from y 10 to 300 at the top of the list pulls it, asking for older
        // messages.
        touch(chat, 10, 150, 300, 300);
        assertTrue(idleUntil(() -> chatTexts(room).contains("最早的消息"), 3000));
        anchor.logout(null);
    }

    /** The IM identifiers of the listeners in the room's strip, in its order. */
    private static List<String> listenerIds(LiveAnchorActivity room) {
        LiveAnchorView strip = room.findViewById(R.id.liveAnchorView);
        // Keeps the strip's order, so indexes match adapter positions in recv_user_list.
        return strip.getTIMUserProfiles().stream().map(TIMUserProfile::getIdentifier).collect(Collectors.toList());
    }

    /** Taps the avatar of the first listener in the room's strip whose IM identifier starts so. */
    private static void tapListener(LiveAnchorActivity room, String identifier) {
        List<String> ids = listenerIds(room);
        // Picks the first identifier with that prefix; get() throws if no listener matches.
        int position = ids.indexOf(ids.stream().filter(id -> id.startsWith(identifier)).findFirst().get());
        RecyclerView list = room.findViewById(R.id.recv_user_list);
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.civ_item_user_photo).performClick();
    }

    /** The portrait of the profile card that the last tap opened, once it shows the user's name. */
    private static View cardPortrait(String name) {
        // The newest popup may still be the card from an earlier tap, so waiting for this user's
        // name makes sure the card belongs to this tap.
        assertTrue(idleUntil(() -> {
            PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return card != null && card.isShowing() && name.equals(((TextView) card.getContentView()
                    .findViewById(R.id.tv_mini_user_name)).getText().toString());
        }, 3000));
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.civ_user_mini_photo);
    }

    @Test
    public void listenersStripOpensTheCardsAndTheOwnPage() throws Exception {
        BackendServer.User other = server.user("13900000001");
        TIMManager session = imSession(other.identify);
        // The other user joins room 1's group on their own session before the app user enters it.
        TIMGroupManager.getInstance(session).applyJoinGroup(server.hosts().get(1).chat_room, "", null);
        LiveAnchorActivity room = enterRoom(1);   // not the room that the follow test follows
        String me = TIMManager.getInstance().getLoginUser();
        assertTrue(idleUntil(() -> {
            List<String> ids = listenerIds(room);
            // Waits until the strip holds the user, the other user and at least one listener whose
            // identifier starts with TR.
            return ids.contains(me) && ids.contains(other.identify) && ids.stream().anyMatch(id -> id.startsWith("TR"));
        }, 5000));
        // Follows this room's anchor, so the user's own page later has a subscription.
        room.findViewById(R.id.iv_sub_state).performClick();
        assertTrue(idleUntil(() -> !server.subscriptions(userId).isEmpty(), 3000));

        tapListener(room, "TR");
        // Tapping a TR listener must give the guest notice and no card.
        assertEquals("该用户为游客，暂不支持查看个人资料", ShadowToast.getTextOfLatestToast());
        tapListener(room, other.identify);
        cardPortrait(other.name).performClick();
        assertStarted(OtherHomePageActivity.class, nextStarted(1000));
        tapListener(room, me);
        cardPortrait(server.user(PHONE).name).performClick();
        Intent intent = nextStarted(1000);
        assertStarted(HomePageActivity.class, intent);
        HomePageActivity page = start(intent);
        // Once a subscription exists, the subscribe tip must be hidden, and the coin label must be
        // loaded.
        assertTrue(idleUntil(() -> !page.findViewById(R.id.tv_subscribe_tip).isShown()
                && ((TextView) page.findViewById(R.id.tv_coin_count)).getText().toString().endsWith("币"), 5000));
        // Parallel arrays: tapping entries[i] must start screens[i].
        int[] entries = {R.id.ll_follow, R.id.tv_encounter_sum_count, R.id.ll_my_subscribe, R.id.ll_collect, R.id.iv_right};
        Class<?>[] screens = {FollowActivity.class, EnCountersActivity.class, SubscribeActivity.class,
                CollectionActivity.class, AboutUsActivity.class};
        pastQuickTapGuard();
        for (int i = 0; i < entries.length; i++) {
            page.findViewById(entries[i]).performClick();
            assertStarted(screens[i].asSubclass(Activity.class), nextStarted(1000));
        }
        session.logout(null);
    }

    @Test
    public void listeningTwoMinutesEarnsACoin() throws Exception {
        enterRoom(0);
        int coins = server.coins(userId);
        // Advances the main looper clock by 120 s, running every task posted within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // Two minutes of listening must add exactly one coin to the balance read before.
        assertTrue(idleUntil(() -> server.coins(userId) == coins + 1, 3000));
    }
}
