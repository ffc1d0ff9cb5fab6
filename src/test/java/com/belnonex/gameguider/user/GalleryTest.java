/*
 * Opens the 图鉴 menu entry and checks MapFragment: the category strip and the image grid load from
 * the server, picking the second category swaps the grid's items and the title, and tapping an
 * image starts TouchViewPagerActivity. titles reads the grid's adapter rather than its child
 * views, so it sees every item whether laid out or not.
 */
package com.belnonex.gameguider.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.TouchViewPagerActivity;
import com.belnonex.gameguider.fragment.MapFragment;
import com.belnonex.gameguider.model.Gallery;
import com.belnonex.gameguider.view.HorizontalListView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** The gallery page (图鉴). */
public class GalleryTest extends UserTestBase {

    private static String titles(GridView grid) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) titles.add(((Gallery) grid.getAdapter().getItem(i)).getTitle());
        return titles.toString();
    }

    @Test
    public void openSwitchCategoryAndOpenImage() {
        MainActivity main = openMain();
        MapFragment map = (MapFragment) menu(main, "图鉴");
        GridView grid = (GridView) map.getView().findViewById(R.id.gridview_fragment_map);
        HorizontalListView strip = (HorizontalListView) map.getView().findViewById(R.id.HListview_fragment_map_category);
        // Waits for 3 categories and the first category's 5 images.
        idleUntil(() -> strip.getAdapter().getCount() == 3 && grid.getAdapter().getCount() == 5);
        assertEquals("[流光麒麟, 雪原白狼, 赤焰战马, 青鸾, 机关木鸢]", titles(grid));

        // Clicks position 1 of the strip with no view: the second category.
        strip.performItemClick(null, 1, 1);
        idleUntil(() -> titles(grid).equals("[小火狐, 灵猫, 玄龟, 雪团子, 金蟾]"));
        // The title bar shows the chosen category's name.
        assertEquals("宠物", ((TextView) map.getView().findViewById(R.id.titlebar_title)).getText().toString());

        Gallery second = (Gallery) grid.getAdapter().getItem(1);
        // The clicked view is built by the adapter itself, so the click does not need the grid to
        // have laid out its children.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TouchViewPagerActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<?> urls = (ArrayList<?>) next.getSerializableExtra("imageUrlList");
        // The "index" extra must point into the URL list at the tapped image's original URL.
        assertEquals(second.getPicsrc().getOrigUrl(), urls.get(next.getIntExtra("index", -1)));
    }
}
