/*
 * Implements quick return for a ScrollView. Each change in vertical offset moves a header up and a
 * footer down by the same amount, each clamped between 0 and its limit. The type decides which of
 * the two views move, and a view left null in the builder is skipped.
 */
package com.belnonex.gameguider.view.notifyingscrollview;

import android.view.View;
import android.widget.ScrollView;

/**
 * Moves a header up (down to minHeaderTranslation, a negative value) and a footer down (up to
 * minFooterTranslation, a positive value) by the distance scrolled down, and brings them back by
 * the distance scrolled up.
 */
public class QuickReturnScrollViewOnScrollChangedListener implements NotifyingScrollView.OnScrollChangedListener {

	public enum QuickReturnViewType {
		HEADER, FOOTER, BOTH
	}

	private final QuickReturnViewType type;
	private final View header;
	private final int minHeaderTranslation;
	private final View footer;
	private final int minFooterTranslation;

	private QuickReturnScrollViewOnScrollChangedListener(Builder builder) {
		type = builder.type;
		header = builder.header;
		minHeaderTranslation = builder.minHeaderTranslation;
		footer = builder.footer;
		minFooterTranslation = builder.minFooterTranslation;
	}

	@Override
	public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
		// dy is positive when the content scrolls down.
		int dy = t - oldt;
		// The header moves for HEADER and BOTH, and also for a null type, since only FOOTER is
		// excluded.
		if (header != null && type != QuickReturnViewType.FOOTER) {
			float y = header.getTranslationY() - dy;
			// Translation -20 with dy 50 and minimum -120 gives -70; a later dy of -100 would give
			// 30, which is clamped back to 0.
			header.setTranslationY(Math.max(minHeaderTranslation, Math.min(0, y)));
		}
		if (footer != null && type != QuickReturnViewType.HEADER) {
			float y = footer.getTranslationY() + dy;
			// The footer moves the opposite way, clamped between 0 and minFooterTranslation. With
			// the builder's default of 0 it never moves.
			footer.setTranslationY(Math.min(minFooterTranslation, Math.max(0, y)));
		}
	}

	public static class Builder {
		private final QuickReturnViewType type;
		private View header;
		private int minHeaderTranslation;
		private View footer;
		private int minFooterTranslation;

		public Builder(QuickReturnViewType type) {
			this.type = type;
		}

		public Builder header(View header) {
			this.header = header;
			return this;
		}

		public Builder minHeaderTranslation(int minHeaderTranslation) {
			this.minHeaderTranslation = minHeaderTranslation;
			return this;
		}

		public Builder footer(View footer) {
			this.footer = footer;
			return this;
		}

		public Builder minFooterTranslation(int minFooterTranslation) {
			this.minFooterTranslation = minFooterTranslation;
			return this;
		}

		public QuickReturnScrollViewOnScrollChangedListener build() {
			return new QuickReturnScrollViewOnScrollChangedListener(this);
		}
	}
}
