/*
 * Makes every adapter item a child in onLayout, reusing views by position. Children are measured
 * to the view's height and placed side by side, starting mOffsetX pixels left of the padding.
 * Dragging changes mOffsetX within [0, mMaxOffsetX] and requests a new layout that shifts the
 * children; mMaxOffsetX is recomputed from the total width at each layout. Adapter changes request
 * layout through the registered observer, and taps are hit-tested against the children and
 * reported as item clicks.
 */
package com.almefen.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list laid out from left to right (a strip of a few images), dragged sideways; a tap on an item
 * goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	/**
	 * Pixels the strip is dragged left; 0 puts the first item at the left padding.
	 */
	private int mOffsetX = 0;
	/**
	 * Set by onLayout; it is 0 before the first layout, so a drag cannot move the strip until
	 * then.
	 */
	private int mMaxOffsetX = 0;
	private final GestureDetector mGesture;
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left; e.g. offset 100, max 150 and
				// distance 80 give 150.
				mOffsetX = Math.max(0, Math.min(mMaxOffsetX, mOffsetX + (int) distanceX));
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Child i is item i, since onLayout keeps the children in adapter order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left, and old children are dropped so none is passed to it
		// as convertView.
		mOffsetX = 0;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// When the height is not fixed, only the first item is measured, and its height plus
		// padding is used.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			View first = mAdapter.getView(0, null, this);
			measureItem(first, MeasureSpec.UNSPECIFIED);
			setMeasuredDimension(getMeasuredWidth(), first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom());
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = i < getChildCount() ? getChildAt(i) : null;
			View view = mAdapter.getView(i, child, this);
			// A returned view that differs takes the old child's index, keeping child i = item i.
			if (view != child) {
				if (child != null) {
					removeViewInLayout(child);
				}
				LayoutParams params = view.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(view, i, params, true);
			}
		}
		while (getChildCount() > count) {
			removeViewInLayout(getChildAt(count));
		}
		int height = bottom - top - getPaddingTop() - getPaddingBottom();
		int x = getPaddingLeft() - mOffsetX;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			measureItem(child, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + height);
			x += child.getMeasuredWidth();
		}
		// x + mOffsetX is the content's right end at offset 0; e.g. no padding and 900 px of items
		// in a 600 px view give 300.
		mMaxOffsetX = Math.max(0, x + mOffsetX + getPaddingRight() - (right - left));
	}

	private static void measureItem(View child, int heightSpec) {
		LayoutParams params = child.getLayoutParams();
		// Only a fixed width above 0 is exact; 0, WRAP_CONTENT and MATCH_PARENT let the child pick
		// its width, and a fixed height replaces heightSpec.
		int width = params != null && params.width >= 0 ? params.width : 0;
		child.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				params != null && params.height >= 0 ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY) : heightSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		super.dispatchTouchEvent(ev);
		// Children see each event first; the detector's result then decides whether this view
		// keeps the gesture.
		return mGesture.onTouchEvent(ev);
	}
}
