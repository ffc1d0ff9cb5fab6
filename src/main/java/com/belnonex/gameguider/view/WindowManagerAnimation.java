/*
 * Adds a view to the activity's decor view, centred above an anchor given in screen coordinates,
 * and animates it upward while fading it out. The end action then removes it again. Each call
 * attaches the view it is given, so the view must not already have a parent.
 */
package com.belnonex.gameguider.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a small view (the "+1" after a vote) just above an on-screen anchor, centred over it, on
 * top of the activity's window content; it floats up by three times its height while fading out,
 * then is removed.
 */
public class WindowManagerAnimation {

	private final Activity activity;

	public WindowManagerAnimation(Activity activity) {
		this.activity = activity;
	}

	/**
	 * @param location    the anchor's top-left corner from getLocationOnScreen
	 * @param duration    float and fade time in ms
	 * @param anchorWidth the anchor's width, to centre the view over it
	 */
	public void show(final View view, int[] location, int duration, int anchorWidth) {
		final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int[] origin = new int[2];
		// Margins are relative to the decor view while location is in screen coordinates, so the
		// decor's own screen origin is subtracted from it.
		decor.getLocationOnScreen(origin);
		// The view is measured with UNSPECIFIED specs before it is attached, so its natural size
		// is known for the centring margin and the lift distance.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		// An anchor at screen x 300 that is 100 px wide, with a 40 px wide view and origin 0,
		// gives a left margin of 300 + 30 = 330.
		lp.leftMargin = location[0] - origin[0] + (anchorWidth - view.getMeasuredWidth()) / 2;
		lp.topMargin = location[1] - origin[1] - view.getMeasuredHeight();
		decor.addView(view, lp);
		view.animate().translationY(-3 * view.getMeasuredHeight()).alpha(0f).setDuration(duration)
				.withEndAction(new Runnable() {
					@Override
					public void run() {
						// Removal in the end action ties the view's lifetime to the animation;
						// nothing else detaches it.
						decor.removeView(view);
					}
				});
	}
}
