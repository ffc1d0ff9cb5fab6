/*
 * Gives the user-side tests their shared steps on top of ServerTestBase: reaching the app, driving
 * MainActivity's side menu and person-centre tabs, reading list items, clicking dialog text and
 * reading started intents. api() posts form requests straight to the test server with the stored
 * session id, so tests check server state apart from the UI. The UI helpers advance the paused
 * main looper by fixed times, so page swaps and tab switches are done before views are looked up.
 */
package com.belnonex.gameguider.user;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.MainApplication;
import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.fragment.PersonCenterFragment;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.MenuItem;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mhxy.com.kkp.gl.R;

/** Shared steps of the user-side tests: login, the side menu, dialogs, and reading server state. */
public abstract class UserTestBase extends ServerTestBase {

    static MainApplication app() {
        // The test application cast to the app's own class, for its user info and database.
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    /** Posts an action straight to the server (as the logged-in user, if any); returns "data" or null on refusal. */
    JsonElement api(String action, String... params) throws Exception {
        // Every request carries gid=1 and the stored session id, which is empty when nobody is
        // logged in.
        StringBuilder form = new StringBuilder("gid=1&sessionid=" + PreferenceHelper.getString("sessionid", ""));
        // params are read as name/value pairs, so a call needs an even count: ("account", "test",
        // "password", "abcdef") adds two fields.
        for (int i = 0; i < params.length; i += 2) {
            // Only values are URL-encoded; names are appended as given.
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + "/api/" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Opening the output stream makes this a POST; closing it ends the body before the
        // response is read.
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            JsonObject root = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // Status 1 is success; any other status, such as a refused login, returns null.
            return root.get("status").getAsInt() == 1 ? root.get("data") : null;
        }
    }

    /** The aids of the logged-in user's collections on the server. */
    String serverCollections() throws Exception {
        StringBuilder aids = new StringBuilder();
        // Joins the aids of the synced collections with spaces, for example "7 26", or "" when
        // there are none.
        for (JsonElement c : api("syncCollection", "time", "0").getAsJsonArray()) {
            aids.append(c.getAsJsonObject().get("aid").getAsString()).append(' ');
        }
        return aids.toString().trim();
    }

    static MainActivity openMain() {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Fragment shownPage(MainActivity main) {
        // The page in the fragment_content container is the one the side menu shows.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** Taps the side-menu entry with this title and waits for the page swap. */
    static Fragment menu(MainActivity main, String title) {
        ListView menu = (ListView) main.findViewById(R.id.listview_act_main_menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle())) {
                // The click passes no row view. A title listed more than once is clicked at each
                // position.
                menu.performItemClick(null, i, i);
            }
        }
        // The page swap is posted, so the looper is advanced 250 ms before the shown fragment is
        // read.
        idle(Duration.ofMillis(250));
        return shownPage(main);
    }

    /** Taps the side menu's user header (logged in) and waits for the person centre. */
    static PersonCenterFragment personCenter(MainActivity main) {
        main.findViewById(R.id.relative_personcenter_enter).performClick();
        idle(Duration.ofMillis(250));
        return (PersonCenterFragment) shownPage(main);
    }

    /** Taps the tab and returns the list of the page it shows. */
    static ListView tab(PersonCenterFragment page, int tabId, int listId) {
        page.getView().findViewById(tabId).performClick();
        // Lets the tab's page change settle before asking the pager which page is current.
        idle(Duration.ofMillis(100));
        ViewPager pager = (ViewPager) page.getView().findViewById(R.id.viewpager_fragment_personcenter);
        // Asks the adapter for the fragment at the current position and expects its view to exist
        // already.
        Fragment shown = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return (ListView) shown.getView().findViewById(listId);
    }

    /** The items of the list's adapter that are of the given type (headers and footers left out). */
    static <T> List<T> items(ListView list, Class<T> type) {
        List<T> items = new ArrayList<T>();
        // A list with no adapter yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (type.isInstance(item)) items.add(type.cast(item));
        }
        return items;
    }

    static void idle(Duration duration) {
        // idleFor advances the main looper's clock and runs every task that falls due, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Clicks the first TextView under root showing exactly this text. */
    static boolean clickText(View root, String text) {
        // Searches depth first in child order and clicks the first exact match, returning false
        // when nothing matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The class name (or the action, for an implicit intent) of the next activity started, or null. */
    static String started(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // For an implicit intent the action is returned, since it has no component.
        return next == null ? null : next.getComponent() == null ? next.getAction() : next.getComponent().getClassName();
    }
}
