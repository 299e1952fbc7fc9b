/*
 * Shows a single-choice list of options from a JSON array, each row titled by its ShowTitle field.
 * checkedCurr stores the chosen title, and getView highlights every row whose title equals it with
 * the orange colour and a visible check mark. A row click passes the BackCall the row-layout id
 * together with that row's JSON object. setDatas only swaps the array, so callers must refresh the
 * list themselves.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.util.BackCall;

import org.json.JSONArray;
import org.json.JSONException;

public class NearSortAdapter extends BaseAdapter{
	private Context ctx;
	private OnItemClickListener mOnItemClickListener;
	private JSONArray datas;
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}
	public JSONArray getDatas() {
		return datas;
	}
	
	/**
	 * Title of the selected option, compared with each row's ShowTitle on every bind.
	 */
	private String itemtName = ""; 
	
	public void checkedCurr(String s) {
		this.itemtName = s;
	}
	
	public NearSortAdapter(Context ctx) {
		this.ctx = ctx;
	}
	@Override
	public int getCount() {
		// Returns the array length: both tests pass for any non-empty array, so 3 elements give 3
		// and an empty array gives 0.
		return datas.length()!=0&&datas.length()>0?datas.length():0;
	}
	@Override
	public Object getItem(int position) {
		// Defaults to the position itself, so an out-of-range index such as 5 in a 3-element array
		// returns the Integer 5 instead of an element.
		Object obj  = position;
		try {
			obj =  datas.get(position); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	private BackCall call;
	public void setCall(BackCall c) {
		this.call = c;
	}
	
	public class ViewHolder {
		TextView area_name;
		LinearLayout lv_item_near_ll;
		ImageView selected_iv;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_near_sort, null);
			holder = new ViewHolder();
			holder.area_name = (TextView) convertView.findViewById(R.id.area_name); 
			holder.selected_iv = (ImageView) convertView.findViewById(R.id.selected_iv);
			holder.lv_item_near_ll = (LinearLayout)convertView.findViewById(R.id.lv_item_near_ll);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try { 
			// The else branch resets the colour and icon, since a recycled row may have been the
			// highlighted one.
			if(itemtName.equals(datas.getJSONObject(position).optString("ShowTitle", ""))){
				holder.area_name.setTextColor(ctx.getResources().getColor(R.color.orange_text));
				holder.selected_iv.setVisibility(View.VISIBLE);
			}else{
				holder.area_name.setTextColor(ctx.getResources().getColor(R.color.black));
				holder.selected_iv.setVisibility(View.GONE);
			} 
			
			String tf = datas.getJSONObject(position).optString("ShowTitle", ""); 
			
			holder.area_name.setText(tf); 
			
			// The row's JSON object is stored in the layout's tag so the click handler can pass
			// the exact record it was bound to.
			holder.lv_item_near_ll.setTag(datas.getJSONObject(position));
			final ViewHolder h = holder;
			holder.lv_item_near_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					call.deal(R.id.lv_item_near_ll, h.lv_item_near_ll.getTag());
				}
			});
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	public void setOnItemClickListener(OnItemClickListener c) {
		mOnItemClickListener = c;
	}
	 
	public interface OnItemClickListener {
		void onItemClick(View view, int position); 
	}
}
