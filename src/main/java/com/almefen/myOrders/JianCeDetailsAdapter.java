/*
 * Binds a list of JSON items to rows that show a name, a colored status icon and a result text.
 * setDatas swaps in a new list and triggers a redraw, and getView reuses recycled rows through a
 * ViewHolder kept in each row's tag. The item's "color" field selects the red branch, the yellow
 * branch, or a green fallback for any other value.
 */
package com.almefen.myOrders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class JianCeDetailsAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 until setDatas runs; setDatas then stores the caller's
	 * list reference itself.
	 */
	private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();
	private LayoutInflater infalter;

	public JianCeDetailsAdapter(Context c) {
		infalter = (android.view.LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = c;
	}

	public void setDatas(ArrayList<JSONObject> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject item = datas.get(position);
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// three child views are cached in a holder stored as the view's tag.
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.jiance_list_item, null);
			holder = new ViewHolder();
			holder.iv_result = (ImageView) convertView
					.findViewById(R.id.iv_result);
			holder.tv_result = (TextView) convertView
					.findViewById(R.id.tv_result);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_type.setText(item.optString("NAME"));
		// The red and yellow branches read their result text from the item's "OPTIONS" object
		// under the same key as the color, so such items are expected to carry an OPTIONS object.
		if ("red".equals(item.optString("color"))) {// 异常
			holder.iv_result.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.red1));
			holder.tv_result.setText(item.optJSONObject("OPTIONS").optString(
					"red"));
		} else if ("yellow".equals(item.optString("color"))) {// 警告
			holder.iv_result.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.yellow1));
			holder.tv_result.setText(item.optJSONObject("OPTIONS").optString(
					"yellow"));
		} else {// 正常
			holder.iv_result.setImageDrawable(mContext.getResources()
					.getDrawable(R.drawable.green1));
			holder.tv_result.setText("良好");
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so getView does not repeat findViewById on recycled rows.
	 */
	public class ViewHolder {
		ImageView iv_result;
		TextView tv_result;
		TextView tv_type;
	}
}
