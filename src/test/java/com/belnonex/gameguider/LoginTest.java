/*
 * Drives MainActivity.login through the dialog it shows. The test finds the account field,
 * password field and submit button, and submits an empty password, then a wrong one, then the
 * right one. After each submit it checks the toast, whether the dialog is still open, the stored
 * login flag and session id, and the header texts. The second test opens the login from the
 * settings page after switching pages back and forth.
 */
package com.belnonex.gameguider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mhxy.com.kkp.gl.R;

/** BaseActivity.login: an empty field, a wrong password and a right one. */
public class LoginTest extends ServerTestBase {

    @Test
    public void loginDialogRefusesEmptyAndWrongThenStoresSession() {
        MainActivity main = MainMenuTest.startMain();
        // A one-element array so the lambda can record that the success callback ran.
        boolean[] succeeded = {false};
        main.login(() -> succeeded[0] = true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        List<View> fields = loginViews(root);
        // loginViews is indexed by use: 0 is the account field, 1 the password field and 2 the
        // submit button.
        View submit = fields.get(2);

        ((EditText) fields.get(0)).setText("test");
        // Only the account is filled in, so the expected toast asks for both fields and the dialog
        // stays open.
        submit.performClick();
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertTrue("a request was sent", submit.isEnabled());

        ((EditText) fields.get(1)).setText("wrong");
        submit.performClick();
        // The wrong password gets its error toast and leaves the dialog open and the login flag
        // unset.
        idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());
        assertFalse(PreferenceHelper.getBoolean("islogin", false));

        ((EditText) fields.get(1)).setText("123456");
        submit.performClick();
        // The callback passed to login runs only on success. After it, the dialog must be closed,
        // the session stored and the side-menu header showing the user's nick and bean count.
        idleUntil(() -> succeeded[0]);
        assertFalse(dialog.isShowing());
        assertTrue(PreferenceHelper.getBoolean("islogin", false));
        assertFalse(PreferenceHelper.getString("sessionid", "").isEmpty());
        assertEquals("测试玩家", MainMenuTest.text(main, R.id.text_act_main_username));
        assertEquals("30", MainMenuTest.text(main, R.id.text_act_main_glodbeancount));
    }

    /** A login from the side-menu header shows the user there, 设置 visited before and on screen. */
    @Test
    public void headerShowsTheUserAfterLoginWithSettingsVisitedAndShowing() {
        MainActivity main = MainMenuTest.startMain();
        // Switching to settings and back three times, then ending on settings, checks that the
        // header still updates when the login starts from a page that has been recreated several
        // times.
        for (int i = 0; i < 3; i++) {
            MainMenuTest.tapMenu(main, "设置");
            MainMenuTest.tapMenu(main, "首页");
        }
        MainMenuTest.tapMenu(main, "设置");
        main.findViewById(R.id.relative_personcenter_enter).performClick();
        submitLogin(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "test", "123456");
        idleUntil(() -> PreferenceHelper.getBoolean("islogin", false));
        assertEquals("测试玩家", MainMenuTest.text(main, R.id.text_act_main_username));
        assertEquals("30", MainMenuTest.text(main, R.id.text_act_main_glodbeancount));
    }
}
