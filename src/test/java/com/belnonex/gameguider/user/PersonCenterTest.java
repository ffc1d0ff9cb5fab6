/*
 * Opens the person centre from the side menu's user header as the logged-in test user and checks
 * the header's nick and bean count. It then walks the gold-bean tab, where a load-more and a
 * pull-to-refresh race each other and a row opens its article. It ends on the collect tab, whose
 * rows come from the server.
 */
package com.belnonex.gameguider.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.fragment.PersonCenterFragment;
import com.belnonex.gameguider.model.Collection;
import com.belnonex.gameguider.model.GoldBeanLog;
import com.belnonex.gameguider.provider.DBProvider;
import com.belnonex.gameguider.view.LoadMoreListView;

import org.junit.Test;

import mhxy.com.kkp.gl.R;

/** The person centre from the side menu's user header; a bean-log row opens its article. */
public class PersonCenterTest extends UserTestBase {

    @Test
    public void headerOpensPersonCenterWithBeanLogThenCollections() throws Exception {
        DBProvider db = DBProvider.getinstance(app());
        // Empties the local collection table first, so leftovers from earlier tests cannot add to
        // the two rows expected on the collect tab at the end.
        for (Collection c : db.getAllCollections()) db.cancleCollection(c.getAid());
        login("test", "123456");
        MainActivity main = openMain();
        PersonCenterFragment page = personCenter(main);
        View root = page.getView();
        assertEquals("测试玩家", ((TextView) root.findViewById(R.id.text_fragment_personcenter_nick)).getText().toString());
        assertEquals("30", ((TextView) root.findViewById(R.id.text_fragment_personcenter_beancount)).getText().toString());

        // tab() taps the tab and returns the list of the fragment the pager then shows, so later
        // lookups go through that list and not through the root view.
        ListView beans = tab(page, R.id.text_fragment_personcenter_tab_goldbean, R.id.listview_fragment_goldbean);
        // The first page of the log holds ten entries, so the wait ends once the adapter has all
        // of page 1.
        idleUntil(() -> items(beans, GoldBeanLog.class).size() == 10);
        GoldBeanLog first = items(beans, GoldBeanLog.class).get(0);
        assertEquals("阅读付费文章", first.getDesc());
        LoadMoreListView more = (LoadMoreListView) beans; // pulled while page 2 is on its way: page 1 only
        // Reports the whole list as visible (first 0, visible = total = count), so the last row
        // counts as on screen and the idle state that follows asks for page 2.
        more.onScroll(more, 0, more.getCount(), more.getCount());
        more.onScrollStateChanged(more, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The refresh starts before page 2 answers, so it reloads page 1 while that request is
        // still pending.
        pullToRefresh(root.findViewById(R.id.swipeRefreshlayout_fragment_goldbean));
        // Waits a second at most. Exactly ten rows afterwards means the late page-2 answer was not
        // appended to the refreshed list.
        idleASecondOrUntil(() -> items(beans, GoldBeanLog.class).size() > 10);
        assertEquals(10, items(beans, GoldBeanLog.class).size());
        // getView builds a fresh row for position 0 so the click has a view to pass. The first log
        // entry points to article aid 20.
        beans.performItemClick(beans.getAdapter().getView(0, null, beans), 0, 0);
        // Robolectric records the started intent instead of launching the screen, so the class and
        // extra can be read from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ContextDetailNativeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20", next.getStringExtra("aid"));

        ListView collections = tab(page, R.id.text_fragment_personcenter_tab_collect, R.id.listview_fragment_collect);
        // Only the tapped tab shows as selected; the bean tab loses its selection.
        assertTrue(root.findViewById(R.id.text_fragment_personcenter_tab_collect).isSelected());
        assertFalse(root.findViewById(R.id.text_fragment_personcenter_tab_goldbean).isSelected());
        idleUntil(() -> items(collections, Collection.class).size() == 2); // aids 7 and 26 from the server
    }
}
