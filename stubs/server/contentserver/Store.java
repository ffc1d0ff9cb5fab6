// Stand-in for the app's content server: its data, loaded from seed.json and changed by the calls.
package contentserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/** All the server's state. Every method is called under the store's lock (see ContentServer). */
final class Store {

    static final int PAGE_SIZE = 10;
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
    /** The bean log's text for a paid read; the seed's read marks follow from these entries. */
    private static final String PAID_READ = "阅读付费文章";

    /** A call the server refuses; its message goes to the client as {"status":0,"msg":...}. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Failure(String msg) {
            super(msg);
        }
    }

    final Gson gson = new Gson();
    final JsonObject seed;
    final int gid;
    private final long startMillis = System.currentTimeMillis();
    private final List<JsonObject> articles = new ArrayList<>();
    private final Map<Integer, JsonObject> articleById = new HashMap<>();
    private final List<JsonObject> games = new ArrayList<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    private final Map<String, Set<Integer>> readByUser = new HashMap<>();
    private final Map<String, LocalDate> signedByUser = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    final Map<String, byte[]> uploads = new HashMap<>();

    /** Loads a fresh copy of the seed; "-Nh" times become N hours before now. */
    Store() {
        try (InputStream in = Store.class.getResourceAsStream("seed.json")) {
            if (in == null) {
                throw new IllegalStateException("contentserver/seed.json not on the classpath");
            }
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        gid = seed.get("gid").getAsInt();
        for (JsonElement e : seed.getAsJsonArray("article")) {
            JsonObject a = e.getAsJsonObject();
            resolveTime(a, "createtime");
            articles.add(a);
            articleById.put(a.get("aid").getAsInt(), a);
        }
        for (JsonElement e : seed.getAsJsonArray("games")) {
            JsonObject g = e.getAsJsonObject();
            resolveTime(g, "createtime");
            games.add(g);
        }
        for (JsonElement e : seed.getAsJsonArray("user")) {
            JsonObject u = e.getAsJsonObject();
            for (JsonElement c : u.getAsJsonArray("collect")) {
                resolveTime(c.getAsJsonObject(), "time");
            }
            Set<Integer> read = new HashSet<>();
            for (JsonElement entry : u.getAsJsonArray("beanlog")) {
                JsonObject l = entry.getAsJsonObject();
                resolveTime(l, "createtime");
                if (PAID_READ.equals(l.get("desc").getAsString())) {
                    read.add(l.get("aid").getAsInt());
                }
            }
            users.put(u.get("uid").getAsString(), u);
            readByUser.put(u.get("uid").getAsString(), read);
        }
    }

    // ---- times ----

    static String format(long millis) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(millis);
    }

    /** "yyyy-MM-dd HH:mm:ss" or epoch milliseconds; null when neither. */
    static Long parseTime(String s) {
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        if (s.matches("\\d+")) {
            return Long.parseLong(s);
        }
        try {
            return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).parse(s).getTime();
        } catch (ParseException e) {
            return null;
        }
    }

    private void resolveTime(JsonObject o, String key) {
        String t = o.get(key).getAsString();
        if (t.startsWith("-") && t.endsWith("h")) {
            long hours = Long.parseLong(t.substring(1, t.length() - 1));
            o.addProperty(key, format(startMillis - hours * 3600_000L));
        }
    }

    private static long timeOf(JsonObject o, String key) {
        Long t = parseTime(o.get(key).getAsString());
        return t == null ? 0 : t;
    }

    private static String now() {
        return format(System.currentTimeMillis());
    }

    // ---- users and sessions ----

    JsonObject login(String account, String password) {
        for (JsonObject u : users.values()) {
            boolean match = account != null && (account.equals(u.get("uid").getAsString())
                    || account.equals(u.get("nick").getAsString()) || account.equals(u.get("email").getAsString()));
            if (match && u.get("password").getAsString().equals(password)) {
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(session, u.get("uid").getAsString());
                JsonObject info = userInfo(u);
                info.addProperty("sessionid", session);
                return info;
            }
        }
        throw new Failure("账号或密码错误");
    }

    /** The user of the session, or a Failure "请先登录". */
    JsonObject user(String sessionid) {
        String uid = sessionid == null ? null : sessions.get(sessionid);
        if (uid == null) {
            throw new Failure("请先登录");
        }
        return users.get(uid);
    }

    /** The user of the session, or null for a guest. */
    JsonObject userOrNull(String sessionid) {
        String uid = sessionid == null ? null : sessions.get(sessionid);
        return uid == null ? null : users.get(uid);
    }

    JsonObject userInfo(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("uid", u.get("uid"));
        o.add("nick", u.get("nick"));
        o.add("email", u.get("email"));
        o.add("goldenbeannum", u.get("goldenbeannum"));
        o.add("picsrc", u.get("picsrc").deepCopy());
        return o;
    }

    void setField(JsonObject u, String key, String value) {
        if (value == null || value.trim().isEmpty()) {
            throw new Failure("内容不能为空");
        }
        u.addProperty(key, value.trim());
    }

    void modifyPwd(JsonObject u, String oldPwd, String newPwd) {
        if (!u.get("password").getAsString().equals(oldPwd)) {
            throw new Failure("原密码错误");
        }
        setField(u, "password", newPwd);
    }

    void setAvatar(JsonObject u, String picsrc) {
        if (picsrc == null || picsrc.isEmpty()) {
            throw new Failure("图片不能为空");
        }
        JsonObject pic = new JsonObject();
        pic.addProperty("picsrc", picsrc);
        u.add("picsrc", pic);
    }

    private static int beans(JsonObject u) {
        return u.get("goldenbeannum").getAsInt();
    }

    /** Changes the user's beans by delta (not below 0) and writes a log entry of num. */
    private void addBeans(JsonObject u, int delta, int num, String desc, JsonObject article) {
        u.addProperty("goldenbeannum", Math.max(0, beans(u) + delta));
        JsonObject log = new JsonObject();
        log.addProperty("num", num);
        log.addProperty("desc", desc);
        log.add("title", article == null ? JsonNull.INSTANCE : article.get("title"));
        log.addProperty("aid", article == null ? 0 : article.get("aid").getAsInt());
        log.addProperty("createtime", now());
        u.getAsJsonArray("beanlog").add(log);
    }

    /** The elements of arr, latest added first, then sorted by the time under key, newest first. */
    private static List<JsonObject> newestFirst(JsonArray arr, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (int i = arr.size() - 1; i >= 0; i--) {
            list.add(arr.get(i).getAsJsonObject());
        }
        list.sort(Comparator.comparingLong((JsonObject o) -> timeOf(o, key)).reversed());
        return list;
    }

    JsonObject signReward(JsonObject u, String kind) {
        if (!"1".equals(kind)) {
            throw new Failure("未知的签到类型");
        }
        String uid = u.get("uid").getAsString();
        LocalDate today = LocalDate.now();
        if (today.equals(signedByUser.get(uid))) {
            throw new Failure("今天已经签到过了");
        }
        signedByUser.put(uid, today);
        int num = seed.get("signreward").getAsInt();
        addBeans(u, num, num, "每日签到", null);
        JsonObject o = new JsonObject();
        o.addProperty("num", num);
        o.addProperty("total", beans(u));
        return o;
    }

    JsonObject beanLog(JsonObject u, int page) {
        JsonObject o = new JsonObject();
        o.add("log", page(newestFirst(u.getAsJsonArray("beanlog"), "createtime"), page, o).deepCopy());
        return o;
    }

    // ---- articles ----

    JsonObject article(String aid) {
        JsonObject a = null;
        try {
            a = articleById.get(Integer.parseInt(aid == null ? "" : aid.trim()));
        } catch (NumberFormatException ignored) {
            // unknown below
        }
        if (a == null) {
            throw new Failure("文章不存在");
        }
        return a;
    }

    static String category(int type) {
        switch (type) {
            case 1:
                return "新闻";
            case 3:
                return "攻略";
            case 5:
                return "活动";
            default:
                return "公告";
        }
    }

    private boolean isRead(JsonObject user, JsonObject a) {
        return user != null && readByUser.get(user.get("uid").getAsString()).contains(a.get("aid").getAsInt());
    }

    /** The list form of an article (model Article). */
    JsonObject listItem(JsonObject a, JsonObject user) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"aid", "title", "type", "createtime", "usefulcnt", "unusefulcnt", "viewcnt",
                "goldenbeannum"}) {
            o.add(k, a.get(k));
        }
        o.add("picsrc", a.get("picsrc").deepCopy());
        o.addProperty("category", category(a.get("type").getAsInt()));
        o.addProperty("isread", isRead(user, a) ? 1 : 0);
        return o;
    }

    private List<JsonObject> select(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject a : articles) {
            if (filter.test(a)) {
                list.add(a);
            }
        }
        list.sort(order.thenComparing(Comparator.comparingInt((JsonObject a) -> a.get("aid").getAsInt()).reversed()));
        return list;
    }

    private static Comparator<JsonObject> desc(String key) {
        return Comparator.comparingLong((JsonObject a) -> key.equals("createtime") ? timeOf(a, key)
                : a.get(key).getAsLong()).reversed();
    }

    private static boolean flag(JsonObject a, String key) {
        return a.has(key) && a.get(key).getAsInt() == 1;
    }

    /** One page of items as a JsonArray of list items; sets "hasnext" on holder. */
    private JsonArray page(List<JsonObject> all, int page, JsonObject holder) {
        JsonArray arr = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE_SIZE;
        for (int i = from; i < all.size() && i < from + PAGE_SIZE; i++) {
            arr.add(all.get(i));
        }
        holder.addProperty("hasnext", from + PAGE_SIZE < all.size() ? 1 : 0);
        return arr;
    }

    private JsonArray items(JsonArray page, JsonObject user) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : page) {
            arr.add(listItem(e.getAsJsonObject(), user));
        }
        return arr;
    }

    JsonObject articleList(int selected, int type, int order, int needgoldbean, int acid, int page, JsonObject user) {
        Predicate<JsonObject> f = a -> {
            int t = a.get("type").getAsInt();
            if (selected == 1 && !flag(a, "selected")) {
                return false;
            }
            if (type == 100 ? t != 1 && t != 5 : type != 0 && t != type) {
                return false;
            }
            if (needgoldbean == 1 && a.get("goldenbeannum").getAsInt() <= 0) {
                return false;
            }
            return acid == 0 || a.has("acid") && a.get("acid").getAsInt() == acid;
        };
        Comparator<JsonObject> c = order == 2 ? desc("usefulcnt") : order == 3 ? desc("viewcnt") : desc("createtime");
        JsonObject o = new JsonObject();
        o.add("article", items(page(select(f, c), page, o), user));
        JsonArray cats = new JsonArray();
        if (type == 3) {
            JsonObject all = new JsonObject();
            all.addProperty("acid", 0);
            all.addProperty("name", "全部");
            cats.add(all);
            cats.addAll(seed.getAsJsonArray("articlecategory").deepCopy());
        }
        o.add("articlecategory", cats);
        return o;
    }

    JsonObject freshManList(int page, JsonObject user) {
        JsonObject o = new JsonObject();
        o.add("article", items(page(select(a -> flag(a, "freshman"), desc("createtime")), page, o), user));
        o.add("articlecategory", new JsonArray());
        return o;
    }

    JsonObject search(String keyword, int page, JsonObject user) {
        String k = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        Predicate<JsonObject> f = a -> !k.isEmpty() && (a.get("title").getAsString().toLowerCase(Locale.ROOT).contains(k)
                || a.get("content").getAsString().replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT).contains(k));
        JsonObject o = new JsonObject();
        o.add("article", items(page(select(f, desc("createtime")), page, o), user));
        return o;
    }

    JsonObject homeInfo(JsonObject user) {
        JsonObject o = new JsonObject();
        JsonArray hot = new JsonArray();
        for (JsonObject a : select(a -> flag(a, "selected"), desc("createtime"))) {
            if (hot.size() < 5) {
                hot.add(listItem(a, user));
            }
        }
        o.add("hotarticle", hot);
        o.add("adv", seed.getAsJsonArray("homeadv").deepCopy());
        JsonArray notice = new JsonArray();
        for (JsonObject a : select(a -> a.get("type").getAsInt() == 0, desc("createtime"))) {
            notice.add(listItem(a, user));
        }
        o.add("notice", notice);
        o.add("content", articleList(0, 3, 3, 0, 0, 1, user).get("article"));
        o.add("backgroundpic", seed.get("backgroundpic").deepCopy());
        return o;
    }

    /**
     * The detail of an article; the first open of a paid article by a user charges its beans and
     * is refused when the user has fewer.
     */
    JsonObject detail(String aid, JsonObject user) {
        JsonObject a = article(aid);
        int price = a.get("goldenbeannum").getAsInt();
        boolean charge = user != null && price > 0 && !isRead(user, a);
        if (charge && beans(user) < price) {
            throw new Failure("金豆不足");
        }
        a.addProperty("viewcnt", a.get("viewcnt").getAsInt() + 1);
        int id = a.get("aid").getAsInt();
        int type = a.get("type").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("aid", "" + id);
        o.add("title", a.get("title"));
        o.add("author", a.get("author"));
        o.add("createtime", a.get("createtime"));
        o.addProperty("category", category(type));
        o.addProperty("type", type == 0 ? 2 : type);
        o.add("content", a.get("content"));
        o.add("picsrc", a.get("picsrc").deepCopy());
        o.add("usefulcnt", a.get("usefulcnt"));
        o.add("unusefulcnt", a.get("unusefulcnt"));
        o.addProperty("iscollect", user != null && collectIndex(user, id) >= 0);
        o.addProperty("isread", isRead(user, a) ? 1 : 0);
        JsonArray relate = new JsonArray();
        for (JsonElement r : a.getAsJsonArray("relate")) {
            JsonObject ra = articleById.get(r.getAsInt());
            if (ra != null) {
                relate.add(listItem(ra, user));
            }
        }
        o.add("relate", relate);
        o.add("ad", seed.getAsJsonArray("detailadv").deepCopy());
        if (charge) {
            addBeans(user, -price, -price, PAID_READ, a);
            readByUser.get(user.get("uid").getAsString()).add(id);
        }
        return o;
    }

    void vote(String aid, String kind) {
        JsonObject a = article(aid);
        String key = "1".equals(kind) ? "usefulcnt" : "2".equals(kind) ? "unusefulcnt" : null;
        if (key == null) {
            throw new Failure("未知的操作");
        }
        a.addProperty(key, a.get(key).getAsInt() + 1);
    }

    // ---- collections ----

    private static int collectIndex(JsonObject u, int aid) {
        JsonArray c = u.getAsJsonArray("collect");
        for (int i = 0; i < c.size(); i++) {
            if (c.get(i).getAsJsonObject().get("aid").getAsInt() == aid) {
                return i;
            }
        }
        return -1;
    }

    void collect(JsonObject u, String aid, String op) {
        JsonObject a = article(aid);
        int id = a.get("aid").getAsInt();
        int idx = collectIndex(u, id);
        if ("1".equals(op)) {
            if (idx >= 0) {
                return;
            }
            if (beans(u) < 1) {
                throw new Failure("金豆不足");
            }
            addBeans(u, -1, -1, "收藏文章", a);
            JsonObject c = new JsonObject();
            c.addProperty("aid", id);
            c.addProperty("time", now());
            u.getAsJsonArray("collect").add(c);
        } else if ("2".equals(op)) {
            if (idx >= 0) {
                u.getAsJsonArray("collect").remove(idx);
            }
        } else {
            throw new Failure("未知的操作");
        }
    }

    JsonArray collections(JsonObject u, String time) {
        Long since = parseTime(time);
        long from = since == null ? 0 : since;
        JsonArray arr = new JsonArray();
        for (JsonObject c : newestFirst(u.getAsJsonArray("collect"), "time")) {
            if (timeOf(c, "time") <= from) {
                continue;
            }
            JsonObject a = articleById.get(c.get("aid").getAsInt());
            JsonObject o = new JsonObject();
            o.addProperty("aid", a.get("aid").getAsInt() + "");
            o.add("title", a.get("title"));
            o.add("picsrc", a.get("picsrc").deepCopy());
            int type = a.get("type").getAsInt();
            o.addProperty("type", type == 0 ? 2 : type);
            o.add("createtime", a.get("createtime"));
            o.add("usefulcnt", a.get("usefulcnt"));
            o.add("unusefulcnt", a.get("unusefulcnt"));
            arr.add(o);
        }
        return arr;
    }

    // ---- games, red points, gallery ----

    JsonObject game(int id) {
        if (seed.getAsJsonObject("game").get("gid").getAsInt() == id) {
            return seed.getAsJsonObject("game");
        }
        for (JsonObject g : games) {
            if (g.get("gid").getAsInt() == id) {
                return g;
            }
        }
        return null;
    }

    /** A game in its AppInfo form (seed-only fields dropped). */
    static JsonObject appInfo(JsonObject g) {
        JsonObject o = g.deepCopy();
        o.remove("createtime");
        o.remove("recommend");
        return o;
    }

    /** The size in bytes of a downloadable file, or -1 when there is none of that name. */
    int fileSize(String filename) {
        List<JsonObject> all = new ArrayList<>(games);
        all.add(seed.getAsJsonObject("game"));
        for (JsonObject g : all) {
            if (g.get("filename").getAsString().equals(filename)) {
                return (int) Math.round(g.get("size").getAsDouble() * 1024 * 1024);
            }
        }
        return seed.getAsJsonObject("appversion").get("filename").getAsString().equals(filename) ? 16 * 1024 : -1;
    }

    JsonObject goodGames(int page) {
        List<JsonObject> sorted = new ArrayList<>(games);
        sorted.sort(desc("createtime").thenComparing(Comparator.comparingInt((JsonObject g) -> g.get("gid").getAsInt()).reversed()));
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement g : page(sorted, page, o)) {
            list.add(appInfo(g.getAsJsonObject()));
        }
        o.add("games", list);
        JsonArray rec = new JsonArray();
        for (JsonObject g : sorted) {
            if (flag(g, "recommend")) {
                rec.add(appInfo(g));
            }
        }
        o.add("recommendgames", rec);
        return o;
    }

    /** For each section, the items newer than the time the app sent (missing or unreadable = now). */
    JsonObject redCount(String timeJson) {
        JsonObject times;
        try {
            times = JsonParser.parseString(timeJson == null ? "{}" : timeJson).getAsJsonObject();
        } catch (RuntimeException e) {
            times = new JsonObject();
        }
        Map<String, Predicate<JsonObject>> sections = new LinkedHashMap<>();
        sections.put("精选", a -> flag(a, "selected"));
        sections.put("攻略", a -> a.get("type").getAsInt() == 3);
        sections.put("活动", a -> a.get("type").getAsInt() == 5);
        sections.put("新闻", a -> a.get("type").getAsInt() == 1);
        JsonObject o = new JsonObject();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, Predicate<JsonObject>> s : sections.entrySet()) {
            long since = since(times, s.getKey(), now);
            o.addProperty(s.getKey(), select(s.getValue().and(a -> timeOf(a, "createtime") > since), desc("createtime")).size());
        }
        long since = since(times, "精品游戏", now);
        int n = 0;
        for (JsonObject g : games) {
            if (timeOf(g, "createtime") > since) {
                n++;
            }
        }
        o.addProperty("精品游戏", n);
        return o;
    }

    private static long since(JsonObject times, String key, long now) {
        JsonElement t = times.get(key);
        Long v = t == null || !t.isJsonPrimitive() ? null : parseTime(t.getAsString());
        return v == null ? now : v;
    }

    JsonObject galleryList(String cid) {
        JsonArray cats = seed.getAsJsonArray("gallerycategory");
        String id = cid == null || cid.isEmpty() ? (cats.size() == 0 ? "" : cats.get(0).getAsJsonObject().get("id").getAsString()) : cid;
        JsonArray gallery = new JsonArray();
        for (JsonElement g : seed.getAsJsonArray("gallery")) {
            if (g.getAsJsonObject().get("cid").getAsString().equals(id)) {
                gallery.add(g.deepCopy());
            }
        }
        JsonObject o = new JsonObject();
        o.add("category", cats.deepCopy());
        o.add("gallery", gallery);
        return o;
    }

    // ---- uploads ----

    String upload(byte[] data) {
        boolean png = data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P';
        String name = "upload" + (uploads.size() + 1) + (png ? ".png" : ".jpg");
        uploads.put(name, data);
        return name;
    }
}
