/*
 * Runs the four article list pages of MainActivity through one shared scenario and checks the
 * cache, paging, tab and row-layout rules behind them. show starts MainActivity, switches to a
 * page and keeps that page's list. rows, row and waitRows count and read articles with header and
 * footer views left out, so counts match articles only. listRefreshMoreOpen is the scenario each
 * page test calls with its own ids, load-more total and time-stamp key; other tests add what
 * differs per page. Two tests seed a cached page and a menu badge to show the reload, and one
 * builds a HomeFragmentListAdapter on its own to check recycled rows.
 */
package com.belnonex.gameguider.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.activity.ContextDetailWebActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.adapter.FragmentViewPagerAdapter;
import com.belnonex.gameguider.adapter.HomeFragmentListAdapter;
import com.belnonex.gameguider.fragment.SelectedFragment;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.Article;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** Selected, News/Events, Newcomers and Guides pages; the list rules they rest on. */
public class ListPagesTest extends ContentTestBase {

    private MainActivity main;
    private ListView list;

    private void show(int page, int listId) {
        main = start(MainActivity.class, new Intent());
        main.switchFragment(page);
        main.getSupportFragmentManager().executePendingTransactions();
        // The list is looked up only after executePendingTransactions, because it belongs to the
        // fragment the switch adds.
        list = main.findViewById(listId);
    }

    /**
     * Counts article rows only. For example, an adapter count of 12 with one header and one footer
     * gives 10.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private void waitRows(int n) {
        idleUntil(() -> rows() == n);
    }

    private Article row(int i) {
        // Callers pass an article index, and the header count is added to reach the adapter
        // position.
        return (Article) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    private boolean allOfType(int type) {
        // Returns true for an empty list, so callers pair it with a row count check.
        for (int i = 0; i < rows(); i++) if (row(i).getType() != type) return false;
        return true;
    }

    /** First page, load-more, pull-to-refresh back to the first page (also during a load-more), a tapped row opens its article. */
    private void listRefreshMoreOpen(int page, int listId, int swipeId, int more, String timeKey) throws Exception {
        show(page, listId);
        waitRows(10);
        assertTrue(recent(timeKey)); // stamped with the first page, so the next start within two hours reads its cache
        scrollToEnd(list);
        // more is the article total after one load-more, which differs by page: 15, 12 or 20.
        waitRows(more);
        pullToRefresh(main.findViewById(swipeId));
        waitRows(10);
        scrollToEnd(list); // pulled again while this load-more is pending: only the first page shows
        pullToRefresh(main.findViewById(swipeId));
        // Gives any late load-more rows time to arrive. The assert then shows that the pull
        // discarded them and only page one remains.
        idleASecondOrUntil(() -> rows() > 10);
        assertEquals(10, rows());
        Article a = row(1);
        // Clicks the second article. Its type picks the detail screen, with type 3 opening the web
        // detail and other types the native one, and either screen gets the aid.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent opened = started(main, a.getType() == 3 ? ContextDetailWebActivity.class : ContextDetailNativeActivity.class);
        assertEquals("" + a.getAid(), opened.getStringExtra("aid"));
    }

    @Test
    public void selected() throws Exception {
        // On Selected, the second page brings the total to 15 rows.
        listRefreshMoreOpen(MainActivity.FRAGMENT_SELECTED, R.id.listview_fragment_selected,
                R.id.swipeRefreshlayout_fragment_selected, 15, "selectedtime");
    }

    /** As on the home page, an empty page (here one past the last) ends the list. */
    @Test
    public void selectedEmptyPageEndsTheList() throws Exception {
        show(MainActivity.FRAGMENT_SELECTED, R.id.listview_fragment_selected);
        waitRows(10);
        Field pageid = SelectedFragment.class.getDeclaredField("pageid");
        pageid.setAccessible(true);
        // With pageid at 3, the next load-more reaches an empty page, so rows stay at 10 and the
        // footer shows the end text.
        pageid.setInt(page(main), 3);
        scrollToEnd(list);
        TextView end = list.findViewById(R.id.footview_text);
        idleUntil(() -> end.getVisibility() == View.VISIBLE);
        assertEquals("The End", end.getText().toString());
        assertEquals(10, rows());
    }

    /** A pager marks its first page visible before the page is attached. */
    @Test
    public void selectedPageAsThePagersFirstPage() {
        main = start(MainActivity.class, new Intent());
        ViewPager pager = new ViewPager(main);
        // The ViewPager gets a generated id and is added to the content view, so the fragment
        // adapter has a container to attach its page to.
        pager.setId(View.generateViewId());
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(pager);
        pager.setAdapter(new FragmentViewPagerAdapter(main.getSupportFragmentManager(),
                Collections.<Fragment>singletonList(new SelectedFragment()), Collections.singletonList("精选")));
        // The assignment inside the condition keeps list pointing at the page's list once it
        // exists, so rows() can count it. Ten rows means the first page loaded even though the
        // fragment was marked visible before it was attached.
        idleUntil(() -> (list = pager.findViewById(R.id.listview_fragment_selected)) != null && rows() == 10);
    }

    @Test
    public void newcomers() throws Exception {
        // Newcomers gets 2 rows from its second page, 12 in all.
        listRefreshMoreOpen(MainActivity.FRAGMENT_FRESHMAN, R.id.listview_fragment_freshman,
                R.id.swipeRefreshlayout_fragment_freshman, 12, "freshmantime");
    }

    @Test
    public void newsAndEventsTabsAndEventsStampEventTime() throws Exception {
        // Both News/Events pages are full, so one load-more reaches 20.
        listRefreshMoreOpen(MainActivity.FRAGMENT_INFO, R.id.listview_fragment_info,
                R.id.swipeRefreshlayout_fragment_info, 20, "infotime");
        // Each tab id is paired with the article type all of its rows must have: tab 2 shows type
        // 1 and tab 3 shows type 5.
        int[][] tabs = {{R.id.rb_fragment_info_2, 1}, {R.id.rb_fragment_info_3, 5}};
        for (int[] tab : tabs) {
            // eventtime is cleared before each tab, so the final check proves that the tab loads
            // stamped it again.
            PreferenceHelper.putLong("eventtime", 0);
            main.findViewById(tab[0]).performClick();
            idleUntil(() -> rows() == 10 && allOfType(tab[1]));
        }
        assertTrue(recent("eventtime"));
    }

    @Test
    public void guidesSortTabsAndCategoryStrip() throws Exception {
        listRefreshMoreOpen(MainActivity.FRAGMENT_GUIDE, R.id.listview_fragment_guide,
                R.id.swipeRefreshlayout_fragment_guide, 20, "guidetime");
        TextView useful = main.findViewById(R.id.rb_fragment_guider_2);
        assertEquals("最有用", useful.getText().toString());
        useful.performClick();
        // Each sort puts a different article first: aid 17 for most useful and aid 23 for hottest.
        idleUntil(() -> row(0).getAid() == 17);
        TextView hottest = main.findViewById(R.id.rb_fragment_guider_3);
        assertEquals("最热", hottest.getText().toString());
        hottest.performClick(); // most viewed
        idleUntil(() -> row(0).getAid() == 23);
        main.findViewById(R.id.rb_fragment_guider_4).performClick(); // paid
        waitRows(6);
        // The paid tab holds 6 articles, and each has a gold bean price above zero.
        for (int i = 0; i < 6; i++) assertTrue(row(i).getGoldenbeannum() > 0);
        main.findViewById(R.id.rb_fragment_guider_1).performClick(); // newest
        waitRows(10);
        AdapterView<?> strip = main.findViewById(R.id.HListview_fragment_guide_type);
        assertEquals(5, strip.getAdapter().getCount()); // 全部 and the four categories
        // Position 2 of the strip is the second category after 全部. Choosing it filters the list to
        // that category and sets the title bar to its name.
        strip.performItemClick(null, 2, 0);
        waitRows(6); // 职业攻略: aids 7 to 12, newest first
        assertEquals(7, row(0).getAid());
        assertEquals("职业攻略", ((TextView) main.findViewById(R.id.titlebar_title)).getText().toString());
        // The chosen name stands on its highlight, sized to the cell.
        idleUntil(() -> highlight(strip, "职业攻略") != null);
        View chosen = highlight(strip, "职业攻略");
        assertTrue(chosen.getWidth() > 0 && chosen.getHeight() > 0);
        // The highlight's background must be a plain ColorDrawable in hlist_select; any other
        // drawable type fails the cast.
        assertEquals(main.getResources().getColor(R.color.hlist_select), ((ColorDrawable) chosen.getBackground()).getColor());
    }

    /** The highlight view of the strip's laid-out cell that shows the name, or null. */
    private static View highlight(AdapterView<?> strip, String name) {
        // Only laid-out children are searched, so a cell scrolled out of the strip is not found.
        for (int i = 0; i < strip.getChildCount(); i++) {
            View cell = strip.getChildAt(i);
            if (name.contentEquals(((TextView) cell.findViewById(R.id.text_cell_condation)).getText())) {
                return cell.findViewById(R.id.roundedimage_cell_condation);
            }
        }
        return null;
    }

    /**
     * A one-article page with hasnext set, stored as the page-1 cache file. Its picture prefix
     * points at a port that serves nothing.
     */
    private static final String CACHED = "{\"article\":[{\"aid\":99,\"title\":\"cached\",\"type\":1,"
            + "\"createtime\":\"2024-01-01 00:00:00\",\"picsrc\":{\"picsrc\":\"a.png\",\"prefix\":\"http://127.0.0.1:1/pic/\"}}],"
            + "\"hasnext\":1,\"articlecategory\":[]}";

    /** A cached page shows first; when the badge counts new content the reload replaces it with page 1. */
    private void cachedPageReplacedByPageOne(int page, int listId, String timeKey, String tag, String badge) {
        // Stamping the time key with the current time makes the cache count as recent, so the page
        // reads the file first.
        PreferenceHelper.putLong(timeKey, System.currentTimeMillis());
        // The cache file name is getArticleList, then the fragment tag, then page number 1.
        FileHelper.writeStringToFile(Constants.ViewDataCachePath, "getArticleList" + tag + "1", CACHED);
        main = start(MainActivity.class, new Intent());
        ((MainApplication) main.getApplication()).setMenuRedPoint(Collections.singletonMap(badge, 3));
        main.switchFragment(page);
        main.getSupportFragmentManager().executePendingTransactions();
        list = main.findViewById(listId);
        // This is checked right after the switch with no idle, so the row can only have come from
        // the cache file.
        assertEquals("cached", row(0).getTitle());
        // Any count other than the one cached row means the reload has replaced it, and the assert
        // then requires page one's 10.
        idleUntil(() -> rows() != 1);
        assertEquals(10, rows());
    }

    @Test
    public void cachedSelectedPageReloadsFromPageOne() {
        cachedPageReplacedByPageOne(MainActivity.FRAGMENT_SELECTED, R.id.listview_fragment_selected,
                "selectedtime", "selectfragment", "精选");
    }

    @Test
    public void cachedNewsPageReloadsFromPageOne() {
        cachedPageReplacedByPageOne(MainActivity.FRAGMENT_INFO, R.id.listview_fragment_info,
                "infotime", "infofragment", "新闻/活动");
    }

    @Test
    public void homeRowsKeepTheirTypesLayoutWhenRecycled() {
        main = start(MainActivity.class, new Intent());
        String one = "{\"aid\":1,\"title\":\"t\",\"createtime\":\"2024-01-01 00:00:00\",\"type\":";
        // The eight articles differ only in type. Types 1, 5 and 3 are mixed out of order, so
        // recycled rows must switch from one layout to another.
        List<Article> articles = new Gson().fromJson("[" + one + "1}," + one + "5}," + one + "3}," + one + "1},"
                + one + "5}," + one + "3}," + one + "5}," + one + "1}]", new TypeToken<List<Article>>() { }.getType());
        ListView rowsView = new ListView(main);
        rowsView.setAdapter(new HomeFragmentListAdapter(main, articles));
        // The list is measured and laid out by hand at 480 by 300 because it is never attached to
        // a window. Only a few rows exist at a time, so scrolling recycles them.
        rowsView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rowsView.layout(0, 0, 480, 300);
        // Labels are indexed by article type: 1 is news, 3 is guide and 5 is event; the zero slots
        // are never read.
        int[] labels = {0, R.string.label_news, 0, R.string.label_guide, 0, R.string.label_event};
        // Scrolls 70 px at a time until the last article shows. After each step, every visible
        // row's label is checked against its article's type.
        while (rowsView.getLastVisiblePosition() < articles.size() - 1) {
            rowsView.scrollListBy(70);
            for (int i = 0; i < rowsView.getChildCount(); i++) {
                int type = articles.get(rowsView.getFirstVisiblePosition() + i).getType();
                // The label is the first child of the row's first child.
                TextView label = (TextView) ((ViewGroup) ((ViewGroup) rowsView.getChildAt(i)).getChildAt(0)).getChildAt(0);
                assertEquals(main.getString(labels[type]), label.getText().toString());
            }
        }
    }
}
