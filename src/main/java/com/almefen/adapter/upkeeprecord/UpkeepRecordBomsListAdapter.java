/*
 * Shows a JSONArray of part entries as rows of an inner list, one inflated item per entry with a
 * name, brand plus spec line, and an "X" use count. Call setDatas before the list asks for a
 * count, because getCount reads the array. setLenth can fix the row count instead. Each row keeps
 * its looked-up views in a ViewHolder stored in the view's tag.
 */
package com.almefen.adapter.upkeeprecord;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;

import org.json.JSONArray;
import org.json.JSONException;

public class UpkeepRecordBomsListAdapter extends BaseAdapter {

	private Context ctx ;
	private JSONArray datas ;
	private int length;
	
	public UpkeepRecordBomsListAdapter(Context ctx){
		this.ctx = ctx ;
	}
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}
	public void setLenth(int length) {
		this.length = length;
	}
	public JSONArray getDatas(){
		return datas ;
	}
	@Override
	public int getCount() {
		// A positive length takes priority over the array size; zero or below falls back to
		// datas.length(). For example, length 0 with 3 entries gives 3 rows, and length 2 with 3
		// entries gives 2 rows.
		return length >0 ? length : (datas.length() ==0 || datas.length() <=0 ? 0 : datas.length());
	}

	@Override
	public Object getItem(int position) {
		try {
			// When the lookup throws, the catch falls through and the position itself is returned
			// in place of an element.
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

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		// Rows are inflated only when no recycled view is offered; a recycled row reuses the
		// holder from its tag, so every field must be rebound below.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listview_upkeep_repair_item_inner, null) ;
			holder.bom_name = (TextView)convertView.findViewById(R.id.bom_name);
			holder.bom_brand_name = (TextView)convertView.findViewById(R.id.bom_brand_name);
			holder.user_count = (TextView)convertView.findViewById(R.id.use_count);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag() ; 
		}
		// getString throws when BOM_NAME, USE_COUNT or BOM_SPEC is absent; the catch then skips
		// the rest, and the row's views keep whatever text they had.
		try {
			String strBomName = datas.getJSONObject(position).getString("BOM_NAME");
			String strUseCount = datas.getJSONObject(position).getString("USE_COUNT");
			String strBomSpec = "";
			if(datas.getJSONObject(position).getString("BOM_SPEC") != null){
				strBomSpec = datas.getJSONObject(position).getString("BOM_SPEC");
			}
			// Brand and spec are written only when BOM_BRAND_NAME is present, joined by a carriage
			// return; otherwise the line is cleared.
			if(datas.getJSONObject(position).has("BOM_BRAND_NAME")){
				String strBomBrandName = datas.getJSONObject(position).getString("BOM_BRAND_NAME");
				holder.bom_brand_name.setText(strBomBrandName+"\r"+strBomSpec);
			}else{
				holder.bom_brand_name.setText("");
			}
			// Name and count are shown only when USE_COUNT is not the string "0". For example, "2"
			// shows "X2" and "0" blanks both fields.
			if(strBomName != null && !("0".equals(strUseCount))){
				holder.bom_name.setText(strBomName);
			holder. user_count.setText("X"+strUseCount);
			}else{
				holder.bom_name.setText("");
				holder. user_count.setText("");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	public class ViewHolder{
		TextView bom_name;
		ImageView bom_path;
		TextView user_count;
		TextView bom_brand_name;
	}


}
