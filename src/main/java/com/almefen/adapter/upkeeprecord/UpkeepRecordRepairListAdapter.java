/*
 * Shows a JSONArray of repair items as rows with a checkbox, memo, price, name and an image
 * gallery. Each checkbox carries its item's JSONObject as a tag, and its checked state is read
 * from that object's "checked" flag, so code holding the checkbox can reach the item. Each bind
 * builds a new GalleryAdapter over the item's REPAIR_IMAGES. Call setDatas before getCount runs.
 */
package com.almefen.adapter.upkeeprecord;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Gallery;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.adapter.carwash.GalleryAdapter;
import com.almefen.util.DataConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpkeepRecordRepairListAdapter extends BaseAdapter {

	private Context ctx ;
	private JSONArray datas ;
	DataConfig dConfig ;
	private GalleryAdapter galleryAdapter;
	/**
	 * Replaced on every getView call; holds only the last bound row's images and adapter.
	 */
	private JSONArray repairImages;
	
	public UpkeepRecordRepairListAdapter(Context ctx){
		this.ctx = ctx ;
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
			convertView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lv_upkeep_record_repair, null) ;
			holder.repair_cb = (CheckBox)convertView.findViewById(R.id.repair_cb);
			holder.memo_repair = (TextView)convertView.findViewById(R.id.memo_repair);
			holder.price_repair = (TextView)convertView.findViewById(R.id.price_repair);
			holder.repair_name = (TextView)convertView.findViewById(R.id.repair_name);
			holder.gallery = (Gallery)convertView.findViewById(R.id.gallery);
			// Sets the tag and checked state once when the row is inflated; the same two steps run
			// again below on every bind.
			try {
				JSONObject jsobjPoistion = datas.getJSONObject(position);
				holder.repair_cb.setTag(jsobjPoistion);
				// optBoolean returns false when the item has no "checked" flag, so new items start
				// unchecked.
				if (jsobjPoistion.optBoolean("checked", false))  {
					holder.repair_cb.setChecked(true);
				} else {
					holder.repair_cb.setChecked(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag() ; 
		}
		try {
			// MEMO, REPAIR_PRICE and REPAIR_NAME are required. If one is absent, getString throws
			// and the checkbox, texts and gallery are all left as they were.
			String strMemo = datas.getJSONObject(position).getString("MEMO");
			String repairPrice = datas.getJSONObject(position).getString("REPAIR_PRICE");
			String strMaName = datas.getJSONObject(position).getString("REPAIR_NAME");
			// A missing REPAIR_IMAGES gives no images; the texts are still set.
			repairImages = datas.getJSONObject(position).optJSONArray("REPAIR_IMAGES"); 
			// Bound on every call, so a recycled row carries this item and shows its state.
			holder.repair_cb.setTag(datas.getJSONObject(position));
			holder.repair_cb.setChecked(datas.getJSONObject(position).optBoolean("checked", false));
	
			holder.memo_repair.setText(strMemo);
			// The price is prefixed with a yen sign, so "120" shows as "￥120".
			holder.price_repair.setText("￥"+repairPrice);
			holder.repair_name.setText(strMaName);
			
			JSONArray newBomsList = new JSONArray();
			Log.d("newBomsListnewBomsListnewBomsList", newBomsList.toString()+"++++");
			
			// A new gallery adapter is made on every bind, so a recycled row's gallery shows this
			// item's images.
			galleryAdapter = new GalleryAdapter(ctx, repairImages);
			holder.gallery.setAdapter(galleryAdapter);
			
				
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	public class ViewHolder{
		TextView type_name;
		CheckBox repair_cb;
		TextView memo_repair ;
		TextView price_repair ;
		TextView repair_name;
		Gallery gallery;
		
		
	}


}
