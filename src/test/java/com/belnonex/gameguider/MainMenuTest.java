/*
 * Tests the side menu of MainActivity and shares helpers with the other tests. menu renders the
 * list as one string per row, marking the highlighted row with < and a visible BadgeView with *,
 * so each assertion compares the whole menu at once. tapMenu, clickText and pressBack each idle
 * the main looper after acting, so the effects of the action are visible to the next assertion.
 */
package com.belnonex.gameguider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.fragment.FreshManFragment;
import com.belnonex.gameguider.fragment.GoodGameFragment;
import com.belnonex.gameguider.fragment.GuideFragment;
import com.belnonex.gameguider.fragment.HomeFragment;
import com.belnonex.gameguider.fragment.InfoFragment;
import com.belnonex.gameguider.fragment.MapFragment;
import com.belnonex.gameguider.fragment.SelectedFragment;
import com.belnonex.gameguider.fragment.SettingFragment;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.view.BadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

import mhxy.com.kkp.gl.R;

/** Side menu. Also holds helpers other tests share. */
public class MainMenuTest extends ServerTestBase {

    static MainActivity startMain() {
        // setup takes the activity through create, start and resume, so its views and first
        // fragment are in place.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Clicks the view showing the text in the dialog. */
    static void clickText(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view with that text; if none is found, get(0) throws.
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The menu as "title" per row, "<" after the highlighted one, "*" after one with a badge. */
    static String menu(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.listview_act_main_menu);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row, so its pressed and badge state
            // come from the adapter and not from rows on screen.
            View row = list.getAdapter().getView(i, null, list);
            TextView title = (TextView) row.findViewById(R.id.text_cell_menulist);
            out.append(i == 0 ? "" : " ").append(title.getText());
            out.append(title.isPressed() ? "<" : "").append(badgeShown(row) ? "*" : "");
        }
        return out.toString();
    }

    /**
     * Searches the row depth first for any BadgeView and reports whether one is visible.
     */
    private static boolean badgeShown(View view) {
        if (view instanceof BadgeView) return view.getVisibility() == View.VISIBLE;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (badgeShown(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }

    static void tapMenu(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.listview_act_main_menu);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (title.equals(((TextView) row.findViewById(R.id.text_cell_menulist)).getText().toString())) {
                // performItemClick calls the list's item click listener as a tap would. Advancing
                // 300 ms lets work the click posted with a delay run before the caller asserts.
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    static Object page(MainActivity main) {
        // Returns the class so assertions can compare it with a fragment's .class literal.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass();
    }

    /** With 精品推荐 (isgameshow "1") every entry; each tap shows its page and lights its row only. */
    @Test
    public void eachEntryShowsItsPageAndLightsItsRow() {
        // Set before the activity starts, so the menu is built with the extra entry at the top.
        PreferenceHelper.putString("isgameshow", "1");
        MainActivity main = startMain();
        String[] titles = "精品推荐 首页 精选 攻略 图鉴 新闻/活动 新手 设置".split(" ");
        Class<?>[] pages = {GoodGameFragment.class, HomeFragment.class, SelectedFragment.class, GuideFragment.class,
                MapFragment.class, InfoFragment.class, FreshManFragment.class, SettingFragment.class};
        // Visits every entry and ends on home, at index 1. For index 3, for example, the expected
        // menu is 精品推荐 首页 精选 攻略< 图鉴 新闻/活动 新手 设置.
        for (int i : new int[]{0, 2, 3, 4, 5, 6, 7, 1}) {
            tapMenu(main, titles[i]);
            assertEquals(pages[i], page(main));
            String[] rows = titles.clone();
            rows[i] += "<";
            assertEquals(String.join(" ", rows), menu(main));
        }
    }

    /** Selection is by page id: at start, after a Home shortcut and after a logout. */
    @Test
    public void highlightFollowsPageIdAndLogoutShowsLoggedOutHeader() {
        // The logged-in flag and the user are set before start, so the header shows the nick
        // straight away.
        PreferenceHelper.putBoolean("islogin", true);
        UserInfo user = new UserInfo();
        user.setNick("测试玩家");
        ((MainApplication) RuntimeEnvironment.getApplication()).setUserInfo(user);
        MainActivity main = startMain();
        assertEquals("测试玩家", text(main, R.id.text_act_main_username));
        assertEquals("首页< 精选 攻略 图鉴 新闻/活动 新手 设置", menu(main));

        HomeFragment home = (HomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        // The shortcut on the home page must switch to GuideFragment and move the highlight to
        // that row, just as a menu tap would.
        home.getView().findViewById(R.id.linear_fragment_home_guide).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GuideFragment.class, page(main));
        assertEquals("首页 精选 攻略< 图鉴 新闻/活动 新手 设置", menu(main));

        main.findViewById(R.id.linear_act_main_logout).performClick();
        clickText(ShadowDialog.getLatestDialog(), "确定");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(PreferenceHelper.getBoolean("islogin", true));
        assertEquals("请先登录", text(main, R.id.text_act_main_username));
        assertEquals("24", text(main, R.id.text_act_main_glodbeancount));
        assertEquals(HomeFragment.class, page(main));
        assertEquals("首页< 精选 攻略 图鉴 新闻/活动 新手 设置", menu(main));
    }

    /** The server counts items newer than the times sent; 新闻/活动 gets news plus events. */
    @Test
    public void redBadgesFollowTheCountsForTheTimesSent() {
        // Stores every section time as five hours ago, so the server reports items newer than
        // that.
        putSectionTimes(System.currentTimeMillis() - 5 * 3600_000L);
        MainActivity main = startMain();
        MainApplication app = (MainApplication) main.getApplication();
        idleUntil(() -> app.getMenuRedPoint() != null);
        Map<String, Integer> counts = app.getMenuRedPoint();
        // 新闻/活动 is the sum of the 活动 and 新闻 counts, 1 + 1 = 2. 精品推荐 has a count but no row, since
        // isgameshow was not set in this test.
        assertEquals("1 1 1 1 1 2", counts.get("精选") + " " + counts.get("攻略") + " " + counts.get("活动") + " "
                + counts.get("新闻") + " " + counts.get("精品推荐") + " " + counts.get("新闻/活动"));
        assertEquals("首页< 精选* 攻略* 图鉴 新闻/活动* 新手 设置", menu(main));

        // Times an hour in the future leave nothing newer. getMenuRed asks again, and every badge
        // must disappear.
        putSectionTimes(System.currentTimeMillis() + 3600_000L);
        main.getMenuRed();
        idleUntil(() -> app.getMenuRedPoint().get("新闻/活动") == 0);
        assertEquals("首页< 精选 攻略 图鉴 新闻/活动 新手 设置", menu(main));
    }

    private static void putSectionTimes(long time) {
        // One stored time per section whose count the menu requests.
        for (String key : new String[]{"selectedtime", "guidetime", "eventtime", "newstime", "goodgametime"}) {
            PreferenceHelper.putLong(key, time);
        }
    }

    @Test
    public void backAsksBeforeClosing() {
        MainActivity main = startMain();
        pressBack(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        // Cancelling must close the dialog and leave the activity running; only the confirm button
        // on the second back press finishes it.
        clickText(dialog, "取消");
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());
        pressBack(main);
        clickText(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(main.isFinishing());
    }

    private static void pressBack(MainActivity main) {
        // A full back press needs both the down and the up event.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
