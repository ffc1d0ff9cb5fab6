/*
 * Makes a stretch of text act as a link: each tap starts the same stored Intent from the stored
 * Context, with no check on whether it is already running.
 */
package com.belnonex.gameguider.common;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/** Clickable text that starts its Intent from the given context (needs LinkMovementMethod). */
public class IntentSpan extends ClickableSpan {
    private final Context context;
    private final Intent intent;

    public IntentSpan(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View widget) {
        // Each click starts the Intent again, so repeated taps start it repeatedly.
        context.startActivity(intent);
    }
}
