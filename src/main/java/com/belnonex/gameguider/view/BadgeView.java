/*
 * The constructor rewires the view tree once and leaves the badge as the last child of the new
 * frame. After that, show() and hide() only change visibility and alpha, fading through the view's
 * property animator. Each of them first cancels any running fade, so the latest call decides the
 * final state.
 */
package com.belnonex.gameguider.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small label over the top-right corner of a target view. The constructor puts a FrameLayout in
 * the target's place (same index and layout params; the target's parent must be a ViewGroup) and
 * adds the target and then the badge to it. The badge starts hidden. Layout params set by the
 * caller (FrameLayout.LayoutParams) are kept by show() and hide().
 */
public class BadgeView extends TextView {

	private static final int FADE_MS = 200;

	public BadgeView(Context context, View target) {
		super(context);
		ViewGroup parent = (ViewGroup) target.getParent();
		// The index and params are read before removal so that the frame can take over exactly the
		// target's slot and size.
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams targetParams = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout frame = new FrameLayout(context);
		parent.addView(frame, index, targetParams);
		// The target fills the frame, so the frame's size follows the layout params it took over
		// from the target.
		frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setVisibility(GONE);
		// Added after the target so it draws on top of it, pinned to the frame's top-right corner.
		frame.addView(this, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
	}

	public void show(boolean animate) {
		// Cancelling stops a fade-out still in progress; a cancelled fade does not run its end
		// action, so it cannot set GONE after this show.
		animate().cancel();
		setVisibility(VISIBLE);
		if (animate) {
			setAlpha(0f);
			animate().alpha(1f).setDuration(FADE_MS);
		} else {
			setAlpha(1f);
		}
	}

	public void hide(boolean animate) {
		animate().cancel();
		// A fade-out runs only from a visible badge; otherwise, or without animation, the badge
		// goes GONE at once.
		if (animate && getVisibility() == VISIBLE) {
			animate().alpha(0f).setDuration(FADE_MS).withEndAction(new Runnable() {
				@Override
				public void run() {
					setVisibility(GONE);
				}
			});
		} else {
			setVisibility(GONE);
		}
	}
}
