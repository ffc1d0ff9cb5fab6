/*
 * Drives the search screens against the local content server. Tapping a hot word on SearchActivity
 * opens SearchResultActivity with that term as its "keyword" extra. The result list then grows a
 * page at a time through its load-more footer. The helpers build a result screen, read its list,
 * and fake a scroll to the footer; rows() and footer() both treat the last adapter position as the
 * footer.
 */
package com.belnonex.gameguider;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.SearchActivity;
import com.belnonex.gameguider.activity.SearchResultActivity;
import com.belnonex.gameguider.model.SearchKeyWord;
import com.belnonex.gameguider.view.LoadMoreListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;
import mhxy.com.kkp.gl.R;

/** Search: hot words, paging to the end, no hit, an error on the way. */
public class SearchTest extends ServerTestBase {

    private static SearchResultActivity results(String keyword) {
        Intent intent = new Intent().putExtra("keyword", keyword);
        return Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
    }

    private static LoadMoreListView list(SearchResultActivity activity) {
        return (LoadMoreListView) activity.findViewById(R.id.listview_activity_searchresult);
    }

    /** Rows without the load-more footer. */
    private static int rows(LoadMoreListView list) {
        return list.getAdapter().getCount() - 1;
    }

    private static View footer(LoadMoreListView list) {
        ListAdapter adapter = list.getAdapter();
        // Asks the adapter for the view at its last position, the one rows() leaves out.
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    /** Scrolls the list so that its footer is on screen and stops. */
    private static void scrollToEnd(LoadMoreListView list) {
        int count = list.getAdapter().getCount();
        // Reports every position, footer included, as visible; the idle state that follows is what
        // lets the list act on reaching its end.
        list.onScroll(list, 0, count, count);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void hotWordOpensResultsThatPageToTheEndAcrossAnError() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView hot = (ListView) search.findViewById(R.id.listview_act_search);
        // Position 0 holds no keyword, so more than one entry means the answer has arrived.
        idleUntil(() -> hot.getAdapter().getCount() > 1);
        List<String> terms = new ArrayList<>();
        for (int i = 1; i < hot.getAdapter().getCount(); i++) {
            terms.add(((SearchKeyWord) hot.getAdapter().getItem(i)).getTerm());
        }
        assertEquals("[副本, 坐骑, 装备强化, 新手, 活动, 宝石]", terms.toString());
        // Position 5 is terms[4], "活动", because position 0 holds no term and the loop above starts
        // at 1.
        hot.performItemClick(null, 5, 5);
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("活动", opened.getStringExtra("keyword"));

        LoadMoreListView list = list(results("活动"));
        idleUntil(() -> rows(list) == 10);
        // With the server down the page-2 request fails. The footer shows for the pending load,
        // then hides once the failure toast is up.
        server.stop();
        scrollToEnd(list);
        assertEquals(View.VISIBLE, footer(list).getVisibility());
        idleUntil(() -> "网络连接失败，请检查网络！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, footer(list).getVisibility());

        // Port 0 gives a fresh port, so the URL must be set again. Storing the new server in the
        // field also lets the shared @After stop it.
        server = ContentServer.start(0);
        Constants.SERVER_URL = server.getUrl();
        scrollToEnd(list);
        // One more row plus the end label means page 2 held one result and the list has nothing
        // left to load.
        idleUntil(() -> rows(list) == 11);
        assertEquals("The End", ((TextView) footer(list).findViewById(R.id.footview_text)).getText().toString());
        assertEquals(View.VISIBLE, footer(list).findViewById(R.id.footview_text).getVisibility());
    }

    @Test
    public void wordWithoutHitsShowsAnEmptyList() {
        SearchResultActivity activity = results("不存在的词");
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshlayout_activity_searchresult);
        idleUntil(() -> !refresh.isRefreshing());
        assertEquals(0, rows(list(activity)));
    }

    @Test
    public void pullToRefreshDuringALoadMoreShowsOnlyTheFirstPage() throws Exception {
        SearchResultActivity activity = results("活动");
        LoadMoreListView list = list(activity);
        idleUntil(() -> rows(list) == 10);
        scrollToEnd(list); // page 2 is asked for
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefreshlayout_activity_searchresult);
        pullToRefresh(refresh);
        // Waits up to a second but stops early if a late page 2 adds rows, which makes the
        // assertion below fail.
        idleASecondOrUntil(() -> rows(list) > 10);
        assertEquals(10, rows(list));
    }
}
