/*
 * Clips the whole view draw, background and image alike, to a rounded rectangle of 6 dp radius.
 * The path is rebuilt on every size change, so it always matches the current bounds.
 */
package com.belnonex.gameguider.view.roundedimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn with rounded corners (fixed 6dp radius). The whole view is clipped, so a
 * background colour is rounded as well as the image.
 */
public class RoundedImageView extends ImageView {

	private static final float RADIUS_DP = 6;

	private final Path clip = new Path();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The dp radius is converted to pixels by the screen density, so the corners look the same
		// size on every screen.
		float radius = RADIUS_DP * getResources().getDisplayMetrics().density;
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
	}

	@Override
	public void draw(Canvas canvas) {
		// Saving and then restoring to that count stops the clip from carrying over to whatever
		// the parent draws after this view.
		int save = canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
