/*
 * Checks the behaviour several screens depend on. The reside layout opens and closes its menu pane
 * with the listener callbacks. The notifying list view asks for more at its end while a
 * quick-return header listener is set. The auto-scroll pager pages on its own, and a custom toast
 * either shows once or goes away with its screen. Each test builds its view by hand or takes it
 * from MainActivity and drives time by advancing the main looper.
 */
package com.belnonex.gameguider.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.view.notifyingListView.NotifyingListView;
import com.belnonex.gameguider.view.notifyingListView.QuickReturnListViewOnScrollListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** The rules the screens rest on (menu pane, load-more with quick return, auto paging). */
public class ViewRulesTest extends ServerTestBase {

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs what falls due; idle(0) runs only tasks
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void menuPaneOpensAndClosesWithItsCallbacks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResideLayout reside = main.findViewById(R.id.reside);
        // The layout's first child is the menu pane and its second the content pane.
        View menu = reside.getChildAt(0);
        View content = reside.getChildAt(1);
        final List<String> events = new ArrayList<>();
        final List<Float> offsets = new ArrayList<>();
        reside.setPanelSlideListener(new ResideLayout.PanelSlideListener() {
            public void onPanelSlide(View panel, float slideOffset) {
                offsets.add(slideOffset);
            }

            public void onPanelOpened(View panel) {
                events.add("opened");
            }

            public void onPanelClosed(View panel) {
                events.add("closed");
            }
        });
        // The closed menu pane is invisible, not gone.
        assertEquals(View.INVISIBLE, menu.getVisibility());
        main.findViewById(R.id.navigation_draw).performClick();
        idle(500);
        // 500 ms is enough for the slide to end, and exactly one open callback is reported.
        assertEquals(List.of("opened"), events);
        assertEquals(1f, offsets.get(offsets.size() - 1), 0f);
        // Offsets never decrease while opening.
        for (int i = 1; i < offsets.size(); i++) {
            assertTrue(offsets.get(i) >= offsets.get(i - 1));
        }
        assertEquals(View.VISIBLE, menu.getVisibility());
        // The open content pane is shifted by four fifths of the layout's width, using integer
        // division: a width of 480 gives 384.
        assertEquals(reside.getWidth() * 4 / 5, content.getTranslationX(), 0.01);

        // A tap on the content pane beside the menu closes it.
        float x = content.getTranslationX() + 20;
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap 20 px inside the shifted
        // content pane.
        reside.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 200, 0));
        reside.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 200, 0));
        idle(500);
        assertEquals(List.of("opened", "closed"), events);
        // Closing slides the offset back to 0, returns the content pane to its place and hides the
        // menu again.
        assertEquals(0f, offsets.get(offsets.size() - 1), 0f);
        assertEquals(0f, content.getTranslationX(), 0.01);
        assertEquals(View.INVISIBLE, menu.getVisibility());
    }

    @Test
    public void notifyingListViewAsksForMoreAtTheEndWithQuickReturnSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        // Built in code with a null attribute set, so no XML styling is involved.
        NotifyingListView list = new NotifyingListView(activity, null);
        View header = new View(activity);
        // A 400-high list holds 30 rows, more than fit on screen, so it can scroll to an end; the
        // 50-high header sits over it.
        root.addView(list, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 400));
        root.addView(header, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 50));
        activity.setContentView(root);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 30; i++) {
            rows.add("row" + i);
        }
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // As GuideFragment sets it.
        list.setOnScrollListener(new QuickReturnListViewOnScrollListener.Builder(
                QuickReturnListViewOnScrollListener.QuickReturnViewType.HEADER).header(header).minHeaderTranslation(-50).build());
        // An array so the lambda can count the load requests.
        final int[] loads = {0};
        list.setOnLoadMoreLister(() -> loads[0]++);
        idle(0);
        // Moving down to row 5 counts as a downward scroll, and the header moves fully out to the
        // minimum translation of -50.
        list.setSelection(5);
        idle(0);
        assertEquals(-50f, header.getTranslationY(), 0.01);

        list.setSelection(29);
        idle(0);
        // Idle at the last row asks for more exactly once, even with the quick-return listener in
        // place.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(1, loads[0]);
    }

    @Test
    public void autoScrollViewPagerMovesOnByItself() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built in code with a null attribute set, like the list above.
        AutoScrollViewPager pager = new AutoScrollViewPager(activity, null);
        activity.setContentView(pager);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return 3;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(activity);
                container.addView(page);
                return page;
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // As HomeFragment sets its banner.
        pager.setCycle(true);
        // Pages change every 5000 ms.
        pager.setInterval(5000);
        pager.startAutoScroll();
        // At 4900 ms no interval has passed yet.
        idle(4900);
        assertEquals(0, pager.getCurrentItem());
        // At 5100 ms the first step has run.
        idle(200);
        assertEquals(1, pager.getCurrentItem());
        // At 15,100 ms steps at 10,000 and 15,000 ms have moved from page 1 to 2 and then, with
        // cycling on, back to 0.
        idle(10000);
        assertEquals(0, pager.getCurrentItem());
    }

    /** Showing a toast again while it still shows keeps the one toast on. */
    @Test
    public void toastShownAgainWhileOnStaysOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second show() runs while the first toast still shows.
        new MyToast(activity, "again", 100, 1500).show().show();
        // Two views are registered with the screen's window manager after both shows, so the
        // second show added no second toast window.
        assertEquals(2, ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews().size());
    }

    /** A toast still on when its screen is closed goes with the screen. */
    @Test
    public void toastGoesWithItsClosedScreen() {
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(screen.get().getWindowManager());
        ShadowChoreographer.setPaused(true); // no frames: the toast stays on
        new MyToast(screen.get(), "bye", 100, 1500).show();
        // The screen is finished and destroyed while the toast is still on.
        screen.get().finish();
        screen.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        // Once the screen is destroyed, no view is left with its window manager, the toast's
        // included.
        assertEquals(0, windows.getViews().size());
        // Runs any timers the toast left after the screen was gone, so they run without failing
        // the test.
        idle(3000);
    }
}
