/*
 * Lists the maintenance items of an order. Each row shows an icon, a name, a price label, the
 * prepaid price, the struck-through original price, and a nested list of parts bound through an
 * OrderBomsListAdapter. Icons come from a JSON map that DataConfig supplies at construction, keyed
 * by MA_PARENT, with drawable resource ids as values. The adapter is also the click listener of
 * every nested list: a tap reads the part object from that list's own adapter and opens
 * ProductDetaill with its fields. mBomsList and bomsListAdapter are overwritten on every bind, so
 * they hold only the last bound row's values.
 */
package com.almefen.orders.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.ui.ProductDetaill;
import com.almefen.util.DataConfig;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderUpkeepListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{


	private JSONArray datas,mBomsList;
	private Context ctx;
	private OrderBomsListAdapter bomsListAdapter;
	private JSONObject jsonImgUpKeep;
	DataConfig dConfig;

	public OrderUpkeepListAdapter(Context ctx) {
		this.ctx = ctx;
		// Reads the stored icon map through DataConfig once, so all later binds share the parsed
		// jsonImgUpKeep.
		dConfig = new DataConfig(this.ctx);
		try {
			// If the stored icon JSON cannot be parsed, jsonImgUpKeep is left empty and every
			// row shows the placeholder icon.
			jsonImgUpKeep = new JSONObject(dConfig.getKeepupImg());
		} catch (JSONException e) {
			e.printStackTrace();
			jsonImgUpKeep = new JSONObject();
		}
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	public void getDatas(JSONArray datas) {
		this.datas = datas;
	}

	public JSONArray getDatas() {
		return datas;
	}

	@Override
	public int getCount() {
		return (datas.length() == 0 ? 0 : ((datas.length() > 0) ? datas
				.length() : 0));
	}

	@Override
	public Object getItem(int position) {
		try {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lv_order_upkeep_item, null);
			holder = new ViewHolder();
			holder.upkeep_up_iv = (ImageView) convertView
					.findViewById(R.id.upkeep_up_iv);
			holder.type_name = (TextView) convertView
					.findViewById(R.id.type_name);
			holder.ma_name = (TextView) convertView.findViewById(R.id.ma_name);
			holder.prepay_tv = (TextView) convertView
					.findViewById(R.id.prepay_tv);
			holder.vstprc_total_tv = (TextView) convertView
					.findViewById(R.id.vstprc_total_tv);
			holder.new_add_icon = (ImageView) convertView
					.findViewById(R.id.new_add_icon);
			holder.lv_combo_list_inner = (MyListView) convertView
					.findViewById(R.id.lv_combo_list_inner);
			// One listener serves all the inner lists. onItemClick tells them apart through
			// parent.getAdapter(), not through this row's position.
			holder.lv_combo_list_inner.setOnItemClickListener(this);

			// Runs only when a row view is first inflated. On a recycled view the tag still holds
			// the object at the position that created it.
			try {
				JSONObject t = datas.getJSONObject(position);
				holder.type_name.setTag(t);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// getString throws for a missing MA_PARENT, MA_NAME, PREPAY_TOTAL, VSTPRC_TOTAL or
			// BOMS array. The catch then leaves the recycled view showing its previous row.
			String MA_SID = datas.getJSONObject(position).getString("MA_PARENT");
			// required field: a missing one aborts this row
			datas.getJSONObject(position).getString("PDU_NAME");
			String MA_NAME = datas.getJSONObject(position).getString("MA_NAME");
			String PREPAY_TOTAL = datas.getJSONObject(position).getString(
					"PREPAY_TOTAL");
			String VSTPRC_TOTAL = datas.getJSONObject(position).getString(
					"VSTPRC_TOTAL");
			String CUST_ACCEPT = datas.getJSONObject(position).optString("CUST_ACCEPT", "");
			mBomsList = datas.getJSONObject(position).getJSONArray("BOMS");
			//保养图标
			if(jsonImgUpKeep.has(MA_SID)){
				// The map's int value is used directly as a drawable resource id.
				holder.upkeep_up_iv.setImageResource(jsonImgUpKeep.optInt(MA_SID));
			}else{
				holder.upkeep_up_iv.setImageDrawable(this.ctx.getResources().getDrawable(R.drawable.loading_empty_square));
			}
			// Only the exact value "no" shows the new-item badge. A missing CUST_ACCEPT reads as
			// "" and hides it.
			if("no".equals(CUST_ACCEPT)){
				holder.new_add_icon.setVisibility(View.VISIBLE);
			}else{
				holder.new_add_icon.setVisibility(View.GONE);
			}
			// optInt parses the string and drops the fraction, so "0.5" shows 免费 and "99.9" shows
			// ¥99.
			if(datas.getJSONObject(position).optInt("PREPAY_TOTAL")==0){
				holder.type_name.setText("免费");
			}else{
				holder.type_name.setText("¥"
						+ datas.getJSONObject(position).optInt("PREPAY_TOTAL"));
			}
			holder.ma_name.setText(MA_NAME);
			holder.prepay_tv.setText("￥" + com.almefen.util.Utils.subZeroAndDot(PREPAY_TOTAL));
			holder.vstprc_total_tv.setText("￥" + com.almefen.util.Utils.subZeroAndDot(VSTPRC_TOTAL));
			// setFlags replaces the paint's flags with strikethrough plus anti-aliasing, drawing
			// the original price crossed out.
			holder.vstprc_total_tv.getPaint().setFlags(
					Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			
			
			JSONArray newBomsList = new JSONArray();
			Log.d("newBomsListnewBomsListnewBomsList", newBomsList.toString()+"++++");
			// 内部的BOMSlistview
			bomsListAdapter = new OrderBomsListAdapter(this.ctx);
			bomsListAdapter.setDatas(mBomsList);
			holder.lv_combo_list_inner.setAdapter(bomsListAdapter);
			com.almefen.util.Utils.setListViewHeightBasedOnChildren(holder.lv_combo_list_inner);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		Intent intent = new Intent();
		try {
			// The nested OrderBomsListAdapter's getItem supplies the part's JSONObject. A missing
			// TYPE_UUID throws, and the tap then does nothing.
			JSONObject jsobj = (JSONObject) ((Adapter) parent.getAdapter()).getItem(position);
			String strTypeUuid;
			if(StringUtils.isEmpty(jsobj.getString("TYPE_UUID"))){
				strTypeUuid = "";
			}else{
				strTypeUuid = jsobj.getString("TYPE_UUID");
			}
			// Parts whose TYPE_UUID is "car-acces" open nothing. For all others, the eight fields
			// below must exist, or getString throws before startActivity.
			if (!"car-acces".equals(strTypeUuid)){
				String strBomPath = jsobj.getString("BOM_PATH");
				String strBomBrandName = jsobj.getString("BOM_BRAND_NAME");
				String strBomName = jsobj.getString("BOM_NAME");
				String strBomSeries = jsobj.getString("BOM_SERIES");
				String strBomModel = jsobj.getString("BOM_MODEL");
				String strBomSpec = jsobj.getString("BOM_SPEC");
				String strBomDesc = jsobj.getString("BOM_DESC");
				String strBrandDesc = jsobj.getString("BRAND_DESC");
				// The whole part object is sent as itemInfo alongside the individual string
				// extras.
				intent.putExtra("itemInfo", jsobj.toString());
				intent.putExtra("strTypeUuid", strTypeUuid);
				intent.putExtra("strTypeUuid", strTypeUuid);
				intent.putExtra("strBomName", strBomName);
				intent.putExtra("strBomPath", strBomPath);
				intent.putExtra("strBomSeries", strBomSeries);
				intent.putExtra("strBomModel", strBomModel);
				intent.putExtra("strBomDesc", strBomDesc);
				intent.putExtra("strBrandDesc", strBrandDesc);
				intent.putExtra("strBomSpec", strBomSpec);
				intent.putExtra("strBomBrandName", strBomBrandName);
				intent.setClass(ctx, ProductDetaill.class);
				// ctx must be an Activity for the cast in the transition call that follows.
				ctx.startActivity(intent);
				((Activity) ctx).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Holds the views found once per inflated row, reused through the view's tag.
	 */
	public class ViewHolder {
		TextView type_name, ma_name, prepay_tv;
		ImageView upkeep_up_iv;
		ImageView new_add_icon;
		TextView vstprc_total_tv;
		MyListView lv_combo_list_inner;
	}

}
