/*
 * Shows the problem items of an inspection as rows of name, result and advice, read from a JSON
 * array with the keys ITEM_NAME, ITEM_RESULT and ITEM_STATE. Unlike the report adapters in this
 * package, it reads them with getString, which throws when a key is absent.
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

public class ProblemJianAdapter  extends BaseAdapter {
	private Context ctx;
	private JSONArray datas;
	DataConfig dConfig;
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}
	/**
	 * Stores the array just as setDatas does, despite the getter-like name.
	 */
	public void getDatas(JSONArray datas) {
		this.datas = datas;
	}
	public JSONArray getDatas() {
		return datas;
	}
	
	
	public ProblemJianAdapter(Context ctx) {
		this.ctx = ctx;
	}
	@Override
	public int getCount() {
		// Comes to the array length, and zero for an empty array.
		return datas.length()!=0&&datas.length()>0?datas.length():0;
	}
	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer when the index lies outside the array.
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
	 * A field rather than a local, so each bind replaces it with the current row's holder.
	 */
	private ViewHolder holder;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lv_jian_problem_item, null);
			holder = new ViewHolder();
			holder.jian_content = (TextView) convertView.findViewById(R.id.jian_content);
			holder.jian_result = (TextView) convertView.findViewById(R.id.jian_result);
			holder.jian_deal = (TextView)convertView.findViewById(R.id.jian_deal);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try { 
			
			// getString throws JSONException on a missing key, so the setText calls below are
			// skipped for this row.
			String item_name = datas.getJSONObject(position).getString("ITEM_NAME");//检测项名称
			String item_result = datas.getJSONObject(position).getString("ITEM_RESULT");//检测结果
			String item_state = datas.getJSONObject(position).getString("ITEM_STATE");//建议及处理 
			holder.jian_content.setText(item_name);
			// The result field shows ITEM_RESULT and the handling field shows ITEM_STATE, as
			// the key comments describe.
			holder.jian_result.setText(item_result);
			holder.jian_deal.setText(item_state);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return convertView;
	}
}
