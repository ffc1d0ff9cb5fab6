/*
 * Interception records where each gesture begins. Once a move passes the touch slop horizontally
 * and is wider than it is tall, sideways stays set until the next down. While it is set the method
 * returns false without consulting SwipeRefreshLayout.
 */
package com.belnonex.gameguider.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves a gesture alone once it turns out to be sideways, so a horizontal
 * strip inside can scroll without starting a refresh.
 */
public class ImprovedSwipeLayout extends SwipeRefreshLayout {

	private final int touchSlop;
	private float downX, downY;
	private boolean sideways;

	public ImprovedSwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			sideways = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Example: with a slop of 8, a move of dx 12 and dy 5 counts as sideways, while dx 12
			// and dy 20 does not.
			if (!sideways && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				sideways = true;
			}
			break;
		default:
			break;
		}
		// When sideways is set, the parent class is not called at all, so it sees none of the
		// gesture's remaining moves through interception.
		return !sideways && super.onInterceptTouchEvent(ev);
	}
}
