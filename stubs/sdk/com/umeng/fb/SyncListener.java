// Stand-in for Umeng's feedback sync callback (com.umeng.fb.SyncListener).
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {
    /** Developer replies that arrived since the last sync (possibly none). */
    void onReceiveDevReply(List<Reply> replyList);

    /** User replies that had not been sent yet; they count as sent after this call. */
    void onSendUserReply(List<Reply> replyList);
}
