package com.almefen.picturedetail;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * ViewPager of zoomable images: a zoomed image keeps the horizontal drag until it reaches its edge,
 * and each selected page is reported to the OnPageSelectedListener.
 */
public class ImageViewTouchViewPager extends ViewPager {
	private OnPageSelectedListener mOnPageSelectedListener;

	public ImageViewTouchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This is the pager's only page-change listener. Another setOnPageChangeListener call
		// would replace it and silence OnPageSelectedListener.
		setOnPageChangeListener(new SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mOnPageSelectedListener != null) {
					mOnPageSelectedListener.onPageSelected(position);
				}
			}
		});
	}

	public void setOnPageSelectedListener(OnPageSelectedListener listener) {
		mOnPageSelectedListener = listener;
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof ImageViewTouch) {
			// True while the zoomed image can still move by dx, so the pager leaves the drag to
			// it. At the image's edge the pager takes over and turns the page.
			return ((ImageViewTouch) v).canScroll(dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}

	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}
}
