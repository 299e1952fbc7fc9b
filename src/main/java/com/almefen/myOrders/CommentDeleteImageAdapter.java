/*
 * Feeds a ViewPager one ImageView per picked photo path and loads each image through Universal
 * Image Loader. addData installs the caller's list and asks for a redraw. Forcing POSITION_NONE
 * makes every page rebuild, so a shortened list never leaves a stale page behind.
 */
package com.almefen.myOrders;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages the picked photos. It shows the caller's own list, so after the caller removes a photo
 * notifyDataSetChanged redraws every page.
 */
public class CommentDeleteImageAdapter extends PagerAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount is 0 until addData is called.
	 */
	private ArrayList<String> paths = new ArrayList<String>();

	public CommentDeleteImageAdapter(Context context) {
		mContext = context;
	}

	public void addData(ArrayList<String> paths) {
		this.paths = paths;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// addData(null) is tolerated here and shows no pages.
		return paths == null ? 0 : paths.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Makes the pager destroy and re-create every page on notifyDataSetChanged; without it a
		// removed photo's page would stay on screen.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Loads asynchronously, so the page appears first and the image fills in later.
		ImageLoader.getInstance().displayImage(paths.get(position), imageView);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
