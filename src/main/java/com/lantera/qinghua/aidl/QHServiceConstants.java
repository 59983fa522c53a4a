/*
 * Keeps process-wide values for the AIDL service code: mutable static fields for live-room state
 * and anchor data, plus fixed string names, all read and written without synchronization.
 */
package com.lantera.qinghua.aidl;

import com.lantera.qinghua.bean.AnchorListInfo;

import java.util.List;

/**
 * 常量类
 */
public class QHServiceConstants {

    /**
     * 进入直播间的标志位
     */
    public static boolean IN_LIVE = false;

    /**
     * These are compile-time constants, so classes using them get the values copied in when
     * compiled.
     */
    public static final String SP_FILE_NAME = "qinghua_service";
    public static final String SP_LIVE_ROOM_INDEX = "sp_live_room_index";
    public static final String SP_LIVE_ENTER = "sp_live_enter";
    public static final String SP_LIVE_ANCHOR_NAME = "sp_live_anchor_name";
    public static final String SP_USER_LOGIN = "sp_user_login";
    /**
     * 主播列表信息的字符串形式
     */
    public static String ANCHOR_LIST_JSON = "";
    /**
     * 当前直播的主播实体
     */
    public static AnchorListInfo.Anchor CURRENT_ANCHOR;
    /**
     * 主播列表
     */
    public static List<AnchorListInfo.Anchor> ANCHOR_LIST;

    /**
     * 当前房间数
     */
    public static int ANCHOR_ROOM_COUNT = -1;
}
