/*
 * Drives the app through the client SDK and checks the code each call answers with. bind creates
 * QHService, registers its binder for the SDK's bind, calls init and requires the init code. Every
 * listener callback appends "ok" or "fail" plus the code to answers. answer() takes entries oldest
 * first, and some tests compare the whole list after idling, so an extra answer fails. The tests
 * cover the home screen, entering, switching and leaving live rooms, gifts against the server's
 * coin count, a raw AIDL client, no login and no init. After each test the SDK singleton is
 * cleared so the next test does not start with it.
 */
package fm.qinghua.sdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.lantera.qinghua.AppRobolectricTest;
import com.lantera.qinghua.R;
import com.lantera.qinghua.aidl.QHService;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.ui.HomeActivity;
import com.lantera.qinghua.ui.live.LiveAnchorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import fm.qinghua.aidl.QHIservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Another app on the head unit drives this one through the client SDK: it binds to
 * aidl/QHService with QHServiceManager.init and reads the codes that come back.
 */
public class QHServiceManagerTest extends AppRobolectricTest {
    private static final String PHONE = "13900000001";

    /** What comes back through the listener: "ok <code>" or "fail <code>". */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Records each answer's code and drops msg; a disconnect also lands in answers, so an
     * unexpected one shows up in the list checks.
     */
    private final QHOnServiceListener listener = new QHOnServiceListener() {
        @Override
        public void onSucess(int code, String msg) {
            answers.add("ok " + code);
        }

        @Override
        public void onFail(int code, String msg) {
            answers.add("fail " + code);
        }

        @Override
        public void onDisconnect() {
            answers.add("disconnected");
        }
    };

    /**
     * Every data source gets MediaInfo(3000, 0): a 3000 ms length and no preparation delay.
     */
    @Before
    public void media() {
        // Robolectric's MediaPlayer plays only media it is told about (the room's stream).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void newCallerProcess() throws ReflectiveOperationException {
        // QHServiceManager keeps its instance in the static mQhServiceManager; setting it to null
        // drops this test's bound instance and listener.
        Field sdk = QHServiceManager.class.getDeclaredField("mQhServiceManager");
        sdk.setAccessible(true);
        sdk.set(null, null);
    }

    /** The next answer within 5 s. */
    private String answer() {
        assertTrue("no answer", idleUntil(() -> !answers.isEmpty(), 5000));
        // Entries are removed oldest first, so consecutive answer() calls read the answers in
        // arrival order.
        return answers.remove(0);
    }

    private static String anchorOf(Intent room) {
        // The room intent carries the anchor as a Serializable under AppConstants.PARAM_ANCHOR;
        // its id is compared with the server's host id.
        return ((AnchorListInfo.Anchor) room.getSerializableExtra(AppConstants.PARAM_ANCHOR)).id;
    }

    /** init, with the system binding the app's QHService as it does for the SDK's intent. */
    private QHServiceManager bind() {
        // The service is built and created directly. The binder its onBind returns is registered
        // with the shadow application under QHService's component, so the SDK's bindService
        // receives that binder.
        QHService service = Robolectric.buildService(QHService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), QHService.class),
                service.onBind(new Intent("com.qinghua.carservice")));
        QHServiceManager sdk = QHServiceManager.getInstance();
        sdk.init(RuntimeEnvironment.getApplication(), listener);
        // init answers through the listener, and bind fails the test unless the first answer is
        // "ok 30001".
        assertEquals("ok 30001", answer());
        return sdk;
    }

    @Test
    public void callsFromAnotherAppDriveTheHomeScreenAndALiveRoom() throws Exception {
        String userId = loginUser(PHONE).data.id;
        Activity home = follow(launch(), 10_000);
        assertTrue(home.getClass().getName(), home instanceof HomeActivity);
        RecyclerView list = home.findViewById(R.id.rv_home_anchor);
        // The SDK is bound only once the home list shows rows; pageDown is the first call made on
        // it.
        assertTrue("list shown", idleUntil(() -> list.getChildCount() > 0, 5000));
        QHServiceManager sdk = bind();

        sdk.pageDown(listener);
        assertEquals("ok 30006", answer());

        BackendServer.Host host = server.hosts().get(0);
        // The room is requested by the first host's name inside the phrase. The call must answer,
        // and the started intent must name that host; the test then starts the room itself.
        sdk.enterRoom("进入" + host.name + "的直播间", listener);
        assertEquals("ok 30017", answer());
        Intent room = nextStarted(1000);
        assertNotNull(room);
        assertEquals(host.id, anchorOf(room));
        LiveAnchorActivity live = start(room);

        // Gift costs are checked against the server's coin count for this user: ROSE takes one
        // coin, and the failed gift leaves the count unchanged.
        int coins = server.coins(userId);
        sdk.sendGift(QHGift.ROSE, listener);
        assertEquals("ok 30007", answer());
        assertEquals(coins - 1, server.coins(userId));
        sdk.sendGift(QHGift.CHOKING, listener);   // 100 coins, more than the user has left
        assertEquals("fail 30008", answer());
        assertEquals(coins - 1, server.coins(userId));

        sdk.exitRoom(listener);
        assertEquals("ok 30012", answer());
        assertTrue(live.isFinishing());
        // The extra idle gives a late second answer time to arrive before the list must be empty.
        idle(500);
        assertEquals("one answer a call", "[]", answers.toString());
    }

    @Test
    public void aRawAidlClientIsToldWhetherHomeSentItsBroadcast() throws Exception {
        loginUser(PHONE);
        assertTrue(follow(launch(), 10_000) instanceof HomeActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));   // the load-complete broadcast's latest time
        // A fresh service whose binder is used directly through Stub.asInterface, with the
        // listener as the AIDL callback; after five seconds of main-looper time the answer must be
        // "ok 30032".
        QHService service = Robolectric.buildService(QHService.class).create().get();
        // a raw AIDL client, without QHServiceManager (the SDK's listener is an OnServiceListener stub)
        QHIservice.Stub.asInterface(service.onBind(new Intent("com.qinghua.carservice"))).checkBroadSend(listener);
        assertEquals("ok 30032", answer());
    }

    @Test
    public void enteringARoomByNameAnswersOnce() throws Exception {
        loginUser(PHONE);
        assertTrue(follow(launch(), 10_000) instanceof HomeActivity);
        QHServiceManager sdk = bind();
        BackendServer.Host third = server.hosts().get(2);
        // Two calls back to back before any wait: the known name answers ok and the unknown one
        // fail, in that order. The first started intent, read with nextStarted(0), is the third
        // host's room.
        sdk.enterRoom("进入" + third.name + "的直播间", listener);
        sdk.enterRoom("进入没有这个人的直播间", listener);
        idle(500);
        assertEquals("[ok 30017, fail 30018]", answers.toString());
        assertEquals(third.id, anchorOf(nextStarted(0)));
    }

    @Test
    public void enteringARoomNamedWithoutTheMarkerOrNumberedBeyondTheListAnswers() throws Exception {
        loginUser(PHONE);
        assertTrue(follow(launch(), 10_000) instanceof HomeActivity);
        QHServiceManager sdk = bind();
        BackendServer.Host second = server.hosts().get(1);
        // The phrase here drops the 的 between name and 直播间 and must still find the second host;
        // "进入99号直播间" names a room by number past the host list, and that call fails.
        sdk.enterRoom("进入" + second.name + "直播间", listener);
        assertEquals("ok 30017", answer());
        assertEquals(second.id, anchorOf(nextStarted(0)));
        sdk.enterRoom("进入99号直播间", listener);
        assertEquals("fail 30018", answer());
    }

    /** The room the last call started, created and resumed; the one it replaced is destroyed after, as Android does. */
    private ActivityController<LiveAnchorActivity> switchedTo(ActivityController<LiveAnchorActivity> old, int host) {
        assertEquals("ok 30017", answer());
        Intent intent = nextStarted(1000);
        assertEquals(server.hosts().get(host).id, anchorOf(intent));
        // setup() creates, starts and resumes the new room from the intent just started.
        ActivityController<LiveAnchorActivity> room = Robolectric.buildActivity(LiveAnchorActivity.class, intent).setup();
        // the room joins its group and greets it first: a room closed before its greeting's reply crashes on it
        idle(SETTLE_MS);
        // Only after the settle is the replaced room, which must already be finishing, taken
        // through pause, stop and destroy; the first switch passes null because no room is
        // replaced.
        if (old != null) {
            assertTrue(old.get().isFinishing());
            old.pause().stop().destroy();
        }
        return room;
    }

    @Test
    public void afterARoomSwitchTheCallsActOnTheRoomOnScreen() throws Exception {
        loginUser(PHONE);
        assertTrue(follow(launch(), 10_000) instanceof HomeActivity);
        QHServiceManager sdk = bind();
        // With no room open, liveNext fails with 30016 as the only answer after 500 ms; the list
        // is then cleared for the answers that follow.
        sdk.liveNext(listener);
        idle(500);
        assertEquals("[fail 30016]", answers.toString());
        answers.clear();
        // Index of the last host, where livePrevious from host 0 must land.
        int last = server.hosts().size() - 1;

        sdk.enterRoom("进入" + server.hosts().get(0).name + "的直播间", listener);
        ActivityController<LiveAnchorActivity> room = switchedTo(null, 0);
        sdk.liveNext(listener);
        // liveNext from host 0 must start host 1's room and finish host 0's.
        room = switchedTo(room, 1);
        sdk.exitRoom(listener);
        assertEquals("ok 30012", answer());
        assertTrue(room.get().isFinishing());
        // exitRoom only finishes the room, so the test destroys it itself, as switchedTo does for
        // a replaced room.
        room.pause().stop().destroy();

        sdk.enterRoom("进入" + server.hosts().get(0).name + "的直播间", listener);
        room = switchedTo(null, 0);
        sdk.livePrevious(listener);
        room = switchedTo(room, last);
        // exitApp answers 30036 and finishes the room on screen.
        sdk.exitApp(listener);
        assertEquals("ok 30036", answer());
        assertTrue(room.get().isFinishing());
    }

    @Test
    public void withoutALoginTheCallsAnswerTheirFailureCodes() {
        // No loginUser here, so the app launches with no stored user; each call must answer its
        // own failure code, one answer per call.
        follow(launch(), 10_000);
        QHServiceManager sdk = bind();
        sdk.enterRoom("进入" + server.hosts().get(0).name + "的直播间", listener);
        assertEquals("fail 10001", answer());
        sdk.pageDown(listener);
        assertEquals("fail 30005", answer());
        sdk.sendGift(QHGift.ROSE, listener);
        assertEquals("fail 30008", answer());
        sdk.exitRoom(listener);
        assertEquals("fail 30011", answer());
        sdk.callCustomService(listener);
        assertEquals("fail 30019", answer());
    }

    @Test
    public void beforeInitTheCallsAnswerNotInitialised() {
        // getInstance with neither init nor bind. The three calls' answers are already in the
        // list, in call order, without any idling.
        QHServiceManager sdk = QHServiceManager.getInstance();
        sdk.pageDown(listener);
        sdk.enterRoom("进入晓晓的直播间", listener);
        sdk.sendGift("送一朵玫瑰", listener);
        assertEquals("[fail 30005, fail 30018, fail 30008]", answers.toString());
    }
}
