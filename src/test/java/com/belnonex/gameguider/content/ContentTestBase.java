/*
 * Base for the content screen tests. On top of the server lifecycle, it empties the read and vote
 * tables before each test and deletes offline copies after, so no test sees another's reads, votes
 * or files. Its static helpers start screens, move the looper's clock or step it one task at a
 * time, and scroll a list to its end. They also find text in views or MyToast windows and check
 * which screen was started last.
 */
package com.belnonex.gameguider.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.provider.DBProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import mhxy.com.kkp.gl.R;

/** Shared steps of the content screen tests. */
abstract class ContentTestBase extends ServerTestBase {

    /** The local store outlives a test (a static singleton): start as a fresh install would. */
    @Before
    public void forgetReadsAndVotes() {
        SQLiteDatabase db = DBProvider.getinstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.delete("read_article", null, null);
        db.delete("useful_vote", null, null);
    }

    /** Offline copies written by a test would be read by later ones. */
    @After
    public void dropOfflineCopies() {
        FileHelper.deleteFolderFile(Constants.OfflineDatePath, false);
    }

    static <A extends Activity> A start(Class<A> screen, Intent intent) {
        // setup() runs create, start and resume and makes the activity visible, so views exist and
        // first requests are sent.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Fragment page(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    static void idleFor(long ms) {
        // Moves the looper's clock forward by ms, running every task due in that span, such as
        // delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Whether the time kept under the key was stamped within the last minute. */
    static boolean recent(String key) {
        // A missing key reads as 0, making the difference huge and the answer false; 60000 ms is
        // the minute.
        return System.currentTimeMillis() - PreferenceHelper.getLong(key, 0) < 60000;
    }

    /** Scrolls the list to its last row and lets it rest there, as a finger would. */
    static void scrollToEnd(ListView list) {
        // At most 50 steps of 200 pixels, 10000 in all, stopping once the last adapter position is
        // visible.
        for (int i = 0; i < 50 && list.getLastVisiblePosition() < list.getAdapter().getCount() - 1; i++) {
            list.scrollListBy(200);
        }
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list,
                AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /**
     * Runs the main looper one message at a time until the condition holds, so that a MyToast
     * (gone once its animations have run) is seen while it shows. Time moves on only when nothing
     * else is due for a while.
     */
    static void stepUntil(BooleanSupplier condition) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        int waits = 0;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            // Runs a task whenever one is due. When none is, it sleeps 10 ms up to about 21 times
            // (roughly 200 ms) for other threads, then forces runOneTask, which moves the clock on
            // to the next scheduled task.
            if (!looper.isIdle() || waits++ > 20) {
                looper.runOneTask();
                waits = 0;
            } else {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** Whether a MyToast (a view added to the activity's window) shows this text. */
    static boolean myToastShown(Activity activity, String text) {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // The shadow window manager lists the views added to the activity's window, so a MyToast
        // is found here while attached.
        for (View v : wm.getViews()) {
            if (hasText(v, text)) return true;
        }
        return false;
    }

    static boolean hasText(View v, String text) {
        // Requires the whole text to match exactly, not a substring.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The activity a started last, which must be the given screen. */
    static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Comparing with null turns a missing start into a failed assertion, so the intent
        // returned is never null.
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }
}
