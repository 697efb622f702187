/*
 * STAND-IN, NOT THE REAL SERVICE. The SDK talks to a game's sign-in and billing platform
 * (api.gamesdk.example, api.game-platform.example, api.service.example, report.example and
 * api.sdkhost.example, all over https). That platform is not served here and is not rebuilt: this is a
 * plain in-memory stand-in for the SDK's tests, answering each call in the shape the SDK's callers
 * read, computed from the request and the state below (accounts, tokens, SMS codes, captchas,
 * orders, play time). Nothing is fetched from outside and no answer is canned.
 *
 * It listens on 127.0.0.1 port 443, https only, so no plain-http call passes; the test JVM's
 * -Djdk.net.hosts.file (stubs/hosts) points the five host names there. The https key store comes from the system
 * property standin.keystore (default target/tls/server.p12, PKCS12, password changeit).
 * Codes "sent by SMS" are printed as "[stand-in SMS] <phone>: <text>" and readable by lastSms().
 * Orders stay unpaid until a test calls markPaid(). The public static methods are test hooks.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class PlatformServer {

    private static final class Account {
        String username, password, gameuserkey, phone;
        String realName, idNumber;
        LocalDate birthDate;          // set by real-name certification
        long playedMs, sessionStart;  // heartbeat accounting; sessionStart 0 = no open session
        Integer minutesLeft;          // test hook override of the play budget
    }

    private static final class Sms {
        String code;
        int key;
        long sentAt;
    }

    private static final class Order {
        String orderNo, username, amount, name;
        boolean paid;
    }

    /** One answer: HTTP status, content type, body. */
    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static final String JSON = "application/json; charset=utf-8";
    private static final String HTML = "text/html; charset=utf-8";
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern WHAT = Pattern.compile("\"what\"\\s*:\\s*\"([^\"]*)\"");
    private static final Random RANDOM = new Random();
    private static final String KF_QQ = "800012345", KF_PHONE = "400-800-1234"; // the platform's contacts

    // ---- state (guarded by PlatformServer.class) ----
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();      // token -> username
    private static final Map<String, Sms> smsCodes = new HashMap<>();       // phone -> last code
    private static final Map<String, String> smsTexts = new HashMap<>();    // phone -> last text
    private static final Map<String, String> captchas = new HashMap<>();    // action_key -> code
    private static final Set<String> verifiedPhones = new HashSet<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final List<String> reportWhats = new ArrayList<>();
    private static final List<String> reportParams = new ArrayList<>();
    private static final List<String> roleReports = new ArrayList<>();
    private static final List<String[]> heartbeatLog = new ArrayList<>(); // {username, action}
    private static int nextKey = 1000, nextUserKey = 10000, nextOrder = 0;
    private static String lastOrder;
    private static boolean refuseReports;

    private static PlatformServer running;
    private HttpsServer https;

    private PlatformServer() {
    }

    // ======================= test hooks =======================

    /** Starts the listener once per JVM (class loader); later calls return the same instance. */
    public static synchronized PlatformServer start() {
        if (running != null) return running;
        final PlatformServer s = new PlatformServer();
        final Exception[] failure = new Exception[1];
        // Opened from a daemon thread so that the servers' dispatcher threads are daemons too.
        Thread opener = new Thread(() -> {
            try {
                s.open();
            } catch (Exception e) {
                failure[0] = e;
            }
        }, "standin-start");
        opener.setDaemon(true);
        opener.start();
        try {
            opener.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("stand-in server did not start", failure[0]);
        running = s;
        return s;
    }

    /** Stops the listener: the platform is unreachable until start() again. */
    public static synchronized void stop() {
        if (running == null) return;
        running.https.stop(0);
        running = null;
    }

    public static synchronized void reset() {
        accounts.clear();
        tokens.clear();
        smsCodes.clear();
        smsTexts.clear();
        captchas.clear();
        verifiedPhones.clear();
        orders.clear();
        reportWhats.clear();
        reportParams.clear();
        roleReports.clear();
        heartbeatLog.clear();
        lastOrder = null;
        refuseReports = false;
    }

    /** The last SMS text sent to the phone: the 6-digit code, or the new-password message. */
    public static synchronized String lastSms(String phone) {
        return smsTexts.get(phone);
    }

    public static synchronized String captchaCode(String actionKey) {
        return captchas.get(actionKey);
    }

    /** The order_no of the last order created, or null. */
    public static synchronized String lastOrder() {
        return lastOrder;
    }

    /** Marks an order paid; false when no such order. */
    public static synchronized boolean markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o != null) o.paid = true;
        return o != null;
    }

    /** Adds the account (or resets its password) and returns its gameuserkey. */
    public static synchronized String addAccount(String username, String password) {
        Account a = accounts.get(username);
        if (a == null) a = newAccount(username);
        a.password = password;
        return a.gameuserkey;
    }

    /** Stores a real-name record as user/realcertification does; throws when the ID is not valid. */
    public static synchronized void addRealName(String username, String name, String idNumber) {
        Account a = account(username);
        LocalDate birth = birthDateOf(idNumber);
        if (birth == null) throw new IllegalArgumentException("not a valid resident ID: " + idNumber);
        a.realName = name;
        a.idNumber = idNumber.toUpperCase();
        a.birthDate = birth;
    }

    /** A valid 18-character resident ID number for the birth date (area 110101, sequence 123). */
    public static String idNumberFor(LocalDate birthDate) {
        String first17 = "110101" + birthDate.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        return first17 + checkDigit(first17);
    }

    /** While on, each report is recorded but answered "fail", as a platform that cannot store it. */
    public static synchronized void refuseReports(boolean on) {
        refuseReports = on;
    }

    /** Sets the minutes left of the account's play budget from now on (any account type). */
    public static synchronized void setMinutesLeft(String username, int minutes) {
        Account a = account(username);
        a.minutesLeft = minutes;
        a.playedMs = 0;
        if (a.sessionStart != 0) a.sessionStart = now();
    }

    public static synchronized String phoneOf(String username) {
        return account(username).phone;
    }

    public static synchronized String accountOfToken(String token) {
        return tokens.get(token);
    }

    /** The "what" values received on v1.php, in order. */
    public static synchronized List<String> reports() {
        return new ArrayList<>(reportWhats);
    }

    /** The raw params JSON texts received on v1.php, in order. */
    public static synchronized List<String> reportParams() {
        return new ArrayList<>(reportParams);
    }

    /** "route k=v&k=v..." for each pay/upGradeGameUserRoles call, in order. */
    public static synchronized List<String> roleReports() {
        return new ArrayList<>(roleReports);
    }

    /** The action_type of each heartbeat with a valid token, in order. */
    public static synchronized List<String> heartbeats() {
        List<String> out = new ArrayList<>();
        for (String[] e : heartbeatLog) out.add(e[1]);
        return out;
    }

    /** The same, for one account only. */
    public static synchronized List<String> heartbeats(String username) {
        List<String> out = new ArrayList<>();
        for (String[] e : heartbeatLog) if (e[0].equals(username)) out.add(e[1]);
        return out;
    }

    // ======================= listeners =======================

    private void open() throws Exception {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        https.createContext("/", PlatformServer::exchange);
        https.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-http");
            t.setDaemon(true);
            return t;
        }));
        https.start();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/tls/server.p12"))) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, password);
        // Robolectric puts Conscrypt first; a JDK-provider server engine then fails its handshakes.
        SSLContext ctx = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = answer(ex.getRequestURI().getPath(), query(ex.getRequestURI().getRawQuery()),
                    ex instanceof HttpsExchange);
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, obj("code", 0, "message", "server error"));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    // ======================= dispatch =======================

    private static synchronized Reply answer(String path, Map<String, String> q, boolean secure) {
        switch (path) {
            case "/index.php":
                break;
            case "/v1.php":
                return report(q);
            case "/custom/question_list.php":
                return faq();
            case "/custom/appeal/shensu.html":
                return page("账号申诉", "access_token", q);
            case "/custom/rgkf.php":
                return page("人工客服", "access_token", q);
            case "/usercenter.php":
                return page("用户中心", "p", q);
            case "/pay.php":
                return payPage(q.get("order_no"));
            default:
                return unknown();
        }
        switch (String.valueOf(q.get("r"))) {
            case "game/setting": return setting(q);
            case "user/getphonekey": return getPhoneKey(q.get("phone"));
            case "user/gemkeys": return captchaImage(q.get("action_key"));
            case "user/phonekey": return phoneKey(q);
            case "user/checkphonekey": return checkPhoneKey(q);
            case "user/checkphonekeyForget": return checkPhoneKeyForget(q);
            case "user/login": return login(q);
            case "user/tokenlogin": return tokenLogin(q);
            case "user/quickregister": return quickRegister();
            case "user/phonelogin": return phoneLogin(q.get("phone"));
            case "user/verify": return verify(q);
            case "user/binding": return binding(q);
            case "user/realcertification": return realCertification(q);
            case "order/orderCreate": return orderCreate(q, secure);
            case "order/check": return orderCheck(q.get("order_no"));
            case "auth/heartbeat": return heartbeat(q);
            case "pay/upGradeGameUserRoles": return roleReport(q);
            default: return unknown();
        }
    }

    // ======================= game and SMS =======================

    private static Reply setting(Map<String, String> q) {
        String gameId = q.get("game_id");
        if (empty(gameId)) return fail("参数错误");
        String base = "https://api.game-platform.example";
        List<Object> home = new ArrayList<>();
        for (String name : new String[] {"home", "home_left", "home_right"}) {
            home.add(obj("image", base + "/img/" + name + ".png?game_id=" + gameId));
        }
        List<Object> group = Arrays.asList(
                obj("key", "user", "action", base + "/usercenter.php?p="),
                obj("key", "service", "action", "https://api.service.example/custom/rgkf.php?access_token="));
        return ok("success", obj(
                "kf", KF_QQ,
                "kf_phone", KF_PHONE,
                "userlists", new ArrayList<>(accounts.keySet()),
                "game_package", obj("download", base + "/download.php?game_id=" + gameId
                        + "&package_id=" + nz(q.get("package_id"))),
                "ImgBtn", obj("home", home, "group", group)));
    }

    private static Reply getPhoneKey(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) return fail("手机格式有误");
        Sms last = smsCodes.get(phone);
        if (last != null && now() - last.sentAt < 60_000) return json(200, obj("code", 11004, "message", "操作频繁，请输入图片验证码"));
        return ok("验证码已发送", obj("msg_action_key", sendCode(phone).key));
    }

    private static Reply phoneKey(Map<String, String> q) {
        String phone = q.get("phone");
        String expected = captchas.get(nz(q.get("action_key")));
        if (expected == null || !expected.equals(q.get("code"))) return fail("图片验证码错误");
        if (phone == null || !PHONE.matcher(phone).matches()) return fail("手机格式有误");
        captchas.remove(q.get("action_key"));
        return ok("验证码已发送", obj("msg_action_key", sendCode(phone).key));
    }

    private static Reply checkPhoneKey(Map<String, String> q) {
        String phone = q.get("phone");
        if (!smsMatches(phone, q.get("code"), q.get("msg_action_key"))) return fail("短信验证码错误");
        smsCodes.get(phone).code = null; // used up; its sending time still counts
        Account a = accountWithPhone(phone);
        if (a == null) {
            verifiedPhones.add(phone);
            return ok("验证成功", obj());
        }
        return json(200, obj("code", 2, "message", "该手机号已注册", "result", obj("access_token", newToken(a))));
    }

    private static Reply checkPhoneKeyForget(Map<String, String> q) {
        String phone = q.get("phone");
        if (!smsMatches(phone, q.get("code"), q.get("msg_action_key"))) return fail("短信验证码错误");
        Account a = accountWithPhone(phone);
        if (a == null) return fail("该手机号未注册");
        smsCodes.get(phone).code = null; // used up; its sending time still counts
        a.password = randomPassword();
        sms(phone, "账号" + a.username + " 新密码" + a.password);
        return ok("新密码已发送", obj());
    }

    private static Reply verify(Map<String, String> q) {
        if (owner(q) == null) return fail("登录已失效");
        String phone = q.get("value");
        if (!"phone".equals(q.get("type")) || phone == null || !PHONE.matcher(phone).matches()) return fail("手机格式有误");
        sendCode(phone);
        return ok("验证码已发送", obj());
    }

    private static Reply binding(Map<String, String> q) {
        Account a = owner(q);
        if (a == null) return fail("登录已失效");
        String phone = q.get("value");
        Sms sms = phone == null ? null : smsCodes.get(phone);
        if (!"phone".equals(q.get("type")) || sms == null || sms.code == null || !sms.code.equals(q.get("resetkey"))) return fail("验证码错误");
        Account holder = accountWithPhone(phone);
        if (holder != null && holder != a) return fail("该手机号已绑定其他账号");
        smsCodes.get(phone).code = null; // used up; its sending time still counts
        a.phone = phone;
        return ok("绑定成功", obj());
    }

    private static Sms sendCode(String phone) {
        Sms s = new Sms();
        s.code = String.format("%06d", RANDOM.nextInt(1_000_000));
        s.key = nextKey++;
        s.sentAt = now();
        smsCodes.put(phone, s);
        sms(phone, s.code);
        return s;
    }

    private static void sms(String phone, String text) {
        smsTexts.put(phone, text);
        System.out.println("[stand-in SMS] " + phone + ": " + text);
    }

    private static boolean smsMatches(String phone, String code, String key) {
        Sms s = phone == null ? null : smsCodes.get(phone);
        return s != null && s.code != null && s.code.equals(code) && String.valueOf(s.key).equals(key);
    }

    /** The captcha PNG: a fresh 4-digit code kept for the action_key. */
    private static Reply captchaImage(String actionKey) {
        if (empty(actionKey)) return fail("参数错误");
        String code = String.format("%04d", RANDOM.nextInt(10_000));
        captchas.put(actionKey, code);
        if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(235, 240, 250));
        g.fillRect(0, 0, 100, 40);
        g.setColor(new Color(30, 60, 140));
        try {
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 26));
            g.drawString(code, 14, 30);
        } catch (Throwable noFonts) {   // no usable fonts: one block per digit, the code is still kept
            for (int i = 0; i < 4; i++) g.fillRect(12 + i * 20, 10, 14, 20);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Reply(200, "image/png", png.toByteArray());
    }

    // ======================= logins =======================

    private static Reply login(Map<String, String> q) {
        Account a = accounts.get(nz(q.get("username")));
        if (a == null || !a.password.equals(q.get("password"))) return fail("账号或密码错误");
        return loggedIn(a, false);
    }

    private static Reply tokenLogin(Map<String, String> q) {
        Account a = owner(q);
        return a == null ? fail("登录已失效") : loggedIn(a, false);
    }

    private static Reply quickRegister() {
        String name;
        do {
            name = "xy" + String.format("%06d", RANDOM.nextInt(1_000_000));
        } while (accounts.containsKey(name));
        Account a = newAccount(name);
        a.password = randomPassword();
        return loggedIn(a, true);
    }

    private static Reply phoneLogin(String phone) {
        if (phone == null || !verifiedPhones.remove(phone)) return fail("请先验证手机");
        Account a = accountWithPhone(phone);
        if (a != null) return loggedIn(a, false);
        a = accounts.containsKey("p" + phone) ? accounts.get("p" + phone) : newAccount("p" + phone);
        a.password = randomPassword();
        a.phone = phone;
        return loggedIn(a, true);
    }

    private static Reply loggedIn(Account a, boolean isNew) {
        Map<String, Object> result = obj("access_token", newToken(a), "gameuserkey", a.gameuserkey,
                "is_new", isNew ? 1 : 0, "username", a.username);
        if (isNew) result.put("password", a.password);
        return ok("登录成功", result);
    }

    // ======================= real name, orders =======================

    private static Reply realCertification(Map<String, String> q) {
        Account a = owner(q);
        if (a == null) return fail("登录已失效");
        String name = nz(q.get("realname")).trim();
        if (name.isEmpty()) return fail("请输入真实姓名");
        LocalDate birth = birthDateOf(q.get("idnumber"));
        if (birth == null) return fail("身份证号码有误");
        a.realName = name;
        a.idNumber = q.get("idnumber").toUpperCase();
        a.birthDate = birth;
        return ok("认证成功", obj());
    }

    private static Reply orderCreate(Map<String, String> q, boolean secure) {
        if (!secure) return fail("请使用https下单");
        Account a = owner(q);
        if (a == null) return fail("请重新登录");
        if (a.birthDate == null) return json(200, obj("code", 7000001, "message", "请先实名认证"));
        if (isMinor(a)) return json(200, obj("code", 7000002, "message", "未成年人不能充值"));
        double amount;
        try {
            amount = Double.parseDouble(nz(q.get("Amount")));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) return fail("金额错误");
        Order o = new Order();
        o.orderNo = "XY" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", ++nextOrder);
        o.username = a.username;
        o.amount = q.get("Amount");
        o.name = nz(q.get("Name"));
        orders.put(o.orderNo, o);
        lastOrder = o.orderNo;
        return ok("下单成功", obj("order_no", o.orderNo,
                "session", "https://api.game-platform.example/pay.php?order_no=" + o.orderNo));
    }

    private static Reply orderCheck(String orderNo) {
        Order o = orders.get(nz(orderNo));
        if (o == null) return json(200, obj("code", -1, "message", "订单不存在", "result", obj()));
        boolean hasPhone = accounts.get(o.username).phone != null;
        return json(200, obj("code", o.paid ? 1 : 0, "message", o.paid ? "支付成功" : "未支付",
                "result", obj("order_no", o.orderNo, "isBandPhone", hasPhone ? "0" : "1")));
    }

    private static Reply payPage(String orderNo) {
        Order o = orders.get(nz(orderNo));
        if (o == null) return html(404, "支付", "<p>订单不存在</p>");
        return html(200, "支付", "<p>订单号：" + esc(o.orderNo) + "</p><p>商品：" + esc(o.name)
                + "</p><p>金额：" + esc(o.amount) + " 元</p><p>状态：" + (o.paid ? "已支付" : "未支付") + "</p>");
    }

    // ======================= heartbeat, reports =======================

    private static Reply heartbeat(Map<String, String> q) {
        Account a = owner(q);
        if (a == null) return fail("登录已失效");
        String action = nz(q.get("action_type"));
        long now = now();
        switch (action) {
            case "start":
            case "alive":
                if (a.sessionStart == 0) a.sessionStart = now;
                break;
            case "end":
                if (a.sessionStart != 0) a.playedMs += now - a.sessionStart;
                a.sessionStart = 0;
                break;
            default:
                return fail("参数错误");
        }
        heartbeatLog.add(new String[] {a.username, action});
        int dialogType = a.birthDate == null ? 1 : isMinor(a) ? 2 : 0;
        int budget = a.minutesLeft != null ? a.minutesLeft : dialogType == 1 ? 60 : dialogType == 2 ? 90 : -1;
        long playedMs = a.playedMs + (a.sessionStart == 0 ? 0 : now - a.sessionStart);
        long remaining = budget < 0 ? 9999 : Math.max(0, budget - playedMs / 60_000);
        return ok("success", obj("remaining_time", (int) remaining, "dialog_type", dialogType));
    }

    private static Reply roleReport(Map<String, String> q) {
        if (owner(q) == null) return fail("登录已失效");
        String route = nz(q.get("route"));
        if (!Arrays.asList("create", "login", "levelup", "rename").contains(route)) return fail("参数错误");
        StringBuilder params = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            if (e.getKey().equals("r") || e.getKey().equals("route")) continue;
            params.append(params.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        roleReports.add(route + " " + params);
        return ok("success", obj());
    }

    private static Reply report(Map<String, String> q) {
        String params = q.get("params");
        if (empty(params)) return json(200, obj("code", 0, "message", "fail"));
        Matcher m = WHAT.matcher(params);
        reportParams.add(params);
        reportWhats.add(m.find() ? m.group(1) : "");
        if (refuseReports) return json(200, obj("code", 0, "message", "fail"));
        return json(200, obj("code", 1, "message", "success"));
    }

    private static Reply faq() {
        try (InputStream in = PlatformServer.class.getResourceAsStream("faq.json")) {
            if (in == null) return json(500, obj("code", 0, "message", "fail"));
            String list = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            return new Reply(200, JSON, ("{\"code\":1,\"message\":\"success\",\"question_list\":" + list + "}")
                    .getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            return json(500, obj("code", 0, "message", "fail"));
        }
    }

    private static Reply page(String title, String param, Map<String, String> q) {
        boolean given = !empty(q.get(param));
        return html(200, title, "<p>" + param + (given ? " 已提供" : " 未提供") + "</p>");
    }

    // ======================= accounts and ID numbers =======================

    private static Account newAccount(String username) {
        Account a = new Account();
        a.username = username;
        a.gameuserkey = String.valueOf(++nextUserKey);
        accounts.put(username, a);
        return a;
    }

    private static Account account(String username) {
        Account a = accounts.get(username);
        if (a == null) throw new IllegalArgumentException("no account " + username);
        return a;
    }

    private static Account owner(Map<String, String> q) {
        String name = tokens.get(nz(q.get("access_token")));
        return name == null ? null : accounts.get(name);
    }

    private static Account accountWithPhone(String phone) {
        for (Account a : accounts.values()) if (phone != null && phone.equals(a.phone)) return a;
        return null;
    }

    private static String newToken(Account a) {
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 32; i++) t.append(Character.forDigit(RANDOM.nextInt(16), 16));
        tokens.put(t.toString(), a.username);
        return t.toString();
    }

    private static String randomPassword() {
        String chars = "abcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder p = new StringBuilder();
        for (int i = 0; i < 8; i++) p.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return p.toString();
    }

    private static boolean isMinor(Account a) {
        return Period.between(a.birthDate, LocalDate.now()).getYears() < 18;
    }

    /** The birth date of a valid 18-character resident ID number, or null. */
    private static LocalDate birthDateOf(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return null;
        if (checkDigit(id.substring(0, 17)) != Character.toUpperCase(id.charAt(17))) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    /** ISO 7064 MOD 11-2 check character of the first 17 digits. */
    private static char checkDigit(String first17) {
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (first17.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11);
    }

    /** Wall-clock millis through java.time (Robolectric rewrites System.currentTimeMillis calls). */
    private static long now() {
        return Instant.now().toEpochMilli();
    }

    // ======================= answers and a tiny JSON writer =======================

    private static Reply ok(String message, Map<String, Object> result) {
        return json(200, obj("code", 1, "message", message, "result", result));
    }

    private static Reply fail(String message) {
        return json(200, obj("code", 0, "message", message));
    }

    private static Reply unknown() {
        return json(404, obj("code", 0, "message", "unknown"));
    }

    private static Reply json(int status, Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return new Reply(status, JSON, sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(int status, String title, String body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
                + "<body><h1>" + title + "</h1>" + body + "<p>(stand-in page)</p></body></html>";
        return new Reply(status, HTML, page.getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static void write(StringBuilder sb, Object v) {
        if (v == null) {
            sb.append("null");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object item : (List<?>) v) {
                sb.append(sep);
                write(sb, item);
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    private static String esc(String s) {
        return nz(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }
}
