/*
 * Drives the home page of MainActivity through the test base, checking what the seeded content
 * server sends back. Each test begins with startHome, which starts a new MainActivity and waits
 * until the home list holds more than its header and footer, so the first article page has
 * arrived. The tests then act on views by id and check captions, list counts, started intents and
 * toasts. The fields main and list always refer to the most recently started activity. The cache
 * and sign-in tests call startHome twice, so the second start sees the state the first one left
 * behind.
 */
package com.belnonex.gameguider.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.activity.ADDetailActivity;
import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.adapter.MenuItemAdapter;
import com.belnonex.gameguider.fragment.FreshManFragment;
import com.belnonex.gameguider.fragment.GuideFragment;
import com.belnonex.gameguider.fragment.HomeFragment;
import com.belnonex.gameguider.fragment.InfoFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** Home page (HomeFragment in MainActivity): banner, list, notice ticker, shortcuts, cache, sign-in. */
public class HomeTest extends ContentTestBase {

    /**
     * Reassigned on every startHome call, so a test that restarts reads the views of the new
     * activity, not the old one.
     */
    private MainActivity main;
    private ListView list;

    private void startHome() {
        main = start(MainActivity.class, new Intent());
        list = main.findViewById(R.id.listview_fragment_home);
        // The adapter counts a header and a footer, so a count above 2 means at least one article
        // row has loaded.
        idleUntil(() -> list.getAdapter().getCount() > 2);
    }

    @Test
    public void bannerShowsHotArticlesAndAdsAndOpensByType() {
        startHome();
        ViewPager pager = main.findViewById(R.id.viewpager_fragment_home_banner);
        TextView caption = main.findViewById(R.id.textview_fragment_home_banner);
        LinearLayout dots = main.findViewById(R.id.linear_fragment_home_dotcontent);
        // 5 hot articles + 3 ads, plus a wrap copy at each end
        assertEquals(10, pager.getAdapter().getCount());
        // The dots count only real pages: the 10 adapter pages minus the two wrap copies leaves 8.
        assertEquals(8, dots.getChildCount());
        pager.setCurrentItem(1);
        assertEquals("周末双倍经验活动", caption.getText().toString());
        pager.setCurrentItem(6);
        assertEquals("冬季版本活动页", caption.getText().toString());
        // Page 0 is the wrap copy of the last real page, so selecting it moves the pager to page 8
        // and shows that page's caption.
        pager.setCurrentItem(0);
        assertEquals(8, pager.getCurrentItem());
        assertEquals("新版本“星海远征”今日上线", caption.getText().toString());

        // Banner pages open by type. Page 1 is a hot article and opens the native detail with its
        // aid. Page 6 is an ad and opens ADDetailActivity by url. Page 7 opens PushGameActivity
        // with push content.
        tapBanner(pager, 1);
        assertEquals("37", started(main, ContextDetailNativeActivity.class).getStringExtra("aid"));
        tapBanner(pager, 6);
        assertTrue(started(main, ADDetailActivity.class).getStringExtra("url").endsWith("/page/winter"));
        tapBanner(pager, 7);
        assertTrue(started(main, PushGameActivity.class).getStringExtra("push_content").contains("\"gid\":2001"));
    }

    /** A tap on the banner page's image. */
    private static void tapBanner(ViewPager pager, int page) {
        ((View) pager.getAdapter().instantiateItem(pager, page)).performClick();
    }

    @Test
    public void listLoadsMoreToTheLastPage() {
        startHome();
        assertEquals(12, list.getAdapter().getCount()); // header, 10 articles, footer
        scrollToEnd(list);
        // One load-more adds 10 articles, so 12 becomes 22. The next page adds 4, giving 26, and
        // that last page shows the end footer.
        idleUntil(() -> list.getAdapter().getCount() == 22);
        scrollToEnd(list);
        idleUntil(() -> list.getAdapter().getCount() == 26);
        TextView end = list.findViewById(R.id.footview_text);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals("The End", end.getText().toString());
    }

    /** An empty page (here one past the last) ends the list instead of loading on. */
    @Test
    public void emptyPageEndsTheList() throws Exception {
        startHome();
        // pageid is private in HomeFragment. Setting it to 4 points the next load-more at a page
        // that holds no articles.
        Field pageid = HomeFragment.class.getDeclaredField("pageid");
        pageid.setAccessible(true);
        pageid.setInt(page(main), 4);
        scrollToEnd(list);
        TextView end = list.findViewById(R.id.footview_text);
        idleUntil(() -> end.getVisibility() == View.VISIBLE);
        assertEquals("The End", end.getText().toString());
        // The count stays at header, 10 articles and footer, because the empty page adds no rows.
        assertEquals(12, list.getAdapter().getCount());
    }

    /** The seed's notices, aids 48 to 51. */
    private static final List<String> NOTICES = Arrays.asList("12月16日停服维护公告", "关于账号安全的提醒",
            "外挂封禁名单公示", "客服工作时间调整公告");

    @Test
    public void noticeTickerOpensItsArticleAndCloses() {
        startHome();
        View notices = main.findViewById(R.id.linear_fragment_home_notice);
        TextView notice = main.findViewById(R.id.textview_cell_notice);
        assertEquals(View.VISIBLE, notices.getVisibility());
        // The ticker changes over time, so the test reads whichever notice is showing and derives
        // its aid from the index. Aids run 48 to 51 in NOTICES order; for example, index 2 gives
        // aid 50.
        int shown = NOTICES.indexOf(notice.getText().toString()); // the ticker moves on with time
        assertTrue(shown >= 0);
        notice.performClick();
        assertEquals("" + (48 + shown), started(main, ContextDetailNativeActivity.class).getStringExtra("aid"));
        // Closing hides the whole notice row, not only its text.
        main.findViewById(R.id.image_cell_notice_close).performClick();
        assertEquals(View.GONE, notices.getVisibility());
    }

    @Test
    public void shortcutRowsSwitchPageAndMenuHighlight() {
        startHome();
        // Each pair holds a shortcut view id and the MainActivity page constant that the menu must
        // select after a tap on it.
        int[][] rows = {{R.id.linear_fragment_home_event, MainActivity.FRAGMENT_INFO},
                {R.id.linear_fragment_home_guide, MainActivity.FRAGMENT_GUIDE},
                {R.id.linear_fragment_home_freshman, MainActivity.FRAGMENT_FRESHMAN}};
        Class<?>[] pages = {InfoFragment.class, GuideFragment.class, FreshManFragment.class};
        ListView menu = main.findViewById(R.id.listview_act_main_menu);
        for (int i = 0; i < rows.length; i++) {
            // The test returns home on every pass because the shortcuts live on the home page.
            // executePendingTransactions applies the switch before views are looked up.
            main.switchFragment(MainActivity.FRAGMENT_HOME);
            main.getSupportFragmentManager().executePendingTransactions();
            main.findViewById(rows[i][0]).performClick();
            main.getSupportFragmentManager().executePendingTransactions();
            assertEquals(pages[i], page(main).getClass());
            // The side menu's adapter must mark the same page, so the highlight follows a switch
            // made outside the menu.
            assertEquals(rows[i][1], ((MenuItemAdapter) menu.getAdapter()).getSelect());
        }
    }

    @Test
    public void homeFromCacheWithinTwoHoursWithoutServer() {
        startHome();
        // Nothing answers on this port, so any network fetch fails and the second start can only
        // show rows that the first start cached.
        Constants.SERVER_URL = "http://127.0.0.1:1"; // nothing answers there
        startHome();
        assertEquals(12, list.getAdapter().getCount());
    }

    @Test
    public void dailySignInAsksLoginThenRewardsOncePerDay() {
        startHome();
        idleFor(1500);
        View sign = main.findViewById(R.id.titlebar_sign);
        assertEquals(View.VISIBLE, sign.getVisibility());
        sign.performClick();
        // The user is not logged in, so the tap opens a login dialog, and submitting its fields
        // leads on to the sign-in.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        submitLogin(dialog, "test", "123456");
        // The reward of 5 gold beans is confirmed by its toast text. After it, the sign button is
        // hidden.
        stepUntil(() -> myToastShown(main, "签到获得金豆5"));
        assertEquals(View.GONE, sign.getVisibility());
        main.openPane();
        idleFor(1000);
        // The menu pane shows the gold bean total after the reward, with the 5 beans already added
        // to reach 35.
        assertEquals("35", ((TextView) main.findViewById(R.id.text_act_main_glodbeancount)).getText().toString());

        // A second start on the same day keeps the button hidden. A click on it still answers with
        // the already-signed toast instead of a second reward.
        startHome();
        idleFor(1500);
        sign = main.findViewById(R.id.titlebar_sign);
        assertEquals(View.GONE, sign.getVisibility());
        sign.performClick();
        idleUntil(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
    }
}
