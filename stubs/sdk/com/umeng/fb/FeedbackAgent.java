// Stand-in for Umeng's feedback SDK entry point (com.umeng.fb.FeedbackAgent). No service is
// contacted: the conversation is kept on the device.
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The single conversation of this device. */
    public Conversation getDefaultConversation() {
        return new Conversation(context);
    }
}
