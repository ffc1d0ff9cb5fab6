// Stand-in for Xiaomi push's message (com.xiaomi.mipush.sdk.MiPushMessage), filled by
// PushMessageReceiver from the broadcast's extras "content" and "notified".
package com.xiaomi.mipush.sdk;

/**
 * The SDK's message also carries an id, title, description and extras.
 */
public class MiPushMessage {
    private String content;
    private boolean notified;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** Whether the message was shown as a notification (and tapped) rather than passed through. */
    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
