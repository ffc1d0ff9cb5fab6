/*
 * Drives the good-games screen of MainActivity under Robolectric against the test server from
 * ServerTestBase. It checks paging of the game list, a pull-to-refresh racing a load-more, the
 * recommended header pager, the timed pop-up door, and GoodGameInfoActivity's game pager with its
 * icon strip. Every test starts from openGoodGames, which turns the promotion flag on before
 * MainActivity is built and keeps the list that DownloadTest.openGoodGames returns. Time moves
 * only when the main looper is idled, so timers, swipes and server replies run only when a test
 * idles. Started activities are taken from the application shadow and built by hand from the
 * captured Intent.
 */
package com.belnonex.gameguider.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.GoodGameInfoActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.AppInfo;
import com.belnonex.gameguider.view.LoadMoreListView;
import com.belnonex.gameguider.view.PullDoorView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

import mhxy.com.kkp.gl.R;

/** 精品推荐: the game list, the recommended pager, the pop-up ad and the game pager. */
public class GoodGameTest extends ServerTestBase {

    private ActivityController<MainActivity> main;
    private ListView list;

    @Before
    public void openGoodGames() {
        // Written before the activity is built, so the value is already stored when MainActivity
        // sets itself up; the push tests use the same key, with "1" for on.
        PreferenceHelper.putString("isgameshow", "1");
        main = Robolectric.buildActivity(MainActivity.class).setup();
        list = DownloadTest.openGoodGames(main);
    }

    /**
     * The cast shows the list wraps its adapter with header and footer rows, so list.getCount()
     * counts them too; the wrapped adapter counts games alone.
     */
    private ListAdapter games() {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The shadow hands back the queued intents in order and removes each one it returns, so each
     * call yields the next activity started since the last read.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Moves the paused main looper's clock forward by ms and runs every task due by then.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void listLoadsTheNextPageAfterResume() {
        idleUntil(() -> games().getCount() == 10);
        // Coming back must not make the next load-more ask for page 1 again.
        main.pause().resume();
        // Selecting the second-to-last row brings the list's end into view; the scroll-idle
        // callback after the short idle is sent by hand, because no real scrolling happens here.
        list.setSelection(list.getCount() - 2);
        idle(100);
        ((LoadMoreListView) list).onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The first page holds 10 games and the next adds 2. The extra second gives any second
        // request time to land, so a count still at 12 shows that only one further page was added.
        idleUntil(() -> games().getCount() == 12);
        idle(1000);
        assertEquals(12, games().getCount());
        assertEquals("机甲对决", ((AppInfo) games().getItem(11)).getName());
    }

    @Test
    public void pullDuringALoadMoreShowsOnlyTheFirstPage() throws Exception {
        idleUntil(() -> games().getCount() == 10);
        list.setSelection(list.getCount() - 2);
        idle(100);
        ((LoadMoreListView) list).onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The pull is made while the load-more sent just before is still unanswered.
        pullToRefresh(main.get().findViewById(R.id.swipeRefreshlayout_fragment_goodgame));
        // Waits up to a second or until rows beyond the first 10 appear. The test passes only if
        // the load-more's rows never join the refreshed first page.
        idleASecondOrUntil(() -> games().getCount() > 10);
        assertEquals(10, games().getCount());
    }

    @Test
    public void recommendedGameOpensTheGamePagerAtThatGame() {
        // The recommended pager sits in the list's header, so it is looked up through the list.
        ViewPager pager = list.findViewById(R.id.header_recommend_game_pager);
        idleUntil(() -> pager.getChildCount() > 0);
        View right = pager.findViewById(R.id.fragment_recommend_game_list_right);
        assertEquals("三国谋略", ((TextView) right.findViewById(R.id.fragment_recommend_game_list_right_name_tv)).getText().toString());
        right.performClick();
        Intent open = nextStarted();
        assertEquals(GoodGameInfoActivity.class.getName(), open.getComponent().getClassName());
        GoodGameInfoActivity info = Robolectric.buildActivity(GoodGameInfoActivity.class, open).setup().get();
        ViewPager games = info.findViewById(R.id.goodgame_pager);
        // The game pager must open on index 1, where 三国谋略 sits, not on the default 0.
        assertEquals(1, games.getCurrentItem());
        assertEquals("三国谋略", shownGame(games));
    }

    private static String shownGame(ViewPager games) {
        // Pages are fragments; the name is read from the view of the page at the current index,
        // which must already exist or page.getView() returns null.
        Fragment page = (Fragment) games.getAdapter().instantiateItem(games, games.getCurrentItem());
        return ((TextView) page.getView().findViewById(R.id.fragment_goodgame_info_name_tv)).getText().toString();
    }

    /** Frames of a swipe: Robolectric draws none, so the pager's scroll is run here. */
    private static void frames(ViewPager pager, int count) {
        // Each frame advances 16 ms and then steps the pager's scroller once, so 60 frames move
        // about 960 ms of a swipe.
        for (int frame = 0; frame < count; frame++) {
            idle(16);
            pager.computeScroll();
        }
    }

    @Test
    public void gamePagerPagesWithItsIconStripAndLoadsMore() {
        // List position 2 opens the first game, as the "position" extra of 0 shows, so two header
        // rows come before the games.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Intent open = nextStarted();
        assertEquals(0, open.getIntExtra("position", -1));
        GoodGameInfoActivity info = Robolectric.buildActivity(GoodGameInfoActivity.class, open).setup().get();
        ViewPager games = info.findViewById(R.id.goodgame_pager);
        // The strip is the first child of box_rhythm and holds one icon per loaded game: 10 after
        // the first page.
        ViewGroup strip = (ViewGroup) ((ViewGroup) info.findViewById(R.id.box_rhythm)).getChildAt(0);
        assertEquals(10, strip.getChildCount());
        for (int i = 1; i <= 7; i++) {
            // Swipes forward one page at a time with animation, from index 1 up to 7.
            games.setCurrentItem(i, true);
            frames(games, 3);
            if (i == 7) {
                // Three from the end the next page is fetched; it arrives while the swipe still runs.
                idleUntil(() -> games.getAdapter().getCount() == 12 && strip.getChildCount() == 12);
            }
            // The remaining 60 frames let each swipe settle before the next one starts.
            frames(games, 60);
        }
        assertEquals("仙境问道", shownGame(games));
        // The icon of the current page sits at translation 0, while the icons beside it (6) and
        // far from it (0) are moved down by a positive amount.
        assertEquals(0f, strip.getChildAt(7).getTranslationY(), 0.01);
        assertTrue(strip.getChildAt(6).getTranslationY() > 0 && strip.getChildAt(0).getTranslationY() > 0);

        // Tapping an icon moves the pager to that icon's page; the second of idling lets the
        // icon's movement finish.
        strip.getChildAt(2).performClick();
        idle(1000);
        assertEquals(2, games.getCurrentItem());
        assertEquals(0f, strip.getChildAt(2).getTranslationY(), 0.01);
    }

    /** Once the game pager has fetched the last page, the list's next load ends it. */
    @Test
    public void listEndsAfterTheGamePagerLoadedTheLastPage() {
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        GoodGameInfoActivity info = Robolectric.buildActivity(GoodGameInfoActivity.class, nextStarted()).setup().get();
        ViewPager games = info.findViewById(R.id.goodgame_pager);
        // Jumping straight to index 7 without animation still makes the game pager fetch its next
        // page.
        games.setCurrentItem(7, false);
        idleUntil(() -> games.getAdapter().getCount() == 12);
        // Back on the main screen, the list has to take into account the page the other activity
        // fetched.
        main.pause().resume();
        list.setSelection(list.getCount() - 2);
        idle(100);
        ((LoadMoreListView) list).onScrollStateChanged(list, ListView.OnScrollListener.SCROLL_STATE_IDLE);
        TextView end = list.findViewById(R.id.footview_text);
        // The list's footer text appears with "The End", its image is hidden, and no new rows are
        // added beyond the 12 already fetched.
        idleUntil(() -> end.getVisibility() == View.VISIBLE);
        assertEquals("The End", end.getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.footview_img).getVisibility());
        assertEquals(12, games().getCount());
    }

    @Test
    public void popUpAdOpensAndItsTapOpensTheGame() {
        PullDoorView door = main.get().findViewById(R.id.pulldoorview_goodgame);
        assertEquals(View.GONE, door.getVisibility());
        // The door starts hidden; ten seconds of looper time pass before the test waits for it to
        // show.
        idle(10000);
        idleUntil(() -> door.getVisibility() == View.VISIBLE);
        // A further second lets the door's opening finish before it is touched.
        idle(1000);
        long t = SystemClock.uptimeMillis();
        // A tap is built by hand: down and up at the same point, 50 ms apart, because no input
        // events are generated here.
        door.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        door.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        Intent open = nextStarted();
        assertEquals(PushGameActivity.class.getName(), open.getComponent().getClassName());
        // The pushed content is the game's JSON, with the same package name that
        // PushGameTest.pushContent writes.
        assertTrue(open.getStringExtra("push_content").contains("\"packagename\":\"com.example.sanguo\""));
    }

    /** The system rebuilds the game pager's pages after a rotation. */
    @Test
    public void gamePagerShowsItsGameAfterRecreation() {
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        ActivityController<GoodGameInfoActivity> info = Robolectric.buildActivity(GoodGameInfoActivity.class, nextStarted()).setup();
        String shown = shownGame(info.get().findViewById(R.id.goodgame_pager));
        // recreate destroys the activity and builds it again from its saved state; the page shown
        // afterwards must name the same game.
        info.recreate();
        assertEquals(shown, shownGame(info.get().findViewById(R.id.goodgame_pager)));
    }

    /** The system rebuilds the recommended pages after a rotation; the main screen opens on home. */
    @Test
    public void mainScreenRecreatedWithRecommendedPages() {
        // Waits until the recommended pages exist, so that their fragments are part of the saved
        // state when the activity is rebuilt.
        idleUntil(() -> ((ViewPager) list.findViewById(R.id.header_recommend_game_pager)).getChildCount() > 0);
        main.recreate();
        idle(300);
        // Finding the home list view after the rebuild shows the main screen came back on home.
        assertTrue(main.get().findViewById(R.id.listview_fragment_home) != null);
    }

    /** A list read from its cache keeps the time of its fetch, so the cache still runs out. */
    @Test
    public void cachedListKeepsItsFetchTime() {
        // A fetch time one hour (3600000 ms) in the past, stored before a second MainActivity
        // opens the list from its cache.
        long fetched = System.currentTimeMillis() - 3600000;
        PreferenceHelper.putLong("goodgametime", fetched);
        DownloadTest.openGoodGames(Robolectric.buildActivity(MainActivity.class).setup());
        // An exact match means reading the cache did not write the current time over the stored
        // fetch time.
        assertEquals(fetched, PreferenceHelper.getLong("goodgametime", 0));
    }

    /** A fresh cached list whose menu entry counts new games reloads from page 1. */
    @Test
    public void cachedListWithBadgeReloadsFromPageOne() {
        // A second MainActivity is built after the one from openGoodGames, and its badge count of
        // 3 for 精品推荐 is set before its list opens.
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        ((MainApplication) again.get().getApplication()).setMenuRedPoint(Collections.singletonMap("精品推荐", 3));
        // The list field is replaced, so games() reads this activity's list.
        list = DownloadTest.openGoodGames(again);
        SwipeRefreshLayout refresh = again.get().findViewById(R.id.swipeRefreshlayout_fragment_goodgame);
        // Waits for the refresh spinner to stop, then lets half a second more pass, so a stray
        // extra page would show up in the count of 10.
        idleUntil(() -> !refresh.isRefreshing());
        idle(500);
        assertEquals(10, games().getCount());
    }
}
