/*
 * Binds a JSONArray of maintenance items to list rows, each showing a name, a prepaid total, a
 * struck-through visit total, a marker for items the customer has not accepted and a nested list
 * of the item's BOMS records rendered by ElectroBomsListAdapter. After each bind,
 * Utils.setListViewHeightBasedOnChildren sizes the nested list from its children. Two callbacks
 * carry user actions: checkboxCall, from the constructor, gets checkbox clicks, and call, set
 * through setCall, gets clicks on the fixed label. Taps on a nested BOM row land in onItemClick,
 * which opens a product detail screen for records that are not accessories.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.ui.ProductDetaill;
import com.almefen.util.BackCall;
import com.almefen.util.DataConfig;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectroUpkeepListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
	private JSONArray datas;
	private Context ctx;
	private BackCall call;
	DataConfig dConfig;
	/**
	 * Parsed from DataConfig.getKeepupImg at construction; it stays null if that text is not valid
	 * JSON.
	 */
	private JSONObject jsonImgUpKeep;
	private BackCall checkboxCall;
	/**
	 * Replaced with a new adapter on every getView, so it refers to whichever row was bound last.
	 */
	private ElectroBomsListAdapter bomsListAdapter;
	/**
	 * Also overwritten on every bind with the BOMS array of the row just bound.
	 */
	private JSONArray mBomsList;

	public ElectroUpkeepListAdapter(Context context,BackCall checkboxCall) {
		ctx = context;
		this.checkboxCall=checkboxCall;
		dConfig = new DataConfig(context);
		// A parse failure is only logged, and construction goes on.
		try {
			jsonImgUpKeep = new JSONObject(dConfig.getKeepupImg());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setDatas(JSONArray data) {
		this.datas = data;
	}
	public void getDatas(JSONArray data) {
		this.datas = data;
	}

	public JSONArray getDatas() {
		return datas;
	}


	public void setCall(BackCall call) {
		this.call=call;
	}

	/**
	 * setDatas must have been called first, since the array's length is read directly.
	 */
	public int getCount() {
		if (datas.length() == 0 || datas.length() <= 0)
			return 0;
		return datas.length();
	}

	/**
	 * Returns the raw element, or the position as an Integer when the lookup throws JSONException.
	 */
	public Object getItem(int position) {
		try {
			return datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return position;
	}


	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lv_electro_upkeep, null);
			holder = new ViewHolder();
			holder.upkeep_up_cb = (CheckBox) convertView.findViewById(R.id.upkeep_up_cb);
			holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
			holder.ma_name = (TextView) convertView.findViewById(R.id.ma_name);
			holder.prepay_tv = (TextView) convertView.findViewById(R.id.prepay_tv);
			holder.vstprc_total_tv = (TextView) convertView.findViewById(R.id.vstprc_total_tv);
			holder.new_add_icon = (ImageView) convertView.findViewById(R.id.new_add_icon);
			holder.lv_combo_list_inner = (MyListView) convertView.findViewById(R.id.lv_combo_list_inner);
			// The adapter itself handles taps on nested rows; see onItemClick.
			holder.lv_combo_list_inner.setOnItemClickListener(this);
			JSONObject jsobjPoistion;
			// This first-time setup tags the views and sets the checkbox, and the bind below
			// repeats that for every row, recycled or not.
			try {
				jsobjPoistion = datas.getJSONObject(position);
				holder.type_name.setTag(jsobjPoistion);
				holder.upkeep_up_cb.setTag(jsobjPoistion);
				if (jsobjPoistion.optBoolean("checked", false)) {
					holder.upkeep_up_cb.setChecked(true);
				} else {
					holder.upkeep_up_cb.setChecked(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final ViewHolder itemHolder=holder;
			// Checkbox clicks go to checkboxCall together with the record currently on the
			// checkbox tag.
			holder.upkeep_up_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkboxCall.deal(R.id.upkeep_up_cb, itemHolder.upkeep_up_cb.getTag(), position);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// required fields; a missing one aborts binding
			datas.getJSONObject(position).getString("MA_PARENT");
			datas.getJSONObject(position).getString("PDU_NAME");
			String strMaName=datas.getJSONObject(position).getString("MA_NAME");
			String strPrepayTotal=datas.getJSONObject(position).getString("PREPAY_TOTAL");
			final String strVstprcTotal=datas.getJSONObject(position).getString("VSTPRC_TOTAL");
			String strCustAccept=datas.getJSONObject(position).optString("CUST_ACCEPT","");
			// BOMS must be an array; if it is missing or is not an array, an exception is thrown
			// and the row keeps what it showed before.
			mBomsList=datas.getJSONObject(position).getJSONArray("BOMS");
			final JSONArray newBomsList=new JSONArray();
			JSONObject jsobjPoistion = datas.getJSONObject(position);
			holder.type_name.setTag(jsobjPoistion);
			holder.upkeep_up_cb.setTag(jsobjPoistion);
			holder.upkeep_up_cb.setChecked(jsobjPoistion.optBoolean("checked", false));
			final ViewHolder itemHolder=holder;
			// Reattached on every bind so it reports this row's position; call must have been set
			// through setCall before the label is tapped.
			holder.type_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call.deal(R.id.type_name, itemHolder.type_name.getTag(), position);
				}
			});
			// The marker shows only when CUST_ACCEPT is exactly no; a missing key defaults to
			// empty and hides it.
			if ("no".equals(strCustAccept)) {
				holder.new_add_icon.setVisibility(View.VISIBLE);
			} else {
				holder.new_add_icon.setVisibility(View.GONE);
			}
			holder.type_name.setText("更多");
			holder.ma_name.setText(strMaName);
			// Both totals go through Utils.subZeroAndDot before a currency sign is put in front.
			holder.prepay_tv.setText("￥"+Utils.subZeroAndDot(strPrepayTotal));
			holder.vstprc_total_tv.setText("￥"+Utils.subZeroAndDot(strVstprcTotal));
			// setFlags replaces every paint flag, so anti-aliasing is set together with the
			// strike-through.
			holder.vstprc_total_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			// A fresh nested adapter per bind keeps a recycled row from showing another item's
			// BOMS.
			bomsListAdapter=new ElectroBomsListAdapter(ctx);
			Log.d("newBomsListnewBomsListnewBomsList", newBomsList.toString()+"++++");
			bomsListAdapter.setDatas(mBomsList);
			holder.lv_combo_list_inner.setAdapter(bomsListAdapter);
			// Must run after setAdapter, since the height is computed from the adapter's children.
			Utils.setListViewHeightBasedOnChildren(holder.lv_combo_list_inner);	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * The parent here is the nested list, so getItem returns the tapped BOM record from
	 * ElectroBomsListAdapter. Accessory records (car-acces) do nothing; any other record must have
	 * all eight BOM keys read below, or the JSONException skips navigation.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent=new Intent();
		JSONObject jsobj;
		try {
			jsobj = (JSONObject)  parent.getAdapter().getItem(position);
			String strTypeUuid;
			// TYPE_UUID is required; an empty value becomes an empty string before the accessory
			// check.
			if (StringUtils.isEmpty(jsobj.getString("TYPE_UUID"))) {
				strTypeUuid="";
			}else {
				strTypeUuid = jsobj.getString("TYPE_UUID");
			}
			if (!"car-acces".equals(strTypeUuid)) {
				final	String strBomPath=jsobj.getString("BOM_PATH");
				final	String strBomBrandName=jsobj.getString("BOM_BRAND_NAME");
				final	String strBomName=jsobj.getString("BOM_NAME");
				final	String strBomSeries=jsobj.getString("BOM_SERIES");
				final	String strBomModel=jsobj.getString("BOM_MODEL");
				final	String  strBomSpec=jsobj.getString("BOM_SPEC");
				final	String  strBomDesc=jsobj.getString("BOM_DESC");
				final	String  strBrandDesc=jsobj.getString("BRAND_DESC");
				// The whole record goes along as JSON text next to the single fields.
				intent.putExtra("itemInfo",jsobj.toString());
				intent.putExtra("strTypeUuid", strTypeUuid);
				intent.putExtra("strBomName", strBomName);
				intent.putExtra("strBomPath", strBomPath);
				intent.putExtra("strBomSeries", strBomSeries);
				intent.putExtra("strBomModel", strBomModel);
				intent.putExtra("strBomDesc", strBomDesc);
				intent.putExtra("strBrandDesc", strBrandDesc);
				intent.putExtra("strBomSpec", strBomSpec);
				intent.putExtra("strBomBrandName", strBomBrandName);
				intent.setClass(ctx,ProductDetaill.class);
				// ctx must be an Activity for the fade transition cast that follows.
				ctx.startActivity(intent);
				((Activity) ctx).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}	
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	public class ViewHolder {
		CheckBox upkeep_up_cb;
		TextView type_name,ma_name,prepay_tv,vstprc_total_tv;
		ImageView new_add_icon;
		MyListView lv_combo_list_inner; 

	}
}
