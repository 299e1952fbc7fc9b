/*
 * Lists a merchant's combos from a JSONArray as name and "￥" prepaid total in two-line rows. The
 * row whose SID equals currentSid is coloured orange_text and the others black. setDatas does not
 * refresh the list, so the caller calls notifyDataSetChanged afterwards.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almefen.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Upkeep combos of a merchant to swap to: name and prepaid price, the current combo (by SID) in
 * orange.
 */
public class ComboReplaceAdapter extends BaseAdapter {
	private Context ctx;
	private String currentSid;
	private JSONArray datas;

	public ComboReplaceAdapter(Context ctx, String currentSid) {
		this.ctx = ctx;
		this.currentSid = currentSid;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A count of zero until setDatas is given a non-null array, which keeps getView from
		// touching a null array.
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
		JSONObject item = datas.optJSONObject(position);
		TextView name = (TextView) convertView.findViewById(android.R.id.text1);
		name.setText(item.optString("PDU_NAME", ""));
		// The colour is set on every bind, so a recycled orange row goes back to black. If
		// currentSid is null, equals fails for every row and all rows are black.
		name.setTextColor(ctx.getResources().getColor(
				item.optString("SID", "").equals(currentSid) ? R.color.orange_text : R.color.black));
		((TextView) convertView.findViewById(android.R.id.text2)).setText("￥" + item.optString("PREPAY_TOTAL", ""));
		return convertView;
	}
}
