/*
 * open() places the door one height above its slot and animates translationY to 0. Touches then
 * set translationY directly, clamped at 0 so the door can only move up. On release it either
 * slides off through close(), which then sets GONE, or springs back. Because it intercepts every
 * touch, its children never receive events.
 */
package com.belnonex.gameguider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * An overlay "door" that starts hidden (GONE, so it takes no touches) and drops down over the
 * screen when open() is called. The user pushes it back up: released past a quarter of its height
 * it slides away and hides again, otherwise it falls back. A tap without dragging is a click.
 */
public class PullDoorView extends FrameLayout {

	private static final int DURATION = 400;

	private final int touchSlop;
	private float downY;
	private boolean dragging;

	public PullDoorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setVisibility(GONE);
	}

	public void open() {
		// Before the first layout getHeight() is 0, so the screen height is used to start the door
		// fully off-screen.
		int height = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
		setVisibility(VISIBLE);
		// Visible first, then moved above its slot, so the drop starts from out of sight.
		setTranslationY(-height);
		animate().translationY(0).setDuration(DURATION);
	}

	private void close() {
		animate().translationY(-getHeight()).setDuration(DURATION).withEndAction(new Runnable() {
			@Override
			public void run() {
				// GONE is set only once the slide has finished; until then the door keeps taking
				// touches.
				setVisibility(GONE);
			}
		});
	}

	/** The door handles every touch itself; its children (ad image, hint) only show. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			animate().cancel();
			// Raw screen y is used because the door moves under the finger; a view-relative y
			// would shift with every translation.
			downY = ev.getRawY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - downY;
			if (!dragging && Math.abs(dy) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				// Example: a down at 800 and a move to 650 give dy -150, so the door rises 150
				// pixels. Moves below the down point give a positive dy, which is clamped to 0.
				setTranslationY(Math.min(0, dy));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// A tap snaps back any offset left by a cancelled animation before it reports the
				// click.
				setTranslationY(0);
				performClick();
			} else if (-getTranslationY() > getHeight() / 4f) {
				close();
			} else {
				animate().translationY(0).setDuration(DURATION);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture always returns the door to fully open.
			animate().translationY(0).setDuration(DURATION);
			break;
		default:
			break;
		}
		return true;
	}
}
