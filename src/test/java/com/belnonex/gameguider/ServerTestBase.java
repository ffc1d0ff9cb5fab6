/*
 * Gives every test a running content server and points the app's static Constants.SERVER_URL at
 * it; @Before starts the server and @After stops whatever instance the field then holds. The
 * static helpers log a user in through DataProvider, fill and submit a login dialog, and fire a
 * refresh listener. idleUntil is the wait they all build on: it runs the Robolectric main looper,
 * then sleeps briefly so other threads can post back, until a condition holds.
 */
package com.belnonex.gameguider;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belnonex.gameguider.common.ViewActionHandle;
import com.belnonex.gameguider.helpers.PreferenceHelper;
import com.belnonex.gameguider.model.UserInfo;
import com.belnonex.gameguider.provider.DataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Starts the content server stand-in on a free port and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    protected ContentServer server;

    @Before
    public void startServer() {
        server = ContentServer.start(0);
        Constants.SERVER_URL = server.getUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Logs in through DataProvider and stores the session as BaseActivity.saveLogin does. */
    public static void login(String account, String password) {
        // A one-slot array lets the anonymous callback hand the user back. A failed login leaves
        // it null, and idleUntil below fails after ten seconds.
        final UserInfo[] user = new UserInfo[1];
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        new DataProvider(app, new ViewActionHandle() {
            public void handleActionStart(String a, Object o) { }
            public void handleActionSuccess(String a, Object o) { user[0] = (UserInfo) o; }
            public void handleActionError(String a, Object o) { }
            public void handleActionFinish(String a, Object o) { }
        }).login(account, password);
        idleUntil(() -> user[0] != null);
        app.setUserInfo(user[0]);
        // These four keys are where the session and bean count are kept once login succeeds.
        PreferenceHelper.putBoolean("islogin", true);
        PreferenceHelper.putString("sessionid", user[0].getSessionid());
        PreferenceHelper.putString("uid", user[0].getUid());
        PreferenceHelper.putInt("loginBeancount", user[0].getGoldenbeannum());
    }

    /** The login dialog's account field, password field and button, in that order. */
    public static List<View> loginViews(View root) {
        List<View> views = new ArrayList<View>();
        // Pre-order walk, so views come back in layout order: a parent before its children,
        // siblings in child order.
        if (root instanceof EditText || root instanceof Button) views.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                views.addAll(loginViews(((ViewGroup) root).getChildAt(i)));
            }
        }
        return views;
    }

    /** Fills the login dialog under root and taps its button. */
    public static void submitLogin(View root, String account, String password) {
        // Expects the first two matches to be EditTexts and the third the button; any other layout
        // throws a cast or index error.
        List<View> views = loginViews(root);
        ((EditText) views.get(0)).setText(account);
        ((EditText) views.get(1)).setText(password);
        views.get(2).performClick();
    }

    /** The refresh a pull-down gesture starts. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Reads the private listener field by reflection and calls onRefresh directly, skipping
        // the drag gesture. If the field is renamed this throws NoSuchFieldException.
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(layout)).onRefresh();
    }

    /** Runs the main looper for a second, or until the condition holds sooner. */
    public static void idleASecondOrUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 1000;
        // The OR turns true once the second has passed, so unlike idleUntil this never fails.
        idleUntil(() -> condition.getAsBoolean() || System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Each pass runs what is due on the main thread before the check, so even a condition
            // that already holds costs one pass.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in time");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
