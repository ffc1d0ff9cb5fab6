package com.belnonex.gameguider.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.belnonex.gameguider.ServerTestBase;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.helpers.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import mhxy.com.kkp.gl.R;

/** Issue 10.17: PushGameActivity shows the game it is handed, only while the promotion is on. */
public class PushGameTest extends ServerTestBase {

    /** A pushed game as the server's ads carry it (an AppInfo JSON text). */
    public static String pushContent(String base) {
        return "{\"gid\":2004,\"name\":\"三国谋略\",\"packagename\":\"com.example.sanguo\",\"description\":\"策略游戏\","
                + "\"type\":\"策略\",\"size\":0.025,\"filename\":\"game2004.apk\",\"downloadurl\":\"" + base
                + "/download/game2004.apk\",\"versioncode\":13,\"logopic\":{\"picsrc\":\"l.png\",\"prefix\":\"" + base
                + "/pic/\"},\"backgroundpic\":{\"picsrc\":\"b.png\",\"prefix\":\"" + base + "/pic/\"}}";
    }

    private PushGameActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushGameActivity.class);
        intent.putExtra("push_content", pushContent(server.getUrl()));
        return Robolectric.buildActivity(PushGameActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePushedGame() {
        PreferenceHelper.putString("isgameshow", "1");
        PushGameActivity activity = start();
        assertEquals("三国谋略", ((TextView) activity.findViewById(R.id.fragment_goodgame_info_name_tv)).getText().toString());
        assertEquals("0.03M", ((TextView) activity.findViewById(R.id.fragment_goodgame_info_file_size_tv)).getText().toString());
    }

    @Test
    public void closesAtOnceWhileThePromotionIsOff() {
        PreferenceHelper.putString("isgameshow", "0");
        assertTrue(start().isFinishing());
    }
}
