/*
 * Exercises the vote and collect buttons of ContextDetailNativeActivity against the test server,
 * reading counts and the server's collection list back through UserTestBase's api and
 * serverCollections. The vote test checks the shown ratio, the one-vote-per-hour rule across both
 * buttons, and that another article is not blocked. The collect test goes through the login dialog
 * first, then uncollects and collects again while logged in, checking the local database, the
 * server and the stored bean count.
 */
package com.belnonex.gameguider.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belnonex.gameguider.activity.ContextDetailNativeActivity;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.provider.DBProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mhxy.com.kkp.gl.R;

/** Votes and collecting on the article screen. */
public class ArticleActionsTest extends UserTestBase {

    private ContextDetailNativeActivity open(String aid) {
        ContextDetailNativeActivity detail = Robolectric.buildActivity(ContextDetailNativeActivity.class,
                new Intent().putExtra("aid", aid)).setup().get();
        // Returns only once the collect button is enabled; the tests click only after that point.
        idleUntil(() -> detail.findViewById(R.id.linear_act_detail_buttom_collection).isEnabled());
        return detail;
    }

    private int count(String aid, String field) {
        try {
            // Checked exceptions from the API call become AssertionError, so the method can be
            // used inside idleUntil lambdas.
            return api("getArticleDetail", "aid", aid).getAsJsonObject().get(field).getAsInt();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void usefulVoteAcceptedOnceAnHourPerArticle() throws Exception {
        ContextDetailNativeActivity detail = open("5");
        detail.findViewById(R.id.linear_act_detail_buttom_userfull).performClick();
        // The server ends with 9 useful and 1 not-useful vote, as the counts below show: 9 of 10
        // votes in all.
        assertEquals("9/10  用户觉得有用",
                ((TextView) detail.findViewById(R.id.text_titlebar_detail_usefull)).getText().toString());
        idle(Duration.ofSeconds(6)); // the vote is recorded once the server has answered
        detail.findViewById(R.id.linear_act_detail_buttom_unuserfull).performClick(); // still within the hour
        assertEquals("每小时只能评价一次", ShadowToast.getTextOfLatestToast());
        idle(Duration.ofSeconds(1));
        // The rejected second vote leaves the not-useful count at 1.
        assertEquals(9, count("5", "usefulcnt"));
        assertEquals(1, count("5", "unusefulcnt"));

        ContextDetailNativeActivity other = open("6");
        other.findViewById(R.id.linear_act_detail_buttom_unuserfull).performClick();
        // The hour limit only applies to article 5, so the vote on article 6 is accepted and its
        // count reaches 4.
        idleUntil(() -> count("6", "unusefulcnt") == 4);
    }

    @Test
    public void collectAfterLoginThenUncollectAndCollectAgain() throws Exception {
        DBProvider db = DBProvider.getinstance(app());
        // Removes any local collection of article 15 first, so the first click collects it rather
        // than uncollecting it.
        db.cancleCollection("15");
        ContextDetailNativeActivity detail = open("15");
        View collect = detail.findViewById(R.id.linear_act_detail_buttom_collection);

        collect.performClick(); // logged out: the login dialog comes first
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        submitLogin(root, "test", "123456");
        idleUntil(() -> PreferenceHelper.getBoolean("islogin", false));
        idleUntil(() -> has("15"));
        assertTrue(db.findCollection("15"));
        // After the login and the collect, 29 beans are stored.
        assertEquals(29, PreferenceHelper.getInt("loginBeancount", 0));

        collect.performClick();
        // A second click while collected removes the article both from the server and from the
        // local database.
        idleUntil(() -> !has("15"));
        assertFalse(db.findCollection("15"));

        collect.performClick(); // logged in now
        idleUntil(() -> has("15"));
        // The bean count falls from 29 to 28 on the second collect, and the preference and the
        // application's user info agree.
        assertEquals(28, PreferenceHelper.getInt("loginBeancount", 0));
        assertEquals(28, app().getUserInfo().getGoldenbeannum());
    }

    private boolean has(String aid) {
        try {
            // The ids are padded with spaces so only whole ids match: "15" is not found inside
            // "115" or "150".
            return (" " + serverCollections() + " ").contains(" " + aid + " ");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
