/*
 * Binds a JSONArray of part objects to rows of an inner list, one row per element, keeping a
 * ViewHolder in each row view's tag so that recycled views skip the view lookups. setDatas must be
 * called before the list asks for rows, and setLenth can force the row count. getView reads the
 * element at the row's position and fills the cached views. A row whose object lacks
 * BOM_BRAND_NAME is blanked, so a recycled view does not keep another row's text.
 */
package com.almefen.orders.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 2级列表
 */
public class OrderBomsListAdapter extends BaseAdapter {

	private JSONArray datas;
	/**
	 * Row-count override. When it is positive, getCount returns it instead of the array length.
	 */
	private int length;
	private Context ctx;

	public OrderBomsListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	public void setLenth(int datas) {
		this.length = datas;
	}

	public JSONArray getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		// A positive length wins even when it differs from datas.length(). Otherwise the nested
		// conditional reduces to datas.length(), so an empty array gives 0 rows.
		if (length > 0) {
			return length;
		} else {
			return datas.length() == 0 ? 0
					: ((datas.length() > 0) ? datas.length() : 0);
		}

	}

	@Override
	public Object getItem(int position) {
		try {
			// An index the array cannot supply throws JSONException, and the position itself is
			// then returned as an Integer instead of a JSON value.
			return datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.listview_order_upkeep_item_inner, null);
			holder = new ViewHolder();
			holder.bom_name = (TextView) convertView
					.findViewById(R.id.bom_name);
			holder.bom_brand_name = (TextView) convertView
					.findViewById(R.id.bom_brand_name);
			holder.arrow_right = (ImageView) convertView
					.findViewById(R.id.arrow_right);
			holder.boms_price = (TextView) convertView
					.findViewById(R.id.boms_price);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.rl_icon = (RelativeLayout) convertView
					.findViewById(R.id.rl_icon);
			holder.bom_type = (TextView) convertView
					.findViewById(R.id.bom_type);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// getString throws when BOM_NAME or USE_COUNT is absent. The catch below then returns
			// the view still showing whatever a recycled row last held.
			String bom_name = datas.getJSONObject(position)
					.getString("BOM_NAME");
			String USE_COUNT = datas.getJSONObject(position).getString(
					"USE_COUNT");
			// required fields: a missing one aborts this row
			datas.getJSONObject(position).getString("TYPE_UUID");
			datas.getJSONObject(position).getString("UNIT_NAME");
			datas.getJSONObject(position).getString("VISIT_PRICE");
			datas.getJSONObject(position).optString("OIL_TYPE", "");
			String BOM_SPEC = "";
			// BOM_SPEC must exist or getString throws. Every "L" in a non-empty spec becomes 升装,
			// so "4L" turns into "4升装".
			if (!TextUtils.isEmpty(datas.getJSONObject(position).getString(
					"BOM_SPEC")))
				BOM_SPEC = datas.getJSONObject(position).getString("BOM_SPEC")
						.replace("L", "升装");
			// Rows without BOM_BRAND_NAME clear the icon and texts.
			if (datas.getJSONObject(position).has("BOM_BRAND_NAME")) {
				ImageLoader.getInstance().displayImage(
						datas.getJSONObject(position).optString("BOM_PATH"),
						holder.iv_logo);
				holder.bom_name.setText(bom_name);
				String bom_brand_name = datas.getJSONObject(position)
						.getString("BOM_BRAND_NAME");
				// BOM_SERIES may be absent and then adds an empty segment. BOM_MODEL is read with
				// getString and must exist.
				holder.bom_brand_name.setText(bom_brand_name + " \t"
						+ datas.getJSONObject(position).optString("BOM_SERIES")
						+ "\t"
						+ datas.getJSONObject(position).getString("BOM_MODEL"));
				// 机油用油型号
				holder.bom_type.setText(datas.getJSONObject(position)
						.optString("OIL_TYPE"));
				// With BOM_SPEC "4L", USE_COUNT "2" and UNIT_NAME "桶", this shows 参考用量：4升装2桶.
				holder.tv_count.setText("参考用量：" + BOM_SPEC + USE_COUNT
						+ datas.getJSONObject(position).getString("UNIT_NAME"));

			} else {
				holder.iv_logo.setImageDrawable(null);
				holder.bom_name.setText("");
				holder.bom_brand_name.setText("");
				holder.bom_type.setText("");
				holder.tv_count.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Caches the views found once at inflation. getView writes only the name, brand, type, count
	 * and logo views.
	 */
	public class ViewHolder {
		ListView lv_combo_list_inner;
		TextView user_count, boms_price, bom_type, tv_count;
		RelativeLayout rl_icon;
		ImageView arrow_right, bom_path;
		ImageView iv_logo;
		TextView bom_name;
		TextView bom_brand_name;
	}
}
