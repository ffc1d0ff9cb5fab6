/*
 * Draws a ring of a fixed-width stroke inside the largest centred square of the padded area. The
 * coloured arc sweeps clockwise from the top in proportion to progress/max, and the integer
 * percentage is drawn in the middle. Both setters call invalidate, so the next onDraw uses the new
 * values.
 */
package com.belnonex.gameguider.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Progress ring: a grey track, a coloured arc from the top for progress/max, and the percentage. */
public class DonutProgress extends View {

	/**
	 * setMax accepts only positive values, so the divisions in onDraw never divide by zero.
	 */
	private int max = 100;
	private int progress;
	private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public DonutProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A 3 dp stroke, converted to pixels by the screen density.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		trackPaint.setStyle(Paint.Style.STROKE);
		trackPaint.setStrokeWidth(stroke);
		trackPaint.setColor(Color.parseColor("#DDDDDD"));
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(stroke);
		arcPaint.setColor(Color.parseColor("#FB890C"));
		textPaint.setColor(Color.parseColor("#FB890C"));
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMax(int max) {
		if (max > 0) {
			this.max = max;
			invalidate();
		}
	}

	/** Values outside 0..max are clamped. */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, max));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float half = trackPaint.getStrokeWidth() / 2;
		// The side of the largest square that fits inside the padding; the next two lines centre
		// that square in the remaining space.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
		// The oval is inset by half the stroke width so the stroke is drawn fully inside the
		// square.
		oval.set(left + half, top + half, left + size - half, top + size - half);
		canvas.drawArc(oval, 0, 360, false, trackPaint);
		// -90 degrees is twelve o'clock. Progress 25 of 100 sweeps 90 degrees, which ends at three
		// o'clock.
		canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
		textPaint.setTextSize(size / 4);
		// ascent is negative, so subtracting half of descent plus ascent lowers the baseline until
		// the glyphs are centred vertically on the oval.
		float baseline = oval.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
		// Integer division truncates, so 2 of 3 shows 66%.
		canvas.drawText(progress * 100 / max + "%", oval.centerX(), baseline, textPaint);
	}
}
