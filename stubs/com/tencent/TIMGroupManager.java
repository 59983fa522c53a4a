// Stand-in for the Tencent IM SDK (com.tencent imsdk): group membership in the in-process IM hub.
// A group exists from its first join. getInstance() acts for the app's session,
// getInstance(session) for another identity's (see TIMManager).
package com.tencent;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager(TIMManager.getInstance());

    private final TIMManager session;

    private TIMGroupManager(TIMManager session) {
        this.session = session;
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    public static TIMGroupManager getInstance(TIMManager session) {
        return new TIMGroupManager(session);
    }

    /** Joins at once; 10013 when already a member. */
    public void applyJoinGroup(String groupId, String reason, TIMCallBack cb) {
        synchronized (IMHub.class) {
            String me = session.identifier;
            if (me == null) {
                IMHub.fail(cb, IMHub.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            if (TextUtils.isEmpty(groupId)) {
                IMHub.fail(cb, IMHub.ERR_PARAM, "invalid group id");
                return;
            }
            Set<String> members = IMHub.groups.get(groupId);
            if (members == null) {
                members = new LinkedHashSet<>();
                IMHub.groups.put(groupId, members);
            }
            if (!members.add(me)) {
                IMHub.fail(cb, IMHub.ERR_ALREADY_MEMBER, "already group member");
                return;
            }
        }
        IMHub.ok(cb);
    }

    /** Leaves the group; 10007 when not a member. */
    public void quitGroup(String groupId, TIMCallBack cb) {
        synchronized (IMHub.class) {
            String me = session.identifier;
            if (me == null) {
                IMHub.fail(cb, IMHub.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Set<String> members = IMHub.groups.get(groupId);
            if (members == null || !members.remove(me)) {
                IMHub.fail(cb, IMHub.ERR_NOT_MEMBER, "not a group member");
                return;
            }
        }
        IMHub.ok(cb);
    }

    /** The members in order of joining; 10010 for a group nobody has joined. */
    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        synchronized (IMHub.class) {
            if (session.identifier == null) {
                IMHub.fail(cb, IMHub.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            Set<String> members = IMHub.groups.get(groupId);
            if (members == null) {
                IMHub.fail(cb, IMHub.ERR_NO_GROUP, "group not found");
                return;
            }
            for (String member : members) {
                list.add(new TIMGroupMemberInfo(member));
            }
        }
        IMHub.value(cb, list);
    }
}
