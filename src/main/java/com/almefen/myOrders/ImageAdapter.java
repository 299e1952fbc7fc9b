/*
 * Backs a grid of photos from a JSONArray of objects, one cell per entry. Each cell reuses the
 * inflated item layout and hands the URL to the shared image loader, which fills the ImageView
 * with a center crop.
 */
package com.almefen.myOrders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Photo grid over a JSONArray whose entries give the image URL as PATH or as IMAGE.
 */
public class ImageAdapter extends BaseAdapter {
	private Context ctx;
	private JSONArray datas;

	public ImageAdapter(Context ctx, JSONArray datas) {
		this.ctx = ctx;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null array shows an empty grid.
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		// opt returns null for an out-of-range position instead of throwing.
		return datas.opt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled cell is passed in; recycled cells keep their
			// ImageView and just get a new URL.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.orders_comments_gridview_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.iv_select_image);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		JSONObject item = datas.optJSONObject(position);
		// PATH wins; IMAGE is used only when PATH is absent, e.g. {"IMAGE":"a.jpg"} loads "a.jpg",
		// and an entry with neither key loads "".
		ImageLoader.getInstance().displayImage(item.optString("PATH", item.optString("IMAGE", "")), image);
		return convertView;
	}
}
