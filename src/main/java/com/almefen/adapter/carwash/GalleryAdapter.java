/*
 * Shows one square, centre-cropped image for each entry of a JSONArray, loaded from the entry's
 * "PATH" through Universal Image Loader. The rows are built in code, with no layout file.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

/**
 * Strip of repair photos: one square image for each entry's PATH.
 */
public class GalleryAdapter extends BaseAdapter {
	private Context ctx;
	private JSONArray datas;

	public GalleryAdapter(Context ctx, JSONArray datas) {
		this.ctx = ctx;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw array element, which may be any JSON value, unlike getView, which reads
		// it as an object.
		return datas.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// The side is 80 dp converted to pixels. For example, a density of 2.0 gives a 160 ×
			// 160 square.
			int size = (int) (80 * ctx.getResources().getDisplayMetrics().density);
			imageView = new ImageView(ctx);
			imageView.setLayoutParams(new Gallery.LayoutParams(size, size));
			imageView.setPadding(4, 4, 4, 4);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// A recycled ImageView is handed to displayImage again, and the loader replaces the image
		// it showed before.
		ImageLoader.getInstance().displayImage(datas.optJSONObject(position).optString("PATH", ""), imageView);
		return imageView;
	}
}
