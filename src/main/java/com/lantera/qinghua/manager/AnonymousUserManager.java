/*
 * Keeps the current visitor account in memory and in a single LitePal table row.
 * updateAnonymousUser replaces both the stored row and the cache, while getAnonymousUserInfo
 * serves the cache and loads the first stored row on a miss.
 */
package com.lantera.qinghua.manager;

import com.lantera.qinghua.entity.AnonymousUserInfo;
import com.lantera.qinghua.utils.LogUtils;

import java.util.List;

import org.litepal.crud.DataSupport;

public class AnonymousUserManager {

    public static AnonymousUserManager get() {
        return mInstance;
    }

    private final String TAG = getClass().getSimpleName();
    private AnonymousUserInfo mAnonymousUser;
    /**
     * Created eagerly when the class loads, so get() never returns null.
     */
    private volatile static AnonymousUserManager mInstance = new AnonymousUserManager();

    private AnonymousUserManager() {
    }

    /**
     * Null input is ignored. Otherwise every old row is deleted first so the table holds only this
     * user, and a failed delete is just logged before the save still runs.
     */
    public void updateAnonymousUser(final AnonymousUserInfo user) {
        if (user != null) {
            try {
                DataSupport.deleteAll(AnonymousUserInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            user.save();
            mAnonymousUser = user;
        }
    }

    public AnonymousUserInfo getAnonymousUserInfo() {
        if (mAnonymousUser == null) {
            mAnonymousUser = getAnonymousUserFromDB();
        }
        // With nothing stored, an empty new object is returned but not cached, so the next call
        // queries the database again.
        return mAnonymousUser == null ? new AnonymousUserInfo() : mAnonymousUser;
    }


    private AnonymousUserInfo getAnonymousUserFromDB() {
        try {
            List<AnonymousUserInfo> users = DataSupport.findAll(AnonymousUserInfo.class);
            if (users != null && users.size() > 0) {
                LogUtils.e(TAG, "读取数据库中 游客数据:" + users.get(0).getId() + ":" + users.get(0).getImId() + ":"
                        + users.get(0).getUserSig().length());
                return users.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
