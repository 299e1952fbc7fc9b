package com.almefen.adapter.carwash;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Alphabetic list (car brands, cities) sorted by each item's "letter": the first item of a letter
 * carries the letter as a heading. The name is NODE_TEXT (brand) or CONTENT (city), with the logo
 * at PATH when there is one.
 */
public class SelectTrademarkAdapter extends BaseAdapter {
	private Context ctx;
	private List<JSONObject> datas = new ArrayList<JSONObject>();

	public SelectTrademarkAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setDatas(List<JSONObject> datas) {
		// Unlike updateListView, this does not refresh the list.
		this.datas = datas;
	}

	public void updateListView(List<JSONObject> list) {
		this.datas = list;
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

	private static char sectionOf(JSONObject item) {
		// A missing or empty letter falls under '#', the same as the SideBar's last entry.
		String letter = item.optString("letter", "#");
		return letter.length() == 0 ? '#' : Character.toUpperCase(letter.charAt(0));
	}

	/**
	 * Position of the first item whose letter is the given one (either case), or -1.
	 */
	public int getPositionForSection(char section) {
		// This is a linear scan. getView calls it for every row, so binding one row costs O(n).
		for (int i = 0; i < getCount(); i++) {
			if (sectionOf(datas.get(i)) == Character.toUpperCase(section)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_select_trademark, parent, false);
		}
		JSONObject item = datas.get(position);
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		ImageView logo = (ImageView) convertView.findViewById(R.id.logo_iv);
		TextView title = (TextView) convertView.findViewById(R.id.title);
		// This relies on datas being sorted by letter: the heading appears only on the first item
		// of each letter.
		boolean first = position == getPositionForSection(sectionOf(item));
		catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		catalog.setText(String.valueOf(sectionOf(item)));
		// Brands carry NODE_TEXT; other items fall back to CONTENT.
		title.setText(item.optString("NODE_TEXT", item.optString("CONTENT", "")));
		String path = item.optString("PATH", "");
		// Visibility is set on every bind so a recycled row does not keep another item's logo
		// slot.
		logo.setVisibility(TextUtils.isEmpty(path) ? View.GONE : View.VISIBLE);
		if (!TextUtils.isEmpty(path)) {
			ImageLoader.getInstance().displayImage(path, logo);
		}
		return convertView;
	}
}
