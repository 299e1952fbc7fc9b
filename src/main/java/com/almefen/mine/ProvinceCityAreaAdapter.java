/*
 * Lists province, city or district entries from a JSONArray and shows each entry's CONTENT in a
 * single-line row. setDatas does not refresh the list, so the caller calls notifyDataSetChanged
 * afterwards.
 */
package com.almefen.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.json.JSONArray;

/**
 * 省/市/区列表: 每行一个 {SID, CONTENT}, 显示 CONTENT; getItem 返回该行的 JSONObject.
 */
public class ProvinceCityAreaAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts as an empty array, and setDatas turns null into an empty array. getCount therefore
	 * never sees null.
	 */
	private JSONArray datas = new JSONArray();

	public ProvinceCityAreaAdapter(Context context) {
		mContext = context;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas == null ? new JSONArray() : datas;
	}

	@Override
	public int getCount() {
		return datas.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row's JSONObject so the caller can read its SID and CONTENT. optJSONObject
		// returns null for an entry that is not an object.
		return datas.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The root of simple_list_item_1 is itself a TextView, so the row is cast directly.
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(datas.optJSONObject(position).optString("CONTENT", ""));
		return convertView;
	}
}
