/*
 * A self-reposting Runnable on a main-looper Handler advances the pager one page per interval once
 * startAutoScroll() sets autoScroll. schedule() always removes a pending tick before posting, so
 * at most one tick is ever queued. A touch-down and a detach remove the tick. A touch-up, a cancel
 * or a reattach queue it again, but only when autoScroll is set. The interval is read at every
 * posting, so setInterval() takes effect from the next tick.
 */
package com.belnonex.gameguider.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that, once startAutoScroll() is called, moves to the next page every interval. At the
 * last page it returns to the first when cycling is on, otherwise it stays. Paging pauses while the
 * user touches the pager and while it is detached from the window.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Bound to the main looper so every tick runs on the UI thread, where setCurrentItem must be
	 * called.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private long interval = 3000;
	private boolean cycle;
	private boolean autoScroll;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// The tick reposts itself even when scrollOnce() changes nothing, so ticking goes on
			// until a touch or a detach removes it.
			scrollOnce();
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void startAutoScroll() {
		autoScroll = true;
		schedule();
	}

	private void schedule() {
		// Removing first keeps repeated starts, touches or attaches from stacking several
		// runnables, which would page faster than the interval.
		handler.removeCallbacks(next);
		handler.postDelayed(next, interval);
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// No adapter counts as zero pages; with zero or one page there is nowhere to move.
		if (count <= 1) {
			return;
		}
		int item = getCurrentItem() + 1;
		if (item < count) {
			setCurrentItem(item, true);
		} else if (cycle) {
			setCurrentItem(0, false);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A down cancels the tick even if auto-scroll was never started; only the up or cancel
			// branch checks autoScroll.
			handler.removeCallbacks(next);
		} else if (autoScroll && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
			schedule();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			schedule();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// autoScroll is left set, so onAttachedToWindow() restarts ticking after the view comes
		// back.
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
