/*
 * A chat-style list over a feedback Conversation; every call reads its reply list again. Two view
 * types keep user and developer bubbles from being recycled into each other's rows. getView calls
 * createRow only when no recycled view is given, and otherwise just sets the text.
 */
package com.belnonex.gameguider.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * Feedback conversation rows, read from conversation.getReplyList() each time, so a
 * notifyDataSetChanged after a sync shows new replies. The user's replies are right-aligned
 * bubbles in red with white text; developer replies are left-aligned grey bubbles.
 */
public class ReplyAdapter extends BaseAdapter {
    private static final int TYPE_USER = 0;
    private static final int TYPE_DEV = 1;

    private final Context context;
    private final Conversation conversation;

    public ReplyAdapter(Context context, Conversation conversation) {
        this.context = context;
        this.conversation = conversation;
    }

    @Override
    public int getCount() {
        return conversation.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        return conversation.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Reply reply = conversation.getReplyList().get(position);
        // Any type other than the developer-reply type, including null, is treated as the user's.
        return Reply.TYPE_DEV_REPLY.equals(reply.type) ? TYPE_DEV : TYPE_USER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row already has the right colours and alignment, because the list only
            // passes back views of the same type.
            convertView = createRow(getItemViewType(position) == TYPE_DEV);
        }
        // The row's only child is the bubble TextView that createRow adds.
        TextView textView = (TextView) ((ViewGroup) convertView).getChildAt(0);
        textView.setText(conversation.getReplyList().get(position).content);
        return convertView;
    }

    private View createRow(boolean dev) {
        float density = context.getResources().getDisplayMetrics().density;
        // 10 dp in pixels: at density 3 this is 30 px, with 15 px above and below the row.
        int pad = (int) (10 * density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setGravity(dev ? Gravity.LEFT : Gravity.RIGHT);
        TextView textView = new TextView(context);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextSize(15);
        // A bubble is at most three quarters of the screen width, for example 810 px on a 1080 px
        // screen, so long text wraps before reaching the far side.
        textView.setMaxWidth(context.getResources().getDisplayMetrics().widthPixels * 3 / 4);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setCornerRadius(8 * density);
        bubble.setColor(dev ? Color.parseColor("#EEEEEE") : Color.parseColor("#cc4d4d"));
        textView.setBackground(bubble);
        textView.setTextColor(dev ? Color.parseColor("#313540") : Color.WHITE);
        row.addView(textView);
        return row;
    }
}
