/*
 * Drives the Settings page reached through the side menu. The user rows must open their edit
 * screens with the current values as extras, and the share rows depend on whether WeChat is
 * installed. The image cache size is shown and cleared only after the dialog is confirmed. An
 * avatar picked from the gallery is uploaded and loaded into the image cache. GalleryStandIn plays
 * the media provider, answering the picked file's path through a one-row cursor, or no cursor at
 * all when its path is null.
 */
package com.belnonex.gameguider.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.activity.FeedBackActivity;
import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.ModifyEmailActivity;
import com.belnonex.gameguider.activity.ModifyNickNameActivity;
import com.belnonex.gameguider.activity.ModifyPwdActivity;
import com.belnonex.gameguider.fragment.SettingFragment;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import mhxy.com.kkp.gl.R;

/** The settings page. */
public class SettingsTest extends UserTestBase {

    private View settings(MainActivity main) {
        // Opens Settings from the side menu and returns the fragment's root view.
        return ((SettingFragment) menu(main, "设置")).getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void userRowsOpenTheirScreensShareAndFeedback() {
        // Logging in makes the user info rows visible, filled from the server's test user.
        login("test", "123456");
        MainActivity main = openMain();
        View page = settings(main);
        assertEquals(View.VISIBLE, page.findViewById(R.id.linear_setting_fragment_userinfo).getVisibility());
        assertEquals("测试玩家", text(page, R.id.text_fragment_setting_nick));
        assertEquals("test@example.com", text(page, R.id.text_fragment_setting_email));

        page.findViewById(R.id.layout_setting_fragment_nickname).performClick();
        Intent nick = shadowOf(main).getNextStartedActivity();
        assertEquals(ModifyNickNameActivity.class.getName(), nick.getComponent().getClassName());
        assertEquals("测试玩家", nick.getStringExtra("nick"));
        page.findViewById(R.id.layout_setting_fragment_email).performClick();
        // The email row passes the current email as the "email" extra, as the nick row passes
        // "nick".
        assertEquals("test@example.com", shadowOf(main).getNextStartedActivity().getStringExtra("email"));
        page.findViewById(R.id.layout_setting_fragment_pwd).performClick();
        assertEquals(ModifyPwdActivity.class.getName(), started(main));
        page.findViewById(R.id.layout_setting_fragment_feedback).performClick();
        assertEquals(FeedBackActivity.class.getName(), started(main));

        page.findViewById(R.id.layout_setting_fragment_sharefriend).performClick();
        // With no WeChat package installed, sharing only shows a toast and starts nothing.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(main));
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Registering a package named com.tencent.mm with the shadow package manager is enough for
        // the installed check to pass.
        shadowOf(main.getPackageManager()).installPackage(wechat);
        page.findViewById(R.id.layout_setting_fragment_sharepengyouquan).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share intent names WeChat's timeline screen explicitly, and its text starts with the
        // fixed timeline caption.
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", share.getComponent().getClassName());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("分享至朋友圈"));
    }

    @Test
    public void imageCacheSizeShownAndClearedAfterConfirm() throws Exception {
        // Empties the cache folder but keeps the folder, so the size shown comes only from the
        // file written below.
        FileHelper.deleteFolderFile(Constants.ImageCachePath, false); // images of earlier tests
        File cached = new File(Constants.ImageCachePath, "cached");
        cached.getParentFile().mkdirs();
        // Writes 3 × 1024 × 1024 = 3,145,728 zero bytes, which the page shows as "3MB".
        Files.write(cached.toPath(), new byte[3 * 1024 * 1024]);
        MainActivity main = openMain();
        View page = settings(main);
        assertEquals("3MB", text(page, R.id.text_fragment_setting_imagecache));

        page.findViewById(R.id.layout_setting_fragment_clearcache).performClick();
        assertTrue(cached.exists()); // nothing goes before the confirm
        // Confirms through the button labelled "确定" in the dialog's view tree.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertFalse(cached.exists());
        // After clearing, the size label is empty rather than "0MB".
        assertEquals("", text(page, R.id.text_fragment_setting_imagecache));
    }

    /** Stands in for the gallery's media provider: answers the picked picture's file path. */
    public static class GalleryStandIn extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the value
         * before registering it.
         */
        static String path;
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (path == null) return null; // as some document providers answer
            // The row holds a single value, so it matches a projection of one column, such as the
            // file path column the app asks for.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path});
            return cursor;
        }
        public String getType(Uri uri) { return "image/png"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void avatarFromGalleryUploadedAndShown() throws Exception {
        File picture = new File(app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set before the provider is registered, so every query answers this file.
        GalleryStandIn.path = picture.getPath();
        Robolectric.setupContentProvider(GalleryStandIn.class, "test.gallery");
        login("test", "123456");
        MainActivity main = openMain();
        View page = settings(main);

        page.findViewById(R.id.layout_setting_fragment_userlogo).performClick();
        // The option with this id in the choice dialog starts the gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_zhaopian_dialog).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.gallery/images/1")));

        // The upload runs in the background, so the test waits for the success toast.
        idleUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String name = app().getUserInfo().getPicsrc().getPicsrc();
        // The app keeps the server's new file name, which begins with "upload", and the server
        // reports the same name.
        assertTrue(name.startsWith("upload"));
        assertEquals(name, api("getUserInfo").getAsJsonObject().getAsJsonObject("picsrc").get("picsrc").getAsString());
        String url = app().getUserInfo().getPicsrc().getUserLogoUrl();
        // The logo URL ends up in the image loader's memory cache, so the new avatar was loaded
        // for display.
        idleUntil(() -> !MemoryCacheUtils.findCacheKeysForImageUri(url, ImageLoader.getInstance().getMemoryCache()).isEmpty());
    }

    /** Logged in, but the user info not fetched: the nickname row still opens its screen. */
    @Test
    public void nicknameRowWithoutUserInfo() {
        // Only the login flag is set and no user info is fetched, so getUserInfo() stays null
        // while the logged-in rows are shown.
        PreferenceHelper.putBoolean("islogin", true);
        MainActivity main = openMain();
        View page = settings(main);
        assertNull(app().getUserInfo());
        page.findViewById(R.id.layout_setting_fragment_nickname).performClick();
        assertEquals(ModifyNickNameActivity.class.getName(), started(main));
    }

    /** The same for the email row. */
    @Test
    public void emailRowWithoutUserInfo() {
        PreferenceHelper.putBoolean("islogin", true);
        MainActivity main = openMain();
        View page = settings(main);
        assertNull(app().getUserInfo());
        page.findViewById(R.id.layout_setting_fragment_email).performClick();
        assertEquals(ModifyEmailActivity.class.getName(), started(main));
    }

    /** A picked picture whose provider answers no cursor is not uploaded, and nothing fails. */
    @Test
    public void galleryPickWithoutCursorUploadsNothing() {
        GalleryStandIn.path = null;
        // Registered under another authority, matching the document URI returned below.
        Robolectric.setupContentProvider(GalleryStandIn.class, "test.documents");
        login("test", "123456");
        MainActivity main = openMain();
        settings(main).findViewById(R.id.layout_setting_fragment_userlogo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_zhaopian_dialog).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.documents/document/1")));
        // After a pick that yields no cursor, the most recent dialog is not left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
