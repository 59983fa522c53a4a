// Stand-in for the Tencent IM service behind the SDK (com.tencent imsdk): the in-process hub that
// all sessions (TIMManager) share. It holds the logged-in sessions, the profiles of the accounts
// that have logged in, the groups with their members and the history of each conversation, and
// delivers messages to the listeners of the receiving sessions on the main looper.
package com.tencent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class IMHub {
    static final String VERSION = "imhub-1";
    static final String SIG_PREFIX = "sig-";

    static final int ERR_FILE = 6004;
    static final int ERR_NOT_INIT = 6013;
    static final int ERR_NOT_LOGGED_IN = 6014;
    static final int ERR_PARAM = 6017;
    static final int ERR_SIG = 6206;
    static final int ERR_NOT_MEMBER = 10007;
    static final int ERR_NO_GROUP = 10010;
    static final int ERR_ALREADY_MEMBER = 10013;

    private static final AtomicLong seq = new AtomicLong();
    /** Logged-in sessions by identifier. */
    static final Map<String, TIMManager> online = new HashMap<>();
    /** Profiles of every identifier that has logged in. */
    static final Map<String, TIMUserProfile> profiles = new HashMap<>();
    /** Members of each group, by group id. */
    static final Map<String, Set<String>> groups = new HashMap<>();
    /** Sent messages of each conversation, oldest first, each seen from its sender. */
    private static final Map<String, List<TIMMessage>> threads = new HashMap<>();

    private static Application watched;
    private static int startedActivities;

    private IMHub() {
    }

    static String nextId() {
        return "msg-" + seq.incrementAndGet();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void ok(final TIMCallBack cb) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess();
                }
            });
        }
    }

    static void fail(final TIMCallBack cb, final int code, final String desc) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }

    static <T> void value(final TIMValueCallBack<T> cb, final T value) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(value);
                }
            });
        }
    }

    static void fail(final TIMValueCallBack<?> cb, final int code, final String desc) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.onError(code, desc);
                }
            });
        }
    }

    static void login(TIMManager session, TIMUser user, String sig, TIMCallBack cb) {
        if (!session.initialised) {
            fail(cb, ERR_NOT_INIT, "sdk not initialized");
            return;
        }
        String id = user == null ? null : user.getIdentifier();
        if (TextUtils.isEmpty(id) || sig == null) {
            fail(cb, ERR_PARAM, "invalid parameters");
            return;
        }
        // A signature is accepted here only when it is SIG_PREFIX followed by the identifier (for
        // user u1, exactly "sig-u1"), unlike the real IM service, which checks a UserSig signed
        // with the app's key.
        if (!sig.equals(SIG_PREFIX + id)) {
            fail(cb, ERR_SIG, "usersig expired or invalid");
            return;
        }
        TIMManager kicked;
        synchronized (IMHub.class) {
            if (session.identifier != null) {
                online.remove(session.identifier);
            }
            kicked = online.put(id, session);
            if (kicked != null) {
                kicked.identifier = null;
            }
            session.identifier = id;
            if (!profiles.containsKey(id)) {
                profiles.put(id, new TIMUserProfile(id));
            }
        }
        if (kicked != null && kicked.userStatusListener != null) {
            final TIMUserStatusListener listener = kicked.userStatusListener;
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onForceOffline();
                }
            });
        }
        ok(cb);
        final TIMRefreshListener refresh = session.refreshListener;
        if (refresh != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    refresh.onRefresh();
                }
            });
        }
    }

    static void logout(TIMManager session, TIMCallBack cb) {
        synchronized (IMHub.class) {
            if (session.identifier != null) {
                online.remove(session.identifier);
                session.identifier = null;
            }
        }
        ok(cb);
    }

    private static String threadKey(TIMConversationType type, String self, String peer) {
        if (type == TIMConversationType.Group) {
            return "g:" + peer;
        }
        return self.compareTo(peer) < 0 ? "c:" + self + "|" + peer : "c:" + peer + "|" + self;
    }

    static void send(TIMConversation conv, TIMMessage msg, TIMValueCallBack<TIMMessage> cb, boolean keep) {
        TIMManager from = conv.session;
        TIMMessage sent;
        List<TIMManager> receivers = new ArrayList<>();
        synchronized (IMHub.class) {
            if (msg != null) {
                msg.conversation = conv;   // a message whose send fails still belongs to it
            }
            String me = from.identifier;
            if (me == null) {
                fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (msg == null || msg.elements.isEmpty() || TextUtils.isEmpty(conv.getPeer())) {
                fail(cb, ERR_PARAM, "empty message or peer");
                return;
            }
            for (TIMElem elem : msg.elements) {
                if (elem instanceof TIMSoundElem && !((TIMSoundElem) elem).upload()) {
                    fail(cb, ERR_FILE, "sound file not found");
                    return;
                }
            }
            if (msg.sent) {
                msg.msgId = nextId();
            }
            msg.sent = true;
            msg.sender = me;
            msg.self = true;
            msg.timestamp = System.currentTimeMillis() / 1000;
            msg.conversation = conv;
            msg.senderProfile = profiles.get(me).copy();
            sent = msg.viewFor(from);
            if (keep) {
                String key = threadKey(conv.getType(), me, conv.getPeer());
                List<TIMMessage> thread = threads.get(key);
                if (thread == null) {
                    thread = new ArrayList<>();
                    threads.put(key, thread);
                }
                thread.add(sent);
            }
            if (conv.getType() == TIMConversationType.Group) {
                Set<String> members = groups.get(conv.getPeer());
                if (members != null) {
                    for (String member : members) {
                        if (!member.equals(me) && online.containsKey(member)) {
                            receivers.add(online.get(member));
                        }
                    }
                }
            } else if (!conv.getPeer().equals(me) && online.containsKey(conv.getPeer())) {
                receivers.add(online.get(conv.getPeer()));
            }
        }
        value(cb, msg);
        // Only sessions logged in within this process when the message is sent receive it. Unlike
        // the real IM service, a member who is offline gets nothing on a later login and can see
        // the message only through history, and only when it was kept.
        for (TIMManager receiver : receivers) {
            deliver(receiver, sent, keep);
        }
    }

    private static void deliver(final TIMManager receiver, TIMMessage sent, final boolean offlinePush) {
        final String id = receiver.identifier;
        if (id == null) {
            return;
        }
        final TIMMessage msg = sent.viewFor(receiver);
        post(new Runnable() {
            @Override
            public void run() {
                if (!id.equals(receiver.identifier)) {
                    return;
                }
                List<TIMMessage> msgs = new ArrayList<>();
                msgs.add(msg);
                for (TIMMessageListener listener : receiver.messageListeners) {
                    if (listener.onNewMessages(msgs)) {
                        break;
                    }
                }
                if (offlinePush && receiver.offlinePushEnabled && receiver.offlinePushListener != null
                        && inBackground()) {
                    receiver.offlinePushListener.handleNotification(new TIMOfflinePushNotification(msg));
                }
            }
        });
    }

    static void history(TIMConversation conv, int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = new ArrayList<>();
        synchronized (IMHub.class) {
            String me = conv.session.identifier;
            if (me == null) {
                fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            List<TIMMessage> thread = threads.get(threadKey(conv.getType(), me, conv.getPeer()));
            if (thread != null) {
                int end = thread.size();
                if (last != null) {
                    end = 0;
                    while (end < thread.size() && !thread.get(end).msgId.equals(last.msgId)
                            && thread.get(end).timestamp <= last.timestamp) {
                        end++;
                    }
                }
                for (int i = end - 1; i >= 0 && page.size() < count; i--) {
                    page.add(thread.get(i).viewFor(conv.session));
                }
            }
        }
        value(cb, page);
    }

    /** Counts the app's started activities, so the hub knows when it is in the background. */
    static synchronized void watchActivities(Context context) {
        Context app = context.getApplicationContext();
        if (!(app instanceof Application) || app == watched) {
            return;
        }
        final Application application = (Application) app;
        watched = application;
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                synchronized (IMHub.class) {
                    if (watched == application) {
                        startedActivities++;
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                synchronized (IMHub.class) {
                    if (watched == application && startedActivities > 0) {
                        startedActivities--;
                    }
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static synchronized boolean inBackground() {
        return watched != null && startedActivities == 0;
    }
}
