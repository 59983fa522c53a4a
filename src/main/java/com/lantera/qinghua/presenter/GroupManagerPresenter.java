/*
 * Thin static wrappers over the Tencent IM group manager singleton: one sends a request to join a
 * group with a reason, the other leaves a group, and each result arrives through the given
 * TIMCallBack.
 */
package com.lantera.qinghua.presenter;

import com.tencent.TIMCallBack;
import com.tencent.TIMGroupManager;

/**
 * 群组管理：加群、退群
 */
public class GroupManagerPresenter {

    /**
     * 申请加入群组；已是群成员时回调错误码10013
     */
    public static void applyJoinGroup(String groupId, String reason, TIMCallBack callBack) {
        TIMGroupManager.getInstance().applyJoinGroup(groupId, reason, callBack);
    }

    /**
     * 退出群组
     */
    public static void quitGroup(String groupId, TIMCallBack callBack) {
        TIMGroupManager.getInstance().quitGroup(groupId, callBack);
    }
}
