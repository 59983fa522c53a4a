/*
 * Builds HTTP POST requests for the app's server calls and hands each one to the shared HttpClient
 * with enqueue, so every result arrives asynchronously on the caller's OkHttpCallBackIml. Most
 * methods start the form with the logged-in user's id from UserInfoManager and a token from
 * TokenUtils.getToken(false), add fields for that call, and post to AppConstants.SERVE_URL joined
 * with an endpoint constant. Some calls that need no user session send the fixed id
 * "administrator" with getToken(true) instead. Map-based calls first gather parameters in a map,
 * and getFormBodyFromMap or systemMovement_add turn it into a form while dropping empty keys and
 * values.
 */
package com.lantera.qinghua.net;

import android.content.Context;
import android.text.TextUtils;

import com.lantera.qinghua.CustomApplication;
import com.lantera.qinghua.bean.DeviceInfo;
import com.lantera.qinghua.common.AppConstants;
import com.lantera.qinghua.manager.LocationManager;
import com.lantera.qinghua.manager.UserInfoManager;
import com.lantera.qinghua.utils.AppUtils;
import com.lantera.qinghua.utils.LogUtils;
import com.lantera.qinghua.utils.LoginUtils;
import com.lantera.qinghua.utils.NewAccesstokenUtils;
import com.lantera.qinghua.utils.TokenUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class QhHttpInterfaceIml implements QhHttpInterface{
    /**
     * volatile makes sure the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile QhHttpInterfaceIml mInstance;
    private final String TAG = QhHttpInterfaceIml.class.getSimpleName();
    /**
     * Values for the label field in getOrderList: isAll true sends "all", false sends "npay".
     */
    private static final String ALLPAY = "all";
    private static final String NOPAY = "npay";

    public static QhHttpInterfaceIml getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both saw null from each creating an instance.
        if (mInstance == null) {                 //instance是类中的私有变量
            synchronized (QhHttpInterfaceIml.class) {    //锁住当前类
                if (mInstance == null) {            //锁住当前类，可以确保只有一个访问
                    mInstance = new QhHttpInterfaceIml();
                }
            }
        }
        return mInstance;
    }


    @Override
    public void changeOrder(String channel, OkHttpCallBackIml callBackIml, RequestBody body) {
        // Posts the caller-built body as it is, to the same payment endpoint that pay_Custom uses.
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.PAY_PINGPP).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void addFollow(String id, OkHttpCallBackIml callBackIml) {
        // Precondition: user info and its data must already be loaded, because the id is read
        // directly here and in most methods below.
        RequestBody body = new FormBody.Builder().add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token", TokenUtils.getToken(false)).add("friend", id).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.ADD_FOLLOW).post(body).build();
        // enqueue returns at once; OkHttp calls the callback later from its dispatcher thread, so
        // nothing here waits for the server.
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void cancelFollow(String id, OkHttpCallBackIml callBackIml) {
        // Same form as addFollow; the target user goes in the friend field.
        RequestBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("friend",id).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.CANCLE_FOLLOW).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void getUserInfo(String id, OkHttpCallBackIml callBackIml) {
        // The caller's own id goes in id and the user being looked up goes in who.
        RequestBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("who",id).build();

        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.USER_INFO).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void sendGift(String id, int giftType, int giftPrice,int giftCount, OkHttpCallBackIml callBackIml) {
        // Type, price and count are sent as decimal strings, and the msg field is always the same
        // fixed text.
        RequestBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("host",id).add("gift",String.valueOf(giftType))
                .add("price",String.valueOf(giftPrice)).add("count",String.valueOf(giftCount)).add("msg","哎呦，不错啊").build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.GIFT_HOST).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void requstRoutine(boolean isAddCoin,String id,String hostId, OkHttpCallBackIml callBackIml) {
        // Location is read at call time, so the request carries whatever LocationManager last
        // stored.
        double latitude = LocationManager.get().getLocation().getmLa();
        double longitude = LocationManager.get().getLocation().getmLong();
        String address = LocationManager.get().getLocation().getmDetailAddress();
        String city = LocationManager.get().getLocation().getmCity();
        LogUtils.e(TAG,"请求接口参数,isAddCoin="+isAddCoin+",id="+id+",hostId="+hostId+",latitude="+latitude+"longitude="+longitude);
        // Unlike most calls, id and host_id come from the arguments rather than UserInfoManager;
        // isAddCoin true sends coin=1 and false sends coin=0.
        RequestBody body = new FormBody.Builder().add("id",id).add("host_id",hostId)
                .add("token",TokenUtils.getToken(false))
                .add("coin",isAddCoin?"1":"0").add("latitude",String.valueOf(latitude))
                .add("longitude",String.valueOf(longitude)).add("city",city).add("position",address).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.HOST_ROUTINE).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void getSong(String favor, OkHttpCallBackIml callBackIml) {
        // A null body means user info was incomplete; then the failure is only logged and the
        // callback is never invoked.
        FormBody body = getSongFromBody( favor);
        if(body == null){
            LogUtils.e(TAG,"host/song 接口 formBody = null , 无法发起网络请求");
        }else {
            Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.HOST_SONG).post(body).build();
            HttpClient.getInstance().newCall(request).enqueue(callBackIml);
        }
    }

    private FormBody getSongFromBody(String favor){
        // The || chain short-circuits, so each check runs only after the earlier ones proved the
        // objects before it non-null.
        if(UserInfoManager.getInstance() == null
                || UserInfoManager.getInstance().getUserInfo() == null
                || UserInfoManager.getInstance().getUserInfo().data == null
                || TextUtils.isEmpty(UserInfoManager.getInstance().getUserInfo().data.id)){
            LogUtils.e(TAG,"UserInfo 数据不完整,无法请求host/song接口");
            return null;
        }else {
            FormBody body;
            // An empty or null favor is left out, so the server receives only id and token.
            if(TextUtils.isEmpty(favor)){
                body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                        .add("token",TokenUtils.getToken(false)).build();
            }else {
                body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                        .add("token",TokenUtils.getToken(false)).add("favor",favor).build();}
            return body;
        }
    }

    @Override
    public void commitGradeResult(int mGrade, String server_id, OkHttpCallBackIml callBackIml) {
        // A grade of 0 sends nothing and the callback is never invoked.
        if(mGrade != 0){
            FormBody body = new FormBody.Builder().add("id", UserInfoManager.getInstance().getUserInfo().data.id)
                    .add("token", TokenUtils.getToken(false)).add("service_id", server_id)
                    .add("grade", String.valueOf(mGrade)).build();
            Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.SERVICE_GRADE).post(body).build();
            HttpClient.getInstance().newCall(request).enqueue(callBackIml);
        }
    }
    @Override
    public void subscribeAdd(String id, String anchor_id, OkHttpCallBackIml callBackIml) {
        // The id argument is not sent; the form uses the stored user id and puts anchor_id in the
        // host field.
        FormBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("host",anchor_id).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.SUBSCRIBE_ADD).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void subcribeCancel(String id, String anchor_id, OkHttpCallBackIml callBackIml) {
        FormBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("host",anchor_id).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.SUBSCRIBE_CANCEL).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);

    }

    @Override
    public void getSubscribeList(String id, int position, int length, OkHttpCallBackIml callBackIml) {
        // Paging: position is sent as index and length under the key lenth, as the server expects.
        FormBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("index",String.valueOf(position))
                .add("lenth",String.valueOf(length)).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.SUBSCRIBE_LIST).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void orderPay_Support_Coin(String channel, int amount, String order_id,int discount, OkHttpCallBackIml callBackIml) {
        FormBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("channel",channel)
                .add("amount",String.valueOf(amount)).add("order_id",order_id)
                .add("discount",String.valueOf(discount)).build();
        // body.value reads fields in the order they were added: 0 id, 1 token, 2 channel, 3
        // amount, 4 order_id, 5 discount, so reordering the builder changes what is logged.
        LogUtils.e(TAG,"1(支付渠道)="+body.value(2)+",2(PAY_AMOUNT)= "+body.value(3)+", 3(ORDER_ID) = "+body.value(4)+",4(DISCOUNT)= "+body.value(5));
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.ORDER_PAY_SUP_COIN).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void orderPay_Coin(int coin, int order, OkHttpCallBackIml callBackIml) {
        FormBody body = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id).add("token",TokenUtils.getToken(false))
                .add("coin",String.valueOf(coin)).add("order",String.valueOf(order)).build();
        // Here index 2 is coin and index 3 is order.
        LogUtils.e(TAG,"1="+body.value(2)+",2 = "+body.value(3));
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.ORDER_PAY_COIN).post(body).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    /**
     * 经纬度为0时使用当前定位
     */
    @Override
    public void getAnchorList(double lon, double lat, OkHttpCallBackIml callBackIml) {
        // A longitude or latitude of exactly 0 is replaced by the current location; for example
        // lon=0, lat=31.2 sends the stored longitude and latitude "31.2".
        RequestBody requestBody = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id).add("token",TokenUtils.getToken(false))
                .add("longitude",lon == 0?String.valueOf(LocationManager.get().getLocation().getmLong()):lon+"")
                .add("latitude",lat == 0?String.valueOf(LocationManager.get().getLocation().getmLa()):lat+"").build();
        // 奇瑞渠道使用小图
        Request request = new Request.Builder().url(
                AppUtils.isQiRuiChannel(CustomApplication.getInstance()) ?
        AppConstants.SERVE_URL+AppConstants.HOST_LISTING_MINIPIC :
                AppConstants.SERVE_URL+AppConstants.HOST_LISTING).post(requestBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void getOrderList(String userId, boolean isAll, int index, int length, OkHttpCallBackIml callBackIml) {
        // userId goes in the user field next to the stored id; isAll picks the label and
        // index/lenth page the list.
        FormBody formBody = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("user",userId).add("label",isAll?ALLPAY:NOPAY)
                .add("index",String.valueOf(index)).add("lenth",String.valueOf(length)).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.ORDER_LIST).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void requireSmsCode(String phone,String token,OkHttpCallBackIml callBackIml) {
        // Uses the token passed in and sends no user id, so it can run before login.
        FormBody formBody = new FormBody.Builder().add("phone",phone).add("token",token).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.SMS_CODE).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void getToken(String phone,OkHttpCallBackIml callBackIml) {
        // Sends only the fixed administrator id, to an absolute address instead of SERVE_URL.
        FormBody formBody = new FormBody.Builder().add("id","administrator").build();
        Request request = new Request.Builder().url("http://api-test.example/app/admin/index.php/tools/gettoken?").post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void reportError(int code, String msg, String deviceInfo, OkHttpCallBackIml callBackIml) {
        // Fields are joined with underscores: code 500, msg "timeout" and deviceInfo "X" give
        // "500_timeout_X".
        String content = code +"_"+msg+"_"+deviceInfo;
        FormBody formBody = new FormBody.Builder().add("id","administrator").add("token", TokenUtils.getToken(true))
                .add("type","ANDROID").add("content",content).build();
        Request request = new Request.Builder().url("http://api-test.example/app/api/1.4/app.php/system/debug?").post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void modifyUserInfo(String type, String info,boolean b_token, OkHttpCallBackIml callBackIml) {
        // type becomes the form key, so one call changes one profile field; b_token picks which
        // kind of token TokenUtils returns.
        FormBody formBody = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(b_token))
                .add(type,info).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.USER_CONFIG).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void makeZxing(String url,OkHttpCallBackIml callBackIml) {
        FormBody formBody = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("url",url).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.MAKE_ZXING).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void pay_Custom(String channel, String orderId, int price, OkHttpCallBackIml callBackIml) {
        FormBody.Builder build = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("channel",channel)
                .add("amount",String.valueOf(price));
        // order_id is sent only when non-null; otherwise the body has just id, token, channel and
        // amount.
        if(orderId != null) build.add("order_id",orderId);
        FormBody formBody = build.build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.PAY_PINGPP).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void checkOrderState(String orderId, OkHttpCallBackIml callBackIml) {
        // orderId is sent as pay_id; orderCheck sends the same form to ORDER_CHECK instead.
        FormBody formBody = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false)).add("pay_id",orderId).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.CHECK_ORDER_INFO).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void orderCheck(String orderId, OkHttpCallBackIml callBackIml) {
        FormBody formBody = new FormBody.Builder().add("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .add("token",TokenUtils.getToken(false))
                .add("pay_id",orderId).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.ORDER_CHECK).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    /**
     * 只构建请求体，不发起请求
     */
    @Override
    public void systemDebug(Context context, String crashInfo, OkHttpCallBackIml callBackIml) {
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String content = crashInfo;
        // The type field carries DeviceInfo.toString() rather than the fixed "ANDROID" used by
        // reportError.
        FormBody formBody = new FormBody.Builder().add("id","administrator").add("token", TokenUtils.getToken(true))
                .add("type",deviceInfo.toString()).add("content",content).build();
    }

    @Override
    public void uploadHead(File file,OkHttpCallBackIml callBackIml) {
        // The file is sent as a multipart part named portrait with its own file name, to the same
        // USER_CONFIG endpoint as modifyUserInfo.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("id",UserInfoManager.getInstance().getUserInfo().data.id)
                .addFormDataPart("token",TokenUtils.getToken(false))
                .addFormDataPart("portrait",file.getName(),fileBody)
                .build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.USER_CONFIG).post(requestBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void systemVersion(OkHttpCallBackIml callBackIml) {
        // Uses the administrator id and getToken(true), so the version check works without a
        // logged-in user.
        FormBody formBody = new FormBody.Builder().add("id", "administrator").add("token", TokenUtils.getToken(true))
                .build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.SYSTEM_VERSION).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void systemMovement_add_launch(String id, String token, String open_type, String event_name, String os, String os_version, String channel, String pay_price, String pay_host, String pay_service_count, String pay_service_id, String service_time, String service_wait_time, OkHttpCallBackIml callBackIml) {
    }

    /**
     * 过滤空的键值后上报系统数据
     * */
    @Override
    public void systemMovement_add(Map<String,String> map,OkHttpCallBackIml callBackIml) {
        // A null map or callback returns silently: nothing is sent and no callback runs.
        if(map == null || callBackIml == null) return;

        FormBody.Builder builder = new FormBody.Builder();
        Set<String> strings = map.keySet();
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            String value = map.get(key);
            // TextUtils.isEmpty covers both null and "", so {"os":"android","pay_price":""} sends
            // only os.
            if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value))
                builder.add(key,value);
        }
        FormBody formBody = builder.build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL+AppConstants.SYSTEM_MOVEMENT_ADD).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    /**
     * 生成上报的公共参数
     * @param wakeType
     * @param event
     * @param os
     * @return
     */
    public HashMap<String,String> createParamMap(String wakeType, String event, String os){
        // DeviceInfo is built from the application context, so this works without an Activity.
        DeviceInfo deviceInfo = new DeviceInfo(CustomApplication.getInstance());
        HashMap<String,String> params = new HashMap<>();
        // A logged-in user reports with their own id and token; otherwise the administrator id and
        // getToken(true) are used.
        if(LoginUtils.isUserLogin()){
            params.put("id",UserInfoManager.getInstance().getUserInfo().data.id);
            params.put("token",TokenUtils.getToken(false));
        }else {
            params.put("id","administrator");
            params.put("token",TokenUtils.getToken(true));

        }
            // These keys are set in both cases; any null value here is dropped later by the form
            // builders.
            params.put("os",os);
            params.put("os_version",deviceInfo.release);
            params.put("device_token",deviceInfo.androidId);
            params.put("event_name",event);
            params.put("open_type",wakeType);
            params.put("channel",deviceInfo.channel);
        return params;
    }
    /**
     * 生成上报消息map
     * @param os
     * @param wakeType
     * @return
     */
    public HashMap<String,String> createCallServiceMap(String os, String wakeType, String pay_service_count, String pay_service_id, String service_time, String service_wait_time){
        // The event name is always "service"; the four service fields are added on top of the
        // common parameters.
        HashMap<String,String> map = createParamMap(wakeType,"service",os);
        map.put("pay_service_count",pay_service_count);
        map.put("pay_service_id",pay_service_id);
        map.put("service_time",service_time);
        map.put("service_wait_time",service_wait_time);
        return map;
    }

    @Override
    public void shop_collect(String shopId, OkHttpCallBackIml callBackIml) {
        // String.valueOf on a String argument turns a null shopId into the text "null" rather than
        // leaving the field out.
        FormBody formBody = new FormBody.Builder().add("id", UserInfoManager.getInstance().getUserInfo().data.id).add("token", TokenUtils.getToken(false))
                .add("shop", String.valueOf(shopId)).build();
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.SHOP_COLLECT).post(formBody).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void quickReplyAdd(Map<String, String> map, OkHttpCallBackIml callBackIml) {
        if(map == null || callBackIml == null) return;
        FormBody formBodyFromMap = getFormBodyFromMap(map);
        if(formBodyFromMap == null) return;
    }

    @Override
    public void quickReplyUpdate(Map<String, String> map, OkHttpCallBackIml callBackIml) {
        if(map == null || callBackIml == null) return;
        FormBody formBodyFromMap = getFormBodyFromMap(map);
        if(formBodyFromMap == null) return;
    }

    @Override
    public void quickReplyGet(Map<String, String> map, OkHttpCallBackIml callBackIml) {
        // getFormBodyFromMap returns null only for a null map, which the line before already
        // rejects.
        if(map == null || callBackIml == null) return;
        FormBody formBodyFromMap = getFormBodyFromMap(map);
        if(formBodyFromMap == null) return;
        // The filtered map is posted to the QUICK_REPLY endpoint.
        Request request = new Request.Builder().url(AppConstants.SERVE_URL + AppConstants.QUICK_REPLY).post(formBodyFromMap).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    /**
     * 获取新闻的请求参数
     * @param clientid
     * @param category
     * @param page
     * @param limit
     * @return
     */
    public HashMap<String,String> createNewsParams(String clientid, int category, int page, int limit){
        HashMap<String,String> map = new HashMap<>();
        // appid is fixed, and the access token is fetched from NewAccesstokenUtils on each call.
        map.put("appid","YOUR_APP_ID");
        map.put("accesstoken", NewAccesstokenUtils.getAccesstoken());
        // Only an exact "" clientid is skipped; a null one is stored as a null value and later
        // dropped by getFormBodyFromMap.
        if(!"".equals(clientid)) map.put("clientid",clientid);
        // Only positive values are added: category 0 or -1 is left out, while page 2 becomes "2".
        if(category != 0 && category > 0) map.put("category",""+category);
        if(page != 0 && page > 0) map.put("page",""+page);
        if(limit != 0 && limit > 0) map.put("limit",""+limit);
        return map;
    }

    @Override
    public void getNewsList(Map<String, String> map, OkHttpCallBackIml callBackIml) {
        if(map == null || callBackIml == null) return;
        FormBody formBodyFromMap = getFormBodyFromMap(map);
        if(formBodyFromMap == null) return;
        // The news list is posted to a separate news host, not to SERVE_URL.
        Request request = new Request.Builder().url("http://news-api.example/api/press/list").post(formBodyFromMap).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    @Override
    public void getHostStatus(Map<String, String> map, OkHttpCallBackIml callBackIml) {
        if(map == null || callBackIml == null) return;
        FormBody formBodyFromMap = getFormBodyFromMap(map);
        if(formBodyFromMap == null) return;
        // The endpoint path is written here rather than taken from AppConstants.
        Request request = new Request.Builder().url(AppConstants.SERVE_URL  +"/host/get_status").post(formBodyFromMap).build();
        HttpClient.getInstance().newCall(request).enqueue(callBackIml);
    }

    /**
     * 由map生成PostFormBody，忽略空的键值
     */
    public FormBody getFormBodyFromMap(Map<String,String> map){
        // Null only for a null map; otherwise a body is always returned, with no fields if every
        // entry was empty.
        if(map == null) return null;
        FormBody.Builder builder = new FormBody.Builder();
        Set<String> strings = map.keySet();
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()){
            String key = iterator.next();
            String value = map.get(key);
            // Same filter as systemMovement_add: pairs with a null or empty key or value are
            // skipped.
            if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value))
                builder.add(key,value);
        }
        FormBody formBody = builder.build();
        return formBody;
    }


}
