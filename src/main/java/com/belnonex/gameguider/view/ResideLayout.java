/*
 * A single offset from 0 to 1 holds the whole state. setOffset turns it into the content pane's
 * translationX (offset times range), the menu's visibility and a slide callback. animateTo drives
 * setOffset through a ValueAnimator, and settled() reports opened or closed when the pane comes to
 * rest. A drag starts in onInterceptTouchEvent when the touch lands on child views, or in
 * onTouchEvent otherwise, and both use canStartDrag. The open flag changes only in settled(), so
 * each opened or closed callback fires once per transition.
 */
package com.belnonex.gameguider.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Side menu container. Child 0 is the menu, child 1 the content pane drawn over it. Opening slides
 * the content pane right by the menu's width (at most 4/5 of this layout's width), uncovering the
 * menu. The user can open it by dragging from the left edge; while it is open, a tap on the
 * content pane closes it and a sideways drag moves it. The menu is INVISIBLE while closed, so
 * touches never reach it through the content.
 */
public class ResideLayout extends FrameLayout {

	/** Time for a full open or close; shorter moves take proportionally less. */
	private static final int DURATION = 200;
	/**
	 * Width, in dp, of the strip along the left edge where a closed pane can be dragged open.
	 */
	private static final int EDGE_DP = 24;

	public interface PanelSlideListener {
		/** slideOffset runs from 0 (closed) to 1 (open). */
		void onPanelSlide(View panel, float slideOffset);

		void onPanelOpened(View panel);

		void onPanelClosed(View panel);
	}

	private PanelSlideListener listener;
	private float offset;
	/**
	 * The last resting state reported to the listener; only settled() changes it.
	 */
	private boolean open;
	/**
	 * The animator for the current move, cancelled before a new animation starts or while a drag
	 * moves the pane.
	 */
	private ValueAnimator animator;
	private final int touchSlop;
	private final int edge;
	private float downX, downY, lastX;
	private boolean dragging;

	public ResideLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		edge = (int) (EDGE_DP * getResources().getDisplayMetrics().density);
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	public void openPane() {
		animateTo(1f);
	}

	public void closePane() {
		animateTo(0f);
	}

	private View content() {
		return getChildAt(1);
	}

	private int range() {
		// Example: a 300-pixel menu in a 360-pixel layout gives min(300, 288), which is 288. At
		// least two children must be present.
		return Math.min(getChildAt(0).getWidth(), getWidth() * 4 / 5);
	}

	private void setOffset(float value) {
		offset = value;
		// The menu is shown as soon as the pane starts to open and hidden again only at exactly 0.
		getChildAt(0).setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
		content().setTranslationX(offset * range());
		if (listener != null) {
			listener.onPanelSlide(content(), offset);
		}
	}

	/** Reports the change once the pane has come to rest fully open or fully closed. */
	private void settled() {
		if (offset == 1f && !open) {
			open = true;
			if (listener != null) {
				listener.onPanelOpened(content());
			}
		} else if (offset == 0f && open) {
			open = false;
			if (listener != null) {
				listener.onPanelClosed(content());
			}
		}
	}

	private void animateTo(float target) {
		if (animator != null) {
			// Cancelling still calls onAnimationEnd, but settled() then sees an offset that is
			// neither 0 nor 1 and reports nothing.
			animator.cancel();
		}
		if (offset == target) {
			settled();
			return;
		}
		animator = ValueAnimator.ofFloat(offset, target);
		// Example: moving from 0.25 to 1 takes 0.75 times 200, which is 150 ms.
		animator.setDuration((long) (DURATION * Math.abs(target - offset)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				settled();
			}
		});
		animator.start();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The translation is reapplied after layout because range() depends on widths that layout
		// may change. The guard covers a layout with fewer than two children.
		if (getChildCount() > 1) {
			getChildAt(0).setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
			content().setTranslationX(offset * range());
		}
	}

	private boolean onContent(float x) {
		// Takes the content pane to start at x 0, so its translated left edge is the translation
		// itself.
		return x >= content().getTranslationX();
	}

	private boolean canStartDrag(float dx, float dy) {
		// Example: with a slop of 8 and an edge of 48, a closed pane starts a drag for dx 30 and
		// dy 10 from a down at x 10, but not from a down at x 100. A leftward drag can start only
		// once the pane is at least partly open.
		return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& (offset > 0 || (downX < edge && dx > 0));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// While open, the content pane only closes or drags; its own views get nothing.
			return offset > 0 && onContent(downX);
		case MotionEvent.ACTION_MOVE:
			// Taking the gesture here sends the rest of it to onTouchEvent. Resetting lastX makes
			// the first move count from this point, so the pane does not jump by the slop.
			if (canStartDrag(ev.getX() - downX, ev.getY() - downY)) {
				dragging = true;
				lastX = ev.getX();
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			dragging = false;
			// This down reaches here only when no child took it. While closed, the gesture is kept
			// only if it began in the edge strip.
			return offset > 0 || downX < edge;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && canStartDrag(ev.getX() - downX, ev.getY() - downY)) {
				dragging = true;
			}
			if (dragging && range() > 0) {
				if (animator != null) {
					animator.cancel();
				}
				// Example: with a range of 288, a finger moving 72 pixels right adds 0.25 to the
				// offset, clamped to the range from 0 to 1.
				float next = offset + (ev.getX() - lastX) / range();
				setOffset(Math.max(0f, Math.min(1f, next)));
			}
			lastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				// The pane snaps to the nearer end: a release at 0.6 opens it, and one at exactly
				// 0.5 closes it.
				animateTo(offset > 0.5f ? 1f : 0f);
			} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && offset > 0 && onContent(downX)) {
				closePane();
			}
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
