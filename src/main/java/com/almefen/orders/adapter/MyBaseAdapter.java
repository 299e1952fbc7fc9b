/*
 * Base for order list adapters that keeps its rows as JSONObjects in a list it owns. Subclasses
 * supply getView using mContext and inflater. setTopData replaces all rows and addItemLast appends
 * a page; both refresh the list.
 */
package com.almefen.orders.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表适配器的基类: setTopData 换掉全部数据, addItemLast 加到末尾.
 */
public abstract class MyBaseAdapter extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater inflater;
	/**
	 * Owned by the adapter: both setters copy into it, so later changes to a caller's list don't
	 * show up.
	 */
	protected List<JSONObject> datas = new ArrayList<JSONObject>();

	public MyBaseAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * list must not be null; an empty list clears the adapter.
	 */
	public void setTopData(ArrayList<JSONObject> list) {
		datas.clear();
		datas.addAll(list);
		notifyDataSetChanged();
	}

	public void addItemLast(ArrayList<JSONObject> list) {
		datas.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Throws for a position outside 0 to getCount() - 1.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
