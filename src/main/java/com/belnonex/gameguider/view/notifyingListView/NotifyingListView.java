/*
 * Keeps the list registered as its own AbsListView scroll listener, so LoadMoreListView's onScroll
 * and onScrollStateChanged still run. Any other listener passed to setOnScrollListener is stored
 * and called after the list's own handling.
 */
package com.belnonex.gameguider.view.notifyingListView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.belnonex.gameguider.view.LoadMoreListView;

/**
 * LoadMoreListView that also takes an outside OnScrollListener. The list stays its own scroll
 * listener, so load-more keeps working, and passes every scroll event on to the outside one.
 */
public class NotifyingListView extends LoadMoreListView {

	/** Set through setOnScrollListener; no initializer, since the super constructor already calls it. */
	private OnScrollListener outerListener;

	public NotifyingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnScrollListener(OnScrollListener listener) {
		// Only the list itself reaches the framework registration; every other listener replaces
		// the stored outer one and leaves the list in place.
		if (listener == this) {
			super.setOnScrollListener(listener);
		} else {
			outerListener = listener;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list's own handling runs first, and the outer listener sees the same arguments
		// afterwards.
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		if (outerListener != null) {
			outerListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		super.onScrollStateChanged(view, scrollState);
		if (outerListener != null) {
			outerListener.onScrollStateChanged(view, scrollState);
		}
	}
}
