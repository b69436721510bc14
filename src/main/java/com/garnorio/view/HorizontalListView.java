/*
 * Creates one child per adapter item, all at once, and lays them side by side from the left
 * padding. Scrolling shifts every child by one offset, and no views are recycled. A new adapter or
 * a data change sets a dirty flag, and the next measure or layout rebuilds all children from the
 * adapter, measures them, clamps the offset and places them. Touches reach the children first and
 * then a gesture detector: its scrolls move the offset, and its taps report the item under the
 * finger.
 */
package com.garnorio.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表: lays the adapter's views side by side in one row, scrolls sideways by touch, and a
 * tap calls the item-click listener with the tapped position.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	// 已向左滚动的距离
	private int mOffset = 0;
	private boolean mDataChanged = true;
	private GestureDetector mGesture;

	/**
	 * Either notification marks the children as stale and asks for a new pass; the rebuild itself
	 * happens in onMeasure or onLayout, not here.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, mOnGesture);
		mGesture.setIsLongpressEnabled(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Moves the observer from the old adapter to the new one, so the old adapter no longer
		// triggers rebuilds. A null adapter leaves the view empty after the next pass, and the
		// offset goes back to the start.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * 重新生成全部子项
	 */
	private void fillChildren() {
		removeAllViewsInLayout();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// getView gets null as convertView every time, so no view is reused from one
				// rebuild to the next.
				View child = mAdapter.getView(i, null, this);
				ViewGroup.LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				}
				addViewInLayout(child, -1, params, true);
			}
		}
		mDataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mDataChanged) {
			fillChildren();
		}
		// The measured width is the parent's offer, not the sum of the items. The height is the
		// tallest item plus padding, limited by the spec: for example, items 40 and 56 high with
		// padding 8 top and bottom under AT_MOST 100 give 72.
		int maxHeight = measureItems(heightMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	/**
	 * Measures each item at its own width; an item without a fixed height takes the row's height
	 * when that is exact. Answers the tallest item's height.
	 */
	private int measureItems(int heightMeasureSpec) {
		boolean exactHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY;
		// The spec's size less the vertical padding, clamped at zero so that large padding cannot
		// give a negative height.
		int innerHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is measured exactly. A wrap or match width is measured unbounded, so a
			// match_parent item gets its content width.
			int widthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int heightSpec;
			if (params.height >= 0) {
				heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
			} else if (exactHeight) {
				heightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
			} else {
				heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			child.measure(widthSpec, heightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		return maxHeight;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Data that changed after the last measure is rebuilt here and measured against the actual
		// height, so the new children have sizes before positionChildren uses them.
		if (mDataChanged) {
			fillChildren();
			measureItems(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		}
		// Clamps the offset into 0..getMaxOffset, because a shorter list or a wider view can leave
		// the old offset past the end.
		mOffset = Math.max(0, Math.min(mOffset, getMaxOffset()));
		positionChildren();
	}

	private int getMaxOffset() {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getMeasuredWidth();
		}
		// Total item width minus the inner width, or zero when the items fit. For example, items
		// summing to 900 in a 360 wide view with padding 10 on each side give 900 − 340 = 560.
		return Math.max(0, total - (getWidth() - getPaddingLeft() - getPaddingRight()));
	}

	private void positionChildren() {
		// Starts at the left padding shifted left by the offset; children outside the visible area
		// are still laid out.
		int x = getPaddingLeft() - mOffset;
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The children see the event first. The gesture detector sees it too, whatever the
		// children return, and the two results are OR-ed.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	private GestureDetector.SimpleOnGestureListener mOnGesture = new GestureDetector.SimpleOnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			// Claiming the down lets the detector receive the moves and the up that follow.
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceX is positive when the finger moves left, which raises the offset and brings
			// later items into view; the sum is clamped as in onLayout.
			mOffset = Math.max(0, Math.min(mOffset + (int) distanceX, getMaxOffset()));
			positionChildren();
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.getHitRect(rect);
				// Hit rects and the event's x and y are both in this view's coordinates. The first
				// child that contains the point gets the click, with its adapter position and id.
				if (rect.contains((int) e.getX(), (int) e.getY())) {
					performItemClick(child, i, mAdapter.getItemId(i));
					break;
				}
			}
			return true;
		}
	};
}
