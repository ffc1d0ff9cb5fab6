/*
 * Drives the nickname, email and password screens through their local input rules, then through
 * the server. Each rejected input must show its toast and leave the server's user data unchanged.
 * Each accepted one must finish the screen and change what the server reports. submit() fills
 * fields in the given order and reads the toast shown at once. user() and api() read the server
 * directly, so the checks do not rest on the app's own cache.
 */
package com.belnonex.gameguider.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.ModifyEmailActivity;
import com.belnonex.gameguider.activity.ModifyNickNameActivity;
import com.belnonex.gameguider.activity.ModifyPwdActivity;
import com.belnonex.gameguider.fragment.SettingFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import mhxy.com.kkp.gl.R;

/** The nick, email and password screens; Settings shows the new nick. */
public class ProfileEditTest extends UserTestBase {

    /** Fills the fields (in order), taps submit and returns the toast it shows at once. */
    private static String submit(Activity screen, int submitId, int[] fieldIds, String... values) {
        // values are matched to fieldIds by index, so there must be at least as many values as
        // ids.
        for (int i = 0; i < fieldIds.length; i++) ((EditText) screen.findViewById(fieldIds[i])).setText(values[i]);
        // Clears earlier toasts, so a null result means this click showed none at once, as for a
        // valid nick that waits for the server.
        ShadowToast.reset();
        screen.findViewById(submitId).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads a field of the server's user record under the current session, for example "nick" or
     * "email".
     */
    private String user(String field) throws Exception {
        return api("getUserInfo").getAsJsonObject().get(field).getAsString();
    }

    @Test
    public void nickRulesAndNewNickShownInSettings() throws Exception {
        login("test", "123456");
        // Keeps the controller so Settings can be paused, stopped and later brought back to the
        // front.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        SettingFragment settings = (SettingFragment) menu(main.get(), "设置");
        settings.getView().findViewById(R.id.layout_setting_fragment_nickname).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Puts Settings behind the nick screen as it would be on a device, so its view must be
        // refreshed when it returns.
        main.pause().stop();
        ModifyNickNameActivity screen = Robolectric.buildActivity(ModifyNickNameActivity.class, intent).setup().get();
        int[] field = {R.id.edit_act_modifynick};
        // Two spaces count as empty, "abc" is under four characters and "12345" is all digits;
        // each is refused before anything reaches the server.
        assertEquals("昵称不能为空", submit(screen, R.id.text_act_modifynick, field, "  "));
        assertEquals("昵称为4-16个字符", submit(screen, R.id.text_act_modifynick, field, "abc"));
        assertEquals("昵称不能为纯数字！", submit(screen, R.id.text_act_modifynick, field, "12345"));
        // The server still has the old nick after the three refusals.
        assertEquals("测试玩家", user("nick"));

        System.gc(); // what the device may do while Settings waits behind the nick screen
        // A valid nick shows no toast at once, because the screen waits for the server's answer
        // first.
        assertNull(submit(screen, R.id.text_act_modifynick, field, "新昵称abc"));
        idleUntil(screen::isFinishing);
        assertEquals("新昵称abc", user("nick"));
        // Bringing Settings back must show the new nick, although its view was built with the old
        // one.
        main.start().resume();
        assertEquals("新昵称abc", ((TextView) settings.getView().findViewById(R.id.text_fragment_setting_nick)).getText().toString());
    }

    @Test
    public void emailRulesThenNewEmailAccepted() throws Exception {
        login("test", "123456");
        // Passes the current email as an extra, as the Settings row does.
        ModifyEmailActivity screen = Robolectric.buildActivity(ModifyEmailActivity.class,
                new Intent().putExtra("email", "test@example.com")).setup().get();
        int[] field = {R.id.edit_act_modifyemail};
        assertEquals("邮箱不能为空", submit(screen, R.id.text_act_modifyemail, field, ""));
        // "new@example" has no dot after the @, and the format check refuses it.
        assertEquals("请填写正确的邮箱格式！", submit(screen, R.id.text_act_modifyemail, field, "new@example"));
        assertEquals("test@example.com", user("email"));

        // The returned toast is ignored: the success toast appears only after the server answers,
        // so it is read after the screen finishes.
        submit(screen, R.id.text_act_modifyemail, field, "new.mail@example.org");
        idleUntil(screen::isFinishing);
        assertEquals("邮箱修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("new.mail@example.org", user("email"));
        // The app's cached user info is updated as well as the server.
        assertEquals("new.mail@example.org", app().getUserInfo().getEmail());
    }

    @Test
    public void passwordRulesThenNewPasswordLogsIn() throws Exception {
        login("test", "123456");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        int submit = R.id.text_act_modifypwd;
        int[] fields = {R.id.edit_act_modifypwd_old, R.id.edit_act_modifypwd_new, R.id.edit_act_modifypwd_confirm};
        // Each case leaves exactly one rule broken. Empty old, new and confirm are checked in that
        // order, then "abcde" is one character under the six minimum, then the confirm differs by
        // its last letter.
        assertEquals("旧密码不能为空", submit(screen, submit, fields, "", "abcdef", "abcdef"));
        assertEquals("新密码不能为空", submit(screen, submit, fields, "123456", "", "abcdef"));
        assertEquals("确认密码不能为空", submit(screen, submit, fields, "123456", "abcdef", ""));
        assertEquals("密码长度为6-16个字符", submit(screen, submit, fields, "123456", "abcde", "abcde"));
        assertEquals("确认密码有误，请重新输入", submit(screen, submit, fields, "123456", "abcdef", "abcdeg"));
        // A wrong old password passes every local rule, so only the server refuses it, and the
        // screen shows the server's message.
        submit(screen, submit, fields, "654321", "abcdef", "abcdef");
        idleUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // api() returns null on refusal, so null here means the new password was not set.
        assertEquals(null, api("login", "account", "test", "password", "abcdef"));

        submit(screen, submit, fields, "123456", "abcdef", "abcdef");
        idleUntil(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // After success the old password is refused and the new one gives a session id.
        assertEquals(null, api("login", "account", "test", "password", "123456"));
        assertTrue(api("login", "account", "test", "password", "abcdef").getAsJsonObject().has("sessionid"));
    }
}
