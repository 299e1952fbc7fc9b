/*
 * Shows a JSONArray of maintenance items as rows, each with an icon, the item name, a marker shown
 * for unaccepted items, and a nested list of parts. The constructor loads an icon map from
 * DataConfig. Each getView looks up the row's MA_PARENT in that map and builds a fresh
 * UpkeepRecordBomsListAdapter over the row's BOMS array. It then passes the inner MyListView to
 * Utils for sizing. Call setDatas before getCount runs.
 */
package com.almefen.adapter.upkeeprecord;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.util.DataConfig;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpkeepRecordListAdapter extends BaseAdapter {

	private Context ctx ;
	private JSONArray datas ;
	/**
	 * Overwritten on every getView call, so these hold only the most recently bound row's parts
	 * and adapter.
	 */
	private JSONArray mBomsList ;
	private UpkeepRecordBomsListAdapter bomsListAdapter ;
	private JSONObject jsonImgUpKeep ;


	DataConfig dConfig ;
	
	public UpkeepRecordListAdapter(Context ctx){
		this.ctx = ctx ;
		dConfig = new DataConfig(ctx);
		try {
			// The stored image config maps MA_PARENT values to drawable resource ids; if it fails
			// to parse, the map is left empty.
			jsonImgUpKeep =new JSONObject(dConfig.getKeepupImg());
		} catch (JSONException e) {
			jsonImgUpKeep = new JSONObject();
			e.printStackTrace();
		}
	}
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}
	public void getDatas(JSONArray datas){
		this.datas = datas ;
	}
	public JSONArray getDatas(){
		return datas ;
	}
	@Override
	public int getCount() {
		// An empty array gives 0; otherwise the count is the array length.
		return datas.length() ==0 || datas.length() <=0 ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return position ;
	}

	@Override
	public long getItemId(int position) {
		return position ;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_record_upkeep_item, null) ;
			holder.upkeep_up_iv = (ImageView)convertView.findViewById(R.id.upkeep_up_iv);
			holder.type_name = (TextView)convertView.findViewById(R.id.type_name);
			holder.ma_name = (TextView)convertView.findViewById(R.id.ma_name);
			holder.new_add_icon = (ImageView)convertView.findViewById(R.id.new_add_icon);
			holder.lv_combo_list_inner = (MyListView)convertView.findViewById(R.id.lv_combo_list_inner);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag() ; 
		}
		try {
			// MA_PARENT, PDU_NAME, MA_NAME and BOMS are read with get methods that throw when a
			// key is absent. Any one missing skips the rest of the binding for that row.
			String strMaSid = datas.getJSONObject(position).getString("MA_PARENT");
			datas.getJSONObject(position).getString("PDU_NAME");
			String strMaName = datas.getJSONObject(position).getString("MA_NAME");
			// CUST_ACCEPT is optional and defaults to an empty string.
			String strCustAccept =  datas.getJSONObject(position).optString("CUST_ACCEPT", "");
			mBomsList = datas.getJSONObject(position).getJSONArray("BOMS");
			
			// The icon comes from the map only when MA_PARENT is a key in it; otherwise the
			// placeholder square is shown, so a recycled row never keeps an old icon.
			if(jsonImgUpKeep.has(strMaSid)){
				holder.upkeep_up_iv.setImageResource(jsonImgUpKeep.optInt(strMaSid));
			}else{
				holder.upkeep_up_iv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.loading_empty_square));
			}
				// The marker is visible only for the exact value "no"; a missing key gives "" and
				// hides it.
				if ("no".equals(strCustAccept)) {
					holder.new_add_icon.setVisibility(View.VISIBLE);
				} else {
					holder.new_add_icon.setVisibility(View.GONE);
				}
			// Every row gets the same fixed label.
			holder.type_name.setText("更多");
			holder.ma_name.setText(strMaName);

			JSONArray newBomsList = new JSONArray();
			Log.d("newBomsListnewBomsListnewBomsList", newBomsList.toString()+"++++");
				// A new inner adapter is made on every bind, so a recycled row's nested list shows
				// this item's BOMS rather than the previous item's.
				bomsListAdapter = new UpkeepRecordBomsListAdapter(ctx);
				bomsListAdapter.setDatas(mBomsList);
				holder.lv_combo_list_inner.setAdapter(bomsListAdapter);
				// Runs after setAdapter so the sizing works from this row's parts.
				Utils.setListViewHeightBasedOnChildren(holder.lv_combo_list_inner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	public class ViewHolder{
		ImageView upkeep_up_iv ;
		TextView type_name;
		TextView ma_name;
		MyListView lv_combo_list_inner ;
		ImageView new_add_icon ;
		
	}


}
