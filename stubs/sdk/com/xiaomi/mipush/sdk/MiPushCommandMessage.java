// Stand-in for Xiaomi push's command result (com.xiaomi.mipush.sdk.MiPushCommandMessage), filled by
// PushMessageReceiver from the broadcast's extra "command".
package com.xiaomi.mipush.sdk;

public class MiPushCommandMessage {
    private String command;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
