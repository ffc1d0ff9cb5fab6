/*
 * Checks two screens. The ad page keeps links inside its WebView and lets Back walk that history
 * before closing. The image pager opens at the index it is given and titles itself
 * "position/count". pressBack sends the full down and up pair a real key press makes.
 */
package com.belnonex.gameguider.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.belnonex.gameguider.activity.ADDetailActivity;
import com.belnonex.gameguider.activity.TouchViewPagerActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import mhxy.com.kkp.gl.R;

/** The ad page (ADDetailActivity) and the image pager (TouchViewPagerActivity). */
public class AdAndImagePagerTest extends ContentTestBase {

    private static void pressBack(ADDetailActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void adPageFollowsLinksAndBackWalksThemThenCloses() {
        String first = server.getUrl() + "/page/winter";
        String link = server.getUrl() + "/page/guild";
        ADDetailActivity a = start(ADDetailActivity.class, new Intent().putExtra("url", first));
        WebView web = a.findViewById(R.id.webview_act_addetail);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // true means the activity took the link over; the next check shows it loaded the link into
        // the same WebView.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView keeps no history; record the two pages as the engine would
        shadowOf(web).pushEntryToHistory(first);
        shadowOf(web).pushEntryToHistory(link);
        // With two entries the WebView can go back, so the first Back returns to the first page
        // and the screen stays open.
        pressBack(a);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        assertFalse(a.isFinishing());
        // With no page left to return to, Back closes the screen.
        pressBack(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void imagePagerStartsAtIndexAndTitleFollowsSwipe() {
        ArrayList<String> urls = new ArrayList<>();
        for (String n : Arrays.asList("a", "b", "c", "d")) urls.add(server.getUrl() + "/pic/" + n + ".png");
        Intent intent = new Intent().putExtra("index", 2).putExtra("imageUrlList", urls);
        TouchViewPagerActivity a = start(TouchViewPagerActivity.class, intent);
        ViewPager pager = a.findViewById(R.id.viewpager_activity_touchviewpager);
        TextView title = a.findViewById(R.id.text_title);
        assertEquals(2, pager.getCurrentItem());
        // The title is index plus one over the list size: index 2 of four images reads "3/4".
        assertEquals("3/4", title.getText().toString());
        pager.setCurrentItem(0);
        // The title follows the page change straight away, with no looper run.
        assertEquals("1/4", title.getText().toString());
    }
}
