// Stand-in for the Tencent IM SDK (com.tencent imsdk): a user's profile as the IM hub keeps it
// (nickname, face URL, gender, self signature and the custom tags, e.g. Tag_Profile_Custom_*).
package com.tencent;

import com.tencent.imcore.FriendProfile;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class TIMUserProfile {
    String identifier;
    String nickName = "";
    String faceUrl = "";
    String selfSignature = "";
    TIMFriendGenderType gender = TIMFriendGenderType.Unknown;
    final Map<String, byte[]> customInfo = new LinkedHashMap<>();

    /** A profile built on the client from its raw fields (the app uses it for virtual listeners). */
    public TIMUserProfile(FriendProfile profile) {
        identifier = profile.getSIdentifier();
        if (profile.getSNickname() != null) {
            nickName = new String(profile.getSNickname(), StandardCharsets.UTF_8);
        }
        if (profile.getSFaceURL() != null) {
            faceUrl = new String(profile.getSFaceURL(), StandardCharsets.UTF_8);
        }
        if (profile.getCustom_info() != null) {
            customInfo.putAll(profile.getCustom_info().asMap());
        }
    }

    TIMUserProfile(String identifier) {
        this.identifier = identifier;
    }

    /** A copy, so what the hub keeps is not changed through what it hands out. */
    TIMUserProfile copy() {
        TIMUserProfile p = new TIMUserProfile(identifier);
        p.nickName = nickName;
        p.faceUrl = faceUrl;
        p.selfSignature = selfSignature;
        p.gender = gender;
        p.customInfo.putAll(customInfo);
        return p;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public TIMFriendGenderType getGender() {
        return gender;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
