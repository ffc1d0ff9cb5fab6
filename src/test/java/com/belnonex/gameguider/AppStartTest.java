/*
 * Runs the splash activity and advances the main looper by three seconds. It then checks that the
 * splash started MainActivity and is finishing. Next it starts MainActivity with that same intent,
 * checks that the content area holds HomeFragment, and waits through idleUntil until the home
 * list's adapter has more than two rows.
 */
package com.belnonex.gameguider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.StartPageActivity;
import com.belnonex.gameguider.fragment.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import mhxy.com.kkp.gl.R;

public class AppStartTest extends ServerTestBase {

    @Test
    public void splashOpensMainActivityShowingHome() {
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // idleFor moves the looper clock forward, so runnables the splash posted with a delay of
        // up to three seconds run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The captured intent is reused so MainActivity starts exactly as the splash launched it.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        Fragment shown = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        assertTrue(shown instanceof HomeFragment);
        ListView list = (ListView) shown.getView().findViewById(R.id.listview_fragment_home);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
    }
}
