/*
 * Adapts a TIM user profile to ProfileSummary, giving avatar resource 0 and no description.
 */
package com.lantera.qinghua.model.txim;

import com.tencent.TIMUserProfile;

public class FriendProfile implements ProfileSummary {
    /**
     * The URL, identifier and name getters read this field without a null check.
     */
    private TIMUserProfile profile;

    public FriendProfile(TIMUserProfile profile){
        this.profile = profile;
    }

    @Override
    public int getAvatarRes() {
        return 0;
    }

    @Override
    public String getAvatarUrl() {
        return profile.getFaceUrl();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public String getIdentify() {
        return profile.getIdentifier();
    }

    @Override
    public String getName() {
        return profile.getNickName();
    }
}
