/*
 * Fills a three-column list of item name, result and advice from a JSON array whose elements use
 * the keys "Name", "检测结果" and "建议及处理". It reads them with optString, defaulting to empty text, and
 * colours the advice orange unless it is exactly the "—" marker. The array is only stored, by
 * setDatas or the getDatas overload, and nothing here calls notifyDataSetChanged.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.util.DataConfig;

import org.json.JSONArray;
import org.json.JSONException;

public class SebezheAdapter  extends BaseAdapter{
	private Context ctx;
	private JSONArray datas;
	DataConfig dConfig;
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}
	/**
	 * Same effect as setDatas: it replaces the stored array.
	 */
	public void getDatas(JSONArray datas) {
		this.datas = datas;
	}
	public JSONArray getDatas() {
		return datas;
	}
	
	public SebezheAdapter(Context ctx) {
		this.ctx = ctx;
	}
	@Override
	public int getCount() {
		// Yields the array length, since both conditions hold for any non-empty array.
		return datas.length()!=0&&datas.length()>0?datas.length():0;
	}
	@Override
	public Object getItem(int position) {
		// A JSONException from an out-of-range index leaves the position itself as the returned
		// item.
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
	public class ViewHolder {
		TextView jian_content;
		TextView jian_result;
		TextView jian_deal;
	}
	
	/**
	 * Shared field, reassigned on each getView call to the holder of the row being bound.
	 */
	private ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Uses the same row layout as the no-problem report list.
			convertView = inflater.inflate(R.layout.lv_jian_result_item, null);
			holder = new ViewHolder();
			holder.jian_content = (TextView) convertView.findViewById(R.id.jian_content);
			holder.jian_result = (TextView) convertView.findViewById(R.id.jian_result);
			holder.jian_deal = (TextView)convertView.findViewById(R.id.jian_deal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try { 
			
			String item_name = datas.getJSONObject(position).optString("Name", "");
			String item_result = datas.getJSONObject(position).optString("检测结果", "");
			String item_state = datas.getJSONObject(position).optString("建议及处理", ""); 
		    
			// The else branch resets the colour to black so a reused row that was orange does not
			// keep that colour.
			if(!"—".equals(item_state))
		    	  holder.jian_deal.setTextColor(ctx.getResources().getColor(R.color.orange_text));
		    else
		    	  holder.jian_deal.setTextColor(ctx.getResources().getColor(R.color.black));
			
			holder.jian_content.setText(item_name);
			holder.jian_result.setText(item_result);
			holder.jian_deal.setText(item_state);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
}
