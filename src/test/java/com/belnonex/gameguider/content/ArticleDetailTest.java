/*
 * Covers the two article screens, both opened from an "aid" extra that charge "needgoldbean" beans
 * for a paid article. The native screen builds the body from views, while the web screen loads an
 * HTML template into a WebView. Each is checked for title, author, useful votes, related articles,
 * the bottom ad, sharing and the start-game button. Paid articles must be charged only once,
 * whether the reader is logged out with an offline copy or logged in. Beans live in preferences:
 * "nologinBeancount" for a logged-out reader, read with 24 as the start, and "loginBeancount" for
 * the user login() stored.
 */
package com.belnonex.gameguider.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belnonex.gameguider.Constants;
import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.activity.ContextDetailWebActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.helpers.FileHelper;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import mhxy.com.kkp.gl.R;

/** Article screens, native (ContextDetailNativeActivity) and web (ContextDetailWebActivity). */
public class ArticleDetailTest extends ContentTestBase {

    private static Intent detail(String aid, int beans) {
        return new Intent().putExtra("aid", aid).putExtra("needgoldbean", beans);
    }

    private static <A extends Activity> A open(Class<A> screen, String aid, int beans) {
        A a = start(screen, detail(aid, beans));
        TextView author = a.findViewById(R.id.text_act_cxtdetail_author);
        // The author appears only once an article is loaded and allowed, so this waits for a shown
        // article; a refused one never ends the wait.
        idleUntil(() -> author.getText().length() > 0);
        return a;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The share dialog's WeChat-friend option shares and closes the dialog. */
    private static void shareToWeChatFriend(Activity a) {
        a.findViewById(R.id.linear_act_detail_buttom_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // The option finds the target app missing and only toasts, yet the dialog must still
        // close.
        share.findViewById(R.id.linear_dialog_share_wechat).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    /** An offline copy of the article, as the offline download keeps it. */
    private static void keepOffline(String aid) {
        // Names the file with Universal Image Loader's MD5 name generator applied to the aid.
        FileHelper.writeStringToFile(Constants.OfflineDatePath, new Md5FileNameGenerator().generate(aid),
                "{\"aid\":\"" + aid + "\",\"title\":\"离线文章\",\"author\":\"攻略组\",\"createtime\":\"2024-01-01 00:00:00\","
                        + "\"category\":\"攻略\",\"type\":3,\"content\":\"<p>离线正文</p>\",\"usefulcnt\":1,"
                        + "\"unusefulcnt\":0,\"iscollect\":false,\"isread\":0,\"relate\":[],\"ad\":[]}");
    }

    @Test
    public void nativeArticleBodyVotesRelatedAdShareAndGame() {
        ContextDetailNativeActivity a = open(ContextDetailNativeActivity.class, "26", 0);
        assertEquals("跨服竞技场赛季开启", text(a, R.id.text_act_contextdetail_title));
        assertEquals("运营团队", text(a, R.id.text_act_cxtdetail_author));
        assertTrue(text(a, R.id.text_act_cxtdetail_time).length() > 0);
        View body = a.findViewById(R.id.linear_content);
        idleUntil(() -> hasText(body, "更多新闻内容请关注后续更新。"));

        // Votes read as useful/total. forgetReadsAndVotes clears past votes, so every run starts
        // from the seed's 35/37.
        assertEquals("35/37  用户觉得有用", text(a, R.id.text_titlebar_detail_usefull));
        a.findViewById(R.id.linear_act_detail_buttom_userfull).performClick();
        // One useful vote raises both numbers: 35/37 becomes 36/38.
        assertEquals("36/38  用户觉得有用", text(a, R.id.text_titlebar_detail_usefull));

        ViewGroup related = a.findViewById(R.id.linear_act_cxtdetail_relative_contain);
        assertEquals(3, related.getChildCount());
        related.getChildAt(0).performClick();
        assertEquals("34", started(a, ContextDetailNativeActivity.class).getStringExtra("aid"));

        idleUntil(() -> recent("artciledetailadtime")); // the ad answer has come; the ads are then read from their cache for an hour
        a.findViewById(R.id.img_act_detail_adv).performClick(); // first ad: a game (type 2)
        assertTrue(started(a, PushGameActivity.class).getStringExtra("push_content").contains("\"gid\":2002"));

        shareToWeChatFriend(a);

        a.findViewById(R.id.linear_act_detail_buttom_start).performClick(); // game not installed
        // The game check answers later, so the test waits for a started screen before reading it.
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(started(a, PushGameActivity.class).getStringExtra("push_content").contains("com.example.huanjing"));

        ContextDetailNativeActivity again = open(ContextDetailNativeActivity.class, "26", 0);
        assertEquals("36/38  用户觉得有用", text(again, R.id.text_titlebar_detail_usefull)); // the vote was kept
    }

    @Test
    public void nativeOfflinePaidArticleChargedOnlyOnce() {
        keepOffline("9");
        open(ContextDetailNativeActivity.class, "9", 3);
        // Logged out, from the offline copy: 24 - 3 = 21 beans.
        assertEquals(21, PreferenceHelper.getInt("nologinBeancount", 24));
        open(ContextDetailNativeActivity.class, "9", 3);
        // A second open of the same aid costs nothing, so the count stays 21.
        assertEquals(21, PreferenceHelper.getInt("nologinBeancount", 24));
    }

    @Test
    public void nativeCollectLowersTheMenuBeanCount() {
        login("test", "123456");
        ContextDetailNativeActivity a = open(ContextDetailNativeActivity.class, "27", 0);
        a.findViewById(R.id.linear_act_detail_buttom_collection).performClick();
        assertTrue(myToastShown(a, "收藏消费金豆一个"));
        // The test user holds 30 beans after login, and collecting costs one: 29.
        assertEquals(29, PreferenceHelper.getInt("loginBeancount", 0));
    }

    @Test
    public void webArticleTemplateLinksRelatedAdShareAndInstalledGame() {
        ContextDetailWebActivity a = open(ContextDetailWebActivity.class, "1", 0);
        assertEquals("新手第一天：从创建角色到二十级", text(a, R.id.text_act_contextdetail_title));
        WebView web = a.findViewById(R.id.webview_activity_contextdetail);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // The template must carry both the image hook for the page's script and the article's own
        // text.
        assertTrue(page.contains("injectedObject.openImage") && page.contains("新手第一天"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.shouldOverrideUrlLoading(web, server.getUrl() + "/page/guild");
        assertEquals(server.getUrl() + "/page/guild", shadowOf(web).getLastLoadedUrl());
        // Following a link inside the article opens no new screen.
        assertNull(shadowOf(a).getNextStartedActivity());

        ViewGroup related = a.findViewById(R.id.linear_act_cxtdetail_relative_contain);
        related.getChildAt(0).performClick();
        assertEquals("2", started(a, ContextDetailWebActivity.class).getStringExtra("aid"));
        idleUntil(() -> recent("artciledetailadtime"));
        // The web screen's ad view has its own id, unlike the native screen's img_act_detail_adv.
        a.findViewById(R.id.image_act_detail_adv).performClick();
        assertTrue(started(a, PushGameActivity.class).getStringExtra("push_content").contains("\"gid\":2002"));

        shareToWeChatFriend(a);

        ShadowPackageManager pm = shadowOf(a.getPackageManager());
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.huanjing";
        // Installs a package with a MAIN/LAUNCHER activity so its launch intent resolves; the
        // start button then opens that activity instead of PushGameActivity.
        pm.installPackage(game);
        ComponentName launcher = new ComponentName(game.packageName, game.packageName + ".Main");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(launcher, filter);
        a.findViewById(R.id.linear_act_detail_buttom_start).performClick();
        idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(launcher, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void webPaidArticleChargedOnceWithItsToast() {
        keepOffline("16"); // logged out, from the offline copy: 24 beans to start with
        ShadowChoreographer.setPaused(true); // no frames: the MyToast stays on
        // create() alone already charges the beans and puts up the MyToast that the next line
        // reads.
        Activity first = Robolectric.buildActivity(ContextDetailWebActivity.class, detail("16", 3)).create().get();
        assertTrue(myToastShown(first, "查看金豆文章消耗3个金豆"));
        ShadowChoreographer.setPaused(false);
        idleFor(3000); // its frames run now
        // 21, not 18: the create above charged the 3 beans and this open charges none.
        open(ContextDetailWebActivity.class, "16", 3);
        assertEquals(21, PreferenceHelper.getInt("nologinBeancount", 24));

        login("test", "123456");
        open(ContextDetailWebActivity.class, "3", 2);
        // Logged in: 30 - 2 = 28. The repeat open below leaves it at 28.
        assertEquals(28, PreferenceHelper.getInt("loginBeancount", 0));
        open(ContextDetailWebActivity.class, "3", 2);
        assertEquals(28, PreferenceHelper.getInt("loginBeancount", 0));
    }

    /** A paid article is refused to a user short of beans, and one already paid for is free. */
    @Test
    public void paidArticleRefusedWithoutBeansAndFreeWhenPaidBefore() {
        login("alice", "alice123"); // 0 beans
        // Uses start, not open: a refused article never gets an author, so open's wait would time
        // out.
        ContextDetailNativeActivity refused = start(ContextDetailNativeActivity.class, detail("3", 2));
        idleUntil(() -> "金豆不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(refused, R.id.text_act_cxtdetail_author));

        login("test", "123456"); // the seed's bean log has this user paying for aid 20
        open(ContextDetailNativeActivity.class, "20", 2);
        // Still 30: an article already in the user's paid history costs nothing.
        assertEquals(30, PreferenceHelper.getInt("loginBeancount", 0));
    }
}
