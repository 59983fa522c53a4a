// Stand-in for the Tencent IM SDK (com.tencent imsdk): profiles in the in-process IM hub. The
// setters change the logged-in identity's own profile. getInstance() acts for the app's session,
// getInstance(session) for another identity's (see TIMManager).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager(TIMManager.getInstance());

    private final TIMManager session;

    private TIMFriendshipManager(TIMManager session) {
        this.session = session;
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    public static TIMFriendshipManager getInstance(TIMManager session) {
        return new TIMFriendshipManager(session);
    }

    /** The profiles of the given identifiers that the hub knows, in the order asked. */
    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        List<TIMUserProfile> list = new ArrayList<>();
        synchronized (IMHub.class) {
            if (session.identifier == null) {
                IMHub.fail(cb, IMHub.ERR_NOT_LOGGED_IN, "not logged in");
                return;
            }
            for (String id : identifiers) {
                TIMUserProfile profile = IMHub.profiles.get(id);
                if (profile != null) {
                    list.add(profile.copy());
                }
            }
        }
        IMHub.value(cb, list);
    }

    public void setNickName(String nickName, TIMCallBack cb) {
        TIMUserProfile self = selfProfile(cb);
        if (self != null) {
            self.nickName = nickName;
            IMHub.ok(cb);
        }
    }

    public void setFaceUrl(String faceUrl, TIMCallBack cb) {
        TIMUserProfile self = selfProfile(cb);
        if (self != null) {
            self.faceUrl = faceUrl;
            IMHub.ok(cb);
        }
    }

    public void setGender(TIMFriendGenderType gender, TIMCallBack cb) {
        TIMUserProfile self = selfProfile(cb);
        if (self != null) {
            self.gender = gender;
            IMHub.ok(cb);
        }
    }

    public void setSelfSignature(String signature, TIMCallBack cb) {
        TIMUserProfile self = selfProfile(cb);
        if (self != null) {
            self.selfSignature = signature;
            IMHub.ok(cb);
        }
    }

    /** Sets a custom tag; a tag missing from the session's initFriendshipSettings fails with 6017. */
    public void setCustomInfo(String tag, byte[] value, TIMCallBack cb) {
        if (!session.customTags.isEmpty() && !session.customTags.contains(tag)) {
            IMHub.fail(cb, IMHub.ERR_PARAM, "custom tag not registered: " + tag);
            return;
        }
        TIMUserProfile self = selfProfile(cb);
        if (self != null) {
            synchronized (IMHub.class) {
                self.customInfo.put(tag, value);
            }
            IMHub.ok(cb);
        }
    }

    private TIMUserProfile selfProfile(TIMCallBack cb) {
        synchronized (IMHub.class) {
            String me = session.identifier;
            if (me == null) {
                IMHub.fail(cb, IMHub.ERR_NOT_LOGGED_IN, "not logged in");
                return null;
            }
            return IMHub.profiles.get(me);
        }
    }
}
