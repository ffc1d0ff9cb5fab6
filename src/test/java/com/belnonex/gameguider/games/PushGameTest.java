/*
 * Checks PushGameActivity, which gets a game as JSON in its "push_content" extra and is started
 * either directly or through MainActivity. The "isgameshow" preference is set before each activity
 * is built: "1" lets the game show, "0" makes the activity finish during setup. The forwarded case
 * also builds the DownloadService that MainActivity starts, and destroys it in a finally block, so
 * it never outlives the test.
 */
package com.belnonex.gameguider.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.download.DownloadService;
import com.belnonex.gameguider.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import mhxy.com.kkp.gl.R;

/** PushGameActivity shows the game it is handed, only while the promotion is on. */
public class PushGameTest extends ServerTestBase {

    /** A pushed game as the server's ads carry it (an AppInfo JSON text). */
    public static String pushContent(String base) {
        // The base URL is put into the download URL and both picture prefixes, so every fetch goes
        // to the test server. The size 0.025 is what showsThePushedGame expects to see as "0.03M".
        return "{\"gid\":2004,\"name\":\"三国谋略\",\"packagename\":\"com.example.sanguo\",\"description\":\"策略游戏\","
                + "\"type\":\"策略\",\"size\":0.025,\"filename\":\"game2004.apk\",\"downloadurl\":\"" + base
                + "/download/game2004.apk\",\"versioncode\":13,\"logopic\":{\"picsrc\":\"l.png\",\"prefix\":\"" + base
                + "/pic/\"},\"backgroundpic\":{\"picsrc\":\"b.png\",\"prefix\":\"" + base + "/pic/\"}}";
    }

    private PushGameActivity start() {
        // The intent names PushGameActivity directly, and its content points at the server running
        // for this test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushGameActivity.class);
        intent.putExtra("push_content", pushContent(server.getUrl()));
        return Robolectric.buildActivity(PushGameActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePushedGame() {
        PreferenceHelper.putString("isgameshow", "1");
        PushGameActivity activity = start();
        assertEquals("三国谋略", ((TextView) activity.findViewById(R.id.fragment_goodgame_info_name_tv)).getText().toString());
        // The size is shown with two decimals: 0.025 rounds up to "0.03", followed by "M".
        assertEquals("0.03M", ((TextView) activity.findViewById(R.id.fragment_goodgame_info_file_size_tv)).getText().toString());
    }

    @Test
    public void closesAtOnceWhileThePromotionIsOff() {
        PreferenceHelper.putString("isgameshow", "0");
        // With the promotion off, the activity is already finishing by the time setup returns.
        assertTrue(start().isFinishing());
    }

    /** A push that starts the app goes through MainActivity and still offers the download. */
    @Test
    public void pushForwardedByMainOffersTheDownload() {
        PreferenceHelper.putString("isgameshow", "1");
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent(app, MainActivity.class).putExtra("push_content", pushContent(server.getUrl()));
        Robolectric.buildActivity(MainActivity.class, push).setup();
        // The first thing MainActivity starts from the push intent is DownloadService, read from
        // the application's queue of started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // The service is only created; whatever happens inside the try, the finally block destroys
        // it.
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create();
        try {
            Intent forwarded = shadowOf(app).getNextStartedActivity();
            assertEquals(PushGameActivity.class.getName(), forwarded.getComponent().getClassName());
            PushGameActivity game = Robolectric.buildActivity(PushGameActivity.class, forwarded).setup().get();
            // The forwarded screen must still show its download button.
            assertEquals(View.VISIBLE, game.findViewById(R.id.fragment_goodgame_info_download_iv).getVisibility());
        } finally {
            service.destroy();
        }
    }
}
