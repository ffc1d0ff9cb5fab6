/*
 * Implements quick return for a header over an AbsListView. The scroll distance between two
 * onScroll calls is worked out from the first visible child's index, top and height. The header's
 * translationY is then shifted by that amount and clamped between minHeaderTranslation and 0. The
 * first call with a visible child only records a sample.
 */
package com.belnonex.gameguider.view.notifyingListView;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Moves a header up by the distance the list scrolls down, to at most minHeaderTranslation (a
 * negative value), and back by the distance it scrolls up. The distance is worked out from the
 * first visible row between two calls.
 */
public class QuickReturnListViewOnScrollListener implements AbsListView.OnScrollListener {

	public enum QuickReturnViewType {
		HEADER
	}

	private final View header;
	private final int minHeaderTranslation;
	/**
	 * -1 means no sample has been taken yet; the other two fields are meaningful only once this is
	 * at least 0.
	 */
	private int lastFirst = -1;
	private int lastTop;
	private int lastHeight;

	private QuickReturnListViewOnScrollListener(Builder builder) {
		header = builder.header;
		minHeaderTranslation = builder.minHeaderTranslation;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		// An empty list or a missing header returns without recording, so the next call with a
		// child still counts as the first sample.
		if (first == null || header == null) {
			return;
		}
		int top = first.getTop();
		int height = first.getHeight();
		if (lastFirst >= 0) {
			int gap = view instanceof ListView ? ((ListView) view).getDividerHeight() : 0;
			// Distance the content moved up since the last call; rows skipped over are taken to
			// be as tall as the current first row.
			int dy;
			if (firstVisibleItem == lastFirst) {
				dy = lastTop - top;
			} else if (firstVisibleItem > lastFirst) {
				// Example: the last first row was 3 at top -80, 100 tall, with a 2 px divider; the
				// row is now 5 at top -10, 100 tall. That gives -80 + 100 + 2 + 10 + 1 * 102 = 134
				// px moved up.
				dy = lastTop + lastHeight + gap - top + (firstVisibleItem - lastFirst - 1) * (height + gap);
			} else {
				// The mirror case for scrolling back: dy comes out negative, so the header moves
				// down.
				dy = lastTop - (top + height + gap) - (lastFirst - firstVisibleItem - 1) * (height + gap);
			}
			float y = header.getTranslationY() - dy;
			// Clamped so the header never goes below its resting place at 0 or higher than
			// minHeaderTranslation.
			header.setTranslationY(Math.max(minHeaderTranslation, Math.min(0, y)));
		}
		lastFirst = firstVisibleItem;
		lastTop = top;
		lastHeight = height;
	}

	public static class Builder {
		private View header;
		private int minHeaderTranslation;

		/** Only HEADER exists, so the type changes nothing. */
		public Builder(QuickReturnViewType type) {
		}

		public Builder header(View header) {
			this.header = header;
			return this;
		}

		public Builder minHeaderTranslation(int minHeaderTranslation) {
			this.minHeaderTranslation = minHeaderTranslation;
			return this;
		}

		public QuickReturnListViewOnScrollListener build() {
			return new QuickReturnListViewOnScrollListener(this);
		}
	}
}
