/*
 * Shows coupons as single-choice rows, with at most one row checked at a time. The selected index
 * lives here rather than in the ListView. A tap stores the row's index, redraws every row so only
 * that one is checked, and then passes the coupon to the BackCall. setDatas resets the choice to
 * the first row.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.almefen.util.BackCall;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Coupons to pay with, one of them checked (the first, "no coupon", at the start). Only the first
 * dataLength rows are shown; tapping a row checks it and hands its coupon to the BackCall.
 */
public class CouponListAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<JSONObject> datas;
	/**
	 * Caps the rows shown. For example, 10 coupons with dataLength 3 show only the first 3. The
	 * default of MAX_VALUE shows them all.
	 */
	private int dataLength = Integer.MAX_VALUE;
	private int selected = 0;
	private BackCall call;

	public CouponListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setDatas(ArrayList<JSONObject> datas) {
		this.datas = datas;
		// A new list always starts with row 0 checked.
		selected = 0;
	}

	public void setDataLength(int dataLength) {
		this.dataLength = dataLength;
	}

	public void setCall(BackCall call) {
		this.call = call;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : Math.min(dataLength, datas.size());
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
		}
		final JSONObject coupon = datas.get(position);
		// The root of simple_list_item_single_choice is itself a CheckedTextView, so the row is
		// cast directly.
		CheckedTextView text = (CheckedTextView) convertView;
		String fee = coupon.optString("COUPON_FEE", "0");
		// Adds the discount only when the fee is neither "0" nor empty. For example, a fee of "5"
		// gives "name  -￥5", while "0" gives just the name.
		text.setText(coupon.optString("COUPON_NAME", "") + ("0".equals(fee) || fee.length() == 0 ? "" : "  -￥" + fee));
		text.setChecked(position == selected);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selected = position;
				notifyDataSetChanged();
				if (call != null) {
					// The key handed to the BackCall is android.R.id.text1, so the receiver tells
					// coupon picks apart by that id.
					call.deal(android.R.id.text1, coupon);
				}
			}
		});
		return convertView;
	}
}
