/*
 * Stand-in for the Tencent IM SDK (com.tencent imsdk) TIMManager, over an in-process IM hub
 * (IMHub). Each TIMManager is one client session of the hub; getInstance() is the app's own.
 *
 * Login: identifier and sig, where the backend stand-in issues sig = "sig-" + identifier. Errors:
 * 6013 login before init, 6017 no identifier or sig, 6206 wrong sig (the app then fetches a new
 * sig from the backend and logs in again), 6014 a call that needs a login without one. Logging in
 * with an identifier that another session holds ends that session (its onForceOffline).
 * Callbacks and listeners run on the main looper (under Robolectric: idle it).
 *
 * Another identity (an anchor in a room, an agent answering a service call) takes its own
 * session of the same hub, in the same process, and uses the same API as the app:
 *     TIMManager agent = TIMManager.newSession();               // ready to log in, no init needed
 *     TIMUser u = new TIMUser();
 *     u.setIdentifier("agent1");
 *     agent.login(0, u, "sig-agent1", callback);
 *     agent.addMessageListener(listener);                       // C2C to agent1, its groups' messages
 *     TIMMessage m = new TIMMessage();
 *     TIMCustomElem e = new TIMCustomElem();
 *     e.setData("{\"cmd\":\"accept\",\"info\":{\"room\":\"r1\"}}".getBytes(StandardCharsets.UTF_8));
 *     m.addElement(e);
 *     agent.getConversation(TIMConversationType.C2C, "user1").sendMessage(m, valueCallback);
 *     TIMGroupManager.getInstance(agent).applyJoinGroup("group1", "", callback);
 *     TIMFriendshipManager.getInstance(agent).setNickName("小蜜", callback);
 * A group message from the session goes to every other member logged in; TIMCustomElem's
 * setDesc/setExt give the text and ext of the offline-push notification of a message.
 */
package com.tencent;

import android.content.Context;

import com.tencent.qalsdk.service.QalService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    boolean initialised;
    /** The identifier logged in on this session; null when none is. */
    volatile String identifier;
    final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    TIMRefreshListener refreshListener;
    TIMUserStatusListener userStatusListener;
    TIMOfflinePushListener offlinePushListener;
    boolean offlinePushEnabled;
    TIMOfflinePushToken offlinePushToken;
    /** Custom profile tags this session may set; any tag while none are registered. */
    final List<String> customTags = new ArrayList<>();

    public static TIMManager getInstance() {
        return instance;
    }

    /** A further session of the same hub, for another identity. */
    public static TIMManager newSession() {
        TIMManager session = new TIMManager();
        session.initialised = true;
        return session;
    }

    public void init(Context context) {
        initialised = true;
        QalService.context = context.getApplicationContext();
        IMHub.watchActivities(context);
    }

    /** The hub sends no usage reports, so there is nothing to switch off. */
    public void disableAutoReport() {
    }

    public String getVersion() {
        return IMHub.VERSION;
    }

    public void initFriendshipSettings(long flags, List<String> customTags) {
        this.customTags.clear();
        if (customTags != null) {
            this.customTags.addAll(customTags);
        }
    }

    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        IMHub.login(this, user, userSig, cb);
    }

    public void logout(TIMCallBack cb) {
        IMHub.logout(this, cb);
    }

    /** The identifier logged in on this session, or null. */
    public String getLoginUser() {
        return identifier;
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    /** Told after each successful login of this session. */
    public void setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    public void configOfflinePushSettings(TIMOfflinePushSettings settings) {
        offlinePushEnabled = settings != null && settings.enabled;
    }

    public void setOfflinePushToken(TIMOfflinePushToken token) {
        offlinePushToken = token;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(this, type, peer);
    }
}
