/*
 * Wraps a TIM message whose first element carries a JSON command payload, turning it into a typed
 * CmdInfo and rendering a chat line for it. Incoming messages go through parse, which reads the
 * "cmd" key, maps it through getType(String) and lets Gson fill the matching CmdInfo subclass.
 * Outgoing messages go the other way: Gson serialises the given CmdInfo into a new custom element.
 * The type and cmdInfo fields are the shared state that both display methods branch on, and only
 * GIFT and ADDGROUP produce visible text. The three-argument showSingleMessage stores the anchor
 * avatar and name before delegating, so calling the one-argument form directly keeps whatever
 * those fields already hold.
 */
package com.lantera.qinghua.model.txim;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lantera.qinghua.QingHuaApplication;
import com.lantera.qinghua.R;
import com.lantera.qinghua.adapter.ChatAdapter;
import com.lantera.qinghua.bean.AnchorListInfo;
import com.lantera.qinghua.bean.UserInfo;
import com.lantera.qinghua.bean.txim.AcceptInfo;
import com.lantera.qinghua.bean.txim.CancelInfo;
import com.lantera.qinghua.bean.txim.CmdInfo;
import com.lantera.qinghua.bean.txim.GPSInfo;
import com.lantera.qinghua.bean.txim.GiftInfo;
import com.lantera.qinghua.bean.txim.HangUpInfo;
import com.lantera.qinghua.bean.txim.JoinGroupInfo;
import com.lantera.qinghua.bean.txim.LiveInfo;
import com.lantera.qinghua.bean.txim.NaviInfo;
import com.lantera.qinghua.bean.txim.OrderInfo;
import com.lantera.qinghua.bean.txim.OrderStateInfo;
import com.lantera.qinghua.bean.txim.RoutineAdvInfo;
import com.lantera.qinghua.bean.txim.RoutineMeetInfo;
import com.lantera.qinghua.bean.txim.ServiceInfo;
import com.lantera.qinghua.bean.txim.SongInfo;
import com.lantera.qinghua.bean.txim.SysPushInfo;
import com.lantera.qinghua.bean.txim.UpdateNavInfo;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.DensityUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.ShowImageUtils;
import com.lantera.qinghua.view.CircleImageView;
import com.tencent.TIMCustomElem;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息体，消息类型由Type决定
 */
public class CustomMessage extends Message {
    /**
     * 自定义消息的子类型
     */
    public enum Type{
        /**
         * Each constant is reached from a "cmd" string in getType(String). LBS and MEET are
         * matched there but have no case in parse, so an incoming message of either type keeps a
         * null cmdInfo.
         */
        GIFT, GPS, HANGUP, LIVE, NAVI, ORDER, SERVICE, SONG, ADDGROUP, ACCEPT, CANCEL, ORDERSTATE, UPDATENAV, SYS_PUSH,LBS,MEET
    }

    /**
     * Anchor avatar URL and display name, set only by the three-argument showSingleMessage and
     * read by the one-argument form. While they are null or empty, the default photo and the
     * placeholder anchor name are shown.
     */
    private String anchorUrl;
    private String anchorName;

    /**
     * Null when the "cmd" string is missing, unrecognised or fails to parse; the display methods
     * then draw no text for the message.
     */
    private Type type;
    /**
     * Holds the decoded subclass instance. Each display branch casts it to the class that matches
     * type, so the two fields must be kept consistent.
     */
    private CmdInfo cmdInfo;

    public Type getCustomType(){
        return type;
    }
    public CmdInfo getCmdInfo(){return cmdInfo;}

    /**
     * 自定义消息
     * @param message
     */
    public CustomMessage(TIMMessage message){
        // Precondition: element 0 must be a TIMCustomElem, otherwise the cast throws
        // ClassCastException before parse runs.
        this.message = message;

        TIMCustomElem elem = (TIMCustomElem) message.getElement(0);
        // parse fills type and cmdInfo from the raw payload bytes; if the JSON or its "cmd" key
        // cannot be read, both stay null.
        parse(elem.getData());
    }

    /**
     * 自定义消息
     * @param cmdInfo
     */
    public CustomMessage(CmdInfo cmdInfo){
        try {
            // cmdInfo is stored before any TIM call, so it is kept even if a later native call
            // throws and is caught below.
            this.cmdInfo = cmdInfo;
            message = new TIMMessage();
            // 消息Gson转换
            String data = "";
            // The type comes from cmdInfo.cmd through the same mapping parse uses, so a message
            // built here decodes back to the same type. cmdInfo and its cmd must be non-null and
            // recognised, because a switch cannot take a null enum.
            Type type = getType(cmdInfo);
            Gson gson = new Gson();
            // Each case serialises the object with Gson, which writes its fields, cmd included,
            // into one top-level object, the shape parse reads back. Types with no case here leave
            // data as the empty string.
            switch (type) {
                case GIFT:
                    GiftInfo giftInfo = (GiftInfo) cmdInfo;
                    data = gson.toJson(giftInfo);
                    break;
                case GPS:
                    GPSInfo gpsInfo = (GPSInfo) cmdInfo;
                    data = gson.toJson(gpsInfo);
                    break;
                case HANGUP:
                    HangUpInfo hangUpInfo = (HangUpInfo) cmdInfo;
                    data = gson.toJson(hangUpInfo);
                    break;
                case LIVE:
                    LiveInfo liveInfo = (LiveInfo) cmdInfo;
                    data = gson.toJson(liveInfo);
                    break;
                case NAVI:
                    NaviInfo naviInfo = (NaviInfo) cmdInfo;
                    data = gson.toJson(naviInfo);
                    break;
                case ORDER:
                    OrderInfo orderInfo = (OrderInfo) cmdInfo;
                    data = gson.toJson(orderInfo);
                    break;
                case SERVICE:
                    ServiceInfo serviceInfo = (ServiceInfo) cmdInfo;
                    data = gson.toJson(serviceInfo);
                    break;
                case SONG:
                    SongInfo songInfo = (SongInfo) cmdInfo;
                    data = gson.toJson(songInfo);
                    break;
                case ADDGROUP:
                    JoinGroupInfo joinGroupInfo = (JoinGroupInfo) cmdInfo;
                    data = gson.toJson(joinGroupInfo);
                    break;
                case ACCEPT:
                    AcceptInfo acceptInfo = (AcceptInfo) cmdInfo;
                    data = gson.toJson(acceptInfo);
                    break;
                case CANCEL:
                    CancelInfo cancelInfo = (CancelInfo) cmdInfo;
                    data = gson.toJson(cancelInfo);
                    break;
                case ORDERSTATE:
                    OrderStateInfo orderStateInfo = (OrderStateInfo) cmdInfo;
                    data = gson.toJson(orderStateInfo);
                    break;
                case UPDATENAV:
                    UpdateNavInfo updateNavInfo = (UpdateNavInfo) cmdInfo;
                    data = gson.toJson(updateNavInfo);
                    break;
                case LBS:
                    RoutineAdvInfo routineAdvInfo = (RoutineAdvInfo) cmdInfo;
                    data = gson.toJson(routineAdvInfo);
                    break;
                case MEET:
                    RoutineMeetInfo routineMeetInfo = (RoutineMeetInfo) cmdInfo;
                    data = gson.toJson(routineMeetInfo);
                    break;
            }

            // 自定义消息体
            TIMCustomElem elem = new TIMCustomElem();
            // String.getBytes uses the platform default charset, which on Android is UTF-8,
            // matching the UTF-8 decoding in parse.
            elem.setData(data.getBytes());
            message.addElement(elem);
            // setType runs last, so if an earlier step throws, the type field stays null.
            setType(type);
        }catch (UnsatisfiedLinkError error){
            // Only UnsatisfiedLinkError, raised when the native IM library cannot be linked, is
            // caught and logged. The object may then have cmdInfo set but no message or type.
            LogUtils.e(CustomMessage.class.getName(),"error="+error);

        }
    }
    public  Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context, AnchorListInfo.Anchor anchor){
        // Nothing is drawn when parsing produced no payload, which covers unknown types and types
        // parse has no case for.
        if (cmdInfo == null)
            return ;

        // The logged-in user's name is only a fallback for self-sent GIFT messages whose sender
        // profile has no nickname. It is read only when the manager, its info and data all exist,
        // so userInfo.data is non-null wherever userInfo is used.
        UserInfo userInfo = null;
        if(UserInfoManager.getInstance() != null && UserInfoManager.getInstance().getUserInfo() != null
                && UserInfoManager.getInstance().getUserInfo().data != null){
            userInfo = UserInfoManager.getInstance().getUserInfo();
        }
        // A fresh text body view is inflated on every call and is appended to the left message
        // container at the end of the method.
        View bodyView = LayoutInflater.from(context).inflate(R.layout.item_textmessage, null);
        final TextView textView = (TextView)bodyView.findViewById(R.id.tv_textmessage);
        textView.setTextColor(Color.parseColor("#333333"));
        // dp2px converts density-independent pixels, so the 7 dp side padding keeps the same
        // physical size across screens.
        textView.setPadding(DensityUtils.dp2px(7),0,DensityUtils.dp2px(7),0);
        clearView(viewHolder);
        LogUtils.e("CustomMessage", "timUserProfile昵称:" + type);
        // The listener reads the text view when it is clicked, not now, so it passes the body set
        // by the branch below, or empty text for other types.
        viewHolder.relativeLayoutLeftMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("TAG", textView.getText().toString());
                startNewActivity(context, textView.getText().toString());

            }
        });
        // The GIFT body is the thank-you prefix, then the sender nickname or a fallback, the
        // possessive marker and the gift name; for example, nickname "Lee" with item "rose" gives
        // "谢谢Lee的玫瑰花".
        if (type == Type.GIFT) {
            GiftInfo giftInfo = (GiftInfo)cmdInfo;
            String body = "谢谢";
            TIMUserProfile timUserProfile1=message.getSenderProfile();
            if(timUserProfile1 != null && !TextUtils.isEmpty(timUserProfile1.getNickName())){
                LogUtils.e("CustomMessage", "timUserProfile昵称:" + timUserProfile1.getNickName() );
                body = body + timUserProfile1.getNickName() + "的";
            }else{
                // Without a sender nickname, the local user's own name is used only for messages
                // this user sent; received ones get the anonymous placeholder.
                if(isSelf()){
                    if(userInfo != null && !TextUtils.isEmpty(userInfo.data.name)){
                        body = body + userInfo.data.name + "的";
                    }else{
                        body = body + "神秘用户的";
                    }
                }else{
                    body = body + "神秘用户的";
                }
            }

            if (giftInfo != null && giftInfo.info != null && !TextUtils.isEmpty(giftInfo.info.item)){
                body = body + getChineseName(giftInfo.info.item);
            }else{
                body = body + "神秘礼物";
            }
            clearView(viewHolder);
            textView.setText(body);
            // The avatar and sender name come from the anchor argument, not from the message
            // sender. The default photo and placeholder name are used when anchor is null or its
            // fields are empty.
            if(anchor != null && !TextUtils.isEmpty(anchor.portrait)){
                ShowImageUtils.showImage(viewHolder.circleImageViewSender,anchor.portrait,R.drawable.default_anchor_photo, false);
            }else{
                ShowImageUtils.showImage(viewHolder.circleImageViewSender,null,R.drawable.default_anchor_photo, true);
            }
            if(anchor != null){
                LogUtils.e("CustomMessage","anchor.name=" + anchor.name);
            }
            if(anchor != null && !TextUtils.isEmpty(anchor.name)){
                viewHolder.textViewSender.setText(anchor.name);
            }else{
                viewHolder.textViewSender.setText("神秘主播");
            }
        }else if (type == Type.ADDGROUP) {
            JoinGroupInfo joinGroupInfo = (JoinGroupInfo)cmdInfo;
            String body = "";
            // ADDGROUP shows the server-provided desc as is, or an empty body when it is absent.
            // Unlike showSingleMessage, no greeting is built from the sender ID here.
            if (joinGroupInfo != null && joinGroupInfo.info != null && !TextUtils.isEmpty(joinGroupInfo.info.desc)){
                body = joinGroupInfo.info.desc;
            }
            textView.setText(body);
            if(anchor != null && !TextUtils.isEmpty(anchor.portrait)){
                ShowImageUtils.showImage(viewHolder.circleImageViewSender,anchor.portrait,R.drawable.default_anchor_photo, false);
            }else{
                ShowImageUtils.showImage(viewHolder.circleImageViewSender,null,R.drawable.default_anchor_photo, true);
            }
            if (anchor != null && !TextUtils.isEmpty(anchor.name)){
                viewHolder.textViewSender.setText(anchor.name);
            }else {
                viewHolder.textViewSender.setText("神秘主播");
            }
        }
        // These steps run for every type that passed the null check. The left panel is shown and
        // the right one hidden, so custom messages appear on the incoming side even when this user
        // sent them.
        viewHolder.textViewSender.setTextColor(context.getResources().getColor(R.color.color_F6A623));
        viewHolder.relativeLayoutLeftPanel.setVisibility(View.VISIBLE);
        viewHolder.relativeLayoutRightPanel.setVisibility(View.GONE);
        viewHolder.relativeLayoutLeftMessage.addView(bodyView);
    }

    /**
     * Stores the anchor details on the instance before rendering; they remain set for later calls
     * to the one-argument form.
     */
    public View showSingleMessage(Context context,String avatarUrl, String name) {
        this.anchorUrl = avatarUrl;
        this.anchorName = name;
        return showSingleMessage(context);
    }
    @Override
    public View showSingleMessage(Context context) {
        // Returns null, as it also does for types other than GIFT and ADDGROUP, so callers must
        // handle a missing view.
        if (message == null)
            return null;
        // Inflated from the application instance, not from the context argument.
        View singleItemView = LayoutInflater.from(QingHuaApplication.getInstance()).inflate(R.layout.item_chat_single_list, null);
        CircleImageView userPhotoImageView = (CircleImageView)singleItemView.findViewById(R.id.civ_user_photo);
        TextView userNameTextView = (TextView)singleItemView.findViewById(R.id.tv_user_name);
        TextView chatContentTextView=(TextView)singleItemView.findViewById(R.id.tv_text_content);
        TextView voiceContentTextView = (TextView) singleItemView.findViewById(R.id.tv_voice_content);
        // The text view is shown and the voice view hidden, since these custom messages carry no
        // audio.
        chatContentTextView.setVisibility(View.VISIBLE);
        voiceContentTextView.setVisibility(View.GONE);

        UserInfo userInfo = null;
        if(UserInfoManager.getInstance() != null && UserInfoManager.getInstance().getUserInfo() != null
                && UserInfoManager.getInstance().getUserInfo().data != null){
            userInfo = UserInfoManager.getInstance().getUserInfo();
        }
        if(type == Type.GIFT){
            GiftInfo giftInfo = (GiftInfo)cmdInfo;

            if(!TextUtils.isEmpty(anchorUrl)){
                ShowImageUtils.showImage(userPhotoImageView,anchorUrl,R.drawable.default_anchor_photo, false);
            }else{
                ShowImageUtils.showImage(userPhotoImageView,null,R.drawable.default_anchor_photo, true);
            }
            if(!TextUtils.isEmpty(anchorName)){
                userNameTextView.setText(anchorName);
            }else{
                userNameTextView.setText("神秘主播");
            }
            userNameTextView.setTextColor(Color.parseColor("#D10843"));


            // Same body rule as in showMessage: sender nickname, else the user's own name for
            // self-sent messages, else the anonymous placeholder, then the gift name or the
            // mystery-gift placeholder.
            String body = "谢谢";

            TIMUserProfile timUserProfile=message.getSenderProfile();
            if(timUserProfile != null && !TextUtils.isEmpty(timUserProfile.getNickName())){
                body = body + timUserProfile.getNickName() + "的";
            }else{
                if(isSelf()){
                    if(userInfo != null && !TextUtils.isEmpty(userInfo.data.name)){
                        body = body + userInfo.data.name + "的";
                    }else{
                        body = body + "神秘用户的";
                    }
                }else{
                    body = body + "神秘用户的";
                }
            }


            if (giftInfo != null && giftInfo.info != null && !TextUtils.isEmpty(giftInfo.info.item)){
                body = body + getChineseName(giftInfo.info.item);
            }else{
                body = body + "神秘礼物";
            }
            chatContentTextView.setText(body);

            // Both branches force a full-width row 120 dp tall.
            ViewGroup.LayoutParams para1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(120));
            singleItemView.setLayoutParams(para1);

        }else if(type == Type.ADDGROUP){
            if(!TextUtils.isEmpty(anchorUrl)){
                ShowImageUtils.showImage(userPhotoImageView,anchorUrl,R.drawable.default_anchor_photo, false);
            }else{
                ShowImageUtils.showImage(userPhotoImageView,null,R.drawable.default_anchor_photo, true);
            }
            if(!TextUtils.isEmpty(anchorName)){
                userNameTextView.setText(anchorName);
            }else{
                userNameTextView.setText("神秘主播");
            }
            userNameTextView.setTextColor(Color.parseColor("#D10843"));

            JoinGroupInfo joinGroupInfo = (JoinGroupInfo)cmdInfo;
            LogUtils.e("Message", "joinGroup:" +joinGroupInfo );
            // Default greeting, kept only when neither desc nor a non-empty sender identifier is
            // available.
            String body = "欢迎神秘用户9527亲来到直播间，感谢你的支持呦~";
            if (joinGroupInfo != null && joinGroupInfo.info != null && !TextUtils.isEmpty(joinGroupInfo.info.desc)){
                body = joinGroupInfo.info.desc;
            }else {
                LogUtils.e("Message", "欢迎语为空");
                if (message != null){
                    TIMUserProfile senderProfile = message.getSenderProfile();
                    if (senderProfile != null){
                        String userID = senderProfile.getIdentifier();
                        // 用户ID较长时只显示最后4位
                        if (!TextUtils.isEmpty(userID)){
                            // Example: identifier "user12345" has length 9, so substring(5) yields
                            // "2345"; an identifier like "abc" is shown whole.
                            if (userID.length() <= 4){
                                body = "欢迎"+userID+"亲来到直播间，感谢你的支持呦~";
                            }else {
                                body = "欢迎"+userID.substring(userID.length()-4)+"亲来到直播间，感谢你的支持呦~";
                            }
                        }
                    }
                }
            }


            chatContentTextView.setText(body);

            ViewGroup.LayoutParams para1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    DensityUtils.dp2px(120));
            singleItemView.setLayoutParams(para1);

        }else{
            // Other types have no single-message layout, so the inflated view is dropped and null
            // is returned.
            singleItemView = null;
        }
        return singleItemView;
    }


    /**
     * Returns the placeholder "神秘礼物" for an empty or unrecognised item name; only rose, mike,
     * comfort and porsche are mapped.
     */
    private String getChineseName(String name){
        String userName = "神秘礼物";
        if(!TextUtils.isEmpty(name)) {
            if(name.equals("rose")){
                userName = "玫瑰花";
            }else if(name.equals("mike")){
                userName = "金话筒";
            }else if(name.equals("comfort")){
                userName = "堵车求安慰";
            }else if(name.equals("porsche")){
                // For this key, the label depends on the AppUtils channel check on the application
                // instance, so the same gift can show different text depending on the channel it
                // reports.
                if(AppUtils.isQiRuiChannel(QingHuaApplication.getInstance())){
                    userName = "奇瑞瑞虎7";
                }else{
                    userName = "豪华跑车";
                }
            }
        }
        return userName;
    }


    /**
     * No text summary is produced; callers get null for every custom message.
     */
    @Override
    public String getSummary() {
        return null;
    }

    /**
     * Does nothing, so custom messages are not persisted through this method.
     */
    @Override
    public void save() {

    }


    /**
     * 解析自定义消息
     * @param data
     */
    private void parse(byte[] data) {
        try {
            // UnsupportedEncodingException is the IOException caught below, although UTF-8 is
            // always available on Java. That catch and the JSONException catch are both empty.
            String customStr = new String(data, "UTF-8");
            //解析出cmd，消息类型
            JSONObject jsonObject = new JSONObject(customStr);
            // getString throws JSONException when "cmd" is absent. The empty catch swallows it,
            // leaving type and cmdInfo null.
            String headerStr = jsonObject.getString("cmd");
            //解析出详细信息，转为对应的对象
            Gson gson = new Gson();
            // An unknown cmd yields null and skips the rest, so type and cmdInfo both stay null.
            Type cmdType = getType(headerStr);
            if (cmdType != null){
                // type is set before deserialising, so for LBS and MEET, which have no case below,
                // type is known but cmdInfo stays null.
                setType(cmdType);
                switch (cmdType) {
                    case GIFT:
                        // The whole JSON string is handed to Gson, so each subclass reads its
                        // fields from the same top-level object that holds "cmd".
                        GiftInfo giftInfo = gson.fromJson(customStr, GiftInfo.class);
                        cmdInfo = giftInfo;
                        break;
                    case GPS:
                        GPSInfo gpsInfo = gson.fromJson(customStr, GPSInfo.class);
                        cmdInfo = gpsInfo;
                        break;
                    case HANGUP:
                        HangUpInfo hangUpInfo = gson.fromJson(customStr, HangUpInfo.class);
                        cmdInfo = hangUpInfo;
                        break;
                    case LIVE:
                        LiveInfo liveInfo = gson.fromJson(customStr, LiveInfo.class);
                        cmdInfo = liveInfo;
                        break;
                    case NAVI:
                        NaviInfo naviInfo = gson.fromJson(customStr, NaviInfo.class);
                        cmdInfo = naviInfo;
                        break;
                    case ORDER:
                        OrderInfo orderInfo = gson.fromJson(customStr, OrderInfo.class);
                        cmdInfo = orderInfo;
                        break;
                    case SERVICE:
                        ServiceInfo serviceInfo = gson.fromJson(customStr, ServiceInfo.class);
                        cmdInfo = serviceInfo;
                        break;
                    case SONG:
                        SongInfo songInfo = gson.fromJson(customStr, SongInfo.class);
                        cmdInfo = songInfo;
                        break;
                    case ADDGROUP:
                        JoinGroupInfo joinGroupInfo = gson.fromJson(customStr, JoinGroupInfo.class);
                        cmdInfo = joinGroupInfo;
                        break;
                    case ACCEPT:
                        AcceptInfo acceptInfo = gson.fromJson(customStr, AcceptInfo.class);
                        cmdInfo = acceptInfo;
                        break;
                    case CANCEL:
                        CancelInfo cancelInfo = gson.fromJson(customStr, CancelInfo.class);
                        cmdInfo = cancelInfo;
                        break;
                    case ORDERSTATE:
                        OrderStateInfo orderStateInfo = gson.fromJson(customStr, OrderStateInfo.class);
                        cmdInfo = orderStateInfo;
                        break;
                    case UPDATENAV:
                        UpdateNavInfo updateNavInfo = gson.fromJson(customStr, UpdateNavInfo.class);
                        cmdInfo = updateNavInfo;
                        break;
                    case SYS_PUSH:
                        SysPushInfo sysPushInfo = gson.fromJson(customStr, SysPushInfo.class);
                        cmdInfo = sysPushInfo;
                        break;
                }
            }

        } catch (IOException e) {

        } catch (JSONException e) {

        }

    }

    /**
     * A null cmdInfo or cmd gives a null type instead of throwing.
     */
    private Type getType(CmdInfo cmdInfo){
        Type type = null;
        if(cmdInfo != null && cmdInfo.cmd != null){
            type = getType(cmdInfo.cmd);
        }
        return  type;
    }
    /**
     * Matching is exact and case-sensitive: "gift" gives GIFT and "nav" gives NAVI, but "Gift" or
     * "navi" give null. "LBS" and "Meet" must be sent with exactly that casing.
     */
    private Type getType(String typeStr){
        Type type = null;
        if(typeStr != null){
            if(typeStr.equals("gift")){
                type = Type.GIFT;
            }else if(typeStr.equals("nav")){
                type = Type.NAVI;
            }else if(typeStr.equals("order")){
                type = Type.ORDER;
            }else if(typeStr.equals("song")){
                type = Type.SONG;
            }else if(typeStr.equals("live")){
                type = Type.LIVE;
            }else if(typeStr.equals("service")){
                type = Type.SERVICE;
            }else if(typeStr.equals("hangup")){
                type = Type.HANGUP;
            }else if(typeStr.equals("gps")){
                type = Type.GPS;
            }else if(typeStr.equals("add_group")){
                type = Type.ADDGROUP;
            }else {
                // Each remaining string is tested in turn rather than in an else-if chain. Because
                // the literals all differ, at most one can match, so the result is the same.
                if (typeStr.equals("accept")) {
                    type = Type.ACCEPT;
                }
                if (typeStr.equals("cancel")) {
                    type = Type.CANCEL;
                }
                if (typeStr.equals("orderState")) {
                    type = Type.ORDERSTATE;
                }
                if(typeStr.equals("updateNav")){
                    type = Type.UPDATENAV;
                }
                if(typeStr.equals("sys_push")){
                    type = Type.SYS_PUSH;
                }
                if(typeStr.equals("LBS")){
                    type = Type.LBS;
                }
                if(typeStr.equals("Meet")){
                    type = Type.MEET;
                }
            }
        }
        return  type;
    }
}
