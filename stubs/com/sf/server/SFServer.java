/*
 * Stand-in for the SF server, which the SDK talks to but which is not available here: a small HTTP
 * server (com.sun.net.httpserver) doing the real work in memory - visitor, e-mail and third-party
 * accounts, tokens, verify codes, account freeze, roles, orders, pre-registration and reviews.
 * Requests must carry appID, timestamp and the MD5 sign made with the app key; answers
 * are JSON {code, msg, data, serverTime}. Verify codes are printed (stdout and Log tag "SFServer")
 * instead of e-mailed; tests read them with lastCode(email).
 */
package com.sf.server;

import android.util.Log;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import org.json.*;

public class SFServer {
    private static final Map<Integer, SFServer> RUNNING = new HashMap<>();

    static class Acct {
        String uid, name, email = "", password, deviceId, thirdId;
        int type;
        long created = System.currentTimeMillis(), freezeStart, freezeEnd;
        final Set<String> tokens = new HashSet<>();
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    final int port;
    final String appId, appKey;
    HttpServer http;
    String base;
    final Random rnd = new Random();
    final Map<String, Acct> users = new HashMap<>();
    final Map<String, String> byEmail = new HashMap<>(), byDevice = new HashMap<>(),
            byThird = new HashMap<>(), codes = new HashMap<>(), lastCodes = new HashMap<>();
    final Map<String, Map<String, String>> roles = new HashMap<>(), orders = new HashMap<>();
    final Set<String> prereg = new HashSet<>();
    final List<Map<String, String>> reviews = new ArrayList<>();

    private SFServer(int port, String appId, String appKey) {
        this.port = port; this.appId = appId; this.appKey = appKey;
    }

    /** Starts the server, or returns the one already running on that port. */
    public static synchronized SFServer start(int port, String appId, String appKey) {
        if (RUNNING.containsKey(port)) return RUNNING.get(port);
        SFServer s = new SFServer(port, appId, appKey);
        try {
            s.http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (BindException e) {
            return s; // bound by another instance in this JVM (e.g. another class loader): running
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        s.base = "http://localhost:" + s.http.getAddress().getPort();
        s.http.createContext("/", s::serve);
        s.http.start();
        RUNNING.put(port, s);
        return s;
    }

    public void stop() {
        synchronized (SFServer.class) { if (RUNNING.get(port) == this) RUNNING.remove(port); }
        if (http != null) http.stop(0);
        http = null;
    }

    /** Refunds a paid order, as the store does outside the app; false if there is no such paid order. */
    public synchronized boolean refund(String orderId) {
        Map<String, String> o = orders.get(orderId);
        if (o == null || !"paid".equals(o.get("state"))) return false;
        o.put("state", "refunded");
        return true;
    }

    /** The last verify code sent to this e-mail (any type), or null. */
    public synchronized String lastCode(String email) { return lastCodes.get(email); }

    /** The sign: params but sign and empty ones, sorted by key, "k=v" joined by "&", + app key, MD5 hex. */
    public static String sign(Map<String, String> p, String appKey) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(p).entrySet())
            if (!e.getKey().equals("sign") && !empty(e.getValue()))
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((sb + appKey).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) { throw new RuntimeException(e); }
    }

    private synchronized void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
        Object data = new JSONObject();
        Fail f = new Fail(0, "success");
        try {
            Map<String, String> p = params(ex);
            if (!appId.equals(p.get("appID")) || empty(p.get("timestamp")) || !sign(p, appKey).equals(p.get("sign")))
                throw new Fail(1, "sign not matched");
            data = route(path, p);
        } catch (Exception e) {
            f = e instanceof Fail ? (Fail) e : new Fail(500, String.valueOf(e));
        }
        send(ex, "application/json", obj("code", f.code, "msg", f.getMessage(), "data", data,
                "serverTime", System.currentTimeMillis()).toString());
    }

    private Object route(String path, Map<String, String> p) {
        if (path.matches("/track(/.*)?")) return new JSONObject();
        String email = opt(p, "email"), pw = opt(p, "password"), uid;
        Acct a;
        switch (path) {
        case "/account/visitor":
            String dev = p.get("deviceId");
            if ((uid = empty(dev) ? null : byDevice.get(dev)) != null) return user(users.get(uid), false);
            a = create(1, null);
            a.deviceId = dev;
            if (!empty(dev)) byDevice.put(dev, a.uid);
            return user(a, true);
        case "/account/code":
            String type = empty(p.get("type")) ? "register" : p.get("type");
            String c = String.format("%06d", rnd.nextInt(1000000));
            codes.put(need(p, "email") + "|" + type, c);
            lastCodes.put(email, c);
            String line = "[SFServer] verify code for " + email + " (" + type + "): " + c;
            System.out.println(line);
            try { Log.i("SFServer", line); } catch (Throwable ignored) { }
            return new JSONObject();
        case "/account/register":
            claim(p, "register");
            return user(bind(create(2, email.replaceAll("@.*", "")), email, pw), true);
        case "/account/login":
            a = byEmail(need(p, "email"));
            if (!a.password.equals(pw)) throw new Fail(1005, "password is incorrect");
            a.freezeStart = a.freezeEnd = 0;
            return user(a, false);
        case "/account/token":
            return user(session(p), false);
        case "/account/third":
            int t = opt(p, "type").matches("\\d{1,9}") ? Integer.parseInt(p.get("type")) : 3;
            String key = t + "|" + need(p, "thirdId");
            if ((uid = byThird.get(key)) != null) return user(users.get(uid), false);
            a = create(t, !empty(p.get("name")) ? p.get("name")
                    : email.contains("@") ? email.replaceAll("@.*", "") : null);
            a.thirdId = p.get("thirdId"); a.email = email;
            byThird.put(key, a.uid);
            return user(a, true);
        case "/account/reset":
            a = byEmail(need(p, "email"));
            need(p, "password");
            useCode(email, "reset", p);
            a.password = pw;
            return new JSONObject();
        case "/account/link":
            a = session(p);
            if (a.type != 1) throw new Fail(1007, "account already linked");
            claim(p, "link");
            return user(bind(a, email, pw), false);
        case "/account/cancel":
            a = session(p);
            if (a.password == null || !a.email.equals(email) || !a.password.equals(pw))
                throw new Fail(1005, "password is incorrect");
            a.freezeStart = System.currentTimeMillis();
            a.freezeEnd = a.freezeStart + 7L * 24 * 3600 * 1000;
            return obj("uid", a.uid, "freezeStartTime", a.freezeStart, "freezeEndTime", a.freezeEnd);
        case "/user/profile":
            a = session(p);
            return obj("uid", a.uid, "name", a.name, "email", a.email, "accountType", a.type, "createTime", a.created);
        case "/user/accounts":
            a = session(p);
            JSONArray arr = new JSONArray();
            if (a.type == 1 || a.deviceId != null)
                arr.put(obj("type", 1, "account", a.deviceId == null ? "" : a.deviceId));
            if (a.type == 2) arr.put(obj("type", 2, "account", a.email));
            if (a.thirdId != null) arr.put(obj("type", a.type, "account", empty(a.email) ? a.thirdId : a.email));
            return arr;
        case "/role/submit":
            session(p);
            roles.put(need(p, "roleID") + "|" + opt(p, "serverID"), p);
            return new JSONObject();
        case "/order/create":
            session(p);
            need(p, "productID");
            String id = "SF" + (1000001 + orders.size());
            p.put("state", "created");
            orders.put(id, p);
            return obj("orderID", id);
        case "/order/verify":
            a = session(p);
            Map<String, String> o = orders.get(opt(p, "orderID"));
            String pt = opt(p, "purchaseToken");
            if (o == null || !a.uid.equals(o.get("uid"))) throw new Fail(1020, "order not found");
            JSONObject oj;
            try { oj = new JSONObject(opt(p, "originalJson")); } catch (JSONException e) { oj = null; }
            if (!o.get("productID").equals(p.get("productID")) || oj == null || pt.isEmpty()
                    || !pt.equals(oj.optString("purchaseToken"))) throw new Fail(1021, "product not matched");
            if (!"created".equals(o.get("state"))) throw new Fail(1022, "order already verified");
            o.put("state", "paid");
            return obj("orderID", p.get("orderID"), "productID", o.get("productID"),
                    "realProductID", oj.optString("productId"), "orderResult", "success");
        case "/order/refund":
            a = session(p);
            JSONArray refunds = new JSONArray();
            for (Map.Entry<String, Map<String, String>> e : orders.entrySet())
                if (a.uid.equals(e.getValue().get("uid")) && "refunded".equals(e.getValue().get("state")))
                    refunds.put(e.getKey());
            return obj("refunds", refunds);
        case "/pay/third":
            session(p);
            return obj("open", true, "url", base + "/pay/web");
        case "/game/prereg":
            return prereg.add(session(p).uid) ? "registered" : "already_registered";
        case "/game/review":
            session(p);
            float score;
            try { score = Float.parseFloat(opt(p, "score")); } catch (NumberFormatException e) { score = -1; }
            if (!(score >= 0 && score <= 5)) throw new Fail(1001, "score is invalid");
            reviews.add(p);
            return new JSONObject();
        default:
            throw new Fail(404, "not found");
        }
    }

    private Acct create(int type, String name) {
        Acct a = new Acct();
        a.uid = String.valueOf(100001 + users.size());
        a.type = type;
        a.name = name != null ? name : (type == 1 ? "Visitor" : "Player") + a.uid;
        users.put(a.uid, a);
        return a;
    }

    private JSONObject user(Acct a, boolean fresh) {
        String token = UUID.randomUUID().toString().replace("-", "");
        a.tokens.add(token);
        return obj("uid", a.uid, "token", token, "name", a.name, "loginName", a.type == 2 ? a.email : "",
                "accountType", a.type, "newAccount", fresh ? 1 : 0);
    }

    private Acct session(Map<String, String> p) {
        Acct a = users.get(opt(p, "uid"));
        if (a == null || !a.tokens.contains(opt(p, "token"))) throw new Fail(1010, "token invalid");
        if (a.freezeEnd > System.currentTimeMillis()) throw new Fail(1011, "account is cancelled");
        return a;
    }

    private Acct byEmail(String email) {
        if (!byEmail.containsKey(email)) throw new Fail(1004, "account not found");
        return users.get(byEmail.get(email));
    }

    private void useCode(String email, String type, Map<String, String> p) {
        if (!opt(p, "code").equals(codes.get(email + "|" + type))) throw new Fail(1003, "verify code is invalid");
        codes.remove(email + "|" + type);
    }

    /** For register and link: e-mail and password given, e-mail unused, code right. */
    private void claim(Map<String, String> p, String type) {
        String email = need(p, "email");
        need(p, "password");
        if (byEmail.containsKey(email)) throw new Fail(1002, "email already registered");
        useCode(email, type, p);
    }

    private Acct bind(Acct a, String email, String pw) {
        a.type = 2; a.email = email; a.password = pw;
        byEmail.put(email, a.uid);
        return a;
    }

    private static Map<String, String> params(HttpExchange ex) throws IOException, JSONException {
        Map<String, String> p = new HashMap<>();
        form(ex.getRequestURI().getRawQuery(), p);
        Scanner sc = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = sc.hasNext() ? sc.next().trim() : "";
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.toLowerCase().contains("application/json")) form(body, p);
        else if (!body.isEmpty()) {
            JSONObject j = new JSONObject(body);
            for (Iterator<String> it = j.keys(); it.hasNext(); ) {
                String k = it.next();
                p.put(k, j.isNull(k) ? "" : String.valueOf(j.get(k)));
            }
        }
        return p;
    }

    private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    private static JSONObject obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return new JSONObject(m);
    }

    private static String need(Map<String, String> p, String k) {
        if (empty(p.get(k))) throw new Fail(1001, k + " is required");
        return p.get(k);
    }

    private static String opt(Map<String, String> p, String k) { return empty(p.get(k)) ? "" : p.get(k); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

}
