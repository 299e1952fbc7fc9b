/*
 * Shows one text row per JSONArray element, using the element's "NODE_TEXT". It uses the same row
 * layout as LevelLastAdapter. Recycled rows keep their TextView in a ViewHolder stored as the tag,
 * and setDatas must run before the list asks for a count.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almefen.R;

import org.json.JSONArray;
import org.json.JSONException;

public class LevelTwoAdapter extends BaseAdapter{
	private Context ctx;
	private JSONArray datas;
	private int lenght;
	private int index = -1;
	public LevelTwoAdapter(Context ctx){
		this.ctx = ctx;
	}
	
	public void setDatas(JSONArray datas){
		this.datas = datas;
	}
	public JSONArray getDatas(){
		return datas;
	}
	public void setIndex(int index){
		this.index = index;
	}
	@Override
	public int getCount() {
		// Reads datas without a null check; an empty array gives 0 rows.
		int len = 0;
		if (datas.length() != 0 && datas.length() > 0)
			len = datas.length();
		return len;
	}
	@Override
	public Object getItem(int position) {
		Object obj = null;
		
		// When JSONArray.get throws for an out-of-range index or a null slot, the position is
		// returned as an Integer instead of an element.
		try {
			obj = datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			obj = position;
		}
		return obj;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_level_two_item, null);
			holder = new ViewHolder();
			holder.series_tv = (TextView) convertView.findViewById(R.id.series_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		// A non-object element or a missing "NODE_TEXT" is only logged. A reused row then keeps
		// showing its earlier text.
		try {
			String series = datas.getJSONObject(position).getString("NODE_TEXT");
			holder.series_tv.setText(series);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
		return convertView;
	}
	
	public class ViewHolder{
		TextView series_tv;
	}
}
