/*
 * Binds a list of AppInfo entries to item_market rows, each showing one app's icon and name. The
 * list is taken by reference, so the caller changes it and then calls notifyDataSetChanged.
 */
package com.almefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.utils.AppInfo;

import java.util.ArrayList;

/** 应用市场的图标和名称 */
public class MarketsAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AppInfo> datas;

	public MarketsAdapter(Context context, ArrayList<AppInfo> datas) {
		mContext = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view never calls getItem or getView for it.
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
		// Reuses a recycled row when there is one. The icon and the name are both set again below,
		// so no content from an earlier item stays on the row.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_market, parent, false);
		}
		AppInfo info = datas.get(position);
		((ImageView) convertView.findViewById(R.id.iv_icon)).setImageDrawable(info.icon);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(info.appName);
		return convertView;
	}
}
