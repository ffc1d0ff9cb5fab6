/*
 * ListView that shows a footer row with a loading animation or an end text, and asks a
 * LoadMoreListener for more data when the user reaches the bottom. onScroll records the position
 * just past the last visible row and reports the top offset to an optional ScrollChangerListener.
 * onScrollStateChanged compares that position with the adapter count, and switching the footer to
 * loading calls the listener. The caller then calls completeLoadMore to hide the footer or noMore
 * to show the end text and stop further loads, until setNoMore(false).
 */
package com.belnonex.gameguider.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mhxy.com.kkp.gl.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	private View footView;//加载更多布局
	private ImageView loadingImageView;
	private TextView footTextView;
	/**
	 * Once true, scrolling never triggers a load; set by noMore, cleared only through setNoMore.
	 */
	private boolean isNoMore = false;
	private static final int FootView_Loading = 1;
	private static final int FootView_Gone = 2;
	private static final int FootView_NoMore = 3;
	/**
	 * While this is FootView_Loading, no second load is started.
	 */
	private int footviewState = FootView_Gone;
	private LoadMoreListener mLoadMoreListener; //加载监听类

	private AnimationDrawable animationDrawable;

	private ScrollChangerListener scrollChangerListener;

	private int fisrtvisibleitem = -1;
	/**
	 * One past the last visible position, e.g. first 10 and 10 visible gives 20.
	 */
	private int lastitem = 0;

	public LoadMoreListView(Context context) {
		super(context);
		initLoadMoreListView(context);
	}
	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadMoreListView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoadMoreListView(context);
	}

	//初始化加载额布局
	private void initLoadMoreListView(Context context) {
		footView = LayoutInflater.from(context).inflate(R.layout.loadmore_footview, null);
		loadingImageView = (ImageView)footView.findViewById(R.id.footview_img);
		footTextView = (TextView)footView.findViewById(R.id.footview_text);
		animationDrawable = (AnimationDrawable)loadingImageView.getBackground();
		// With a footer added, getAdapter() returns the wrapping adapter, whose count includes the
		// footer row; the footer is not selectable.
		addFooterView(footView, null, false);
		updateListView(FootView_Gone);
		setOnScrollListener(this);
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {

		if (scrollChangerListener != null) {
			if (firstVisibleItem == 0) {
				// Offset of the first row's top, reported as a positive distance while the list is
				// at its start.
				int scrollY = getChildAt(0).getTop();
				scrollChangerListener.onScrollChanger(Math.abs(scrollY));
			} else {
				// Once the first row is scrolled off, a fixed large value stands for being far
				// down.
				scrollChangerListener.onScrollChanger(Math.abs(100000));
			}
		}
		fisrtvisibleitem = firstVisibleItem;
		lastitem = firstVisibleItem + visibleItemCount;

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (!isNoMore) {
			// With 20 data rows plus the footer the count is 21: a fling loads when lastitem is 20
			// (the last data row visible), and an idle stop loads when lastitem is 21 (the footer
			// visible).
			if (getAdapter().getCount() - 1 == lastitem
					&& (footviewState != FootView_Loading)
					&& scrollState == OnScrollListener.SCROLL_STATE_FLING) {
				updateListView(FootView_Loading);
			} else if (getAdapter().getCount() == lastitem
					&& (footviewState != FootView_Loading)
					&& scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				updateListView(FootView_Loading);
			}
		}
	}
	//设置加载更多监听
	public void setOnLoadMoreLister(LoadMoreListener loadMoreLister) {
		mLoadMoreListener = loadMoreLister;
	}

	public void setOnScrollChanger(ScrollChangerListener changerListener) {
		scrollChangerListener = changerListener;
	}

	public interface ScrollChangerListener {
		public void onScrollChanger(int scrollY);
	}

	private void addMFootView() {
		// Prevents a second copy of the footer when the state changes repeatedly.
		if (getFooterViewsCount() < 1) {
			addFooterView(footView, null, false);
		};
	}


	private void removeMFooterView() {
	};

	public void updateListView(int footviewstate) {
		switch (footviewstate) {
			case FootView_Loading:
				footviewState = FootView_Loading;
				addMFootView();
				footView.setVisibility(View.VISIBLE);
				loadingImageView.setVisibility(View.VISIBLE);
				animationDrawable.start();
				footTextView.setVisibility(View.GONE);
				// The listener is called only after the footer is shown, so a noMore() inside it
				// keeps its end text.
				onLadMore();
				break;
			case FootView_Gone:
				removeMFooterView();
				// The footer row stays in the list and is only hidden, so its count stays in the
				// adapter.
				footView.setVisibility(View.GONE);
				footviewState = FootView_Gone;
				break;
			case FootView_NoMore:
				footviewState = FootView_NoMore;
				addMFootView();
				footView.setVisibility(View.VISIBLE);
				loadingImageView.setVisibility(View.GONE);
				footTextView.setVisibility(View.VISIBLE);
				footTextView.setText("The End");
				// Blocks all later loads until setNoMore(false).
				isNoMore = true;
				break;

			default:
				break;
		}
	}
	/* 通知监听器加载更多 */
	public void onLadMore() {
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}

	public interface LoadMoreListener {

		public void onLoadMore();
	}

	/**
	 * Meant to be called when a load ends, so the state leaves loading and the next bottom scroll
	 * can load again.
	 */
	public void completeLoadMore() {
		updateListView(FootView_Gone);
	}

	public void noMore() {
		updateListView(FootView_NoMore);
	}

	public void setNoMore(boolean noMore) {
		isNoMore = noMore;
	}

}
