/*
 * Stand-in for the app's backend: a game's and exchange's server (OTC ads and trades, wallet,
 * accounts, the fox game), which can't be had here and is not rebuilt. A plain in-memory server on
 * the JDK's HttpServer, bound to 127.0.0.1, that answers every call of the app's api2 classes from
 * its state, and the push SDK's tag calls under "push/tag". Codes it would send by SMS, email or
 * image are kept for tests: lastCode(target), lastCaptcha(), googleCode(user).
 */
package com.norvonor.firefox.server;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import static com.norvonor.firefox.server.Json.obj;

public final class StandInServer {
    static final String[] COINS = {"BTC", "ETH", "LTC", "OSC", "FFD", "DGC", "LBTC"};
    static final String B32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";
    static final BigDecimal ACTIVE_AMOUNT = new BigDecimal("10");

    /** A business error: answered as {"success":false,"code":code[,"data":data]}. */
    static final class Fail extends RuntimeException {
        final int code;
        final Object data;

        Fail(int code, Object data) {
            super("code " + code, null, false, false);
            this.code = code;
            this.data = data;
        }
    }

    /** An answer sent as it is, outside the envelope. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] body;

        Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    interface H {
        Object on(Req q) throws Exception;
    }

    static final class Route {
        final boolean auth;
        final H h;

        Route(boolean auth, H h) {
            this.auth = auth;
            this.h = h;
        }
    }

    static final class User {
        int id;
        String name, mobile, countryCode, email, password, payPassword, inviteCode, ip;
        String googleSecret, pendingSecret, oscBound, dgcBound;
        boolean googleOn, gSignIn, gPay, gWithdraw, realName, active;
        int failures, positive, referrer;
        Map<String, Object> alipay, wechat, bank;
        final Map<String, BigDecimal[]> bal = new HashMap<>();
        final Map<String, List<String>> addresses = new HashMap<>();
        final List<Map<String, Object>> ledger = new ArrayList<>(), deposits = new ArrayList<>(),
                withdrawals = new ArrayList<>();
    }

    /** One request: path segments, parameters (query, form or multipart), files, caller. */
    final class Req {
        String path, sid, ip, token, body;
        String[] seg;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        User u;

        String s(String k) {
            String v = p.get(k);
            return v == null || v.isEmpty() ? null : v;
        }

        String req(String k) {
            String v = s(k);
            if (v == null) {
                throw fail(2);
            }
            return v;
        }

        BigDecimal dec(String k) {
            try {
                return new BigDecimal(req(k));
            } catch (NumberFormatException e) {
                throw fail(2);
            }
        }

        int i(String k, int def) {
            try {
                return s(k) == null ? def : Integer.parseInt(s(k));
            } catch (NumberFormatException e) {
                throw fail(2);
            }
        }

        boolean b(String k) {
            return "true".equals(s(k));
        }

        <T> List<T> page(List<T> l) {
            int off = Math.max(0, i("offset", 0));
            int lim = i("limit", 20);
            return new ArrayList<>(l.subList(Math.min(off, l.size()), Math.min(l.size(), off + Math.max(0, lim))));
        }
    }

    final Random rnd = new SecureRandom();
    final Map<String, Route> routes = new LinkedHashMap<>();
    final List<User> users = new ArrayList<>();
    final Map<String, User> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, Set<String>> tags = new HashMap<>();
    final List<Map<String, Object>> banners = new ArrayList<>();
    final Map<String, Object> contact = new LinkedHashMap<>(), version = new LinkedHashMap<>();
    String lastCaptcha;
    /** Set by main: codes that would go out by SMS, email or image are printed. */
    boolean print;
    private HttpServer http;
    final Otc otc = new Otc(this);
    final Game game = new Game(this);

    // ---------------------------------------------------------------- public API for tests

    public static StandInServer start(int port) throws IOException {
        shift = 0;
        StandInServer s = new StandInServer();
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::handle);
        s.routes();
        s.otc.routes();
        s.game.routes();
        s.seed();
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        s.print = true;
        System.out.println(s.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/v1/";
    }

    public void stop() {
        http.stop(0);
    }

    /** The last one-time code sent to a mobile number, email or user name. */
    public synchronized String lastCode(String target) {
        return codes.get(target);
    }

    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** The last captcha drawn for a cookie session (the value of cookie SID), sign-in or sign-up. */
    public synchronized String captchaCode(String cookieSessionId) {
        String in = captchas.get(cookieSessionId + "/signin");
        return in != null ? in : captchas.get(cookieSessionId + "/signup");
    }

    /** The six-digit code a user's Google authenticator shows now (bound or being bound key). */
    public synchronized String googleCode(String userName) {
        User u = byName(userName);
        String secret = u == null ? null : u.googleOn ? u.googleSecret : u.pendingSecret;
        return secret == null ? null : totp(secret, System.currentTimeMillis() / 30000);
    }

    /** Credits a user's balance as an outside deposit would. */
    public synchronized void credit(String userName, String coin, double amount) {
        User u = byName(userName);
        BigDecimal q = BigDecimal.valueOf(amount);
        add(u, coin, q);
        u.deposits.add(obj("status", "SUCCEEDED", "address", address(u, coin), "updated", now(),
                "currency", coin, "qty", q));
        ledger(u, "EXTERNAL_DEPOSIT", coin, q, BigDecimal.ZERO);
    }

    /** Moves the server's clock on, as if that much time had passed (deadlines, hide rounds). */
    public synchronized void advance(long millis) {
        shift += millis;
    }

    // ---------------------------------------------------------------- plumbing

    static Fail fail(int code) {
        return new Fail(code, null);
    }

    /** Set by advance; a new server starts on the real clock. */
    private static volatile long shift;

    static long now() {
        return System.currentTimeMillis() + shift;
    }

    void on(String path, boolean auth, H h) {
        routes.put(path, new Route(auth, h));
    }

    private Route find(Req q) {
        Route r = routes.get(q.path.startsWith("files/") ? "files" : q.path);
        if (r != null) {
            return r;
        }
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            String[] pat = e.getKey().split("/");
            if (pat.length == q.seg.length) {
                boolean ok = true;
                for (int i = 0; i < pat.length && ok; i++) {
                    ok = pat[i].equals("*") || pat[i].equals(q.seg[i]);
                }
                if (ok) {
                    return e.getValue();
                }
            }
        }
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        Raw out;
        try {
            Req q = parse(ex);
            Route r = find(q);
            synchronized (this) {
                q.u = q.token == null ? null : tokens.get(q.token);
                if (r == null) {
                    out = new Raw(404, "application/json", env(false, 1, null));
                } else if (r.auth && q.u == null) {
                    out = new Raw(401, "application/json", env(false, 1005, null));
                } else {
                    tick();
                    Object data;
                    try {
                        data = r.h.on(q);
                    } catch (Fail f) {
                        data = f;
                    }
                    if (data instanceof Raw) {
                        out = (Raw) data;
                    } else if (data instanceof Fail) {
                        out = new Raw(200, "application/json", env(false, ((Fail) data).code, ((Fail) data).data));
                    } else {
                        out = new Raw(200, "application/json", env(true, 0, data == null ? obj() : data));
                    }
                    if (q.sid != null) {
                        ex.getResponseHeaders().add("Set-Cookie", "SID=" + q.sid + "; Path=/");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            out = new Raw(500, "application/json", env(false, 1, null));
        }
        ex.getResponseHeaders().set("Content-Type", out.type);
        boolean none = out.body.length == 0;
        ex.sendResponseHeaders(out.status, none ? -1 : out.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out.body);
        }
    }

    private static byte[] env(boolean ok, int code, Object data) {
        Map<String, Object> m = ok ? obj("success", true, "data", data) : obj("success", false, "code", code, "data", data);
        return Json.write(m).getBytes(StandardCharsets.UTF_8);
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req q = new Req();
        String raw = ex.getRequestURI().getRawPath();
        int v1 = raw.indexOf("/v1/");
        q.path = URLDecoder.decode(v1 >= 0 ? raw.substring(v1 + 4) : raw.replaceFirst("^/+", ""), StandardCharsets.UTF_8);
        q.seg = q.path.split("/");
        q.ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            q.token = auth.substring(7).trim();
        }
        for (String c : String.join(";", ex.getRequestHeaders().getOrDefault("Cookie", List.of())).split(";")) {
            if (c.trim().startsWith("SID=")) {
                q.sid = c.trim().substring(4);
            }
        }
        form(q, ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            multipart(q, body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (type.contains("json") || (body.length > 0 && body[0] == '{')) {
            q.body = new String(body, StandardCharsets.UTF_8);
            q.p.putAll(Json.readFlat(q.body));
        } else {
            form(q, new String(body, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static void form(Req q, String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
    }

    private static void multipart(Req q, byte[] body, String boundary) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) {
                continue;
            }
            String head = part.substring(0, h);
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.contains("filename=")) {
                q.files.put(m.group(1), bytes);
            } else {
                q.p.put(m.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Lets time-bound state move on: trade deadlines, fox trades, hide rounds. */
    private void tick() {
        otc.tick();
        game.tick();
    }

    // ---------------------------------------------------------------- state helpers

    User byName(String name) {
        for (User u : users) {
            if (u.name.equals(name)) {
                return u;
            }
        }
        return null;
    }

    User byAccount(String account) {
        for (User u : users) {
            if (account.equals(u.name) || account.equals(u.mobile) || account.equals(u.email)) {
                return u;
            }
        }
        return null;
    }

    User byId(int id) {
        return users.get(id - 1);
    }

    User newUser(String name, String countryCode, String mobile, String password) {
        User u = new User();
        u.id = users.size() + 1;
        u.name = name;
        u.countryCode = countryCode;
        u.mobile = mobile;
        u.password = password;
        u.inviteCode = Integer.toString(1000 + u.id * 37, 36).toUpperCase();
        u.positive = 0;
        users.add(u);
        return u;
    }

    String sendCode(String... targets) {
        String code = String.format("%06d", rnd.nextInt(1000000));
        for (String t : targets) {
            if (t != null) {
                codes.put(t, code);
            }
        }
        if (print) {
            System.out.println("code " + code + " sent to " + Arrays.toString(targets));
        }
        return code;
    }

    void checkCode(String target, String code) {
        if (code == null) {
            throw fail(2);
        }
        if (target == null || !code.equals(codes.get(target))) {
            throw fail(1006);
        }
    }

    void checkPay(User u, String password) {
        if (u.payPassword == null) {
            throw fail(1018);
        }
        if (!u.payPassword.equals(password)) {
            throw fail(1023);
        }
    }

    BigDecimal[] bal(User u, String coin) {
        return u.bal.computeIfAbsent(coin, c -> new BigDecimal[]{BigDecimal.ZERO, BigDecimal.ZERO});
    }

    BigDecimal avail(User u, String coin) {
        return bal(u, coin)[0];
    }

    void add(User u, String coin, BigDecimal q) {
        BigDecimal[] b = bal(u, coin);
        if (b[0].add(q).signum() < 0) {
            throw fail(1104);
        }
        b[0] = b[0].add(q);
    }

    void lock(User u, String coin, BigDecimal q) {
        add(u, coin, q.negate());
        bal(u, coin)[1] = bal(u, coin)[1].add(q);
    }

    /** Takes q out of the locked amount; back to available when refund. */
    void unlock(User u, String coin, BigDecimal q, boolean refund) {
        BigDecimal[] b = bal(u, coin);
        b[1] = b[1].subtract(q);
        if (refund) {
            b[0] = b[0].add(q);
        }
    }

    void ledger(User u, String type, String coin, BigDecimal qty, BigDecimal fee) {
        u.ledger.add(obj("type", type, "balance", avail(u, coin), "created", now(), "currency", coin,
                "fee", fee, "qty", qty));
    }

    String address(User u, String coin) {
        List<String> l = u.addresses.computeIfAbsent(coin, c -> new ArrayList<>());
        if (l.isEmpty()) {
            l.add(hash(coin + "/" + u.id + "/0").substring(0, 34));
        }
        return l.get(0);
    }

    User ownerOfAddress(String a) {
        for (User u : users) {
            for (List<String> l : u.addresses.values()) {
                if (l.contains(a)) {
                    return u;
                }
            }
        }
        return null;
    }

    static String hash(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static BigDecimal d(String s) {
        return new BigDecimal(s);
    }

    static BigDecimal scale(BigDecimal v) {
        return v.setScale(8, RoundingMode.DOWN);
    }

    static List<Map<String, Object>> newestFirst(List<Map<String, Object>> l, String coin, String key) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = l.size() - 1; i >= 0; i--) {
            if (coin == null || coin.equals(l.get(i).get(key))) {
                out.add(l.get(i));
            }
        }
        return out;
    }

    static String totp(String secret, long step) {
        try {
            ByteArrayOutputStream key = new ByteArrayOutputStream();
            int buf = 0, bits = 0;
            for (char c : secret.toCharArray()) {
                buf = (buf << 5) | B32.indexOf(c);
                bits += 5;
                if (bits >= 8) {
                    key.write((buf >> (bits - 8)) & 0xff);
                    bits -= 8;
                }
            }
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.toByteArray(), "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 15;
            int bin = ((h[o] & 0x7f) << 24) | ((h[o + 1] & 0xff) << 16) | ((h[o + 2] & 0xff) << 8) | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void checkTotp(String secret, String code) {
        long step = System.currentTimeMillis() / 30000;
        for (long s = step - 1; s <= step + 1; s++) {
            if (secret != null && totp(secret, s).equals(code)) {
                return;
            }
        }
        throw fail(1021);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Draws digits as seven-segment figures (no fonts needed) over a little noise. */
    byte[] captchaPng(String code) throws IOException {
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        BufferedImage img = new BufferedImage(24 * code.length() + 12, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), 40);
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(rnd.nextInt(0xffffff)).brighter());
            g.drawLine(rnd.nextInt(img.getWidth()), rnd.nextInt(40), rnd.nextInt(img.getWidth()), rnd.nextInt(40));
        }
        g.setColor(new Color(0x203060));
        for (int n = 0; n < code.length(); n++) {
            int m = masks[code.charAt(n) - '0'], x = 8 + 24 * n, y = 7, w = 14, h = 26, t = 3;
            int[][] r = {{x, y, w, t}, {x + w - t, y, t, h / 2}, {x + w - t, y + h / 2, t, h / 2}, {x, y + h - t, w, t},
                    {x, y + h / 2, t, h / 2}, {x, y, t, h / 2}, {x, y + h / 2 - 1, w, t}};
            for (int s = 0; s < 7; s++) {
                if ((m & (1 << s)) != 0) {
                    g.fillRect(r[s][0], r[s][1], r[s][2], r[s][3]);
                }
            }
        }
        g.dispose();
        return png(img);
    }

    static byte[] solidPng(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        return png(img);
    }

    /** A QR code of text, black on white. */
    static byte[] qrPng(String text) throws IOException {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < 200; x++) {
                for (int y = 0; y < 200; y++) {
                    img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
                }
            }
            return png(img);
        } catch (WriterException e) {
            throw new IOException(e);
        }
    }

    // ---------------------------------------------------------------- accounts, app, wallet

    Object captcha(Req q, String kind) throws IOException {
        if (q.sid == null) {
            q.sid = UUID.randomUUID().toString().replace("-", "");
        }
        String code = String.format("%04d", rnd.nextInt(10000));
        captchas.put(q.sid + "/" + kind, code);
        lastCaptcha = code;
        if (print) {
            System.out.println("captcha " + code + " for SID " + q.sid);
        }
        return new Raw(200, "image/png", captchaPng(code));
    }

    void checkCaptcha(Req q, String kind) {
        String code = q.sid == null ? null : captchas.get(q.sid + "/" + kind);
        if (code == null || !code.equals(q.s("image_code"))) {
            throw fail(1302);
        }
    }

    Map<String, Object> authentication(User u) {
        Map<String, Object> a = obj("has_alipay", u.alipay != null, "has_wechat_pay", u.wechat != null,
                "has_bankcard", u.bank != null, "has_email", u.email != null, "has_mobile", u.mobile != null,
                "has_payment_password", u.payPassword != null,
                "real_name_authentication", obj("verified", u.realName),
                "google_auth", obj("enabled", u.googleOn, "validate_sign_in", u.googleOn && u.gSignIn,
                        "validate_payment", u.googleOn && u.gPay, "validate_withdrawal", u.googleOn && u.gWithdraw),
                "alipay", u.alipay, "wechat_pay", u.wechat, "bank_card", u.bank);
        return a;
    }

    Map<String, Object> profile(User u) {
        return obj("name", u.name, "email", u.email, "country_code", u.countryCode, "mobile", u.mobile,
                "authentication", authentication(u));
    }

    Object signIn(Req q) {
        checkCaptcha(q, "signin");
        User u = byAccount(q.req("account"));
        if (u == null) {
            throw fail(1003);
        }
        if (!u.password.equals(q.s("password"))) {
            u.failures++;
            throw fail(1003);
        }
        String otc = q.s("one_time_code");
        if (u.googleOn && u.gSignIn) {
            if (otc == null) {
                throw new Fail(1403, obj("validate_method", "GOOGLE_AUTH"));
            }
            checkTotp(u.googleSecret, otc);
        } else if (u.failures >= 5 || (u.ip != null && !u.ip.equals(q.ip))) {
            if (otc == null) {
                sendCode(u.mobile, u.name);
                throw new Fail(u.failures >= 5 ? 1402 : 1401, obj("validate_method", "MOBILE"));
            }
            checkCode(u.mobile, otc);
            codes.remove(u.mobile);
        }
        u.failures = 0;
        u.ip = q.ip;
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return obj("access_token", token, "user", profile(u));
    }

    private Map<String, Object> payMethod(Req q, int taken, Map<String, Object> old) {
        checkPay(q.u, q.s("password"));
        if (old != null) {
            throw fail(taken);
        }
        return obj("name", q.req("name"), "account", q.s("account"), "payment_code_url", url(q.s("payment_code_url")),
                "branch_name", q.s("branch_name"), "card_number", q.s("card_number"), "bank_code", q.s("bank_code"));
    }

    static String url(String u) {
        return u != null && u.startsWith("//") ? "http:" + u : u;
    }

    void routes() {
        on("image/verify_code/signin", false, q -> captcha(q, "signin"));
        on("image/verify_code/signup", false, q -> captcha(q, "signup"));
        on("mobile_sign_up_code", false, q -> {
            checkCaptcha(q, "signup");
            if (byAccount(q.req("mobile")) != null) {
                throw fail(1002);
            }
            sendCode(q.s("mobile"));
            return null;
        });
        on("mobile_sign_up", false, q -> {
            String mobile = q.req("mobile");
            checkCode(mobile, q.s("one_time_code"));
            if (byAccount(mobile) != null) {
                throw fail(1002);
            }
            if (byName(q.req("name")) != null) {
                throw fail(1022);
            }
            if (q.req("password").length() < 8) {
                throw fail(2);
            }
            User u = newUser(q.s("name"), q.s("country_code"), mobile, q.s("password"));
            for (User r : users) {
                if (r.inviteCode.equals(q.s("referral_code"))) {
                    u.referrer = r.id;
                }
            }
            codes.remove(mobile);
            return null;
        });
        on("check_name", false, q -> {
            if (byName(q.req("name")) != null) {
                throw fail(1022);
            }
            return null;
        });
        on("sign_in", false, this::signIn);
        on("user_sign_out", true, q -> {
            tokens.remove(q.token);
            return null;
        });
        on("user/profile", true, q -> profile(q.u));
        on("set_payment_password", true, q -> {
            if (q.u.payPassword != null) {
                throw fail(1010);
            }
            q.u.payPassword = newPassword(q, 6);
            return null;
        });
        on("modify_sign_in_password", true, q -> {
            if (!q.u.password.equals(q.s("old_password"))) {
                throw fail(1023);
            }
            q.u.password = newPassword(q, 8);
            return null;
        });
        on("modify_payment_password", true, q -> {
            checkPay(q.u, q.s("old_password"));
            q.u.payPassword = newPassword(q, 6);
            return null;
        });
        on("mobile_reset_sign_in_password_code", false, q -> {
            checkCaptcha(q, "signin");
            if (byAccount(q.req("mobile")) == null) {
                throw fail(1007);
            }
            sendCode(q.s("mobile"));
            return null;
        });
        on("mobile_reset_sign_in_password", false, q -> {
            User u = byAccount(q.req("mobile"));
            if (u == null) {
                throw fail(1007);
            }
            checkCode(u.mobile, q.s("one_time_code"));
            u.password = newPassword(q, 8);
            u.failures = 0;
            codes.remove(u.mobile);
            return null;
        });
        on("mobile_reset_payment_password_code", true, q -> {
            sendCode(q.u.mobile, q.u.name);
            return null;
        });
        on("mobile_reset_payment_password", true, q -> {
            checkCode(q.u.mobile, q.s("one_time_code"));
            q.u.payPassword = newPassword(q, 6);
            codes.remove(q.u.mobile);
            return null;
        });
        on("aws/upload_file", true, q -> {
            String purpose = q.req("purpose");
            if (purpose.equals("ALIPAY_CODE") && q.u.alipay != null) {
                throw fail(1026);
            }
            if (purpose.equals("WECHAT_CODE") && q.u.wechat != null) {
                throw fail(1027);
            }
            String date = String.valueOf(now() / 1000);
            String policy = Base64.getEncoder().encodeToString(("{\"user\":" + q.u.id + ",\"purpose\":\"" + purpose + "\"}").getBytes(StandardCharsets.UTF_8));
            // The signature is the plain SHA-256 hex digest of the policy, whereas the
            // AWS4-HMAC-SHA256 scheme named here signs the string with an HMAC key derived from a
            // secret key, date, region and service.
            return obj("acl", "public-read", "content_type", "image/",
                    "bucket", baseUrl().substring(7) + "files", "path", "qr/" + q.u.id + "/",
                    "key", purpose.toLowerCase() + "-" + Long.toString(rnd.nextLong() & Long.MAX_VALUE, 36),
                    "algorithm", "AWS4-HMAC-SHA256", "credential", "stand-in/" + date, "date", date,
                    "policy", policy, "signature", hash(policy), "hosts", baseUrl() + "upload");
        });
        // This upload endpoint stores any multipart "file" under the given "key" and checks
        // neither the policy nor the signature, unlike an S3 POST upload, which rejects a request
        // whose signed policy does not match.
        on("upload", false, q -> {
            if (q.s("key") == null || q.files.get("file") == null) {
                return new Raw(400, "text/plain", new byte[0]);
            }
            files.put(q.s("key"), q.files.get("file"));
            return new Raw(204, "text/plain", new byte[0]);
        });
        on("files", false, q -> {
            byte[] f = files.get(q.path.substring(6));
            return f == null ? new Raw(404, "text/plain", new byte[0]) : new Raw(200, "image/png", f);
        });
        on("bind_alipay", true, q -> {
            q.u.alipay = payMethod(q, 1026, q.u.alipay);
            return null;
        });
        on("bind_wechat_pay", true, q -> {
            q.u.wechat = payMethod(q, 1027, q.u.wechat);
            return null;
        });
        on("bind_bankcard", true, q -> {
            q.u.bank = payMethod(q, 1025, q.u.bank);
            return null;
        });
        on("google_auth_key", true, q -> {
            if (q.u.googleOn) {
                throw fail(1020);
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                sb.append(B32.charAt(rnd.nextInt(32)));
            }
            q.u.pendingSecret = sb.toString();
            return obj("secret", q.u.pendingSecret, "account", q.u.name,
                    "url", "otpauth://totp/" + q.u.name + "?secret=" + q.u.pendingSecret);
        });
        on("bind_google_auth_code", true, q -> {
            sendCode(q.u.mobile, q.u.email, q.u.name);
            return null;
        });
        on("bind_google_auth", true, q -> {
            User u = q.u;
            if (u.googleOn) {
                throw fail(1020);
            }
            if (u.pendingSecret == null || !u.pendingSecret.equals(q.s("secret"))) {
                throw fail(2);
            }
            checkTotp(u.pendingSecret, q.s("totp_password"));
            checkCode(u.name, q.s("one_time_code"));
            u.googleSecret = u.pendingSecret;
            u.pendingSecret = null;
            u.googleOn = true;
            u.gPay = q.b("validate_payment");
            u.gSignIn = q.b("validate_sign_in");
            u.gWithdraw = q.b("validate_withdrawal");
            return null;
        });
        on("unbind_google_auth", true, q -> {
            if (!q.u.googleOn) {
                throw fail(2);
            }
            checkTotp(q.u.googleSecret, q.s("totp_password"));
            q.u.googleOn = false;
            q.u.googleSecret = null;
            return null;
        });
        on("invite/reward/summary", true, q -> {
            int count = 0;
            for (User u : users) {
                count += u.referrer == q.u.id ? 1 : 0;
            }
            List<Object> sum = new ArrayList<>();
            for (String c : COINS) {
                BigDecimal t = BigDecimal.ZERO;
                for (Map<String, Object> e : newestFirst(q.u.ledger, c, "currency")) {
                    t = "TRADE_AWARD".equals(e.get("type")) ? t.add((BigDecimal) e.get("qty")) : t;
                }
                if (!c.equals("FFD")) {
                    sum.add(obj("currency", c, "qty", t));
                }
            }
            return obj("invite_count", count, "mobile_invite", obj("title", "Invite friends",
                    "content", "Sign up with my code " + q.u.inviteCode, "url", baseUrl() + "trade?referral_code=" + q.u.inviteCode),
                    "reward_summary", sum);
        });
        on("invite/reward/detail", true, q -> {
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> e : newestFirst(q.u.ledger, "TRADE_AWARD", "type")) {
                l.add(obj("created", e.get("created"), "currency", e.get("currency"), "qty", e.get("qty")));
            }
            return obj("reward_details", q.page(l));
        });
        on("banner/list", false, q -> obj("banners", banners));
        on("contact", false, q -> contact);
        on("android/version", false, q -> version);
        on("wallet/balance", true, q -> {
            List<Object> l = new ArrayList<>();
            for (String c : COINS) {
                l.add(obj("currency", c, "available", bal(q.u, c)[0], "locked", bal(q.u, c)[1]));
            }
            return obj("list", l);
        });
        on("wallet/my_address", true, q -> {
            String coin = coin(q);
            List<Object> l = new ArrayList<>();
            for (String a : q.u.addresses.getOrDefault(coin, List.of())) {
                l.add(obj("address", a));
            }
            return obj("addresses", q.page(l), "osc_bound_address", q.u.oscBound, "bound_address", q.u.dgcBound);
        });
        on("wallet/new_address", true, q -> {
            String coin = coin(q);
            List<String> l = q.u.addresses.computeIfAbsent(coin, c -> new ArrayList<>());
            if (l.size() >= 5) {
                throw fail(1107);
            }
            l.add(hash(coin + "/" + q.u.id + "/" + l.size()).substring(0, 34));
            return obj("address", l.get(l.size() - 1));
        });
        on("wallet/withdraw_restriction", true, q -> {
            String coin = coin(q);
            BigDecimal fee = fee(coin);
            return obj("fee", fee, "min_withdrawable", fee.multiply(d("2")),
                    "max_withdrawable", avail(q.u, coin).subtract(fee).max(BigDecimal.ZERO), "validate_method", method(q.u));
        });
        on("wallet/withdraw_code", true, q -> {
            sendCode(q.u.mobile, q.u.email, q.u.name);
            return null;
        });
        on("wallet/withdraw", true, this::withdraw);
        on("wallet/my_deposit", true, q -> obj("deposits", q.page(newestFirst(q.u.deposits, q.s("crypto_currency"), "currency"))));
        on("wallet/my_withdrawal", true, q -> obj("withdrawals", q.page(newestFirst(q.u.withdrawals, q.s("crypto_currency"), "currency"))));
        on("wallet/detail", true, q -> obj("wallet_details", q.page(newestFirst(q.u.ledger, q.s("crypto_currency"), "currency"))));
        on("wallet/osc/*/deposited", true, q -> {
            if (q.u.oscBound == null || !q.u.oscBound.equals(q.seg[2])) {
                throw fail(1105);
            }
            if (!q.u.active) {
                q.u.active = true;
                q.u.deposits.add(obj("status", "CONFIRMED", "address", q.u.oscBound, "updated", now(),
                        "currency", "OSC", "qty", ACTIVE_AMOUNT));
            }
            return null;
        });
        on("wallet/osc/*/bind", true, q -> {
            q.u.oscBound = bindAddress(q.u.oscBound, q.seg[2]);
            address(q.u, "OSC"); // the deposit address the bound one sends to
            return null;
        });
        on("wallet/dgc/*/bind", true, q -> {
            q.u.dgcBound = bindAddress(q.u.dgcBound, q.seg[2]);
            address(q.u, "DGC"); // the deposit address the bound one sends to
            return null;
        });
        on("push/tag/add", false, q -> tag(q, "add"));
        on("push/tag/update", false, q -> tag(q, "update"));
        on("push/tag/delete", false, q -> tag(q, "delete"));
        on("push/tag/reset", false, q -> tag(q, "reset"));
        on("push/tag/get", false, q -> tag(q, "get"));
    }

    private static String newPassword(Req q, int min) {
        String p = q.req("password");
        if (!p.equals(q.s("confirm_password")) || p.length() < min || (min == 6 && !p.matches("\\d{6}"))) {
            throw fail(2);
        }
        return p;
    }

    static String coin(Req q) {
        String c = q.req("crypto_currency");
        if (!Arrays.asList(COINS).contains(c)) {
            throw fail(2);
        }
        return c;
    }

    static BigDecimal fee(String coin) {
        switch (coin) {
            case "BTC":
            case "LBTC":
                return d("0.0005");
            case "ETH":
                return d("0.005");
            case "LTC":
                return d("0.01");
            default:
                return BigDecimal.ONE;
        }
    }

    static String method(User u) {
        return u.googleOn && u.gWithdraw ? "GOOGLE_AUTH" : u.mobile != null ? "MOBILE" : "EMAIL";
    }

    private static String bindAddress(String old, String a) {
        if (old != null) {
            throw fail(1102);
        }
        if (!a.matches("[0-9A-Za-z]{8,64}")) {
            throw fail(1101);
        }
        return a;
    }

    private Object withdraw(Req q) {
        User u = q.u;
        String coin = coin(q);
        String address = q.req("address");
        BigDecimal qty = q.dec("qty");
        checkPay(u, q.s("password"));
        String code = q.s("one_time_code");
        if (code == null) {
            throw fail(1019);
        }
        if (method(u).equals("GOOGLE_AUTH")) {
            checkTotp(u.googleSecret, code);
        } else {
            checkCode(u.mobile != null ? u.mobile : u.email, code);
            codes.remove(u.mobile != null ? u.mobile : u.email);
        }
        if (!address.matches("[0-9A-Za-z]{8,64}")) {
            throw fail(1101);
        }
        User to = ownerOfAddress(address);
        if (to == u) {
            throw fail(1108);
        }
        BigDecimal fee = to != null ? BigDecimal.ZERO : fee(coin);
        if (qty.compareTo(fee(coin).multiply(d("2"))) < 0) {
            throw fail(1109);
        }
        lock(u, coin, qty.add(fee));
        Map<String, Object> w = obj("address", address, "status", "CONFIRMING", "created", now(), "currency", coin, "fee", fee, "qty", qty);
        u.withdrawals.add(w);
        ledger(u, to != null ? "INTERNAL_WITHDRAW" : "EXTERNAL_WITHDRAW", coin, qty, fee);
        if (to != null) {
            unlock(u, coin, qty, false);
            w.put("status", "SUCCEEDED");
            add(to, coin, qty);
            to.deposits.add(obj("status", "SUCCEEDED", "address", address, "updated", now(), "currency", coin, "qty", qty));
            ledger(to, "INTERNAL_DEPOSIT", coin, qty, BigDecimal.ZERO);
        }
        return null;
    }

    /** The push SDK's tag service: tags per device token, at most 64. */
    private Object tag(Req q, String op) {
        String device = q.s("device_token") != null ? q.s("device_token") : q.s("utdid");
        if (device == null) {
            return new Raw(200, "application/json", Json.write(obj("status", "fail", "errors", "device_token missing")).getBytes(StandardCharsets.UTF_8));
        }
        Set<String> set = tags.computeIfAbsent(device, k -> new LinkedHashSet<>());
        List<String> given = new ArrayList<>();
        for (String t : String.valueOf(q.s("tags")).replaceAll("[\\[\\]\"]", "").split(",")) {
            if (!t.trim().isEmpty() && !t.equals("null")) {
                given.add(t.trim());
            }
        }
        if (op.equals("update") || op.equals("reset")) {
            set.clear();
        }
        if (op.equals("add") || op.equals("update")) {
            set.addAll(given);
        } else if (op.equals("delete")) {
            set.removeAll(given);
        }
        while (set.size() > 64) {
            set.remove(set.iterator().next());
        }
        Map<String, Object> m = obj("status", "ok", "remain", 64 - set.size(), "interval", 600);
        if (op.equals("get")) {
            m.put("tags", String.join(",", set));
        }
        return new Raw(200, "application/json", Json.write(m).getBytes(StandardCharsets.UTF_8));
    }

    private void seed() throws IOException {
        User s = newUser("foxmaster", "86", "13800000001", "password1");
        s.payPassword = "123456";
        s.realName = true;
        s.positive = 128;
        s.ip = "127.0.0.1";
        s.alipay = obj("name", "Li Ming", "account", "foxmaster@example.com", "payment_code_url", baseUrl() + "files/qr/1/alipay.png");
        s.bank = obj("name", "Li Ming", "bank_code", "ICBC", "branch_name", "Beijing Haidian", "card_number", "6222020200112233445");
        s.oscBound = "OSCseedbound00000000000000000001";
        s.active = true;
        files.put("qr/1/alipay.png", qrPng("https://qr.alipay.com/fkx01234seed"));
        for (String c : COINS) {
            credit(s.name, c, c.equals("OSC") || c.equals("FFD") || c.equals("DGC") ? 100000 : 100);
        }
        otc.seed(s);
        game.seed(s);
        files.put("banner/1.png", solidPng(0xff7a45));
        files.put("banner/2.png", solidPng(0x36cfc9));
        banners.add(obj("pic_url", baseUrl() + "files/banner/1.png", "info", "GameActivity"));
        banners.add(obj("pic_url", baseUrl() + "files/banner/2.png", "redirect", baseUrl() + "files/banner/2.png"));
        contact.putAll(obj("qq", "800800800", "wechat", "otc_service", "email", "service@example.com"));
        version.putAll(obj("version_code", 1, "version_name", "1.0", "force", false, "url", baseUrl() + "files/app.apk"));
    }
}
