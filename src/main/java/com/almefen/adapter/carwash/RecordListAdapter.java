/*
 * Lists a car's upkeep records from a JSONArray in two-line rows: PROV_NAME on top and
 * ASK_SRV_TIME_START below. It shows nothing until setDatas is given an array, and the caller
 * refreshes the list after setting it.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upkeep records of a car: the merchant (PROV_NAME) over the service time (ASK_SRV_TIME_START).
 */
public class RecordListAdapter extends BaseAdapter {
	private Context ctx;
	private JSONArray datas;

	public RecordListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so no row is bound before setDatas.
		return datas == null ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		return datas.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		// optJSONObject and optString return defaults, not exceptions, for a missing key. A
		// missing field shows as an empty line.
		JSONObject item = datas.optJSONObject(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(item.optString("PROV_NAME", ""));
		((TextView) convertView.findViewById(android.R.id.text2)).setText(item.optString("ASK_SRV_TIME_START", ""));
		return convertView;
	}
}
