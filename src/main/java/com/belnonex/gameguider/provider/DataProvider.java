/*
 * Every public method funnels into request. request builds the form (gid, session and name/value
 * pairs), sends it through a ProviderClient and, when Volley answers, unwraps the status/msg/data
 * envelope. The type argument decides what success carries, cacheName decides whether data is
 * saved as a file, and an optional Keep updates preferences or the application's user before the
 * handle is told. Start is reported at call time; the outcome and finish arrive when Volley
 * delivers the answer on the main thread.
 */
package com.belnonex.gameguider.provider;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.common.MyGsonBuilder;
import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Adv;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.model.ArticleList;
import com.belnonex.gameguider.model.CheckVersion;
import com.belnonex.gameguider.model.Collection;
import com.belnonex.gameguider.model.ContentDetail;
import com.belnonex.gameguider.model.GalleryList;
import com.belnonex.gameguider.model.GameList;
import com.belnonex.gameguider.model.GoldBeanLogList;
import com.belnonex.gameguider.model.HomeInfo;
import com.belnonex.gameguider.model.SearchKeyWord;
import com.belnonex.gameguider.model.SearchResultList;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.net.ProviderClient;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The screens' access to the content server (stood in for by stubs/server). Each call reports to the
 * handle, under the call's own name: start, then success with the parsed payload or error, then
 * finish. An error is also reported as "serverError" (the server's message), "exception" (an
 * unreadable answer) or "volleyError" (the VolleyError).
 */
public class DataProvider {

    /** Run after a successful login. */
    public interface LoginSucess {
        void ifSuccessThen();
    }

    /** Side work on a successful result, done before the handle hears of it. */
    private interface Keep {
        void keep(Object result);
    }

    /** Result type: the whole answer text (read with JsonResultHelper). */
    private static final Type ANSWER_TEXT = new Type() {
    };
    /** Result type: the payload as JSON text. */
    private static final Type DATA_TEXT = new Type() {
    };

    private final Context context;
    private final ViewActionHandle handle;
    /**
     * One Gson per provider, reused for every payload it parses.
     */
    private final Gson gson = new MyGsonBuilder().createGson();

    public DataProvider(Context context, ViewActionHandle handle) {
        // The application context must be a MainApplication, because gid and the user-info keeps
        // cast it.
        this.context = context.getApplicationContext();
        this.handle = handle;
        // Initialized here so every preference read and write below, including the session lookup
        // in request, has a store.
        PreferenceHelper.init(this.context);
    }

    public void getHomeInfo() {
        // Cached under "getHomeInfo" plus the game id, for example "getHomeInfo7" for gid 7.
        request("getHomeInfo", HomeInfo.class, cacheName("getHomeInfo"), null);
    }

    /**
     * @param selected 1 = only selected articles
     * @param type     article type: 0 any, 1 news, 3 guide, 5 event, 100 news and events
     * @param order    0/1 newest, 2 most useful, 3 most viewed
     * @param tag      cache tag; not empty = the answer is kept as "getArticleList"+tag+gid
     */
    public void getArticleList(int selected, int type, int order, int needgoldbean, int acid,
                               int page, String tag) {
        // With tag "news" and gid 3, the payload goes to "getArticleListnews3". A null or empty
        // tag turns caching off.
        request("getArticleList", ArticleList.class,
                tag == null || tag.isEmpty() ? null : cacheName("getArticleList" + tag), null,
                "selected", "" + selected, "type", "" + type, "order", "" + order,
                "needgoldbean", "" + needgoldbean, "acid", "" + acid, "page", "" + page);
    }

    public void getFreshManList(int page) {
        // Only page 1 is cached, so the cache file always holds the first page rather than
        // whichever page was fetched last.
        request("getFreshManList", ArticleList.class,
                page == 1 ? cacheName("getFreshManList") : null, null, "page", "" + page);
    }

    public void searchArtcile(String keyword, int page) {
        request("searchArtcile", SearchResultList.class, null, null,
                "keyword", keyword, "page", "" + page);
    }

    public void getHotSearchKey() {
        // The TypeToken carries the element type, so Gson builds SearchKeyWord objects rather than
        // maps.
        request("getHotSearchKey", new TypeToken<List<SearchKeyWord>>() {
        }.getType(), null, null);
    }

    public void getArticleDetail(String aid) {
        request("getArticleDetail", ContentDetail.class, null, null, "aid", aid);
    }

    public void getArtcileDeatilAdv() {
        request("getArtcileDeatilAdv", new TypeToken<List<Adv>>() {
        }.getType(), cacheName("getArtcileDeatilAdv"), null);
    }

    /** @param kind 1 useful, 2 not useful */
    public void usefullOpearta(String aid, int kind) {
        // A null type means success carries no object; only the status decides the outcome.
        request("usefullOpearta", null, null, null, "aid", aid, "kind", "" + kind);
    }

    /** @param op 1 collect, 2 uncollect */
    public void collectArticle(String aid, int op) {
        request("collectArticle", null, null, null, "aid", aid, "op", "" + op);
    }

    /** The collections made after time ("yyyy-MM-dd HH:mm:ss"), as List&lt;Collection&gt;. */
    public void syncCollection(String time) {
        request("syncCollection", new TypeToken<List<Collection>>() {
        }.getType(), null, null, "time", time);
    }

    public void getGoldBeanLog(int page) {
        request("getGoldBeanLog", GoldBeanLogList.class, null, null, "page", "" + page);
    }

    public void getGoodGames(int page) {
        request("getGoodGames", GameList.class,
                page == 1 ? cacheName("getGoodGames") : null, null, "page", "" + page);
    }

    public void getPopAdv() {
        request("getPopAdv", Adv.class, null, null);
    }

    /** The splash ad as the JSON text of a SplashInfo. */
    public void getSingleAdv() {
        // DATA_TEXT hands over data as raw JSON text, and the caller parses it.
        request("getSingleAdv", DATA_TEXT, null, null);
    }

    /** The game of this guide; its package name is also kept in pref "packageName". */
    public void getGameInfo() {
        // The package name is kept only when the answer names one, so a missing name leaves the
        // earlier preference in place.
        request("getGameInfo", AppInfo.class, null, new Keep() {
            @Override
            public void keep(Object result) {
                AppInfo appInfo = (AppInfo) result;
                if (appInfo != null && appInfo.getPackagename() != null) {
                    PreferenceHelper.putString("packageName", appInfo.getPackagename());
                }
            }
        });
    }

    /** Keeps the answer ("1" or "0") in pref "isgameshow". */
    public void isGameShow() {
        request("isGameShow", String.class, null, new Keep() {
            @Override
            public void keep(Object result) {
                // Anything but the text "1", including null, stores "0", so the preference only
                // ever holds "1" or "0".
                PreferenceHelper.putString("isgameshow", "1".equals(result) ? "1" : "0");
            }
        });
    }

    public void checkVersion() {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // stays 0: any server version counts as newer
        }
        request("checkVersion", CheckVersion.class, null, null, "versioncode", "" + versionCode);
    }

    /**
     * @param time JSON object text: section title → last time the section was seen. The result
     *             is the whole answer text.
     */
    public void getMenuRedCount(String time) {
        // ANSWER_TEXT returns the whole envelope, status and all, rather than only data.
        request("getMenuRedCount", ANSWER_TEXT, null, null, "time", time);
    }

    /** Keeps the user in MainApplication and pref "loginBeancount", then raises "refreshUserInfo". */
    public void getUserInfo() {
        request("getUserInfo", UserInfo.class, null, new Keep() {
            @Override
            public void keep(Object result) {
                UserInfo userInfo = (UserInfo) result;
                ((MainApplication) context).setUserInfo(userInfo);
                PreferenceHelper.putInt("loginBeancount", userInfo.getGoldenbeannum());
                raiseRefreshUserInfo();
            }
        });
    }

    /** Success object: Map with "num" (beans gained) and "total" (new balance). */
    public void signReward(int kind, String gid) {
        request("signReward", new TypeToken<Map<String, Integer>>() {
        }.getType(), null, null, "kind", "" + kind, "gid", gid);
    }

    public void modifyNick(final String nick) {
        // No payload is parsed. On success, the kept in-memory user takes the nick that was sent;
        // if no user is loaded, nothing is updated but the refresh flag.
        request("modifyNick", null, null, new Keep() {
            @Override
            public void keep(Object result) {
                UserInfo userInfo = ((MainApplication) context).getUserInfo();
                if (userInfo != null) {
                    userInfo.setNick(nick);
                }
                raiseRefreshUserInfo();
            }
        }, "nick", nick);
    }

    public void modifyEmail(final String email) {
        // Follows the same pattern as modifyNick, for the email.
        request("modifyEmail", null, null, new Keep() {
            @Override
            public void keep(Object result) {
                UserInfo userInfo = ((MainApplication) context).getUserInfo();
                if (userInfo != null) {
                    userInfo.setEmail(email);
                }
                raiseRefreshUserInfo();
            }
        }, "email", email);
    }

    public void modifyPwd(String oldPwd, String newPwd) {
        request("modifyPwd", null, null, null, "oldpwd", oldPwd, "newpwd", newPwd);
    }

    /** @param picsrc a picture name returned by the image upload */
    public void modifyUesrLogo(String picsrc) {
        request("modifyUesrLogo", null, null, null, "picsrc", picsrc);
    }

    /** Success object: the UserInfo with its sessionid (the caller stores the session). */
    public void login(String account, String password) {
        // No Keep, so unlike getUserInfo this stores neither the user nor the session.
        request("login", UserInfo.class, null, null, "account", account, "password", password);
    }

    /** @param cid gallery category id, "" for the first category */
    public void getGalleryList(String cid) {
        request("getGalleryList", GalleryList.class, null, null, "cid", cid);
    }

    private int gid() {
        // The game id from the application, sent with every request and appended to every cache
        // name.
        return ((MainApplication) context).getGid();
    }

    private String cacheName(String name) {
        return name + gid();
    }

    /** Clears then sets the flag, so the listeners hear a change even if it was left set. */
    private void raiseRefreshUserInfo() {
        PreferenceHelper.putBoolean("refreshUserInfo", false);
        PreferenceHelper.putBoolean("refreshUserInfo", true);
    }

    /**
     * Posts the action with gid, the session (when logged in) and the given name/value pairs,
     * then reads the envelope and reports.
     *
     * @param type      how to read the payload: a Gson type, {@link #DATA_TEXT},
     *                  {@link #ANSWER_TEXT}, or null for no result object
     * @param cacheName file under ViewDataCachePath that receives the payload, or null
     */
    private void request(final String action, final Type type, final String cacheName,
                         final Keep keep, String... params) {
        // Reported synchronously on the calling thread before the request is queued, so start
        // always comes before any outcome.
        handle.handleActionStart(action, null);
        Map<String, String> form = new HashMap<String, String>();
        // gid is put first, so a param named "gid" in params would overwrite it.
        form.put("gid", "" + gid());
        String session = PreferenceHelper.getString("sessionid", "");
        // The session is sent only when a non-empty one is stored, so requests made while logged
        // out carry no sessionid.
        if (session != null && !session.isEmpty()) {
            form.put("sessionid", session);
        }
        // Params are read as name/value pairs: ("page", "2") becomes page=2. A trailing name
        // without a value is dropped, and a null value is sent as "".
        for (int i = 0; i + 1 < params.length; i += 2) {
            form.put(params[i], params[i + 1] == null ? "" : params[i + 1]);
        }
        // A new client for each call, but all clients share one Volley queue and tag their
        // requests with this handle, so cancelling through any client stops them.
        new ProviderClient(context, handle, action).post(form, new Response.Listener<String>() {
            @Override
            public void onResponse(String answer) {
                Object result;
                try {
                    JsonObject root = JsonParser.parseString(answer).getAsJsonObject();
                    // A missing status throws inside the try and is reported as "exception". Any
                    // status but 1 is a server error, passed with its msg, or with "" when msg is
                    // absent or null.
                    if (root.get("status").getAsInt() != 1) {
                        JsonElement msg = root.get("msg");
                        fail(action, "serverError",
                                msg == null || msg.isJsonNull() ? "" : msg.getAsString());
                        return;
                    }
                    JsonElement data = root.get("data");
                    // ANSWER_TEXT and DATA_TEXT are markers compared by identity here and are
                    // never given to Gson.
                    if (type == null) {
                        result = null;
                    } else if (type == ANSWER_TEXT) {
                        result = answer;
                    } else if (type == DATA_TEXT) {
                        // If data is absent, toString on null throws and the answer is reported as
                        // "exception". The same happens below whenever a cache name is set.
                        result = data.toString();
                    } else {
                        // Gson builds the typed object. A mismatch throws a RuntimeException and
                        // ends in "exception".
                        result = gson.fromJson(data, type);
                    }
                    // Written only after the result was read, so an unreadable answer never
                    // replaces a cached payload. The file holds data, not the envelope.
                    if (cacheName != null) {
                        FileHelper.writeStringToFile(Constants.ViewDataCachePath, cacheName,
                                data.toString());
                    }
                } catch (RuntimeException e) {
                    fail(action, "exception", "数据解析错误");
                    return;
                }
                // Keep runs before success, so the handle already sees the updated preferences or
                // user when it is told.
                if (keep != null) {
                    keep.keep(result);
                }
                handle.handleActionSuccess(action, result);
                handle.handleActionFinish(action, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The VolleyError itself goes to the handle, while the other kinds pass a message
                // string.
                fail(action, "volleyError", error);
            }
        });
    }

    /** Reports the error under the action and under its kind, then the finish. */
    private void fail(String action, String kind, Object error) {
        // Finish is reported only under the action; the kind gets an error but no start or finish.
        handle.handleActionError(action, error);
        handle.handleActionError(kind, error);
        handle.handleActionFinish(action, null);
    }
}
