/*
 * LitePal record for one visitor account: an id, an IM id and a user signature, saved and read
 * back by AnonymousUserManager.
 */
package com.lantera.qinghua.entity;

import org.litepal.crud.DataSupport;

public class AnonymousUserInfo extends DataSupport {
    public String mId;
    public String mImId;
    public String mUserSig;


    /**
     * Empty strings rather than null, so a freshly built object can be read without null checks.
     */
    public AnonymousUserInfo(){
        mId="";
        mImId="";
        mUserSig="";
    }


    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public String getImId() {
        return mImId;
    }

    public void setImId(String mImId) {
        this.mImId = mImId;
    }

    public String getUserSig() {
        return mUserSig;
    }

    public void setUserSig(String mUserSig) {
        this.mUserSig = mUserSig;
    }
}
