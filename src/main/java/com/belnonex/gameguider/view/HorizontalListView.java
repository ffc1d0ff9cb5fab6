/*
 * The adapter's observer only sets dataChanged and requests a layout. The next onMeasure then
 * rebuilds all children through fillChildren, measures each at its natural width and records
 * contentWidth. onLayout, clamp and the fling bounds all take their scroll limit from
 * contentWidth. Scrolling moves this view's own scrollX, by drags in onTouchEvent and by the
 * OverScroller in computeScroll. Because onInterceptTouchEvent takes every touch, clickAt() finds
 * tapped items by x position.
 */
package com.belnonex.gameguider.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * AdapterView that lays out every adapter item side by side in one row and scrolls it sideways
 * (drag and fling). All items are built on each data change, reusing the previous item views as
 * convertView, which suits short lists such as a category strip. A tap on an item goes to the
 * OnItemClickListener with the adapter position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Set by setAdapter and by the observer; cleared only when fillChildren has rebuilt the
	 * children.
	 */
	private boolean dataChanged;
	private final OverScroller scroller;
	private final int touchSlop, minFling, maxFling;
	private VelocityTracker velocityTracker;
	private float downX, lastX;
	private boolean dragging;
	/**
	 * Left and right padding plus the measured widths of all children, as of the last onMeasure.
	 */
	private int contentWidth;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		ViewConfiguration config = ViewConfiguration.get(context);
		touchSlop = config.getScaledTouchSlop();
		minFling = config.getScaledMinimumFlingVelocity();
		maxFling = config.getScaledMaximumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter always starts scrolled to the beginning.
		scrollTo(0, 0);
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void fillChildren() {
		// The current children are snapshotted before removal. Old child i is offered as
		// convertView for position i, so views are reused by position only, whatever their type.
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, i < old.size() ? old.get(i) : null, this);
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			}
			// Added without requesting another layout, since this runs inside onMeasure.
			addViewInLayout(child, -1, lp, true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (dataChanged) {
			fillChildren();
		}
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Example: for an EXACTLY 120 height spec with top and bottom padding of 10 each, children
		// get AT_MOST 100. Under an UNSPECIFIED parent they are unconstrained.
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - verticalPadding), MeasureSpec.AT_MOST);
		int totalWidth = getPaddingLeft() + getPaddingRight();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			// The child's width is never limited by this view's width, so the row can grow wider
			// than the view and scroll. Only a positive fixed width is exact; MATCH_PARENT and
			// WRAP_CONTENT, both negative, measure unspecified.
			int widthSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec = lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY) : childHeightSpec;
			child.measure(widthSpec, heightSpec);
			totalWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		contentWidth = totalWidth;
		// resolveSize caps the reported width to the spec, while contentWidth keeps the full row
		// width for scrolling.
		setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec),
				resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		// The scroll position is re-clamped because the content may have shrunk. Example:
		// contentWidth 500 and width 300 give a maximum of 200, so a scrollX of 250 becomes 200.
		scrollTo(clamp(getScrollX()), 0);
	}

	private int maxScroll() {
		// Zero when the whole row fits, which disables both dragging and flinging.
		return Math.max(0, contentWidth - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	/** All touches come here: item views only show, taps are found by position. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A down stops any running fling, so the finger catches the row where it is.
			scroller.forceFinished(true);
			downX = lastX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
				if (getParent() != null) {
					// Once a sideways drag starts, ancestors such as a refresh layout are kept
					// from taking over the rest of the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			if (dragging) {
				// Moving the finger left raises scrollX. Example: with lastX 100 and a new x of 90
				// the row scrolls 10 pixels further, clamped to the range from 0 to maxScroll.
				scrollTo(clamp(getScrollX() + (int) (lastX - ev.getX())), 0);
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000, maxFling);
				// The velocity is in pixels per second, capped at maxFling. It is negated because
				// a finger moving right must lower scrollX.
				int velocity = (int) -velocityTracker.getXVelocity();
				if (Math.abs(velocity) > minFling) {
					// The fling stays within 0 to maxScroll; computeScroll then applies each step.
					scroller.fling(getScrollX(), 0, velocity, 0, 0, maxScroll(), 0, 0);
					postInvalidateOnAnimation();
				}
			} else {
				// Adding scrollX turns the view-relative touch x into content coordinates, which
				// is where the children are laid out.
				clickAt((int) ev.getX() + getScrollX());
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			// ACTION_UP falls through to here, so the tracker is released at the end of every
			// gesture, finished or cancelled.
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		default:
			break;
		}
		return true;
	}

	private void clickAt(int x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child order matches adapter positions because fillChildren adds them in order. A tap
			// in padding or past the last item clicks nothing.
			if (x >= child.getLeft() && x < child.getRight()) {
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}

	@Override
	public void computeScroll() {
		// Called while drawing; it keeps requesting frames until the scroller reports the fling
		// done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidateOnAnimation();
		}
	}
}
