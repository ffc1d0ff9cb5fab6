// Stand-in for Xiaomi push's receiver base class (com.xiaomi.mipush.sdk.PushMessageReceiver).
// A broadcast becomes onReceiveMessage with the extras "content" (String) and "notified" (boolean).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.setContent(intent.getStringExtra("content"));
        message.setNotified(intent.getBooleanExtra("notified", false));
        onReceiveMessage(context, message);
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    /**
     * Never called here; in the SDK, the results of commands such as registration arrive through
     * it.
     */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
