/*
 * Checks the update prompt. When the installed version code is below the seed's newest, starting
 * MainActivity offers a download that goes to the system DownloadManager. When the codes are
 * equal, the settings screen only reports that the app is current. shows() looks for text in a
 * dialog's view tree and returns false when there is no dialog.
 */
package com.belnonex.gameguider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.belnonex.gameguider.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import mhxy.com.kkp.gl.R;

/** Version check: the seed's newest app has version code 2, the manifest says 1. */
public class VersionCheckTest extends ServerTestBase {

    private static boolean shows(Dialog dialog, String text) {
        if (dialog == null) return false;
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the string, ignoring case, so a
        // longer prompt still counts.
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void newerVersionAtStartIsOfferedAndGoesToDownloadManager() {
        MainMenuTest.startMain();
        idleUntil(() -> shows(ShadowDialog.getLatestDialog(), "下载更新？"));
        MainMenuTest.clickText(ShadowDialog.getLatestDialog(), "确定");
        DownloadManager manager = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        // Confirming must enqueue exactly one request, aimed at the apk path on the running
        // server.
        assertEquals(1, shadow.getRequestCount());
        assertEquals(server.getUrl() + "/download/gameguider-1.1.apk",
                shadowOf(shadow.getRequest(0)).getUri().toString());
    }

    @Test
    public void settingsSaysLatestWhenNoNewerVersion() {
        Application app = RuntimeEnvironment.getApplication();
        // Raises the installed code to 2, equal to the newest on offer, so no update applies.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        MainActivity main = MainMenuTest.startMain();
        MainMenuTest.tapMenu(main, "设置");
        main.findViewById(R.id.layout_setting_fragment_version).performClick();
        idleUntil(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }
}
