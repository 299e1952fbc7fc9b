/*
 * Shows each order item as a row with an icon, name and fee, reusing row views through a
 * ViewHolder kept in the view's tag. The item list, inflater and context come from MyBaseAdapter.
 * The icon is looked up by the item's MA_PARENT in the map that the constructor fetches once.
 */
package com.almefen.orders.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.util.Utils;

import org.json.JSONObject;

public class OrderListAdapter extends MyBaseAdapter {

	private JSONObject icon;

	public OrderListAdapter(Context context) {
		super(context);
		this.icon = Utils.upkeepDetailLogo();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject item = datas.get(position);
		ViewHolder holder = null;
		View view = convertView;
		if (view == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.order_detl_item, null);
			holder.iv_icon = (ImageView) view.findViewById(R.id.iv_icon);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_fee = (TextView) view.findViewById(R.id.tv_fee);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// optString yields "" for a missing key, so an item without PREPAY_TOTAL shows just "¥".
		String maName = item.optString("MA_NAME");
		String fee = item.optString("PREPAY_TOTAL");
		String ma_parent = item.optString("MA_PARENT");
		holder.tv_name.setText(maName);
		holder.tv_fee.setText("¥" + fee);
		// optInt falls back to R.drawable.baoyangdt when MA_PARENT has no int entry in the map.
		holder.iv_icon.setImageDrawable(mContext.getResources().getDrawable(
				this.icon.optInt(ma_parent, R.drawable.baoyangdt)));
		return view;
	}

	class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_fee;
	}
}
