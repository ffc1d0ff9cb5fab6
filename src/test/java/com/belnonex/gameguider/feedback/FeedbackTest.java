package com.belnonex.gameguider.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;

import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.FeedBackActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.time.Duration;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** Issue 8: the feedback screen and the developer-reply notification. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void drawNoMore() {
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    /** Pulls the list down; the spinner's animation, which ends in the refresh, needs drawn frames. */
    private static void pullDown(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 400; y += 40) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void sendsAReplyIgnoresABlankOneAndPullSyncs() {
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        EditText content = activity.findViewById(R.id.fb_send_content);
        ListView replies = activity.findViewById(R.id.fb_reply_list);
        content.setText("   ");
        activity.findViewById(R.id.fb_send_btn).performClick();
        assertEquals(0, replies.getAdapter().getCount());

        content.setText(" 游戏闪退 ");
        activity.findViewById(R.id.fb_send_btn).performClick();
        assertEquals("", content.getText().toString());
        assertEquals(1, replies.getAdapter().getCount());
        List<Reply> stored = new FeedbackAgent(app).getDefaultConversation().getReplyList();
        assertEquals("游戏闪退", stored.get(0).content);

        Conversation.addDevReply(app, "已修复");
        SwipeRefreshLayout refresh = activity.findViewById(R.id.fb_reply_refresh);
        pullDown(refresh);
        assertEquals(2, replies.getAdapter().getCount());
        assertEquals("已修复", ((Reply) replies.getAdapter().getItem(1)).content);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void developerReplyPostsANotificationThatOpensFeedback() {
        Conversation.addDevReply(app, "已修复");
        Robolectric.buildActivity(MainActivity.class).setup();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("有新的回复", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("已修复", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(FeedBackActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
