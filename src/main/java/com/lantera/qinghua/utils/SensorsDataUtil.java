/*
 * Builds analytics events and user-profile updates and sends them through the SensorsDataAPI
 * analytics SDK. Each event method starts from createParamJson, which fills channel_type,
 * wake_channel and the current user's fields. The method then adds its own keys and calls track,
 * or trackTimerEnd when leaving a room. createParamJson also resets the shared
 * AppConstants.WAKE_CHANNEL to "touch", so a wake source set elsewhere is reported only by the
 * next object built; later ones report "touch" unless a method overrides it. Profile setters skip
 * createParamJson and call profileSet with a single key. A JSONException is printed and the event
 * is not sent.
 */
package com.lantera.qinghua.utils;

import android.content.Context;
import android.text.TextUtils;

import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.txim.GiftInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.UserInfoManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsDataUtil {

    //全局渠道码type  触点：touch   场景：scene_x
    public static final String CHANNEL_TYPE = "channel_type";
    /**
     * Sent under channel_type with each object built by createParamJson. It starts empty and,
     * being a mutable static, one value is shared by every caller in the process.
     */
    public static String CHANNEL_TYPE_VALUE = "";

    //全局操作系统参数
    public static String PARAM_OS_VALUE = "engine";

    public static final String QH_EVENT_LAUNCH = "launch";
    public static final String QH_EVENT_SERVICE = "service";
    public static final String QH_EVENT_REWARD = "reward";



    public static final String EVENT_LAUNCH = "launch";
    public static final String Event_switch_comments = "switchComments";
    public static final String Event_CustomerService = "customerService";
    public static final String Event_Interaction = "Interaction";
    public static final String Event_consumeCoins = "consumeCoins";
    public static final String Event_acquireCoins = "acquireCoins";
    public static final String Event_bind_account = "bindAccount";
    public static final String Event_login = "login";
    public static final String Event_goToRoom = "goToRoom";
    public static final String Event_leaveRoom = "leaveRoom";
    public static final String Event_share = "share";
    public static final String Event_sendGift = "sendGift";
    public static final String Event_attention = "attention";
    public static final String Event_cancelAttention = "cancelAttention";

    public static final String Param_leaveMode = "leaveMode";          //  离开方式	点击黑色区域、点击返回、点击关注、后台运行
    public static final String Param_shareType = "shareType";          //  分享类型	QQ好友/QQ空间/微信好友/微信朋友圈/微博
    public static final String Param_roomID = "roomID";                //  房间Id
    public static final String Param_anchorID = "anchorID";            //  主播Id
    public static final String Param_anchorLabel = "anchorLabel";      //  主播标签，音乐主播为主播昵称
    public static final String Param_nickName = "nickName";            //  昵称
    /**
     * Every anchor-related method in this class puts the constant 1 under this key.
     */
    public static final String Param_anchorLevel = "anchorLevel";      //  保留字段
    public static final String Param_anchorType = "anchorType";        //  主播类型	音乐/车载
    public static final String Param_textLength = "textLength";         // 输入字数
    /**
     * The JSON key sent is "voiceLength"; Interaction fills it from its musicTime argument.
     */
    public static final String Param_voiceDuration = "voiceLength";    // 语音时长

    public static final String Param_model = "model";          //车型
    public static final String Param_coin = "coin";                    //金华币数量
    public static final String Param_grade = "grade";                  //星级eg. 1
    public static final String Param_connectDuration = "connectDuration";    //接通时长
    public static final String Param_serviceDuration = "serviceDuration";    //服务时长
    public static final String Param_consumeType = "consumeType";            //消耗方式
    public static final String Param_acquireType = "acquireType";            //获取方式
    public static final String Param_consumeCoin = "consumeCoin";            //消耗金华币数量
    public static final String Param_coinCount = "coinCount";                //金华币数量
    public static final String Param_interactionType = "interactionType";   //交互方式

    public static final String Param_watchDuration = "watchDuration";      //观看时长
    public static final String Param_mode = "mode";                        //切换方式

    public static final String Param_bindType = "bindType";                //绑定类型
    public static final String Param_loginType = "loginType";               //登录类型

    public static final String Param_enterMode = "enterMode";               //进入方式

    public static final String Param_giftType = "giftType";               //礼物种类
    public static final String Param_giftName = "giftName";               //礼物名称
    public static final String Param_costPerGift = "costPerGift";               //礼物消耗
    public static final String Param_numberPerGift = "numberPerGift";               //礼物数量
    public static final String Param_experiencePerGift = "experiencePerGift";               //礼物经验值

    /**
     * createParamJson writes this key from AppConstants.WAKE_CHANNEL on every call.
     * customerService, consumeCoin, goToRoom, lanuch and sendGift overwrite it when their type
     * argument is non-null.
     */
    public static final String Param_wake_channel = "wake_channel";              //唤醒源

    //user
    public static final String Param_name = "name";               //姓名
    public static final String Param_gender = "gender";               //性别
    public static final String Param_phone = "phone";                      //手机号
    public static final String Param_province = "province";                      //省份
    public static final String Param_city = "city";                      //城市
    public static final String Param_address_home = "address_home";                      //家庭住址
    public static final String Param_address_office = "address_office";                      //公司住址
    public static final String Param_vehicle = "vehicle";                      //车辆信息
    public static final String Param_userId = "userId";                        //用户ID

    //  直播间下滑
    public static void switchComments(Context context, AnchorListInfo.Anchor anchor, String mode, int time) {
        try {
            // anchor must be non-null: its fields are read directly, and only JSONException is
            // caught here.
            JSONObject param = createParamJson();
            param.put(Param_mode, mode)
                    .put(Param_watchDuration, time)
                    .put(Param_roomID, anchor.chat_room)
                    .put(Param_anchorID, anchor.host_im)
                    .put(Param_nickName, anchor.name)
                    .put(Param_anchorLevel, 1)
                    .put(Param_anchorType, anchor.type);
            // Music anchors repeat their name as anchorLabel; other types send no anchorLabel key.
            // TextUtils.equals returns false for a null type instead of throwing.
            if (TextUtils.equals(anchor.type,"music"))
                param.put(Param_anchorLabel,anchor.name);
            // The SDK merges any super properties registered through setSuper into this event.
            SensorsDataAPI.sharedInstance(context).track(Event_switch_comments, param);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  客服事件
    public static void customerService(Context context, int connectTime, int grade, int serviceTime, int coin, String type) {
        try {
            JSONObject param = createParamJson();
            // Only a non-null type replaces the wake_channel that createParamJson already put;
            // with null, that default is kept.
            if (type != null)
                param.put(Param_wake_channel, ""+type);
            param.put(Param_connectDuration, connectTime)
                    .put(Param_grade, grade)
                    .put(Param_serviceDuration, serviceTime)
                    .put(Param_consumeCoin, coin);
            SensorsDataAPI.sharedInstance(context).track(Event_CustomerService, param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  直播间留言，联系主播，评论等交互
    public static void Interaction(Context context, AnchorListInfo.Anchor anchor, String type, int textLength, int musicTime) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_interactionType, type)
                    .put(Param_roomID, anchor.chat_room)
                    .put(Param_anchorID, anchor.host_im)
                    .put(Param_nickName, anchor.name)
                    .put(Param_anchorLevel, 1)
                    .put(Param_anchorType, anchor.type);
            if (TextUtils.equals(anchor.type,"music")) {
                param.put(Param_anchorLabel,anchor.name);
            }
            // Both values are put for every interaction type, whatever the caller passes for the
            // one that does not apply.
            param.put(Param_textLength, textLength)
                    .put(Param_voiceDuration, musicTime);
            SensorsDataAPI.sharedInstance(context).track(Event_Interaction, param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  消耗金华币
    public static void consumeCoin(Context context, String type, String coin, String wakeTyep) {
        try {
            JSONObject param = createParamJson();
            if (wakeTyep != null)
                param.put(Param_wake_channel, ""+wakeTyep);
            param.put(Param_consumeType, type)
                    .put(Param_coinCount, Integer.parseInt(coin));
            SensorsDataAPI.sharedInstance(context).track(Event_consumeCoins, param);
        }catch (JSONException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    //  金华币获得
    public static void acquireCoin(Context context, String type, int coin) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_acquireType, type)
                    .put(Param_coinCount, coin);
            SensorsDataAPI.sharedInstance(context).track(Event_acquireCoins, param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  公共属性
    public static void setSuper(Context context) {
        try {
            // Building the super properties through createParamJson also registers channel_type,
            // wake_channel and the user fields as they are at this moment. Like any event, it
            // resets AppConstants.WAKE_CHANNEL to "touch".
            JSONObject param = createParamJson();
            param.put("platformType", "Android");
            // The SDK attaches super properties to every later track call, so platformType=Android
            // does not need to be added per event.
            SensorsDataAPI.sharedInstance(context).registerSuperProperties(param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //  进入直播间
    public static void goToRoom(Context context, AnchorListInfo.Anchor anchor, boolean isFirstEnter, String type) {
        try {
            JSONObject param = createParamJson();
            if (type != null)
                param.put(Param_wake_channel, ""+type);
            // A first entry is reported with enterMode 点击进入 (tap); any other entry is reported as
            // 滑动进入 (swipe). The same choice is written to the error-level log.
            if (isFirstEnter) {
                param.put(Param_enterMode,"点击进入");
                LogUtils.e("SensorsDataUtil", "anchor.type="+anchor.type+",anchor.name="+anchor.name+",点击进入");
            } else {
                param.put(Param_enterMode,"滑动进入");
                LogUtils.e("SensorsDataUtil", "anchor.type="+anchor.type+",anchor.name="+anchor.name+",滑动进入");
            }
            param.put(Param_roomID, anchor.chat_room);
            param.put(Param_anchorID, anchor.host_im);
            param.put(Param_nickName, anchor.name);
            param.put(Param_anchorLevel, 1);
            param.put(Param_anchorType, anchor.type);
            //如果主播type是music 就要添加anchorLabel
            if (TextUtils.equals(anchor.type,"music"))
                param.put(Param_anchorLabel, anchor.name);

            SensorsDataAPI.sharedInstance(context).track(Event_goToRoom, param);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  绑定账号
    public static void bindAccount(Context context, String type) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_bindType, type);
            SensorsDataAPI.sharedInstance(context).track(Event_bind_account, param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  启动/唤醒
    public static void lanuch(Context context, String type) {
        try {
            JSONObject param = createParamJson();
            if (type != null)
                param.put(Param_wake_channel, type);
            SensorsDataAPI.sharedInstance(context).track(EVENT_LAUNCH, param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  登录事件
    public static void login(Context context, String type) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_loginType, type);
            SensorsDataAPI.sharedInstance(context).track(Event_login, param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //  离开直播间
    public static void leaveRoom(Context context, AnchorListInfo.Anchor anchor, String leaveType) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_leaveMode, leaveType);
            param.put(Param_roomID, anchor.chat_room);
            param.put(Param_anchorID, anchor.host_im);
            param.put(Param_nickName, anchor.name);
            param.put(Param_anchorLevel, 1);
            param.put(Param_anchorType, anchor.type);
            if (TextUtils.equals(anchor.type,"music"))
                param.put(Param_anchorLabel, anchor.name);
            // trackTimerEnd sends the event like track, but lets the SDK add the elapsed time when
            // a timer was started under the same event name.
            SensorsDataAPI.sharedInstance(context).trackTimerEnd(Event_leaveRoom, param);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  分享
    public static void share(Context context, AnchorListInfo.Anchor anchor, String shareType) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_shareType, shareType)
                    .put(Param_roomID, anchor.chat_room)
                    .put(Param_anchorID, anchor.host_im)
                    .put(Param_nickName, anchor.name)
                    .put(Param_anchorLevel, 1)
                    .put(Param_anchorType, anchor.type);
            if (TextUtils.equals(anchor.type,"music"))
                param.put(Param_anchorLabel, anchor.name);

            SensorsDataAPI.sharedInstance(context).track(Event_share, param);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //  赠送礼物
    public static void sendGift(Context context, AnchorListInfo.Anchor anchor, GiftInfo giftInfo, String type) {
        try {
            JSONObject param = createParamJson();

            if (type != null)
                param.put(Param_wake_channel, ""+type);
            param.put(Param_roomID, anchor.chat_room)
                    .put(Param_anchorID, anchor.host_im)
                    .put(Param_nickName, anchor.name)
                    .put(Param_anchorLevel, 1)
                    .put(Param_anchorType, anchor.type);
            if (TextUtils.equals(anchor.type,"music"))
                param.put(Param_anchorLabel, anchor.name);
            // The item string selects a fixed name and value set. An item outside these four cases
            // adds no gift keys, but the event is still tracked below.
            switch (giftInfo.info.item) {
                case "rose":
                    // Each known gift sends the same value, as a string, for cost, number and
                    // experience. For example, "mike" sends "9" for all three and "porsche" sends
                    // "888".
                    param.put(Param_giftType, giftInfo.info.item)
                        .put(Param_giftName, "玫瑰花")
                        .put(Param_costPerGift, "1")
                        .put(Param_numberPerGift, "1")
                        .put(Param_experiencePerGift, "1");
                    break;
                case "mike":
                    param.put(Param_giftType, giftInfo.info.item)
                            .put(Param_giftName, "金话筒")
                            .put(Param_costPerGift, "9")
                            .put(Param_numberPerGift, "9")
                            .put(Param_experiencePerGift, "9");
                    break;
                case "comfort":
                    param.put(Param_giftType, giftInfo.info.item)
                            .put(Param_giftName, "堵车求安慰")
                            .put(Param_costPerGift, "100")
                            .put(Param_numberPerGift, "100")
                            .put(Param_experiencePerGift, "100");
                    break;
                case "porsche":
                    param.put(Param_giftType, giftInfo.info.item)
                            .put(Param_giftName, "豪华跑车")
                            .put(Param_costPerGift, "888")
                            .put(Param_numberPerGift, "888")
                            .put(Param_experiencePerGift, "888");
                    break;
            }
            SensorsDataAPI.sharedInstance(context).track(Event_sendGift, param);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //  关注主播
    public static void attention(Context context, AnchorListInfo.Anchor anchor) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_roomID, anchor.chat_room)
                    .put(Param_anchorID, anchor.host_im)
                    .put(Param_nickName, anchor.name)
                    .put(Param_anchorLevel, 1)
                    .put(Param_anchorType, anchor.type);
            if (TextUtils.equals(anchor.type,"music"))
                param.put(Param_anchorLabel, anchor.name);
            SensorsDataAPI.sharedInstance(context).track(Event_attention, param);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    //  取消关注
    public static void cancelAttention(Context context, AnchorListInfo.Anchor anchor) {
        try {
            JSONObject param = createParamJson();
            param.put(Param_roomID, anchor.chat_room)
                    .put(Param_anchorID, anchor.host_im)
                    .put(Param_nickName, anchor.name)
                    .put(Param_anchorLevel, 1)
                    .put(Param_anchorType, anchor.type);
            if (TextUtils.equals(anchor.type,"music"))
                param.put(Param_anchorLabel, anchor.name);

            SensorsDataAPI.sharedInstance(context).track(Event_cancelAttention, param);

        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * 设置用户属性
     */
    public static void setGender(Context context, String gender){
        try {
            // Profile setters use a bare JSONObject, so they add no channel or user fields and
            // leave AppConstants.WAKE_CHANNEL untouched.
            JSONObject param = new JSONObject();
            param.put(Param_gender, gender);
            // profileSet sets the given key on the user's profile and replaces any earlier value
            // under that key.
            SensorsDataAPI.sharedInstance(context).profileSet(param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public static void setCarModel(Context context, String carModel){
        try {
            JSONObject param = new JSONObject();
            param.put(Param_model, carModel);
            SensorsDataAPI.sharedInstance(context).profileSet(param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public static void setVehicle(Context context, String vehicle){
        try {
            JSONObject param = new JSONObject();
            param.put(Param_vehicle, vehicle);
            SensorsDataAPI.sharedInstance(context).profileSet(param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    public static void setNickName(Context context, String nickName){
        try {
            JSONObject param = new JSONObject();
            param.put(Param_nickName, nickName);
            SensorsDataAPI.sharedInstance(context).profileSet(param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Only the province key is written from the argument.
     */
    public static void setAddress(Context context, String provience){
        try {
            JSONObject param = new JSONObject();
            param.put(Param_province, provience);
            SensorsDataAPI.sharedInstance(context).profileSet(param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    /**
     * Generic form of the setters above: writes any key with a String value in a single profileSet
     * call.
     */
    public static void setProfile(Context context, String key, String value){
        try {
            JSONObject param = new JSONObject();
            param.put(key, value);
            SensorsDataAPI.sharedInstance(context).profileSet(param);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    //  创建全局param
    public static JSONObject createParamJson() {
        JSONObject param = new JSONObject();
        // A null user leaves out the name, phone, coin, userId and gender keys entirely.
        UserInfo userInfo = UserInfoManager.getInstance().getUserInfo();
        try {
            param.put(CHANNEL_TYPE,CHANNEL_TYPE_VALUE);
            // String concatenation turns a null WAKE_CHANNEL into the text "null", so the key is
            // always present.
            param.put(Param_wake_channel, ""+ AppConstants.WAKE_CHANNEL);
            // Consumes the wake source: only the first object built after WAKE_CHANNEL is set
            // carries it. Every later one carries "touch" until WAKE_CHANNEL is set again.
            AppConstants.WAKE_CHANNEL = "touch";
            if (userInfo != null) {
                // A null or empty field is sent as "". For example, phone null gives phone=""
                // while name "A" stays "A"; each key is present either way.
                param.put(Param_name, userInfo.data.name != null && !userInfo.data.name.equals("") ? userInfo.data.name : "");
                param.put(Param_phone, userInfo.data.phone != null && !userInfo.data.phone.equals("") ? userInfo.data.phone : "");
                param.put(Param_coin, userInfo.data.coin != null && !userInfo.data.coin.equals("") ? userInfo.data.coin : "");
                param.put(Param_userId, userInfo.data.id != null && !userInfo.data.id.equals("") ? userInfo.data.id : "");
                param.put(Param_gender, userInfo.data.gender != null && !userInfo.data.gender.equals("") ? userInfo.data.gender : "");
            }
        }catch (JSONException e){
            e.printStackTrace();
        }catch (NullPointerException e){

        }
        // If a NullPointerException occurs, for instance when userInfo.data is null, the object is
        // returned with only the keys put before it.
        return param;
    }

    /**
     * Static and mutable, so one value is shared across the process; it starts as null.
     */
    public static ShareType SHARE_TYPE;
    public enum ShareType {
        WxFried, WxFriedCirCle, Weibo, QQ, QZone
    }

}
