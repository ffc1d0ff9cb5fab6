/*
 * Sends push broadcasts to the app and checks which activity each one starts. A message with
 * notified false starts nothing. With notified true, the first push starts MainActivity carrying
 * the content, and MainActivity then starts PushGameActivity with that content. Once MainActivity
 * has been set up, the same push goes straight to PushGameActivity.
 */
package com.belnonex.gameguider.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.games.PushGameTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push message reaches PushGameActivity, through MainActivity when the app is not running. */
public class PushTest extends ServerTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the push broadcast as the push service does and returns the activity it started. */
    private Intent push(String content, boolean notified) {
        Intent message = new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE");
        message.putExtra("content", content);
        message.putExtra("notified", notified);
        app.sendBroadcast(message);
        // Idling the main looper delivers the broadcast before the started activity is read; null
        // means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> activity, String content, Intent started) {
        assertEquals(activity.getName(), started.getComponent().getClassName());
        assertEquals(content, started.getStringExtra("push_content"));
    }

    @Test
    public void pushOpensTheGameThroughMainActivityOrDirectlyWhenRunning() {
        // The content comes from PushGameTest, built on this test's server URL.
        String content = PushGameTest.pushContent(server.getUrl());
        assertNull(push(content, false));

        Intent main = push(content, true);
        assertOpens(MainActivity.class, content, main);
        Robolectric.buildActivity(MainActivity.class, main).setup();
        assertOpens(PushGameActivity.class, content, shadowOf(app).getNextStartedActivity());

        assertOpens(PushGameActivity.class, content, push(content, true));
    }
}
