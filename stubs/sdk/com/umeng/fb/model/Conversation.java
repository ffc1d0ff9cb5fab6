// Stand-in for Umeng's feedback conversation (com.umeng.fb.model.Conversation). The replies are
// kept in the app's SharedPreferences; developer answers are added with addDevReply.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {
    private static final String PREFS = "umeng_fb_conversation";
    private static final String KEY = "replies";

    private final Context context;
    /** Kept as one list object, refilled in place, so views holding it stay current. */
    private final List<Reply> replyList = new ArrayList<Reply>();

    public Conversation(Context context) {
        this.context = context;
        reload();
    }

    public List<Reply> getReplyList() {
        return replyList;
    }

    public void addUserReply(String content) {
        reload();
        replyList.add(new Reply(content, Reply.TYPE_USER_REPLY, false));
        save(context, replyList);
    }

    /**
     * Hands unsent user replies to onSendUserReply and marks them sent, then passes the developer
     * replies not delivered before to onReceiveDevReply (an empty list when there are none).
     */
    public void sync(SyncListener listener) {
        // The listener is called on the caller's thread before sync returns, whereas Umeng's SDK
        // reaches its server first and calls back afterwards.
        reload();
        List<Reply> sent = new ArrayList<Reply>();
        List<Reply> received = new ArrayList<Reply>();
        for (Reply reply : replyList) {
            if (reply.synced) {
                continue;
            }
            reply.synced = true;
            if (Reply.TYPE_DEV_REPLY.equals(reply.type)) {
                received.add(reply);
            } else {
                sent.add(reply);
            }
        }
        save(context, replyList);
        if (listener != null) {
            if (!sent.isEmpty()) {
                listener.onSendUserReply(sent);
            }
            listener.onReceiveDevReply(received);
        }
    }

    /** A developer's answer arriving; the next sync of any conversation delivers it. */
    public static void addDevReply(Context context, String content) {
        List<Reply> list = load(context);
        list.add(new Reply(content, Reply.TYPE_DEV_REPLY, false));
        save(context, list);
    }

    private void reload() {
        replyList.clear();
        replyList.addAll(load(context));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static List<Reply> load(Context context) {
        List<Reply> list = new ArrayList<Reply>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Reply(o.getString("content"), o.getString("type"), o.getBoolean("synced")));
            }
        } catch (JSONException e) {
            list.clear();
        }
        return list;
    }

    private static void save(Context context, List<Reply> list) {
        JSONArray array = new JSONArray();
        try {
            for (Reply reply : list) {
                JSONObject o = new JSONObject();
                o.put("content", reply.content);
                o.put("type", reply.type);
                o.put("synced", reply.synced);
                array.put(o);
            }
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(KEY, array.toString()).commit();
    }
}
