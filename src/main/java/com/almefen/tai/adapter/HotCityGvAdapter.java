/*
 * Lists hot cities in a grid, one centered text cell per JSONArray entry, showing its CONTENT. The
 * data arrives later through setDatas, which refreshes the grid.
 */
package com.almefen.tai.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * Grid of hot cities: each cell the city's CONTENT; getItem gives the city's JSONObject.
 */
public class HotCityGvAdapter extends BaseAdapter {
	private Context ctx;
	private JSONArray datas;

	/**
	 * datas stays null until setDatas, and getCount returns 0 meanwhile.
	 */
	public HotCityGvAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		// optJSONObject returns null for an out-of-range or non-object entry.
		return datas.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1's root is a TextView, so the casts hold; gravity is set once per
			// inflated cell and kept when recycled.
			convertView = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, parent, false);
			((TextView) convertView).setGravity(Gravity.CENTER);
		}
		((TextView) convertView).setText(datas.optJSONObject(position).optString("CONTENT", ""));
		return convertView;
	}
}
