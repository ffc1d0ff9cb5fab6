/*
 * Turns a push message that was shown as a notification and has content into an activity launch.
 * When CommonFuncationHelper.isRunning reports the app as running, the content goes to
 * PushGameActivity, otherwise to MainActivity, always under the extra "push_content". Command
 * results are ignored.
 */
package com.belnonex.gameguider.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belnonex.gameguider.activity.MainActivity;
import com.belnonex.gameguider.activity.PushGameActivity;
import com.belnonex.gameguider.helpers.CommonFuncationHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class PushMsgReceiver extends PushMessageReceiver {

    @Override
    public void onReceiveMessage(Context context, MiPushMessage message) {
        String content = message.getContent();
        // Messages that were not notified, or whose content is null or empty, start nothing.
        if (message.isNotified() && !TextUtils.isEmpty(content)) {
            Intent i = null;
            if (CommonFuncationHelper.isRunning(context)) {
                i = new Intent("com.belnonex.gameguider.action.PushGame", null, context, PushGameActivity.class);
            } else {
                i = new Intent("com.belnonex.gameguider.action.Main", null, context, MainActivity.class);
            }
            i.putExtra("push_content", content);
            // Starting an activity from a non-activity Context such as a receiver's requires a new
            // task.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {

    }

}
