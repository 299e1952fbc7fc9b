package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Header grid of the brand list for favourite brands. Nothing hands it any, so the grid stays
 * empty and the list starts with the letters.
 */
public class SelectTrademarkHeaderAdapter extends BaseAdapter {

	public SelectTrademarkHeaderAdapter(Context ctx) {
	}

	@Override
	public int getCount() {
		// Always empty, so the list never calls getItem or getView.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
