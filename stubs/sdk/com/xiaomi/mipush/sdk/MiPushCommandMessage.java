// Stand-in for Xiaomi push's command result (com.xiaomi.mipush.sdk.MiPushCommandMessage); only the
// type that PushMsgReceiver.onCommandResult names.
package com.xiaomi.mipush.sdk;

/**
 * Empty, whereas the SDK's class carries the command, its result code and its arguments.
 */
public class MiPushCommandMessage {
}
