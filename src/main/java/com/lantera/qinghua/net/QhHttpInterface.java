/*
 * Declares the app's network operations, one method per server action. Each method returns void
 * and takes an OkHttpCallBackIml as the receiver of its outcome, so results come back through that
 * callback rather than as return values. How a result is decoded (raw string, bytes or a parsed
 * object) depends on how that OkHttpCallBackIml was constructed, not on this interface. Parameters
 * are mostly strings, ids and maps of form values supplied by the caller.
 */
package com.lantera.qinghua.net;

import android.content.Context;

import java.io.File;
import java.util.Map;

import okhttp3.RequestBody;

/**
 * Implementations receive a callback already configured for the response type the caller expects;
 * the same OkHttpCallBackIml instance should not be reused across calls, since it records the Call
 * it last handled.
 */
public interface QhHttpInterface {

    /**
     * Takes only the phone number; the obtained token comes back through callBackIml.
     */
    void getToken(String phoneNumber, OkHttpCallBackIml callBackIml);

    //提交异常信息
    void reportError(int code, String msg, String content, OkHttpCallBackIml callBackIml);

    //上传图片
    void uploadHead(File file, OkHttpCallBackIml callBackIml);

    /**
     * The content string is the only input; the result, whatever its form, is delivered to
     * callBackIml.
     */
    void makeZxing(String content, OkHttpCallBackIml callBackIml);

    //获取短信验证码
    void requireSmsCode(String phoneNumber, String type, OkHttpCallBackIml callBackIml);

    //获取关注列表
    void getSubscribeList(String userId, int page, int size, OkHttpCallBackIml callBackIml);

    //获取新闻列表
    void getNewsList(Map<String, String> map, OkHttpCallBackIml callBackIml);

    /**
     * Amount is an int, so fractional values cannot be passed through this method.
     */
    void pay_Custom(String id, String tag, int amount, OkHttpCallBackIml callBackIml);

    /**
     * Takes two id and type pairs, each id a String paired with an int type.
     */
    void orderPay_Support_Coin(String id, int type, String id2, int type2, OkHttpCallBackIml callBackIml);

    //支付订单
    void orderPay_Coin(int id, int orderId, OkHttpCallBackIml callBackIml);

    //获取主播列表
    void getAnchorList(double longitude, double lating, OkHttpCallBackIml callBackIml);

    //获取系统版本信息
    void systemVersion(OkHttpCallBackIml callBackIml);

    /**
     * Map form of a movement submission; keys and values are forwarded as given by the caller.
     */
    void systemMovement_add(Map<String, String> params, OkHttpCallBackIml callBackIml);

    /**
     * Explicit form of a movement submission: all fields, including both lng/lat and
     * longitude/latitude pairs, are passed as strings.
     */
    void systemMovement_add_launch(String id,
                                   String token,
                                   String type,
                                   String sing_person_id,
                                   String movement_id,
                                   String launcher_id,
                                   String receiver_id,
                                   String lng,
                                   String lat,
                                   String order_num,
                                   String longitude,
                                   String latitude,
                                   String detail,
                                   OkHttpCallBackIml callBackIml);

    //下单发布检查
    void orderCheck(String token, OkHttpCallBackIml callBackIml);

    /**
     * Unlike the other methods, takes a full url and an authorization value from the caller, plus
     * a flag named isGet.
     */
    void requstRoutine(boolean isGet, String url, String authorization, OkHttpCallBackIml callBackIml);

    //系统debug
    void systemDebug(Context context, String content, OkHttpCallBackIml callBackIml);

    //修改订单内容
    void changeOrder(String orderId, OkHttpCallBackIml callBackIml, RequestBody formBody);

    //订单状态检测
    void checkOrderState(String token, OkHttpCallBackIml callBackIml);

    //评分
    void commitGradeResult(int id, String token, OkHttpCallBackIml callBackIml);

    //查看订单列表
    void getOrderList(String orderId, boolean isStart, int page, int defaultRows, OkHttpCallBackIml callBackIml);

    //取消关注
    void cancelFollow(String toId, OkHttpCallBackIml callBackIml);

    //修改个人信息
    void modifyUserInfo(String desc, String who, boolean sex, OkHttpCallBackIml callBackIml);

    //增加关注
    void addFollow(String toId, OkHttpCallBackIml callBackIml);

    //获取用户信息
    void getUserInfo(String who, OkHttpCallBackIml callBackIml);

    //快捷语数据
    void quickReplyGet(Map<String, String> params, OkHttpCallBackIml callBackIml);

    //快捷语pick更新
    void quickReplyUpdate(Map<String, String> params, OkHttpCallBackIml callBackIml);

    //快捷语新增
    void quickReplyAdd(Map<String, String> params, OkHttpCallBackIml callBackIml);

    //关注主播
    void subscribeAdd(String userId, String anchorId, OkHttpCallBackIml callBackIml);

    //取消关注主播
    void subcribeCancel(String userId, String anchorId, OkHttpCallBackIml callBackIml);

    //送礼物
    void sendGift(String userId, int giftId, int giftNum, int ptype, OkHttpCallBackIml callBackIml);

    //获取主播状态
    void getHostStatus(Map<String, String> params, OkHttpCallBackIml callBackIml);

    /**
     * Takes a single id string and reports the outcome through callBackIml.
     */
    void shop_collect(String id, OkHttpCallBackIml callBackIml);

    /**
     * Looks up by title; the result arrives through callBackIml.
     */
    void getSong(String title, OkHttpCallBackIml callBackIml);
}
