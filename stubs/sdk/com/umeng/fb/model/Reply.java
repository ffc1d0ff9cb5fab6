// Stand-in for one message of Umeng's feedback conversation (com.umeng.fb.model.Reply).
package com.umeng.fb.model;

public class Reply {
    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    public String content;
    /** TYPE_USER_REPLY or TYPE_DEV_REPLY. */
    public String type;
    /** User reply: already sent. Developer reply: already handed to a SyncListener. */
    boolean synced;

    Reply(String content, String type, boolean synced) {
        this.content = content;
        this.type = type;
        this.synced = synced;
    }
}
