/*
 * Adapter for TimeItem slots with a single selection. changeSelection moves the selected flag
 * between positions and redraws. getView enables clickable slots and gives them a selected or
 * normal background and text color, while non-clickable slots get a plain background.
 */
package com.almefen.myOrders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almefen.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SelectTimeAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty; setDatas stores the caller's list, and changeSelection then updates the flags
	 * on those same TimeItem objects.
	 */
	private ArrayList<TimeItem> datas = new ArrayList<TimeItem>();
	private LayoutInflater infalter;

	public SelectTimeAdapter(Context c) {
		infalter = (android.view.LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
	}

	public void setDatas(ArrayList<TimeItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public TimeItem getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * With old 2 and new 5, item 2 becomes unselected, item 5 becomes selected and the list
	 * redraws. When both positions are equal, it only sets the flag if the item is not already
	 * selected, so tapping a selected slot again never deselects it. isClickable is not checked
	 * here, and both positions must be valid indices.
	 */
	public void changeSelection(View v, int oldPosition, int newPosition) {
		if (oldPosition != newPosition) {
			datas.get(oldPosition).isSeleted = false;
			datas.get(newPosition).isSeleted = true;
			notifyDataSetChanged();
		} else {
			if (!datas.get(oldPosition).isSeleted) {
				datas.get(oldPosition).isSeleted = true;
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TimeItem item = datas.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.tv, null);
			holder = new ViewHolder();
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item.isClickable) {
			holder.tv_time.setEnabled(true);
		} else {
			holder.tv_time.setEnabled(false);
		}
		if (item.isClickable) {
			if (item.isSeleted) {
				holder.tv_time
						.setBackground(mContext.getResources().getDrawable(
								R.drawable.checked_bg));
				holder.tv_time.setTextColor(mContext.getResources().getColor(
						R.color.orange_text));
			} else {
				holder.tv_time
						.setBackground(mContext.getResources().getDrawable(
								R.drawable.normal_bg));
				holder.tv_time.setTextColor(mContext.getResources().getColor(
						R.color.gray));
			}
		} else {
			// Non-clickable slots get only a flat background color; the disabled state comes from
			// setEnabled(false) above.
			holder.tv_time
					.setBackgroundColor(mContext.getResources().getColor(R.color.bg));
		}
		holder.tv_time.setText(item.time);
		return convertView;
	}

	public class ViewHolder {
		TextView tv_time;
	}
}
