/*
 * Stand-in for the app's HTTP backend: the server behind AppConstants.SERVE_URL
 * (".../app/api/1.4/server.php/<path>", every path of AppConstants plus "/host/get_status"), the
 * admin tools (".../tools/gettoken", ".../system/debug"), the news API ("/api/press/list") and
 * WeChat's OAuth endpoints ("/sns/oauth2/access_token", "/sns/userinfo"). It is a small HTTP
 * server on a free loopback port (JDK com.sun.net.httpserver) that keeps its state in memory,
 * seeded from stubs/backend/seed.json; the app reaches it through net/HttpClient with the JVM
 * property qinghua.server set to url(). Everything before ".php" in a path is ignored.
 * Payment is a billing stand-in: Ping++ charges are created and their QR images made, but a
 * charge is never reported paid (ORDER_CHECK / CHECK_ORDER_INFO always answer unpaid).
 *
 * Rules shared with the app and the other stand-ins:
 * - Token (utils/TokenUtils): minute + MD5("YOUR_HTTP_SECRET" + id + minute), upper case, where
 *   minute = epoch millis / 60000. Checked against the form's "id" ("administrator" when there is
 *   none) within 5 minutes; a bad one is answered with code 401, msg "签名Token错误".
 * - News accesstoken (utils/NewAccesstokenUtils): minute + MD5("YOUR_HTTP_SECRET" + minute).
 * - IM: a user's identify is "qh" + id; the sig of every IM identity (users, hosts' host_im,
 *   agents' im_id) is "sig-" + identifier (sigFor), which the IM stand-in accepts.
 * - WeChat: the authorization code C stands for the openid "openid-" + C.
 * - Replies are {code, msg, data}, code 0 on success; 402 unknown user, 403 bad parameters,
 *   404 not found, 501 coins short, 502 wrong SMS code, 504 all agents busy, 505 off duty.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer {
    public static final String DEFAULT_SEED = "stubs/backend/seed.json";
    private static final String SECRET = "YOUR_HTTP_SECRET";
    private static final String ADMIN = "administrator";
    private static final long SERVICE_IDLE_MS = 75_000;   // a service without heartbeat for longer frees its agent
    private static final long LISTENER_MS = 180_000;      // a listener counts while seen within this time
    private static final Pattern PHONE = Pattern.compile("^1[34578]\\d{9}$");
    private static final String[] PROFILE_KEYS = {"name", "gender", "model", "vehicle", "address_home",
            "address_office", "address_custom1", "address_custom2", "service_time"};

    public static class Topic { public String name, rtmp_url, hls_url, place, create_time; }

    public static class Host {
        public String id, name, host_im, chat_room, portrait, portrait_moving, show_rectangle, show_audio,
                video, video_big, city, status, type, play_times, host_income;
        public double longitude, latitude;
        public Topic topic;
    }

    public static class Agent {
        public String id, name, portrait, show_rectangle, show_cycle, room, im_id;
        public transient boolean busy;   // a run may set it to make the agent unavailable
    }

    public static class Encounter { public String user, time, location, longitude, latitude; }

    public static class User {
        public String id, identify, sig, phone, wechat, create_time, device_version, name = "", portrait = "",
                gender = "", model = "", vehicle = "", address_home = "", address_office = "", address_custom1 = "",
                address_custom2 = "", service_time = "1111111", longitude = "0", latitude = "0";
        public int coin, listen, total_gift_price;
        public final transient Map<String, String> follows = new LinkedHashMap<>();        // user id -> time
        public final transient Map<String, String> subscriptions = new LinkedHashMap<>();  // host id -> time
        public final transient Map<String, String> collections = new LinkedHashMap<>();    // shop id -> time
        public final transient List<Encounter> encounters = new ArrayList<>();
    }

    public static class Item { public String id, type, name, amount, price; }

    public static class Order {
        public String id, user, desc, address, user_phone, price, waitress, time, source = "2", discount = "0",
                pay_type = "0", status = "new";   // status: new, parchase, finish, canceled
        public List<Item> item = new ArrayList<>();
    }

    private static class Charge { String id, user, channel, order_id; int amount, discount; }

    private static class Service { String id, user, agent; long lastSeen; boolean open = true; int grade; }

    private static class NewUser { int coin; List<String> collections; List<Encounter> encounters; }

    private static class Seed {
        Map<String, Integer> gifts;
        JsonObject config;
        NewUser new_user;
        List<Host> hosts;
        List<JsonObject> songs, news, shops, versions;
        List<User> users;
        List<Agent> agents;
        List<String> quick_replies;
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Random random = new Random();
    private final HttpServer http;
    private final String url;
    private final Seed seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Charge> charges = new HashMap<>();
    private final Map<String, Service> services = new HashMap<>();
    private final Map<String, Map<String, Long>> listeners = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Map<String, String>> events = new ArrayList<>();
    private boolean onDuty = true;
    private int nextUserId = 10001;
    private int seq = 5001;

    /** Starts on a free loopback port with the seed at {@link #DEFAULT_SEED} (relative to the working dir). */
    public static BackendServer start() throws IOException {
        return start(DEFAULT_SEED);
    }

    public static BackendServer start(String seedPath) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        BackendServer server = new BackendServer(http, new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8));
        http.start();
        return server;
    }

    private BackendServer(HttpServer http, String seedText) {
        this.http = http;
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        seed = gson.fromJson(seedText.replace("{server}", url), Seed.class);
        for (User u : seed.users) {
            u.sig = sigFor(u.identify);
            users.put(u.id, u);
        }
        http.createContext("/", this::serve);
    }

    // ---- Java API for the start example, tests and runs playing the other side ----

    /** "http://127.0.0.1:PORT", the value for the qinghua.server property. */
    public String url() { return url; }

    public void stop() { http.stop(0); }

    /** The IM sig the backend issues for an IM identifier, and that the IM stand-in accepts. */
    public static String sigFor(String identifier) { return "sig-" + identifier; }

    public synchronized String lastSmsCode(String phone) { return smsCodes.get(phone); }

    /** A user by id, IM identifier, phone or WeChat openid; null if none. Fields are live. */
    public synchronized User user(String key) {
        for (User u : users.values()) {
            if (key.equals(u.id) || key.equals(u.identify) || key.equals(u.phone) || key.equals(u.wechat)) return u;
        }
        return null;
    }

    public synchronized int coins(String userId) { return users.get(userId).coin; }

    public synchronized void setCoins(String userId, int coins) { users.get(userId).coin = coins; }

    /** The live host list (status "1" live, "0" off air). */
    public synchronized List<Host> hosts() { return seed.hosts; }

    /** The live agent list; set {@link Agent#busy} to make an agent unavailable. */
    public synchronized List<Agent> agents() { return seed.agents; }

    /** false: SERVICE_REQUIRE answers 505 (off duty). */
    public synchronized void setOnDuty(boolean onDuty) { this.onDuty = onDuty; }

    /** The agent side ends a service: its agent is free again and its heartbeats are refused. */
    public synchronized void endService(String serviceId) { services.get(serviceId).open = false; }

    /** Creates an unpaid order for a user, as an agent does; returns its id. */
    public synchronized String createOrder(String userId, String itemName, int count, int unitPrice) {
        JsonObject item = new JsonObject();
        item.addProperty("name", itemName);
        item.addProperty("count", String.valueOf(count));
        item.addProperty("price", String.valueOf(unitPrice));
        JsonArray items = new JsonArray();
        items.add(item);
        User u = users.get(userId);
        return newOrder(u, "", u.address_home, u.phone, "", items).id;
    }

    public synchronized List<Order> orders(String userId) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.user.equals(userId)) list.add(o);
        return list;
    }

    public synchronized Order order(String orderId) { return orders.get(orderId); }

    public synchronized Set<String> follows(String userId) { return new LinkedHashSet<>(users.get(userId).follows.keySet()); }

    public synchronized Set<String> subscriptions(String userId) { return new LinkedHashSet<>(users.get(userId).subscriptions.keySet()); }

    public synchronized Set<String> collections(String userId) { return new LinkedHashSet<>(users.get(userId).collections.keySet()); }

    /** Reported events (movement_add and debug reports): the form fields plus "path". */
    public synchronized List<Map<String, String>> events() { return new ArrayList<>(events); }

    /** Publishes an app version for SYSTEM_VERSION (os as the app's channel os, e.g. "engine"). */
    public synchronized void addVersion(String channel, String os, String version, String description) {
        JsonObject v = new JsonObject();
        v.addProperty("channel", channel);
        v.addProperty("name", os);
        v.addProperty("version", version);
        v.addProperty("description", description);
        v.addProperty("source", url + "/files/qinghua_" + version + ".apk");
        v.addProperty("target", "");
        v.addProperty("force", "0");
        seed.versions.add(v);
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> f = new HashMap<>();
            Map<String, byte[]> parts = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), f);
            byte[] body = ex.getRequestBody().readAllBytes();
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType, f, parts);
            } else {
                parseForm(new String(body, UTF_8), f);
            }
            Object reply;
            synchronized (this) {
                reply = path.startsWith("/files/") ? file(path.substring(7))
                        : route(path.contains(".php") ? path.substring(path.indexOf(".php") + 4) : path, f, parts);
            }
            if (reply == null) {
                status = 404;
                out = new byte[0];
            } else if (reply instanceof byte[]) {
                out = (byte[]) reply;
                type = path.endsWith(".jpg") ? "image/jpeg" : "image/png";
            } else {
                out = gson.toJson(reply).getBytes(UTF_8);
            }
        } catch (Exception e) {
            out = gson.toJson(err(500, "服务器错误:" + e)).getBytes(UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(String p, Map<String, String> f, Map<String, byte[]> parts) throws Exception {
        switch (p) {
            case "/sns/oauth2/access_token": return wxAccessToken(f);
            case "/sns/userinfo": return wxUserInfo(f);
            case "/tools/gettoken": return ok(token(f.getOrDefault("id", ADMIN), System.currentTimeMillis() / 60000));
            case "/api/press/list": return news(f);
        }
        String id = f.getOrDefault("id", ADMIN);
        if (!tokenOk(id, f.get("token"))) return err(401, "签名Token错误");
        User u = users.get(id);
        switch (p) {
            case "/user/sms_code": return smsCode(f.get("phone"));
            case "/user/login": return login(f);
            case "/system/version": return ok(seed.versions);
            case "/system/movement_add":
            case "/system/debug":
                f.put("path", p);
                events.add(f);
                return ok(String.valueOf(events.size()));
            case "/system/config":
                if (u == null && !ADMIN.equals(id)) return err(402, "用户不存在");
                JsonObject config = seed.config.deepCopy();
                if (u != null) config.addProperty("update_sig", u.sig);
                return ok(config);
        }
        if (u == null) return err(402, "用户不存在");
        switch (p) {
            case "/user/info": {
                User who = user(f.getOrDefault("who", ""));
                return who == null ? err(404, "用户不存在") : ok(profile(who, u));
            }
            case "/user/config": return userConfig(u, f, parts);
            case "/user/follow_add":
            case "/user/follow_cancel": {
                User friend = users.get(f.getOrDefault("friend", ""));
                if (friend == null || friend == u) return err(404, "用户不存在");
                if (p.endsWith("add")) u.follows.put(friend.id, now()); else u.follows.remove(friend.id);
                return ok(null);
            }
            case "/user/follow_list": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> e : u.follows.entrySet()) {
                    User o = users.get(e.getKey());
                    list.add(m("id", o.id, "IM", o.identify, "name", o.name, "portrait", o.portrait, "gender", o.gender,
                            "model", o.model, "time", e.getValue(), "is_friend", true));
                }
                return ok(m("friend", page(list, f.get("index"), f.get("lenth"))));
            }
            case "/user/encounter_list": {
                List<Object> list = new ArrayList<>();
                for (Encounter e : u.encounters) {
                    User o = users.get(e.user);
                    list.add(m("id", o.id, "IM", o.identify, "name", o.name, "portrait", o.portrait, "gender", o.gender,
                            "model", o.model, "vehicle", o.vehicle, "time", e.time, "location", e.location,
                            "longitude", e.longitude, "latitude", e.latitude, "is_friend", u.follows.containsKey(o.id)));
                }
                return ok(page(list, f.get("index"), f.get("lenth")));
            }
            case "/host/listing":
            case "/host/listing_minipic": {
                List<Object> list = new ArrayList<>();
                for (Host h : seed.hosts) {
                    JsonObject o = gson.toJsonTree(h).getAsJsonObject();
                    o.addProperty("is_subscribe", u.subscriptions.containsKey(h.id));
                    o.addProperty("member_amount", String.valueOf(listenerCount(h.id)));
                    list.add(o);
                }
                return ok(m("host", list));
            }
            case "/host/get_status": {
                Host h = host(f.get("host_id"));
                if (h == null) return err(404, "主播不存在");
                h.play_times = String.valueOf(parseInt(h.play_times) + 1);
                listen(h, u);
                return ok(m("host_id", h.id, "status", h.status));
            }
            case "/host/routine": return routine(u, f);
            case "/host/song": {
                String favor = f.get("favor");
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject s : seed.songs) if (favor == null || favor.equals(s.get("type").getAsString())) list.add(s);
                return ok(m("songs", list.isEmpty() ? seed.songs : list));
            }
            case "/gift/host": {
                Host h = host(f.get("host"));
                Integer price = seed.gifts.get(f.getOrDefault("gift", ""));
                int count = parseInt(f.get("count"));
                if (h == null || price == null || count < 1) return err(403, "参数错误");
                if (u.coin < price * count) return err(501, "金币不足");
                u.coin -= price * count;
                u.total_gift_price += price * count;
                h.host_income = String.valueOf(parseInt(h.host_income) + price * count);
                return ok(m("coin_left", String.valueOf(u.coin)));
            }
            case "/subscribe/add":
            case "/subscribe/cancel": {
                Host h = host(f.get("host"));
                if (h == null) return err(404, "主播不存在");
                if (p.endsWith("add")) u.subscriptions.put(h.id, now()); else u.subscriptions.remove(h.id);
                return ok(null);
            }
            case "/subscribe/list": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> e : u.subscriptions.entrySet()) {
                    Host h = host(e.getKey());
                    list.add(m("host_id", h.id, "name", h.name, "portrait", h.portrait, "status", h.status,
                            "subscribe_time", e.getValue(), "refresh_id", list.size(), "topic", h.topic));
                }
                return ok(page(list, f.get("index"), f.get("lenth")));
            }
            case "/service/require": {
                if (!onDuty) return err(505, "客服已下班");
                if (u.coin <= 0) return err(501, "金币不足");
                Agent agent = freeAgent();
                if (agent == null) return err(504, "客服忙,请稍后再试");
                Service s = new Service();
                s.id = String.valueOf(seq++);
                s.user = u.id;
                s.agent = agent.id;
                s.lastSeen = System.currentTimeMillis();
                services.put(s.id, s);
                return ok(m("service_id", s.id, "waitress", agent));
            }
            case "/service/heartbeat": {
                Service s = services.get(f.getOrDefault("service_id", ""));
                if (s == null || !s.user.equals(u.id)) return err(404, "服务不存在");
                if (!s.open) return err(403, "服务已结束");
                if (u.coin <= 0) return err(501, "金币不足");
                u.coin--;
                s.lastSeen = System.currentTimeMillis();
                return ok(m("coin_left", String.valueOf(u.coin), "msg", "扣费成功"));
            }
            case "/service/grade": {
                Service s = services.get(f.getOrDefault("service_id", ""));
                int grade = parseInt(f.get("grade"));
                if (s == null || !s.user.equals(u.id) || grade < 1 || grade > 3) return err(403, "参数错误");
                s.grade = grade;
                s.open = false;
                return ok(String.valueOf(grade));
            }
            case "/service/quick_reply": {
                List<Object> list = new ArrayList<>();
                for (String r : seed.quick_replies) list.add(m("id", String.valueOf(list.size() + 1), "content", r));
                return ok(list);
            }
            case "/order/list": {
                boolean all = "all".equals(f.get("label"));
                List<Order> list = new ArrayList<>();
                for (Order o : orders(u.id)) if (all || "new".equals(o.status)) list.add(0, o);
                return ok(m("order", page(list, f.get("index"), f.get("lenth")), "user_coin", String.valueOf(u.coin)));
            }
            case "/order/submit": {
                JsonArray items = f.containsKey("items") ? gson.fromJson(f.get("items"), JsonObject.class).getAsJsonArray("items") : null;
                if (items == null || items.size() == 0 || !f.containsKey("address")) return err(403, "参数错误");
                Order o = newOrder(u, f.get("desc"), f.get("address"), f.get("user_phone"), f.get("waitress"), items);
                int price = parseInt(o.price);
                String state = "1";
                if (u.coin >= price + 10) {   // paid at once with coins, keeping 10 for the call
                    payWithCoins(u, o, price);
                    state = "0";
                }
                return ok(m("order_id", o.id, "price", o.price, "coin_left", String.valueOf(u.coin),
                        "coin_coast", "0".equals(state) ? o.price : "0", "state", state));
            }
            case "/order/cancel": {
                Order o = ownOrder(u, f.get("order"));
                if (o == null || !"new".equals(o.status)) return err(403, "订单不可取消");
                o.status = "canceled";
                return ok(null);
            }
            case "/order/pay_coin": {
                Order o = ownOrder(u, f.get("order"));
                if (o == null || !"new".equals(o.status)) return err(403, "订单状态错误");
                int price = parseInt(o.price);
                if (u.coin < price) return err(501, "金币不足");
                payWithCoins(u, o, price);
                return ok(m("msg", "支付成功", "coin_left", String.valueOf(u.coin)));
            }
            case "/order/pay_sup_coin": {
                Order o = ownOrder(u, f.get("order_id"));
                if (o == null || !"new".equals(o.status)) return err(403, "订单状态错误");
                return charge(u, f.get("channel"), parseInt(f.get("amount")), o.id, parseInt(f.get("discount")));
            }
            case "/pay/pingpp": {
                String orderId = f.get("order_id");
                if (orderId != null && ownOrder(u, orderId) == null) return err(404, "订单不存在");
                return charge(u, f.get("channel"), parseInt(f.get("amount")), orderId, 0);
            }
            case "/pay/check":
            case "/order/check": {
                Charge c = charges.get(f.getOrDefault("pay_id", ""));
                if (c == null || !c.user.equals(u.id)) return err(404, "支付不存在");
                return p.equals("/pay/check") ? ok(m("id", c.id, "channel", c.channel, "paid", false)) : ok(m("status", "0"));
            }
            case "/pay/zxing": {
                String text = f.get("url");
                if (text == null || text.isEmpty()) return err(403, "参数错误");
                BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 256, 256);
                BufferedImage img = new BufferedImage(qr.getWidth(), qr.getHeight(), BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < qr.getWidth(); x++)
                    for (int y = 0; y < qr.getHeight(); y++) img.setRGB(x, y, qr.get(x, y) ? 0 : 0xFFFFFF);
                return png(img);
            }
            case "/shop/list": {
                List<Object> list = new ArrayList<>();
                for (Map.Entry<String, String> e : u.collections.entrySet()) {
                    JsonObject shop = shop(e.getKey()).deepCopy();
                    shop.addProperty("time", e.getValue());
                    list.add(shop);
                }
                return ok(m("shop", page(list, f.get("index"), f.get("lenth"))));
            }
            case "/shop/collect": {
                if (shop(f.get("shop")) == null) return err(404, "商家不存在");
                u.collections.put(f.get("shop"), now());
                return ok(null);
            }
            default:
                return err(404, "接口不存在:" + p);
        }
    }

    private Object smsCode(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) return err(403, "手机号码格式错误");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        return ok(m("phone", phone, "code", code));
    }

    private Object login(Map<String, String> f) {
        User u;
        if (f.containsKey("wechat")) {
            String openid = f.get("wechat");
            if (openid.isEmpty()) return err(403, "参数错误");
            u = user(openid);
            if (u == null) {
                u = newUser();
                u.wechat = openid;
                u.name = f.getOrDefault("wechat_name", "");
                u.portrait = f.getOrDefault("wechat_portrait", "");
            }
        } else {
            String phone = f.get("phone"), code = f.get("code");
            if (phone == null || code == null || !code.equals(smsCodes.get(phone))) return err(502, "验证码错误");
            smsCodes.remove(phone);
            u = user(phone);
            if (u == null) {
                u = newUser();
                u.phone = phone;
            }
        }
        if (f.containsKey("device_version")) u.device_version = f.get("device_version");
        Map<String, Object> data = profile(u, u);
        data.putAll(m("identify", u.identify, "sig", u.sig, "qq", "", "action", "0", "create_time", u.create_time,
                "longitude", u.longitude, "latitude", u.latitude));
        return ok(data);
    }

    private User newUser() {
        User u = new User();
        u.id = String.valueOf(nextUserId++);
        u.identify = "qh" + u.id;
        u.sig = sigFor(u.identify);
        u.coin = seed.new_user.coin;
        u.create_time = now();
        for (String shop : seed.new_user.collections) u.collections.put(shop, u.create_time);
        u.encounters.addAll(seed.new_user.encounters);
        users.put(u.id, u);
        return u;
    }

    private Map<String, Object> profile(User u, User viewer) {
        boolean unpaid = false;
        for (Order o : orders(u.id)) unpaid |= "new".equals(o.status);
        return m("id", u.id, "name", u.name, "phone", u.phone, "wechat", u.wechat, "portrait", u.portrait,
                "vehicle", u.vehicle, "model", u.model, "coin", String.valueOf(u.coin), "gender", u.gender,
                "listen", String.valueOf(u.listen), "meet", String.valueOf(u.encounters.size()),
                "address_home", u.address_home, "address_office", u.address_office,
                "address_custom1", u.address_custom1, "address_custom2", u.address_custom2,
                "service_time", u.service_time, "total_gift_price", String.valueOf(u.total_gift_price),
                "is_friend", viewer.follows.containsKey(u.id), "have_new_order", unpaid);
    }

    private Object userConfig(User u, Map<String, String> f, Map<String, byte[]> parts) throws Exception {
        boolean changed = false;
        for (String key : PROFILE_KEYS) {
            if (f.containsKey(key)) {
                User.class.getField(key).set(u, f.get(key));
                changed = true;
            }
        }
        if (parts.containsKey("portrait")) {
            String name = "portrait_" + u.id + "_" + (seq++) + ".jpg";
            files.put(name, parts.get("portrait"));
            u.portrait = url + "/files/" + name;
            changed = true;
        }
        return changed ? ok(null) : err(403, "参数错误");
    }

    private Object routine(User u, Map<String, String> f) {
        Host h = host(f.get("host_id"));
        if (h == null) return err(404, "主播不存在");
        listen(h, u);
        u.listen += 2;   // the app reports every 2 minutes; listen counts minutes
        u.latitude = f.getOrDefault("latitude", u.latitude);
        u.longitude = f.getOrDefault("longitude", u.longitude);
        boolean addCoin = "1".equals(f.get("coin"));
        if (addCoin) u.coin++;
        JsonObject adv = null;   // without the coin: the nearest shop as an ad
        double best = Double.MAX_VALUE;
        for (JsonObject s : seed.shops) {
            if (addCoin) break;
            double d = Math.pow(parseDouble(s.get("latitude").getAsString()) - parseDouble(u.latitude), 2)
                    + Math.pow(parseDouble(s.get("longitude").getAsString()) - parseDouble(u.longitude), 2);
            if (d < best) {
                best = d;
                adv = s;
            }
        }
        return ok(m("coin_add", addCoin ? "ok" : "0", "coin_left", String.valueOf(u.coin),
                "host_topic", h.topic == null || h.topic.name == null ? "" : h.topic.name, "adv", adv));
    }

    private Object news(Map<String, String> f) {
        long minute = System.currentTimeMillis() / 60000;
        String token = f.getOrDefault("accesstoken", "");
        boolean valid = false;
        for (long m = minute - 5; m <= minute + 5; m++) valid |= token.equals((m + md5(SECRET + m)).toUpperCase());
        if (!valid || !f.containsKey("appid")) return err(401, "accesstoken错误");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : seed.news) {
            if (!f.containsKey("category") || n.get("category").getAsString().equals(f.get("category"))) list.add(n);
        }
        int limit = f.containsKey("limit") ? parseInt(f.get("limit")) : 10;
        int page = f.containsKey("page") ? parseInt(f.get("page")) : 1;
        return ok(m("news", page(list, String.valueOf((page - 1) * limit), String.valueOf(limit)), "total", list.size()));
    }

    private Object wxAccessToken(Map<String, String> f) {
        String code = f.get("code");
        // WeChat's real access_token call also requires appid and secret, and rejects a code that
        // was used before or is more than a few minutes old. This stub checks only code and
        // grant_type, so one code can be exchanged any number of times, each exchange giving a new
        // token.
        if (code == null || code.isEmpty() || !"authorization_code".equals(f.get("grant_type"))) {
            return m("errcode", 40029, "errmsg", "invalid code");
        }
        String token = "wxat-" + (seq++);
        // expires_in 7200 is only reported: unlike WeChat, whose access tokens lapse after that
        // time, tokens here stay valid in wxTokens for the server's life.
        wxTokens.put(token, "openid-" + code);
        return m("access_token", token, "expires_in", 7200, "refresh_token", "wxrt-" + token, "openid", "openid-" + code,
                "scope", "snsapi_userinfo", "unionid", "unionid-" + code);
    }

    private Object wxUserInfo(Map<String, String> f) {
        String openid = wxTokens.get(f.getOrDefault("access_token", ""));
        if (openid == null || !openid.equals(f.get("openid"))) return m("errcode", 40001, "errmsg", "invalid credential");
        // WeChat answers with the account's own profile. Here the nickname is a fixed prefix plus
        // the openid's last four characters, and headimgurl points at this server's /files, where
        // file() returns a placeholder PNG.
        return m("openid", openid, "nickname", "微信用户" + openid.substring(Math.max(0, openid.length() - 4)),
                "headimgurl", url + "/files/wx_" + openid + ".png");
    }

    private Object charge(User u, String channel, int amount, String orderId, int discount) {
        if (!"wx_pub_qr".equals(channel) && !"alipay_qr".equals(channel)) return err(403, "不支持的支付渠道");
        if (amount <= 0) return err(403, "金额错误");
        Charge c = new Charge();
        c.id = "ch_" + (seq++);
        c.user = u.id;
        c.channel = channel;
        c.amount = amount;
        c.order_id = orderId;
        c.discount = discount;
        charges.put(c.id, c);
        String qr = channel.equals("wx_pub_qr") ? "weixin://wxpay/bizpayurl?pr=" + c.id : "https://qr.alipay.com/" + c.id;
        return ok(m("charge", m("id", c.id, "amount", c.amount, "credential", m(channel, qr))));
    }

    private Order newOrder(User u, String desc, String address, String phone, String waitress, JsonArray items) {
        Order o = new Order();
        o.id = String.valueOf(seq++);
        o.user = u.id;
        o.desc = desc;
        o.address = address;
        o.user_phone = phone;
        o.waitress = waitress;
        o.time = now();
        double total = 0;
        for (JsonElement e : items) {
            JsonObject j = e.getAsJsonObject();
            Item item = new Item();
            item.id = o.id + "-" + (o.item.size() + 1);
            item.name = j.get("name").getAsString();
            item.type = j.has("type") ? j.get("type").getAsString() : "";
            item.amount = j.get("count").getAsString();
            item.price = j.get("price").getAsString();
            total += parseDouble(item.price) * parseDouble(item.amount);
            o.item.add(item);
        }
        o.price = total == Math.rint(total) ? String.valueOf((long) total) : String.valueOf(total);
        orders.put(o.id, o);
        return o;
    }

    private void payWithCoins(User u, Order o, int price) {
        u.coin -= price;
        o.status = "parchase";
        o.pay_type = "3";
        o.discount = String.valueOf(price);
    }

    private Order ownOrder(User u, String id) {
        Order o = id == null ? null : orders.get(id);
        return o != null && o.user.equals(u.id) ? o : null;
    }

    private Agent freeAgent() {
        long now = System.currentTimeMillis();
        for (Agent a : seed.agents) {
            boolean taken = a.busy;
            for (Service s : services.values()) {
                taken |= s.agent.equals(a.id) && s.open && now - s.lastSeen < SERVICE_IDLE_MS;
            }
            if (!taken) return a;
        }
        return null;
    }

    private Host host(String id) {
        for (Host h : seed.hosts) if (h.id.equals(id)) return h;
        return null;
    }

    private JsonObject shop(String id) {
        for (JsonObject s : seed.shops) if (s.get("id").getAsString().equals(id)) return s;
        return null;
    }

    private void listen(Host h, User u) {
        listeners.computeIfAbsent(h.id, k -> new HashMap<>()).put(u.id, System.currentTimeMillis());
    }

    private int listenerCount(String hostId) {
        int n = 0;
        for (long t : listeners.getOrDefault(hostId, new HashMap<>()).values()) {
            if (System.currentTimeMillis() - t < LISTENER_MS) n++;
        }
        return n;
    }

    /**
     * Files the server holds (uploaded portraits); the package a published version names, an
     * unsigned archive of its version; any other .png is a plain placeholder picture.
     */
    private Object file(String name) throws IOException {
        if (files.containsKey(name)) return files.get(name);
        for (JsonObject v : seed.versions) {
            if (!v.get("source").getAsString().endsWith("/files/" + name)) continue;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.putNextEntry(new ZipEntry("version"));
                zip.write(v.get("version").getAsString().getBytes(UTF_8));
            }
            return out.toByteArray();
        }
        if (!name.endsWith(".png")) return null;
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int color = 0x303030 | (name.hashCode() & 0xC0C0C0);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, color);
        return png(img);
    }

    // ---- helpers ----

    private boolean tokenOk(String id, String token) {
        if (token == null || token.length() <= 32) return false;
        String prefix = token.substring(0, token.length() - 32);
        try {
            long minute = Long.parseLong(prefix);
            return Math.abs(System.currentTimeMillis() / 60000 - minute) <= 5 && token.equals(token(id, minute));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String token(String id, long minute) {
        return (minute + md5(SECRET + id + minute)).toUpperCase();
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static <T> List<T> page(List<T> list, String index, String length) {
        int from = Math.min(Math.max(parseInt(index), 0), list.size());
        int len = length == null ? list.size() : parseInt(length);
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(len, 0))));
    }

    private static int parseInt(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (Exception e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> r = m("code", 0, "msg", "成功");
        if (data != null) r.put("data", data);
        return r;
    }

    private static Map<String, Object> err(int code, String msg) {
        return m("code", code, "msg", msg);
    }

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static void parseForm(String s, Map<String, String> f) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) f.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Map<String, String> f, Map<String, byte[]> parts) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        Pattern name = Pattern.compile("; name=\"([^\"]*)\"");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.endsWith("\r\n")) continue;
            String head = part.substring(0, split);
            byte[] value = part.substring(split + 4, part.length() - 2).getBytes(ISO_8859_1);
            Matcher mt = name.matcher(head);
            if (!mt.find()) continue;
            if (head.contains("filename=")) parts.put(mt.group(1), value);
            else f.put(mt.group(1), new String(value, UTF_8));
        }
    }
}
