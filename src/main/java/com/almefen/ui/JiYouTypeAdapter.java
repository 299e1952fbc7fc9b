/*
 * Shows engine-oil brand names in a grid of centered text cells. setItemTop installs the names,
 * and setCurrentSelect marks one of them. getView colors the marked brand orange and all others
 * black, and each setter refreshes the grid.
 */
package com.almefen.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almefen.R;

import java.util.ArrayList;

/**
 * Grid of engine-oil brand names, the chosen brand in orange; getItem gives the name.
 */
public class JiYouTypeAdapter extends BaseAdapter {
	private Context ctx;
	private ArrayList<String> datas = new ArrayList<String>();
	/**
	 * null means nothing is marked, since equals(null) is false for every name.
	 */
	private String currentSelect;

	public JiYouTypeAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setCurrentSelect(String currentSelect) {
		this.currentSelect = currentSelect;
		notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself; a null list shows an empty grid.
	 */
	public void setItemTop(ArrayList<String> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// simple_list_item_1's root is a TextView; it is centered once at inflation and reused
			// after that.
			convertView = LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, parent, false);
			((TextView) convertView).setGravity(Gravity.CENTER);
		}
		TextView text = (TextView) convertView;
		text.setText(datas.get(position));
		// Recycled cells are recolored every time, e.g. with currentSelect "A", cell "A" turns
		// orange and a reused cell showing "B" turns black again.
		text.setTextColor(ctx.getResources().getColor(
				datas.get(position).equals(currentSelect) ? R.color.orange_text : R.color.black));
		return convertView;
	}
}
