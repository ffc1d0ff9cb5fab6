/*
 * Builds a horizontal strip of item views from a RhythmAdapter and keeps one of them, current,
 * centred and raised while the others sit lower by their distance from it. A selection comes from
 * scrollToPosition, from a tap, or from the settle runnable. After a touch ends, settle polls the
 * scroll position until it stops and then picks the item under the centre. Taps and settling
 * notify the listener; a direct scrollToPosition call does not. setAdapter must run before
 * addItemView, which reads the adapter without a null check.
 */
package com.belnonex.gameguider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.belnonex.gameguider.adapter.RhythmAdapter;

/**
 * One scrollable row of game icons kept in step with the game pager. Items are a seventh of the
 * screen width; the selected one is centred and raised, its neighbours sit lower the further away
 * they are. Tapping an icon, or letting the strip come to rest after a drag, selects the icon
 * nearest the centre and reports it to the OnRhythmChangeListener.
 */
public class RhythmLayout extends HorizontalScrollView {

	private static final int ITEMS_PER_SCREEN = 7;
	private static final int RAISE_DURATION = 300;
	private static final int SETTLE_CHECK_MS = 100;

	public interface OnRhythmChangeListener {
		void onPageScrolled(int position);
	}

	private final LinearLayout box;
	private final int itemWidth;
	private RhythmAdapter adapter;
	private OnRhythmChangeListener listener;
	private int current;
	private boolean pendingScroll;

	public RhythmLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The width comes from the display, not from this view, and is truncated by integer
		// division: a 1080 px wide screen gives 154 px per item.
		itemWidth = getResources().getDisplayMetrics().widthPixels / ITEMS_PER_SCREEN;
		box = new LinearLayout(context);
		box.setOrientation(LinearLayout.HORIZONTAL);
		// Room on both sides so the first and last items can reach the centre.
		int side = itemWidth * (ITEMS_PER_SCREEN / 2);
		// With 154 px items each side gets 3 * 154 = 462 px, so the padding plus half an item
		// reaches the middle of a full-width strip.
		box.setPadding(side, 0, side, 0);
		addView(box, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	/** Gives the adapter its item width, then builds one child per item. */
	public void setAdapter(RhythmAdapter adapter) {
		this.adapter = adapter;
		adapter.setItemWidth(itemWidth);
		box.removeAllViews();
		addItemView();
	}

	public void setOnRhythmChangeListener(OnRhythmChangeListener listener) {
		this.listener = listener;
	}

	/** Appends children for items added to the adapter since the last call. */
	public void addItemView() {
		// Starting at the current child count means only items added since the last call get a
		// view. If the adapter's count drops, no child is removed, and a call with nothing new
		// only re-applies raise.
		for (int i = box.getChildCount(); i < adapter.getCount(); i++) {
			// Each click listener captures its own copy of the index; the loop variable itself
			// cannot be captured.
			final int position = i;
			View item = adapter.getView(i, null, box);
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			box.addView(item);
		}
		raise();
	}

	/** Centres and raises item position. */
	public void scrollToPosition(int position) {
		current = position;
		// Before the first layout the width is 0 and scrollXFor would be off by half a screen, so
		// the scroll is left to onLayout, which jumps without animation once the size is known.
		if (getWidth() == 0) {
			pendingScroll = true;
		} else {
			smoothScrollTo(scrollXFor(position), 0);
		}
		raise();
	}

	private void select(int position) {
		scrollToPosition(position);
		if (listener != null) {
			listener.onPageScrolled(position);
		}
	}

	private int scrollXFor(int position) {
		// Gives the scrollX that puts the item's midpoint at the view's midpoint: with 154 px
		// items, 462 px padding and a 1080 px view, position 2 gives 462 + 308 + 77 - 540 = 307.
		return box.getPaddingLeft() + position * itemWidth + itemWidth / 2 - getWidth() / 2;
	}

	private void raise() {
		for (int i = 0; i < box.getChildCount(); i++) {
			// The distance is capped at 4, so with 154 px items the offsets are 0, 19.25, 38.5,
			// 57.75 and at most 77 px.
			int distance = Math.min(Math.abs(i - current), 4);
			box.getChildAt(i).animate().translationY(itemWidth * distance / 8f).setDuration(RAISE_DURATION);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Runs the scroll deferred by scrollToPosition exactly once, after the first layout gives
		// the view a width.
		if (pendingScroll) {
			pendingScroll = false;
			scrollTo(scrollXFor(current), 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Removing before posting keeps a single poll chain running when several up or cancel
			// events arrive close together.
			removeCallbacks(settle);
			postDelayed(settle, SETTLE_CHECK_MS);
		}
		return handled;
	}

	/** Waits until a drag or fling has stopped, then selects the item nearest the centre. */
	private final Runnable settle = new Runnable() {
		// -1 means no reading has been taken yet, so the first run always reschedules and compares
		// against a second reading 100 ms later.
		private int lastScrollX = -1;

		@Override
		public void run() {
			if (getScrollX() != lastScrollX) {
				lastScrollX = getScrollX();
				postDelayed(this, SETTLE_CHECK_MS);
				return;
			}
			// Reset so that the next touch starts a fresh pair of readings.
			lastScrollX = -1;
			if (adapter == null || adapter.getCount() == 0) {
				return;
			}
			// Takes the item under the centre line: scrollX 307 with a 1080 px view gives (307 +
			// 540 - 462) / 154 = 2. The clamp on the next line covers the padded ends.
			int position = (getScrollX() + getWidth() / 2 - box.getPaddingLeft()) / itemWidth;
			position = Math.max(0, Math.min(position, adapter.getCount() - 1));
			if (position != current) {
				select(position);
			} else {
				// The centre item is already selected, so it is only snapped back to its exact
				// centre and the listener is not called again.
				smoothScrollTo(scrollXFor(position), 0);
			}
		}
	};
}
