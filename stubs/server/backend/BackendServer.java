// Stand-in for the app's backend (Url.BASE_PRO .../api/web/): a small in-memory server for every call in ApiService, seeded from stubs/server/data.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP plumbing, accounts, user, pets, friends, medals and app config; bills live in Ledger. */
public class BackendServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    static class Fail extends RuntimeException {
        final int status;
        Fail(int status, String msg) { super(msg); this.status = status; }
    }

    static class Req {
        final Map<String, List<String>> params = new HashMap<>();
        String token;
        User user;
        String p(String k) { List<String> v = params.get(k); return v == null || v.isEmpty() ? "" : v.get(0); }
        List<String> arr(String k) { return params.containsKey(k + "[]") ? params.get(k + "[]") : new ArrayList<String>(); }
    }

    static class Friend { String id, name; int gold; boolean stared; List<String> pets; }

    static class User {
        String id, mobile, password, wx, username, masterName, birthday, job, avatar, defaultPet;
        boolean nameSet, surveyDone;
        int gold, surveyAt;
        final Map<String, String> pets = new LinkedHashMap<>();          // pet id -> given name
        final Set<String> medals = new LinkedHashSet<>();
        final Map<String, Integer> daily = new HashMap<>();              // date -> daily rewards given
        final List<Friend> friends = new ArrayList<>();
        final List<Map<String, Object>> gifts = new ArrayList<>();
        final List<String> feedback = new ArrayList<>();
        final TreeMap<Integer, Double> budgets = new TreeMap<>();        // month index -> total budget
        final Map<String, Integer> learned = new HashMap<>();            // keyword -> category
    }

    final JsonObject data;
    final Ledger ledger;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Random random = new Random();
    int seq = 1000;
    HttpServer http;
    ExecutorService pool;

    BackendServer(JsonObject data) { this.data = data; this.ledger = new Ledger(this); }

    public static BackendServer start(int port) {
        BackendServer s = new BackendServer(loadData());
        try {
            s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        s.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in at " + s.baseUrl());
    }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port() + "/api/web/"; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The last code issued for a phone (the SMS gateway stand-in also prints it). */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    /** -Dbackend.data, else stubs/server/data.json or data.json from the working directory. */
    static JsonObject loadData() {
        String path = System.getProperty("backend.data", new File("stubs/server/data.json").isFile() ? "stubs/server/data.json" : "data.json");
        try {
            return JsonParser.parseString(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/web/")) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
            String rel = path.substring("/api/web/".length());
            Req r = new Req();
            parseForm(ex.getRequestURI().getRawQuery(), r.params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
            if (!body.isEmpty() && !body.startsWith("{")) parseForm(body, r.params);
            if (rel.startsWith("static/")) { send(ex, 200, "image/png", PNG); return; }
            if (rel.startsWith("download/")) { send(ex, 200, "application/vnd.android.package-archive", apk()); return; }
            if (rel.startsWith("page/")) { page(ex, rel.substring(5)); return; }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            if (auth != null && auth.startsWith("Bearer ")) r.token = auth.substring(7).trim();
            Map<String, Object> reply = new LinkedHashMap<>();
            synchronized (this) {
                r.user = r.token == null ? null : users.get(tokens.get(r.token));
                try {
                    Object result = route(rel, ex.getRequestMethod(), r);
                    reply.put("status", 200);
                    reply.put("msg", "success");
                    reply.put("result", result);
                } catch (Fail f) {
                    reply.put("status", f.status);
                    reply.put("msg", f.getMessage());
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void parseForm(String s, Map<String, List<String>> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(body); }
    }

    /** A 1x1 PNG served for every image URL the replies carry (static/...). */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    byte[] apk() { return new byte[data.getAsJsonObject("version").get("apk_kb").getAsInt() * 1024]; }

    void page(HttpExchange ex, String name) throws IOException {
        JsonElement p = data.getAsJsonObject("pages").get(name);
        if (p == null) { send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8)); return; }
        String html = "<html><head><meta charset=\"utf-8\"><title>" + p.getAsJsonArray().get(0).getAsString() + "</title></head><body><h3>"
                + p.getAsJsonArray().get(0).getAsString() + "</h3><p>" + p.getAsJsonArray().get(1).getAsString() + "</p></body></html>";
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    String url(String rel) { return rel == null ? null : rel.startsWith("page/") ? baseUrl() + rel : baseUrl() + "static/" + rel; }

    // ---- routes ----

    Object route(String path, String method, Req r) {
        boolean post = "POST".equals(method);
        switch (path) {
            case "v2/login/mobile-login-code": case "v2/login/sms-code": case "v2/login/reset-password-code":
                return issueCode(need(r.p("mobile"), "请输入手机号"));
            case "v2/login/reset-password-code-validate": checkCode(r.p("mobile"), r.p("code")); return null;
            case "v2/login/mobile-login": return mobileLogin(r);
            case "v2/login/wx-login": return wxLogin(need(r.p("code"), "微信授权失败"));
            case "v2/login/reset-password": {
                checkCode(r.p("mobile"), r.p("code"));
                User u = byMobile(r.p("mobile"));
                if (u == null) throw new Fail(400, "该手机号未注册");
                u.password = newPassword(r.p("newPassword"), r.p("confirmPassword"));
                return null;
            }
            case "v2/app-config/info": return config();
            case "v2/app-config/version": return version(r.p("version"));
            default:
        }
        User u = r.user;
        if (u == null) throw new Fail(-10000, "请先登录");
        switch (path) {
            case "v2/login/set-password": u.password = newPassword(r.p("password"), r.p("password")); return null;
            case "v2/login/bind-mobile": return bindMobile(r);
            case "v2/user/change-password-code": return issueCode(need(u.mobile, "未绑定手机号"));
            case "v2/user/change-password-code-validate": checkCode(u.mobile, r.p("code")); return null;
            case "v2/user/change-password":
                if (u.password != null && !u.password.equals(r.p("oldPassword"))) throw new Fail(400, "原密码错误");
                u.password = newPassword(r.p("newPassword"), r.p("confirmPassword"));
                return null;
            case "v2/user/logout": tokens.remove(r.token); return null;
            case "v1/feedback": u.feedback.add(need(r.p("content").trim(), "请填写反馈内容")); return null;
            case "v2/user/survey":
                if (post) {
                    if ("3".equals(r.p("type"))) u.surveyAt = ledger.bills(u).size() + data.get("survey_min_bills").getAsInt();
                    else u.surveyDone = true;
                    return null;
                }
                return m("showDialog", !u.surveyDone && ledger.bills(u).size() >= Math.max(u.surveyAt, data.get("survey_min_bills").getAsInt()));
            case "v1/person/info": if (post) { personInfo(u, r); return null; } return m("user", user(u), "menu", menu());
            case "v1/pets": return pets(u, "free".equals(r.p("type")));
            case "v1/pets/owned": return ownedPets(u);
            case "v1/pets/purchase": purchase(u, r.p("id")); return null;
            case "v1/pets/edit": return editPet(u, r);
            case "v1/person/friends": case "v1/person/friends-pets": return friends(u);
            case "v1/person/star": {
                for (Friend f : u.friends) if (f.id.equals(r.p("id"))) { f.stared = !f.stared; return null; }
                throw new Fail(400, "好友不存在");
            }
            case "v1/person/rewards": { List<Map<String, Object>> g = new ArrayList<>(u.gifts); u.gifts.clear(); return g; }
            case "v1/medals": return medals(u);
            case "v2/report/navigation": return tabs();
            default: return ledger.route(path, r, u);
        }
    }

    // ---- accounts ----

    Object issueCode(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        codes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return null;
    }

    void checkCode(String phone, String code) {
        if (phone == null || phone.isEmpty() || code.isEmpty() || !code.equals(codes.get(phone))) throw new Fail(400, "验证码错误");
    }

    static String need(String v, String msg) { if (v == null || v.isEmpty()) throw new Fail(400, msg); return v; }

    static String newPassword(String pw, String confirm) {
        if (pw.length() < 6) throw new Fail(400, "密码至少6位");
        if (!pw.equals(confirm)) throw new Fail(400, "两次密码不一致");
        return pw;
    }

    User byMobile(String mobile) {
        for (User u : users.values()) if (mobile.equals(u.mobile)) return u;
        return null;
    }

    User newUser() {
        User u = new User();
        u.id = String.valueOf(++seq);
        u.gold = data.get("start_gold").getAsInt();
        u.avatar = url("avatar/" + u.id + ".png");
        for (JsonElement e : data.getAsJsonArray("friends")) {
            JsonObject o = e.getAsJsonObject();
            Friend f = new Friend();
            f.id = o.get("id").getAsString();
            f.name = o.get("name").getAsString();
            f.gold = o.get("gold").getAsInt();
            f.pets = new ArrayList<>();
            for (JsonElement p : o.getAsJsonArray("pets")) f.pets.add(p.getAsString());
            u.friends.add(f);
            u.gold += f.gold;
            u.gifts.add(m("image", url("avatar/" + f.id + ".png"), "text", String.format(text("friend_gift"), f.name, f.gold)));
        }
        users.put(u.id, u);
        return u;
    }

    Map<String, Object> login(User u, boolean isNew) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
        tokens.put(token, u.id);
        return m("token", token, "userid", u.id, "isBindMobile", u.mobile != null, "isNewUser", isNew,
                "isSetPsw", u.password != null, "isMiniProgramUser", false);
    }

    Object mobileLogin(Req r) {
        String mobile = need(r.p("mobile"), "请输入手机号");
        User u = byMobile(mobile);
        if ("password".equals(r.p("loginType"))) {
            if (u == null) throw new Fail(400, "该手机号未注册");
            if (u.password == null) throw new Fail(400, "未设置密码，请用验证码登录");
            if (!u.password.equals(r.p("password"))) throw new Fail(400, "密码错误");
            return login(u, false);
        }
        checkCode(mobile, r.p("code"));
        boolean isNew = u == null;
        if (isNew) { u = newUser(); u.mobile = mobile; }
        return login(u, isNew);
    }

    Object wxLogin(String code) {
        for (User u : users.values()) if (code.equals(u.wx)) return login(u, false);
        User u = newUser();
        u.wx = code;
        return login(u, true);
    }

    Object bindMobile(Req r) {
        String mobile = need(r.p("mobile"), "请输入手机号");
        checkCode(mobile, r.p("code"));
        User u = r.user, owner = byMobile(mobile);
        if (owner != null && owner != u) {
            // The phone has an account already: the WeChat user joins it and this session moves there.
            owner.wx = u.wx;
            users.remove(u.id);
            for (Map.Entry<String, String> t : tokens.entrySet()) if (t.getValue().equals(u.id)) t.setValue(owner.id);
        } else {
            u.mobile = mobile;
        }
        return m("isMiniProgramUser", false);
    }

    void personInfo(User u, Req r) {
        if (r.params.containsKey("master_name")) { u.masterName = r.p("master_name"); u.nameSet = true; }
        if (r.params.containsKey("username")) { u.username = u.masterName = r.p("username"); u.nameSet = true; }
        if (r.params.containsKey("birthday")) u.birthday = r.p("birthday");
        if (r.params.containsKey("job")) u.job = r.p("job");
        if (r.params.containsKey("budget")) {
            double b = Ledger.amount(r.p("budget"));
            u.budgets.put(Ledger.monthIndex(Ledger.month(r.p("budget_month"))), b);
        }
    }

    // ---- user, pets, friends, medals ----

    Map<String, Object> user(User u) {
        List<Object> medals = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("medal_groups"))
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("medals"))
                if (u.medals.contains(e.getAsJsonObject().get("id").getAsString())) medals.add(medal(e.getAsJsonObject(), g.getAsJsonObject(), true));
        Map<String, Object> def = u.defaultPet == null ? null : pet(u, pet(u.defaultPet));
        return m("id", u.id, "username", u.username, "avatar", u.avatar, "birthday", u.birthday, "job", u.job,
                "master_name", u.masterName, "gold_remain", String.valueOf(u.gold), "pets", m("count", u.pets.size(), "default", def),
                "medals", medals, "is_authorized", u.wx != null, "accounting_icon_image", petIcon(u),
                "friends_count", u.friends.size(), "is_master_name_updated", u.nameSet,
                "mine_banner_image", url(str(conf(), "mine_banner")), "mine_banner_link", url(str(conf(), "mine_banner_link")),
                "mobile", u.mobile);
    }

    String petIcon(User u) { return url("pets/" + (u.defaultPet == null ? "default" : str(pet(u.defaultPet), "key")) + "/icon_image.png"); }

    List<Object> menu() {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("menu")) {
            JsonObject o = e.getAsJsonObject();
            out.add(m("name", str(o, "name"), "icon", url(str(o, "icon")), "tag", o.get("tag").getAsInt(), "url", url(str(o, "url"))));
        }
        return out;
    }

    JsonObject pet(String id) {
        for (JsonElement e : data.getAsJsonArray("pets")) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    Map<String, Object> pet(User u, JsonObject p) {
        String id = str(p, "id"), key = "pets/" + str(p, "key") + "/";
        Map<String, Object> m = m("id", id, "name", u.pets.containsKey(id) ? u.pets.get(id) : str(p, "name_cn"),
                "name_cn", str(p, "name_cn"), "is_free", p.get("is_free").getAsBoolean(), "is_owned", u.pets.containsKey(id), "is_default", id.equals(u.defaultPet),
                "gold", p.get("gold").getAsInt(), "diamond", 0);
        for (String f : new String[]{"title_image", "name_title_image", "choose_image", "emoji", "background_image",
                "friend_pet_icon", "icon_image", "banner_pet"})
            m.put(f, url(key + f + ".png"));
        return m;
    }

    Object pets(User u, boolean freeOnly) {
        Map<String, Object> out = m("dog", new ArrayList<>(), "cat", new ArrayList<>(), "special", new ArrayList<>());
        for (JsonElement e : data.getAsJsonArray("pets")) {
            JsonObject p = e.getAsJsonObject();
            if (!freeOnly || p.get("is_free").getAsBoolean()) list(out.get(str(p, "pet_type"))).add(pet(u, p));
        }
        return out;
    }

    List<Object> ownedPets(User u) {
        List<Object> out = new ArrayList<>();
        for (String id : u.pets.keySet()) out.add(pet(u, pet(id)));
        return out;
    }

    void purchase(User u, String id) {
        JsonObject p = pet(id);
        if (p == null) throw new Fail(400, "PET_NOT_FOUND");
        if (u.pets.containsKey(id)) throw new Fail(400, "PET_ALREADY_OWNED");
        int price = p.get("is_free").getAsBoolean() ? 0 : p.get("gold").getAsInt();
        if (u.gold < price) throw new Fail(400, "USER_INSUFFICIENT_GOLD");
        u.gold -= price;
        u.pets.put(id, str(p, "name_cn"));
        if (u.defaultPet == null) u.defaultPet = id;
    }

    Object editPet(User u, Req r) {
        String id = r.p("id");
        if (id == null || !u.pets.containsKey(id)) throw new Fail(400, "没有这只宠物");
        if (r.params.containsKey("name")) u.pets.put(id, need(r.p("name").trim(), "请输入名字"));
        if ("true".equals(r.p("set_default"))) u.defaultPet = id;
        return m("pet_updated", pet(u, pet(id)), "user", user(u));
    }

    Object friends(User u) {
        List<Object> out = new ArrayList<>();
        for (Friend f : u.friends) {
            List<Object> pets = new ArrayList<>();
            for (String id : f.pets) pets.add(pet(new User(), pet(id)));
            out.add(m("id", f.id, "username", f.name, "avatar", url("avatar/" + f.id + ".png"), "pets", pets,
                    "gold_rewarded", String.valueOf(f.gold), "stared", f.stared));
        }
        return out;
    }

    Map<String, Object> medal(JsonObject md, JsonObject group, boolean owned) {
        int n = md.get("n").getAsInt();
        String img = url("medals/" + str(md, "id") + ".png");
        return m("name", str(md, "name"), "reward", "金币", "reward_type", "gold", "value", str(md, "gold"),
                "type", str(group, "rule"), "count", n, "limit", String.valueOf(n), "icon", img, "owned", owned, "total", n, "image", img);
    }

    Object medals(User u) {
        List<Object> out = new ArrayList<>();
        for (JsonElement g : data.getAsJsonArray("medal_groups")) {
            List<Object> ms = new ArrayList<>();
            int owned = 0;
            for (JsonElement e : g.getAsJsonObject().getAsJsonArray("medals")) {
                boolean o = u.medals.contains(e.getAsJsonObject().get("id").getAsString());
                if (o) owned++;
                ms.add(medal(e.getAsJsonObject(), g.getAsJsonObject(), o));
            }
            out.add(m("name", str(g.getAsJsonObject(), "name"), "medals_owned", owned, "medals", ms));
        }
        return out;
    }

    /** Medal rules: the day's first bills give the daily gold (up to its limit); a medal comes once its count of bills or of days with bills is reached. */
    List<Map<String, Object>> award(User u, int newBills) {
        List<Map<String, Object>> out = new ArrayList<>();
        JsonObject d = data.getAsJsonObject("daily");
        String today = java.time.LocalDate.now().toString();
        for (int i = 0; i < newBills; i++) {
            int given = u.daily.getOrDefault(today, 0);
            if (given >= d.get("limit").getAsInt()) break;
            u.daily.put(today, ++given);
            u.gold += d.get("value").getAsInt();
            out.add(m("name", str(d, "name"), "reward", str(d, "reward"), "reward_type", str(d, "reward_type"),
                    "value", str(d, "value"), "type", "daily", "count", given, "limit", str(d, "limit"), "icon", url(str(d, "icon"))));
        }
        int bills = ledger.bills(u).size(), days = ledger.billDays(u);
        for (JsonElement g : data.getAsJsonArray("medal_groups")) {
            JsonObject group = g.getAsJsonObject();
            for (JsonElement e : group.getAsJsonArray("medals")) {
                JsonObject md = e.getAsJsonObject();
                int have = "days".equals(str(group, "rule")) ? days : bills;
                if (u.medals.contains(str(md, "id")) || have < md.get("n").getAsInt()) continue;
                u.medals.add(str(md, "id"));
                u.gold += md.get("gold").getAsInt();
                Map<String, Object> m = medal(md, group, true);
                m.put("type", "medal");
                out.add(m);
            }
        }
        return out;
    }

    // ---- app ----

    JsonObject conf() { return data.getAsJsonObject("config"); }

    Object config() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> e : conf().entrySet()) {
            String v = e.getValue().getAsString();
            out.put(e.getKey(), e.getKey().matches(".*(Url|Logo|banner|pic2x|_link)") ? url(v) : v);
        }
        out.put("shareCookieDomain", Arrays.asList("127.0.0.1"));
        return out;
    }

    static int[] versionNumbers(String v) {
        String[] parts = v.replaceAll("[^0-9.]", "").split("\\.");
        int[] n = new int[4];
        for (int i = 0; i < parts.length && i < 4; i++) n[i] = parts[i].isEmpty() ? 0 : Integer.parseInt(parts[i]);
        return n;
    }

    static int compareVersions(String a, String b) {
        int[] x = versionNumbers(a), y = versionNumbers(b);
        for (int i = 0; i < 4; i++) if (x[i] != y[i]) return Integer.compare(x[i], y[i]);
        return 0;
    }

    Object version(String sent) {
        JsonObject v = data.getAsJsonObject("version");
        String newest = str(v, "newest");
        return m("isUpdate", compareVersions(sent, newest) < 0, "forceUpdate", compareVersions(sent, str(v, "force_below")) < 0,
                "newVersion", newest, "size", String.format(java.util.Locale.US, "%.2fM", apk().length / 1048576.0),
                "updateDescription", str(v, "description"), "apkUrl", baseUrl() + "download/petbook-" + newest + ".apk");
    }

    Object tabs() {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("tabs")) {
            JsonObject o = e.getAsJsonObject();
            out.add(m("name", str(o, "name"), "type", str(o, "type"), "tag", str(o, "tag"), "url", url(str(o, "url"))));
        }
        return out;
    }

    String text(String key) { return data.getAsJsonObject("texts").get(key).getAsString(); }

    // ---- helpers ----

    static String str(JsonObject o, String k) { JsonElement e = o.get(k); return e == null || e.isJsonNull() ? null : e.getAsString(); }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return (List<Object>) o; }
}
