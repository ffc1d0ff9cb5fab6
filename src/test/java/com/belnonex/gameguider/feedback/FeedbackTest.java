/*
 * Checks the feedback screen's send and pull-to-refresh flow, and the notification posted when a
 * developer reply is waiting. Replies are read back through the feedback library's default
 * conversation. Developer replies are added with Conversation.addDevReply before the screen or
 * MainActivity looks for them. pullDown calls the screen's refresh listener directly and then
 * idles the main looper for a second so the sync can finish.
 */
package com.belnonex.gameguider.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.FeedBackActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** The feedback screen and the developer-reply notification. */
public class FeedbackTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pulls the list down. The layout's own pull gesture ends in a drawn animation, which
     * Robolectric does not run without native graphics, so the screen's listener is called as the
     * finished pull calls it.
     */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // mListener is the private SwipeRefreshLayout field that holds the listener the screen
        // set, so reading it needs setAccessible.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Refreshing is turned on first, as a real pull does, so the later check can see the
        // screen turn it off.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sendsAReplyIgnoresABlankOneAndPullSyncs() throws Exception {
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.fb_send_content);
        ListView replies = activity.findViewById(R.id.fb_reply_list);
        // A message made only of spaces is not sent, and the list stays empty.
        content.setText("   ");
        activity.findViewById(R.id.fb_send_btn).performClick();
        assertEquals(0, replies.getAdapter().getCount());

        content.setText(" 游戏闪退 ");
        activity.findViewById(R.id.fb_send_btn).performClick();
        // Sending clears the input box, and the stored reply has its spaces trimmed.
        assertEquals("", content.getText().toString());
        assertEquals(1, replies.getAdapter().getCount());
        List<Reply> stored = new FeedbackAgent(app).getDefaultConversation().getReplyList();
        assertEquals("游戏闪退", stored.get(0).content);

        // The developer reply goes into the conversation behind the screen, so only the pull
        // brings it into the list, after the user's own message.
        Conversation.addDevReply(app, "已修复");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.fb_reply_refresh);
        pullDown(refresh);
        assertEquals(2, replies.getAdapter().getCount());
        assertEquals("已修复", ((Reply) replies.getAdapter().getItem(1)).content);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void developerReplyPostsANotificationThatOpensFeedback() {
        // The reply is added before MainActivity starts, so that start finds it and posts exactly
        // one notification.
        Conversation.addDevReply(app, "已修复");
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("有新的回复", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("已修复", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's pending intent opens FeedBackActivity.
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
