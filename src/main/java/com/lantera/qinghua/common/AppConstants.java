/*
 * Shared static state for the whole app. The mutable fields hold runtime flags and service keys
 * that are assigned elsewhere. The final fields name Intent extras and backend paths. Each path
 * starts with a slash and is appended to SERVE_URL, which stays empty until it is set.
 */
package com.lantera.qinghua.common;

/**
 * 全局常量与运行时状态
 * 接口路径拼接在 SERVE_URL 之后,如 SERVE_URL + HOST_LISTING
 */
public class AppConstants {

    //服务器地址,由 QHLibraryManager.isOnLine 设置
    public static String SERVE_URL = "";
    //腾讯云通信 appid
    public static int SDK_APPID;
    //小米推送
    public static String MI_PUSH_APPID;
    /**
     * The Mi push key and business id go with MI_PUSH_APPID; as static fields they start as null
     * and 0 until they are assigned.
     */
    public static String MI_PUSH_APPKEY;
    public static long MI_PUSH_BUSSID;
    //华为推送
    public static String HUAWEI_PUSH_APPID;
    /**
     * The Huawei business id stays 0 until it is assigned.
     */
    public static long HUAWEI_PUSH_BUSSID;
    //神策统计
    public static String SA_SERVER_URL;
    /**
     * The analytics configure URL stays null until it is assigned.
     */
    public static String SA_CONFIGURE_URL;

    //0:非讯飞版本 1:讯飞版本
    public static int CAR_TYPE = 0;
    //是否全屏
    public static boolean isScreen_full = true;
    //讯飞版本是否启动讯飞客户端
    public static boolean START_XF_CLIENT = true;
    //当前登录方式 wechat/phone/anony
    public static String CurrentLoginState = "";
    //IM 是否登录成功
    public static boolean IM_LOGIN_SUCC = false;
    //虚拟用户加入间隔(秒) "min,max"
    public static String ROBOT_INTERVAL = "88";
    //Token 错误(设备时间不对)
    public static boolean TOKEN_ERROR = false;
    //唤醒方式 touch/voice
    public static String WAKE_CHANNEL = "touch";
    //导航控制
    public static boolean isNavControl = true;
    //请求失败的最大重试次数
    public static int MAX_REQUEST_COUNT = 3;

    //Intent 参数
    public static final String isUserInfoSave = "isUserInfoSave";
    /**
     * This is the Intent extra key under which an anchor is passed between screens.
     */
    public static final String PARAM_ANCHOR = "param_anchor";

    //登录
    public static final String LOGIN_URL = "/user/login";
    /**
     * Like every path below, this is appended to SERVE_URL.
     */
    public static final String SMS_CODE = "/user/sms_code";
    //用户
    public static final String USER_INFO = "/user/info";
    public static final String USER_CONFIG = "/user/config";
    public static final String ADD_FOLLOW = "/user/follow_add";
    /**
     * The constant is named CANCLE_FOLLOW, but the path it holds is spelled cancel.
     */
    public static final String CANCLE_FOLLOW = "/user/follow_cancel";
    public static final String FOLLOW_LIST = "/user/follow_list";
    public static final String ENCOUNTER_LIST = "/user/encounter_list";
    //主播
    public static final String HOST_LISTING = "/host/listing";
    public static final String HOST_LISTING_MINIPIC = "/host/listing_minipic";
    public static final String HOST_ROUTINE = "/host/routine";
    public static final String HOST_SONG = "/host/song";
    public static final String GIFT_HOST = "/gift/host";
    //订阅
    public static final String SUBSCRIBE_LIST = "/subscribe/list";
    public static final String SUBSCRIBE_ADD = "/subscribe/add";
    public static final String SUBSCRIBE_CANCEL = "/subscribe/cancel";
    //系统
    public static final String SYSTEM_CONFIG = "/system/config";
    public static final String SYSTEM_VERSION = "/system/version";
    /**
     * The reply to this path has the QHEventInfo shape, with the event id in data.
     */
    public static final String SYSTEM_MOVEMENT_ADD = "/system/movement_add";
    //客服
    public static final String SERVICE_REQUIRE = "/service/require";
    public static final String SERVICE_HEARTBEAT = "/service/heartbeat";
    public static final String SERVICE_GRADE = "/service/grade";
    public static final String QUICK_REPLY = "/service/quick_reply";
    //订单
    public static final String ORDER_LIST = "/order/list";
    public static final String ORDER_SUBMIT = "/order/submit";
    /**
     * The constant is named CANCLE_ORDER, while its path is spelled cancel.
     */
    public static final String CANCLE_ORDER = "/order/cancel";
    public static final String ORDER_CHECK = "/order/check";
    public static final String ORDER_PAY_COIN = "/order/pay_coin";
    public static final String ORDER_PAY_SUP_COIN = "/order/pay_sup_coin";
    //支付
    public static final String PAY_PINGPP = "/pay/pingpp";
    public static final String CHECK_ORDER_INFO = "/pay/check";
    public static final String MAKE_ZXING = "/pay/zxing";
    //商家
    public static final String SHOP_LIST = "/shop/list";
    public static final String SHOP_COLLECT = "/shop/collect";
}
