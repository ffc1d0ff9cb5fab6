// Stand-in for the app's content server: a loopback HTTP server answering the app's API from seed.json.
package contentserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * The content server stand-in. Alone: {@code mvn -q compile exec:java -Dexec.args=8086}. In tests:
 * {@code ContentServer s = ContentServer.start(0); ... s.getPort(); ... s.stop();}. Each start loads a
 * fresh copy of the seed.
 */
public final class ContentServer {

    private final HttpServer http;
    private final Store store = new Store();
    private final Map<String, byte[]> pictures = new HashMap<>();

    private ContentServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/api/", this::api);
        http.createContext("/pic/", this::pic);
        http.createContext("/download/", this::download);
        http.createContext("/page/", this::page);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on loopback; port 0 picks a free port. */
    public static ContentServer start(int port) {
        try {
            return new ContentServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the content server on port " + port, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The base address, e.g. http://127.0.0.1:8086. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8086;
        ContentServer server = start(port);
        System.out.println("content server stand-in listening on " + server.getUrl());
    }

    // ---- /api/<action> ----

    private void api(HttpExchange ex) throws IOException {
        String base = base(ex);
        byte[] body = Web.body(ex);
        Map<String, String> p = Web.params(ex, body);
        String action = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject answer = new JsonObject();
        int code = 200;
        try {
            JsonElement data;
            synchronized (store) {
                data = call(action, p, ex, body, base);
            }
            answer.addProperty("status", 1);
            answer.add("data", fill(data, base));
        } catch (Store.Failure f) {
            answer.addProperty("status", 0);
            answer.addProperty("msg", f.getMessage());
        } catch (UnknownAction u) {
            code = 404;
            answer.addProperty("status", 0);
            answer.addProperty("msg", "未知的接口 " + action);
        } catch (NumberFormatException n) {
            answer.addProperty("status", 0);
            answer.addProperty("msg", "参数错误");
        }
        Web.send(ex, code, "application/json; charset=utf-8", store.gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static final class UnknownAction extends RuntimeException {
        private static final long serialVersionUID = 1L;
    }

    private JsonElement call(String action, Map<String, String> p, HttpExchange ex, byte[] body, String base) {
        if ("uploadImage".equals(action)) {
            Map<String, Web.Part> parts = Web.multipart(ex.getRequestHeaders().getFirst("Content-Type"), body, p);
            Web.Part file = parts.get("file");
            if (file == null || file.data.length == 0) {
                throw new Store.Failure("没有上传文件");
            }
            JsonObject pic = new JsonObject();
            pic.addProperty("picsrc", store.upload(file.data));
            return pic;
        }
        String gid = p.get("gid");
        if (gid != null && !gid.equals("" + store.gid)) {
            throw new Store.Failure("游戏不存在");
        }
        String session = p.get("sessionid");
        JsonObject viewer = store.userOrNull(session);
        switch (action) {
            case "getHomeInfo":
                return store.homeInfo(viewer);
            case "getArticleList":
                return store.articleList(num(p, "selected"), num(p, "type"), num(p, "order"), num(p, "needgoldbean"),
                        num(p, "acid"), page(p), viewer);
            case "getFreshManList":
                return store.freshManList(page(p), viewer);
            case "searchArtcile":
                return store.search(p.get("keyword"), page(p), viewer);
            case "getHotSearchKey":
                return store.seed.getAsJsonArray("hotsearch").deepCopy();
            case "getArticleDetail":
                return store.detail(p.get("aid"), viewer);
            case "getArtcileDeatilAdv":
                return store.seed.getAsJsonArray("detailadv").deepCopy();
            case "usefullOpearta":
                store.vote(p.get("aid"), p.get("kind"));
                return new JsonObject();
            case "collectArticle":
                store.collect(store.user(session), p.get("aid"), p.get("op"));
                return new JsonObject();
            case "syncCollection":
                return store.collections(store.user(session), p.get("time"));
            case "getGoldBeanLog":
                return store.beanLog(store.user(session), page(p));
            case "getGoodGames":
                return store.goodGames(page(p));
            case "getPopAdv":
                return store.seed.getAsJsonObject("popadv").deepCopy();
            case "getSingleAdv": {
                JsonObject splash = new JsonObject();
                splash.add("adv", store.seed.getAsJsonObject("splashadv").deepCopy());
                return splash;
            }
            case "getGameInfo":
                return Store.appInfo(store.seed.getAsJsonObject("game"));
            case "isGameShow":
                return new JsonPrimitive("1".equals(store.seed.get("isgameshow").getAsString()) ? "1" : "0");
            case "checkVersion": {
                JsonObject v = store.seed.getAsJsonObject("appversion");
                JsonObject o = new JsonObject();
                o.addProperty("hasnewversion", v.get("versioncode").getAsInt() > num(p, "versioncode") ? 1 : 0);
                o.addProperty("downloadurl", base + "/download/" + v.get("filename").getAsString());
                return o;
            }
            case "getMenuRedCount":
                return store.redCount(p.get("time"));
            case "getUserInfo":
                return store.userInfo(store.user(session));
            case "login":
                return store.login(p.get("account"), p.get("password"));
            case "signReward":
                return store.signReward(store.user(session), p.get("kind"));
            case "modifyNick":
                store.setField(store.user(session), "nick", p.get("nick"));
                return new JsonObject();
            case "modifyEmail":
                store.setField(store.user(session), "email", p.get("email"));
                return new JsonObject();
            case "modifyPwd":
                store.modifyPwd(store.user(session), p.get("oldpwd"), p.get("newpwd"));
                return new JsonObject();
            case "modifyUesrLogo":
                store.setAvatar(store.user(session), p.get("picsrc"));
                return new JsonObject();
            case "getGalleryList":
                return store.galleryList(p.get("cid"));
            default:
                throw new UnknownAction();
        }
    }

    private static int num(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
    }

    private static int page(Map<String, String> p) {
        return Math.max(1, num(p, "page"));
    }

    /** The address the client used to reach this server. */
    private String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + getPort() : host);
    }

    /**
     * Completes an answer for the client: every Pic gets the prefix, "{base}" and "{pic}" in texts
     * become the server's address, and an ad content "game:<gid>" becomes that game's AppInfo JSON.
     */
    private JsonElement fill(JsonElement e, String base) {
        if (e.isJsonArray()) {
            JsonArray arr = e.getAsJsonArray();
            for (int i = 0; i < arr.size(); i++) {
                arr.set(i, fill(arr.get(i), base));
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : o.keySet().toArray(new String[0])) {
                o.add(key, fill(o.get(key), base));
            }
            if (o.has("picsrc") && o.get("picsrc").isJsonPrimitive()) {
                o.addProperty("prefix", base + "/pic/");
            }
            if (o.has("filename") && o.has("packagename")) {
                o.addProperty("downloadurl", base + "/download/" + o.get("filename").getAsString());
            }
            JsonElement content = o.get("content");
            if (o.has("picurl") && content != null && content.getAsString().startsWith("game:")) {
                JsonObject game = store.game(Integer.parseInt(content.getAsString().substring(5)));
                o.addProperty("content", store.gson.toJson(fill(Store.appInfo(game), base)));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.contains("{")) {
                return new JsonPrimitive(s.replace("{pic}", base + "/pic/").replace("{base}", base));
            }
        }
        return e;
    }

    // ---- pictures, downloads, ad pages ----

    private void pic(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/pic/".length());
        String query = ex.getRequestURI().getQuery();
        String variant = query != null && query.startsWith("s=") ? query.substring(2) : "orig";
        byte[] data;
        String type = "image/png";
        synchronized (store) {
            data = store.uploads.get(name);
            if (data != null) {
                type = name.endsWith(".png") ? "image/png" : "image/jpeg";
            } else {
                data = pictures.computeIfAbsent(name + "?" + variant, k -> placeholder(name, variant));
            }
        }
        Web.send(ex, 200, type, "HEAD".equals(ex.getRequestMethod()) ? null : data);
    }

    private static byte[] placeholder(String name, String variant) {
        switch (variant) {
            case "userlogo":
                return Web.png(name, 96, 96);
            case "iconbig":
                return Web.png(name, 128, 128);
            case "iconsmall":
                return Web.png(name, 64, 64);
            case "vbig":
                return Web.png(name, 240, 300);
            case "listtop":
                return Web.png(name, 320, 180);
            case "appadv":
                return Web.png(name, 480, 200);
            default:
                return Web.png(name, 480, 270);
        }
    }

    /** A game's (or the app's) file; honours "Range: bytes=N-" so a paused download can resume. */
    private void download(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/download/".length());
        int size;
        synchronized (store) {
            size = store.fileSize(name);
        }
        if (size < 0) {
            Web.send(ex, 404, "text/plain; charset=utf-8", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] data = Web.fileBytes(name, size);
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            from = Integer.parseInt(range.substring(6, range.indexOf('-')));
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + "\"");
        if (from > 0 && from < size) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            Web.send(ex, 206, "application/octet-stream", java.util.Arrays.copyOfRange(data, from, size));
        } else {
            Web.send(ex, 200, "application/octet-stream", "HEAD".equals(ex.getRequestMethod()) ? null : data);
        }
    }

    /** The pages that ads of type 1 link to. */
    private void page(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/page/".length());
        String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>活动页 "
                + name + "</h3><p>这是内容服务器替身提供的广告页面。</p><img src=\"/pic/" + name + ".png\"/></body></html>";
        Web.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
