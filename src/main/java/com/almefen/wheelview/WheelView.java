/*
 * Draws adapter items itself in onDraw instead of holding child views. Each frame, the rows around
 * currentItem are fetched, measured, laid out and translated so the current one sits in the center
 * band. A drag adds to offset; each time offset passes half a row, currentItem steps by one and
 * offset loses a full row, so the wheel settles on whole items. Releasing the finger sets offset
 * back to zero, and the observer registered with the adapter redraws on data changes.
 */
package com.almefen.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.almefen.wheelview.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of items from a WheelViewAdapter: dragging turns it, the item in the middle is the
 * current one, and the scrolling listeners hear when a drag starts and when it settles.
 */
public class WheelView extends View {
	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	/**
	 * Pixels dragged past currentItem, positive when the content moves up. It stays within half a
	 * row while items remain on that side, and is zero at rest.
	 */
	private float offset = 0;
	private float lastY;
	private boolean scrolling = false;
	private final int itemHeight;
	private final Paint paint = new Paint();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40 dp in pixels, truncated; e.g. density 1.5 gives 60.
		itemHeight = (int) (40 * getResources().getDisplayMetrics().density);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// Unregistering first stops the old adapter from redrawing this view.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Out of range: wraps round on a cyclic wheel, else ignored (as with no adapter).
	 */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		if (isCyclic) {
			// The double modulo also wraps negatives: -1 with 10 items gives ((-1 % 10) + 10) % 10
			// = 9.
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		currentItem = index;
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without an exact height, the wheel asks for visibleItems rows, e.g. 5 × 60 px = 300 px.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * visibleItems;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = itemsCount();
		float center = getHeight() / 2f;
		// One row beyond each half of the visible rows is drawn so partly scrolled rows show at
		// the edges; with 5 visible, i runs from -3 to 3.
		for (int i = -visibleItems / 2 - 1; count > 0 && i <= visibleItems / 2 + 1; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			View item = viewAdapter.getItem(index, null, null);
			item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			// The item has no parent, so it must be measured and laid out here before draw.
			item.layout(0, 0, getWidth(), itemHeight);
			canvas.save();
			// Row top = center − half a row + i rows − offset; e.g. height 300, row 60, i = 1,
			// offset 10: 150 − 30 + 60 − 10 = 170.
			canvas.translate(0, center - itemHeight / 2f + i * itemHeight - offset);
			item.draw(canvas);
			canvas.restore();
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, paint);
		canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = itemsCount();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Stops a scrolling parent from taking over the drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// A tap with no move fires neither listener.
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			offset += lastY - event.getY();
			lastY = event.getY();
			// Each half row of drag moves one item, e.g. with row 60 and offset 70 the wheel goes
			// to the next item and offset becomes 10. A non-cyclic wheel stops at its last item.
			while (count > 0 && offset > itemHeight / 2f && (isCyclic || currentItem < count - 1)) {
				setCurrentItem(currentItem + 1);
				offset -= itemHeight;
			}
			while (count > 0 && offset < -itemHeight / 2f && (isCyclic || currentItem > 0)) {
				setCurrentItem(currentItem - 1);
				offset += itemHeight;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Any leftover partial drag is dropped, so the current item snaps back to the center.
			offset = 0;
			invalidate();
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingFinished(this);
				}
			}
			break;
		}
		return true;
	}
}
