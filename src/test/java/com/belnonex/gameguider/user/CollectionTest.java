/*
 * Covers the collection tab of the person centre and reading a collected article offline. Tests
 * first remove rows from DBProvider so they start from known local rows, log in through
 * UserTestBase, and then compare the list's Collection items with the database and the server. The
 * offline test collects through the login dialog, runs OfflineImageDownService by hand to fetch
 * the article's image, stops the server, and checks that both detail screens render from stored
 * data.
 */
package com.belnonex.gameguider.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.activity.ContextDetailWebActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.fragment.PersonCenterFragment;
import com.belnonex.gameguider.model.Collection;
import com.belnonex.gameguider.model.ContentDetail;
import com.belnonex.gameguider.offlinedown.OfflineImageDownService;
import com.belnonex.gameguider.provider.DBProvider;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.TreeSet;

import mhxy.com.kkp.gl.R;

/** The collections page and reading a collected article offline. */
public class CollectionTest extends UserTestBase {

    private static TreeSet<String> aids(ListView list) {
        // A TreeSet sorts ids as strings and removes duplicates, so "26" comes before "3" and "7",
        // giving "[26, 3, 7]".
        TreeSet<String> aids = new TreeSet<String>();
        for (Collection c : items(list, Collection.class)) aids.add(c.getAid());
        return aids;
    }

    @Test
    public void pageShowsStoredRowsAddsServerNewerAndKeepsThem() {
        DBProvider db = DBProvider.getinstance(app());
        // Clears every stored collection, so only the row added next exists locally.
        for (Collection c : db.getAllCollections()) db.cancleCollection(c.getAid());
        // Article 3 exists only in the local database; the server list for this user does not
        // contain it.
        db.addCollect(new Gson().fromJson("{\"aid\":\"3\",\"title\":\"背包与仓库整理技巧\",\"type\":3}", ContentDetail.class));
        login("test", "123456"); // the server holds aids 7 and 26 for this user
        MainActivity main = openMain();

        ListView list = tab(personCenter(main), R.id.text_fragment_personcenter_tab_collect, R.id.listview_fragment_collect);
        // Three rows: the one local row plus the server's 7 and 26.
        idleUntil(() -> aids(list).size() == 3);
        assertEquals("[26, 3, 7]", aids(list).toString());
        // The server's rows are then written into the local database as well.
        idleUntil(() -> db.findCollection("7") && db.findCollection("26"));

        // Going to home and reopening the tab builds the page again; after the extra second the
        // same three ids must still be shown.
        menu(main, "首页");
        ListView again = tab(personCenter(main), R.id.text_fragment_personcenter_tab_collect, R.id.listview_fragment_collect);
        idleUntil(() -> aids(again).size() == 3);
        idle(Duration.ofSeconds(1));
        assertEquals("[26, 3, 7]", aids(again).toString());
    }

    @Test
    public void articleCollectedThroughTheLoginDialogOpensOfflineWithItsImage() {
        DBProvider db = DBProvider.getinstance(app());
        // Removes article 12 locally so that the click collects it.
        db.cancleCollection("12");
        Intent intent = new Intent().putExtra("aid", "12");
        ContextDetailNativeActivity detail = Robolectric.buildActivity(ContextDetailNativeActivity.class, intent).setup().get();
        View collect = detail.findViewById(R.id.linear_act_detail_buttom_collection);
        idleUntil(collect::isEnabled);
        // Once the login dialog closes, the click counts as a collect, with no second tap needed.
        collect.performClick(); // logged out: the login dialog, then the article is stored at once
        submitLogin(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "test", "123456");
        idleUntil(() -> db.findCollection("12"));
        Intent images = shadowOf(app()).getNextStartedService();
        assertEquals(OfflineImageDownService.class.getName(), images.getComponent().getClassName());
        // The started service is created and given one start command by hand, since started
        // services are not run on their own here.
        Robolectric.buildService(OfflineImageDownService.class, images).create().startCommand(0, 1);
        String image = server.getUrl() + "/pic/art12_1.png";
        // Waits until the database records the article's image URL as downloaded.
        idleUntil(() -> db.isDownImg(image));
        // With the server stopped, everything after this line can only come from local storage.
        server.stop();

        ContextDetailNativeActivity nativeDetail = Robolectric.buildActivity(ContextDetailNativeActivity.class, intent).setup().get();
        ViewGroup body = (ViewGroup) nativeDetail.findViewById(R.id.linear_content);
        idleUntil(() -> body.getChildCount() > 0);
        assertEquals("守卫坦克仇恨管理", ((TextView) nativeDetail.findViewById(R.id.text_act_contextdetail_title)).getText().toString());

        ContextDetailWebActivity webDetail = Robolectric.buildActivity(ContextDetailWebActivity.class, intent).setup().get();
        idle(Duration.ofMillis(100));
        // The HTML given to the WebView is read from the shadow's last loadDataWithBaseURL call.
        String page = shadowOf((WebView) webDetail.findViewById(R.id.webview_activity_contextdetail)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("守卫坦克仇恨管理：本文整理了"));
        String file = Constants.OfflineDatePath + new Md5FileNameGenerator().generate(image);
        assertTrue(page.contains("file://" + file) && new File(file).length() > 0);
    }

    @Test
    public void loggedInCollectOnEitherDetailScreenStoresTheArticle() {
        DBProvider db = DBProvider.getinstance(app());
        login("test", "123456");
        for (String aid : Arrays.asList("12", "5")) {
            db.cancleCollection(aid);
            // Article 12 is collected on the native screen and article 5 on the web screen.
            Class<? extends Activity> screen = aid.equals("12") ? ContextDetailNativeActivity.class : ContextDetailWebActivity.class;
            Activity detail = Robolectric.buildActivity(screen, new Intent().putExtra("aid", aid)).setup().get();
            View collect = detail.findViewById(R.id.linear_act_detail_buttom_collection);
            idleUntil(collect::isEnabled);
            collect.performClick();
            // The check runs right after the click with no idling, so the row is stored at once.
            // The screen's name is the message, so a failure names the screen.
            assertTrue(screen.getSimpleName(), db.findCollection(aid));
        }
    }

    /** A page view rebuilt while the page lives on (a pager detaching and reattaching it) shows each row once. */
    @Test
    public void rowsShownOnceWhenThePageViewIsRebuilt() {
        DBProvider db = DBProvider.getinstance(app());
        login("test", "123456");
        PersonCenterFragment centre = personCenter(openMain());
        tab(centre, R.id.text_fragment_personcenter_tab_collect, R.id.listview_fragment_collect);
        idleUntil(() -> db.findCollection("7") && db.findCollection("26"));
        // Detaching and attaching with commitNow destroys and rebuilds the page's view at once,
        // while the fragment itself lives on.
        FragmentManager pages = centre.getChildFragmentManager();
        Fragment page = pages.getFragments().get(1);
        pages.beginTransaction().detach(page).commitNow();
        pages.beginTransaction().attach(page).commitNow();
        idle(Duration.ofSeconds(1));
        ListView list = page.getView().findViewById(R.id.listview_fragment_collect);
        // Each stored row must appear once; rows added twice would make the list longer than the
        // database.
        assertEquals(db.getAllCollections().size(), items(list, Collection.class).size());
    }
}
