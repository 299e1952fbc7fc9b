/*
 * Draws tab titles over a ViewPager, along with an underline and red dots. init builds one
 * equal-width TextView per TabInfo and wires each tap to the pager. onSwitched recolors the
 * titles, and onScrolled stores the pager's scroll offset. dispatchDraw then turns that offset
 * into the underline's position and draws dots for tabs flagged hasShowDot. init must run before
 * drawing matters, because dispatchDraw reads mPager whenever tabs exist.
 */
package com.almefen.myOrders.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;

import java.util.List;

/**
 * Row of tab titles over a ViewPager: a tap shows that page, the line under the titles follows the
 * pager's scroll, and a tab whose TabInfo has hasShowDot carries a red dot.
 */
public class TitleIndicator extends LinearLayout {
	private List<TabInfo> mTabs;
	private ViewPager mPager;
	/**
	 * Pager scroll offset in pixels, last given to onScrolled; dispatchDraw maps it onto the title
	 * row.
	 */
	private int mCurrentScroll = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Lets this layout draw itself, since the underline and dots are painted here.
		setWillNotDraw(false);
	}

	/**
	 * Calls may repeat: removeAllViews drops the old titles first. tabs and pager must not be
	 * null.
	 */
	public void init(int style, int currentTab, List<TabInfo> tabs, ViewPager pager) {
		removeAllViews();
		mTabs = tabs;
		mPager = pager;
		for (int i = 0; i < tabs.size(); i++) {
			// Final copy of the loop index for the click listener.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(tabs.get(i).getName());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
				}
			});
			// Width 0 with weight 1 gives each title an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Colors the starting tab and triggers a redraw.
		onSwitched(currentTab);
	}

	public void onSwitched(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(
					i == position ? R.color.orange_text : R.color.black));
		}
		invalidate();
	}

	public void onScrolled(int scrollX) {
		mCurrentScroll = scrollX;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mTabs == null || mTabs.isEmpty()) {
			return;
		}
		// Example: a 720 px row with 3 tabs gives tabWidth 240.
		float tabWidth = getWidth() / (float) mTabs.size();
		int pageWidth = mPager.getWidth() + mPager.getPageMargin();
		// Scales pager pixels to row pixels: scroll 1080 with pageWidth 1080 and tabWidth 240
		// gives left 240, under the second tab. Before the pager is laid out, pageWidth is 0 and
		// the current item is used instead.
		float left = pageWidth > 0 ? mCurrentScroll * tabWidth / pageWidth : mPager.getCurrentItem() * tabWidth;
		// 2 dp in pixels; it is the underline thickness, and doubled it becomes the dot radius.
		float line = getResources().getDisplayMetrics().density * 2;
		mPaint.setColor(getResources().getColor(R.color.orange_text));
		canvas.drawRect(left, getHeight() - line, left + tabWidth, getHeight(), mPaint);
		mPaint.setColor(Color.RED);
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).hasShowDot) {
				// Center at 80% across tab i, a quarter of the height down: tab 1 with tabWidth
				// 240 gives x 432.
				canvas.drawCircle(tabWidth * (i + 0.8f), getHeight() * 0.25f, line * 2, mPaint);
			}
		}
	}
}
