/*
 * Exercises game downloads in the 精品推荐 list and from the promotion prompt that MainActivity shows.
 * Before each test a DownloadService is created, the isgameshow preference is turned on and the
 * download folder is set to this test's external storage; after each test the service is
 * destroyed. openGoodGames, row and installApp are static so other tests can reuse them. Row state
 * is read from which action views are visible. click asserts that a view is visible and clicks it,
 * while tap sends touch events so the view lying on top receives them.
 */
package com.belnonex.gameguider.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.download.DownloadService;
import com.belnonex.gameguider.fragment.GoodGameFragment;
import com.belnonex.gameguider.helpers.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import contentserver.ContentServer;
import mhxy.com.kkp.gl.R;

/** Game downloads in 精品推荐 and from the promotion prompt. */
public class DownloadTest extends ServerTestBase {

    private ServiceController<DownloadService> service;

    @Before
    public void startServiceWithoutDownloads() {
        // Started by the splash screen in the app.
        service = Robolectric.buildService(DownloadService.class).create();
        // isgameshow set to 1 lets the promotion prompt appear;
        // promotionPromptFollowsWhatIsInstalled sets it to 0 to check that it stays away.
        PreferenceHelper.putString("isgameshow", "1");
        // Constants keeps the folder of the first test in this JVM; the installer's FileProvider
        // resolves this test's external storage.
        Constants.DownloadPath = Environment.getExternalStorageDirectory().getPath() + "/gameguider/download/";
    }

    @After
    public void stopService() {
        // Destroying the service after each test keeps the next test's freshly created service
        // alone.
        service.destroy();
    }

    /** MainActivity with 精品推荐 picked in the menu, once its list shows. */
    static ListView openGoodGames(ActivityController<MainActivity> main) {
        ListView menu = main.get().findViewById(R.id.listview_act_main_menu);
        // The first menu entry must be 精品推荐, because the click below targets position 0.
        assertEquals("精品推荐", ((TextView) menu.getChildAt(0).findViewById(R.id.text_cell_menulist)).getText().toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        // The 300 ms idle lets the fragment switch finish before the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        GoodGameFragment fragment = (GoodGameFragment) main.get().getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content);
        // Opening the page also starts DownloadService, and getNextStartedService takes that start
        // intent off the recorded list.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        ListView list = fragment.getView().findViewById(R.id.listview_fragment_goodgame);
        // Once 星海远征 shows, the game list has loaded.
        idleUntil(() -> row(list, "星海远征") != null);
        return list;
    }

    /** The list row that shows the named game, or null. */
    static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.cell_goodgame_name_tv);
            // Children without the name view are skipped by the null check.
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void click(View row, int id) {
        assertTrue(shown(row, id));
        row.findViewById(id).performClick();
    }

    @Test
    public void gameDownloadsThroughProgressToInstall() {
        ListView list = openGoodGames(Robolectric.buildActivity(MainActivity.class).setup());
        View row = row(list, "星海远征");
        // Starting a download swaps the download icon for the pause icon, the progress bar and the
        // size text.
        click(row, R.id.cell_goodgame_download_iv);
        assertTrue(shown(row, R.id.cell_goodgame_pause_iv) && shown(row, R.id.cell_goodgame_progress)
                && shown(row, R.id.cell_goodgame_size_tv));
        idleUntil(() -> shown(row, R.id.cell_goodgame_install_tv));
        assertTrue(!shown(row, R.id.cell_goodgame_progress) && !shown(row, R.id.cell_goodgame_download_iv));
        // The finished file is game2001.apk and must hold all 10486 bytes.
        assertEquals(10486, new File(Constants.DownloadPath, "game2001.apk").length());

        click(row, R.id.cell_goodgame_install_tv);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // Install opens the APK with ACTION_VIEW and the package-archive MIME type.
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    /** A row first built after a jump down the list starts its own game's download. */
    @Test
    public void rowBuiltAfterAJumpDownloadsItsOwnGame() {
        ListView list = openGoodGames(Robolectric.buildActivity(MainActivity.class).setup());
        // Jumping near the end creates rows that were never bound before, and a row bound that
        // late must still download its own game.
        list.setSelection(list.getCount() - 2);
        idleUntil(() -> row(list, "篮球巨星") != null);
        View row = row(list, "篮球巨星");
        click(row, R.id.cell_goodgame_download_iv);
        assertTrue(shown(row, R.id.cell_goodgame_pause_iv));
    }

    /** A finger's tap on the middle of the shown view with the id: it lands on whatever lies on top. */
    private static void tap(View row, int id) {
        assertTrue(shown(row, id));
        View v = row.findViewById(id);
        int[] rowAt = new int[2];
        int[] at = new int[2];
        row.getLocationInWindow(rowAt);
        v.getLocationInWindow(at);
        // Touch coordinates are relative to the row: the view's window position minus the row's,
        // plus half the view's size.
        float x = at[0] - rowAt[0] + v.getWidth() / 2f;
        float y = at[1] - rowAt[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and, 50 ms later, an UP at the same point make a click on whichever child lies on
        // top there, unlike performClick on the view itself.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnTheDownloadingRowPausesAndASecondResumes() throws Exception {
        ListView list = openGoodGames(Robolectric.buildActivity(MainActivity.class).setup());
        View row = row(list, "星海远征");
        // Holding the stand-in's lock keeps the file from arriving before the pause.
        Field store = ContentServer.class.getDeclaredField("store");
        store.setAccessible(true);
        // The file cannot arrive while this lock is held, so the pause tap lands while the
        // download is still running.
        synchronized (store.get(server)) {
            click(row, R.id.cell_goodgame_download_iv);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the row out
            tap(row, R.id.cell_goodgame_pause_iv);
        }
        // Once paused, the row shows the progress bar again and hides the pause icon.
        idleUntil(() -> shown(row, R.id.cell_goodgame_progress) && !shown(row, R.id.cell_goodgame_pause_iv));
        assertTrue(shown(row, R.id.cell_goodgame_size_tv));
        // A full second with no install button shows that the download really stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(!shown(row, R.id.cell_goodgame_install_tv));

        // Tapping the progress area resumes the download, which then runs through to install.
        tap(row, R.id.cell_goodgame_progress);
        idleUntil(() -> shown(row, R.id.cell_goodgame_install_tv));
    }

    @Test
    public void installedGameOpensAndOlderOneOffersUpdate() {
        // 星海远征 at version 10 shows open, while 龙骑传说 at version 3 shows update.
        installApp("com.example.xinghai", 10, "星海远征");
        installApp("com.example.longqi", 3, "龙骑传说");
        ComponentName launcher = new ComponentName("com.example.xinghai", "com.example.xinghai.Main");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The launcher activity and its MAIN/LAUNCHER filter let the open button resolve a launch
        // intent for the package.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, filter);
        ListView list = openGoodGames(Robolectric.buildActivity(MainActivity.class).setup());
        View installed = row(list, "星海远征");
        assertTrue(!shown(installed, R.id.cell_goodgame_download_iv));
        click(installed, R.id.cell_goodgame_open_tv);
        assertEquals(launcher, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent());
        View older = row(list, "龙骑传说");
        assertTrue(shown(older, R.id.cell_goodgame_update_tv) && !shown(older, R.id.cell_goodgame_open_tv));
    }

    static void installApp(String packageName, int versionCode, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The promotion prompt of a started MainActivity, 10 s after the game info arrived, or null. */
    private static View promptAfterStart() {
        // packageName is cleared first so the wait below can tell when the game info arrives on
        // this start.
        PreferenceHelper.putString("packageName", null);
        // Resetting the dialog list keeps prompts from earlier starts out of the search.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainActivity.class).setup();
        idleUntil(() -> PreferenceHelper.getString("packageName", null) != null);
        // The prompt shows 10 s after the game info arrives, so the looper idles that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View pos = dialog.getWindow().getDecorView().findViewById(R.id.text_dialog_frocedown_pos);
            // Only a dialog that is showing and holds the prompt's button counts, so a dismissed
            // prompt yields null.
            if (pos != null && dialog.isShowing()) {
                return pos;
            }
        }
        return null;
    }

    @Test
    public void promotionPromptDownloadStartsTheDownload() {
        TextView download = (TextView) promptAfterStart();
        assertEquals("立即下载", download.getText().toString());
        download.performClick();
        File file = new File(Constants.DownloadPath, "huanjing.apk");
        // Waits until huanjing.apk exists as a file in the download folder.
        idleUntil(file::isFile);
    }

    @Test
    public void promotionPromptFollowsWhatIsInstalled() {
        // With this package installed at version 20, no prompt shows.
        installApp("com.example.huanjing", 20, "幻境奇缘");
        assertNull(promptAfterStart());
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.example.huanjing");
        // With only a package of another name and the same label installed, the prompt offers
        // 立即更新.
        installApp("com.other.huanjing", 1, "幻境奇缘");
        assertEquals("立即更新", ((TextView) promptAfterStart()).getText().toString());
        // With isgameshow set to 0, no prompt shows even with that package installed.
        PreferenceHelper.putString("isgameshow", "0");
        assertNull(promptAfterStart());
    }
}
