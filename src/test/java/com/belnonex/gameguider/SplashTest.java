/*
 * Checks StartPageActivity, the splash screen. A tap always opens MainActivity first and, if a
 * stored ad allows it, then the ad's screen, chosen by the ad's type. A cached image is shown, and
 * the CHECK_UPGRADE broadcast fetches a new image and ad. tap() runs one splash from start to tap
 * and returns the screens it opened, keeping the splash in lastSplash for later view checks. The
 * "isgameshow" preference, filled by the app from the server and then overwritten, decides whether
 * the ad screen follows.
 */
package com.belnonex.gameguider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.belnonex.gameguider.activity.ADDetailActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.activity.StartPageActivity;
import com.belnonex.gameguider.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** The splash screen and the CHECK_UPGRADE broadcast that refreshes it. */
public class SplashTest extends ServerTestBase {

    /**
     * Must match the action the app listens for, or the broadcast reaches nothing.
     */
    private static final String CHECK_UPGRADE = "com.belnonex.gameguider.splash.CHECK_UPGRADE";
    private StartPageActivity lastSplash;

    /**
     * Starts the splash, waits for the isGameShow answer, sets isgameshow and taps the image; the
     * screens it opened, in order, must begin with MainActivity.
     */
    private List<Intent> tap(String isgameshow) {
        // Clearing the value first makes the wait below end only on a fresh answer, not on one
        // left by an earlier call.
        PreferenceHelper.putString("isgameshow", "");
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        idleUntil(() -> !PreferenceHelper.getString("isgameshow", "").isEmpty());
        // Overwrites the server's answer to pick the branch. "1" lets a stored ad open after
        // MainActivity; "0" keeps it to MainActivity alone.
        PreferenceHelper.putString("isgameshow", isgameshow);
        splash.findViewById(R.id.activity_splish_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            // Inserting each popped intent at the front reverses the pop order; the checks then
            // read the list in start order, MainActivity first.
            started.add(0, next);
        }
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        lastSplash = splash;
        return started;
    }

    private static void storeAd(int type, String content) {
        // content goes into the JSON unescaped, so it must hold no quote or backslash; "{}"
        // qualifies.
        PreferenceHelper.putString("splash_content", "{\"adv\":{\"type\":" + type + ",\"content\":\"" + content
                + "\",\"title\":\"t\",\"picurl\":{\"picsrc\":\"splash.png\"}}}");
    }

    @Test
    public void showsCachedSplashAndATapOpensMainAtOnce() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "splash.jpg"))) {
            // Its width of 7 is what the check below looks for on the shown drawable.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertEquals(1, tap("1").size());
        ImageView image = (ImageView) lastSplash.findViewById(R.id.activity_splish_img);
        assertEquals(7, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aTapWithAStoredAdOpensItByType() {
        storeAd(1, "http://example.com/page");
        Intent web = tap("1").get(1);
        assertEquals(ADDetailActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://example.com/page", web.getStringExtra("url"));

        storeAd(2, "{}");
        Intent game = tap("1").get(1);
        assertEquals(PushGameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("{}", game.getStringExtra("push_content"));
        // Even with a type-2 ad still stored, "0" yields MainActivity alone: size 1.
        assertEquals(1, tap("0").size());
    }

    @Test
    public void checkUpgradeSavesTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        File splash = new File(app.getCacheDir(), "splash.jpg");
        app.sendBroadcast(new Intent(CHECK_UPGRADE));
        idleUntil(() -> !PreferenceHelper.getString("splash_content", "").isEmpty());
        // The broadcast's work must both save an image file and store the new ad.
        assertTrue(splash.length() > 0);
        assertTrue(PreferenceHelper.getString("splash_content", "").contains("/page/anniversary"));
    }
}
