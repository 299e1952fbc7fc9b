/*
 * Grid adapter that shows one square image per string in its list, loading each through Universal
 * Image Loader's shared instance. setData replaces the list and redraws the grid.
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
import com.almefen.myOrders.widget.SquareImageView;

import java.util.ArrayList;

public class OrdersCommentsDetailGridViewAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<String> imagePathStrings;

	public OrdersCommentsDetailGridViewAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		// Starts empty, so the grid shows nothing until setData supplies paths.
		imagePathStrings = new ArrayList<String>();
	}

	public void setData(ArrayList<String> _imagePathStrings) {
		imagePathStrings = _imagePathStrings;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imagePathStrings.size();
	}

	@Override
	public Object getItem(int position) {
		return imagePathStrings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.orders_comments_gridview_item, null);
			holder = new ViewHolder();
			holder.iv_select_image = (SquareImageView) convertView
					.findViewById(R.id.iv_select_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Each bind sets center-crop scaling and asks ImageLoader to display this position's path,
		// so a recycled view is given the new image.
		String filePathString = imagePathStrings.get(position);
		holder.iv_select_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(filePathString,
				holder.iv_select_image);

		return convertView;
	}

	class ViewHolder {
		SquareImageView iv_select_image;
	}

}
