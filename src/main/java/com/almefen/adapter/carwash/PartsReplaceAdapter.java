/*
 * Lists candidate replacement parts from JSON records. Each row shows an image, a
 * brand/model/series line, the current price and the struck-through previous price, plus a check
 * mark on the part whose PRICE_ID equals the stored selection. setItemTop swaps in a new list and
 * redraws; setCurrentSelect only stores the id, so the mark moves on the next redraw.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class PartsReplaceAdapter extends BaseAdapter {

	private Context mContext;

	private ArrayList<JSONObject> mInfos;

	private LayoutInflater inflater;

	/**
	 * PRICE_ID of the chosen part; when it is null or empty, no row is marked.
	 */
	private String currentSelect;

	public PartsReplaceAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.mInfos = new ArrayList<JSONObject>();
	}

	public void setCurrentSelect(String price_id) {
		currentSelect = price_id;
	}

	public void setItemTop(ArrayList<JSONObject> datas) {
		mInfos = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		final JSONObject object = mInfos.get(position);
		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.parts_replace_listview_item, null);
			viewHolder.iv_logo = (ImageView) view.findViewById(R.id.iv_logo);
			viewHolder.tv_message = (TextView) view.findViewById(R.id.tv_message);
			viewHolder.tv_fee = (TextView) view.findViewById(R.id.tv_fee);
			viewHolder.tv_old_fee = (TextView) view.findViewById(R.id.tv_old_fee);
			viewHolder.selected_iv = (ImageView) view.findViewById(R.id.selected_iv);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		ImageLoader.getInstance().displayImage(object.optString("BOM_PATH"), viewHolder.iv_logo);
		// Brand and model are separated by two tabs, and model and series by one.
		viewHolder.tv_message.setText(object.optString("BOM_BRAND_NAME") + "\t\t" + object.optString("BOM_MODEL") + "\t" + object.optString("BOM_SERIES"));
		// optString yields an empty string when SHOW_PRICE is absent, so both price views are
		// hidden in that case as well.
		if (TextUtils.isEmpty(object.optString("SHOW_PRICE"))) {
			viewHolder.tv_fee.setVisibility(View.GONE);
			viewHolder.tv_old_fee.setVisibility(View.GONE);
		} else {
			viewHolder.tv_fee.setVisibility(View.VISIBLE);
			viewHolder.tv_old_fee.setVisibility(View.VISIBLE);
			// optInt turns the value into a whole number, so a SHOW_PRICE of 120 shows as "¥120"
			// and a missing or non-numeric VISIT_PRICE shows as "¥0".
			viewHolder.tv_fee.setText("¥" + object.optInt("SHOW_PRICE"));
			viewHolder.tv_old_fee.setText("¥" + object.optInt("VISIT_PRICE"));
			// setFlags replaces the paint's flags with strike-through plus anti-aliasing on every
			// bind, so the old price stays crossed out on recycled rows.
			viewHolder.tv_old_fee.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		String price_id = object.optString("PRICE_ID");
		// The emptiness check means no row is marked while nothing is selected, even rows whose
		// PRICE_ID is missing.
		if (!TextUtils.isEmpty(currentSelect) && currentSelect.equals(price_id)) {
			viewHolder.selected_iv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.selected_iv.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Static, so holders carry no reference to the adapter.
	 */
	static final class ViewHolder {
		ImageView iv_logo;
		TextView tv_message;
		TextView tv_fee;
		TextView tv_old_fee;
		ImageView selected_iv;
	}
}
