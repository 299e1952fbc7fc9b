/*
 * Each row shows a node's "NODE_TEXT" above a nested ListView of that node's "CHILD" entries, and
 * each nested list is bound to its own LevelLastAdapter. This adapter is the item-click listener
 * for every nested list. A tap reads the tapped child through the nested adapter and opens
 * SelectCarIdActivity with the child's name and "CAR_ID", plus the strCarIdImg and carPath given
 * at construction. The constructor casts its context to TrademarkThirdLevel, so only that activity
 * can host it.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.ui.carport.SelectCarIdActivity;
import com.almefen.ui.carport.TrademarkThirdLevel;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelThirdAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{
	private JSONArray datas;
	private JSONArray innerDatas;
	private int lenght;
	private int index = -1;
	/**
	 * Serves as the inflater source, the context for nested adapters, and the launcher for the
	 * next screen.
	 */
	private TrademarkThirdLevel trademarkThirdLevel;
	String strCarIdImg;
	String carPath;
     /**
      * Overwritten on every getView call, so it holds only the children of the row bound last.
      */
     JSONArray leveLlastDatas; 
	public LevelThirdAdapter(Context ctx,String strCarIdImg,String carPath){
		// Any context other than a TrademarkThirdLevel throws ClassCastException here.
		trademarkThirdLevel = (TrademarkThirdLevel)ctx;
		this.strCarIdImg = strCarIdImg;
		this.carPath = carPath;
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
		int len = 0;
		// datas must be set before the list asks for a count, since a null array is not checked.
		// An empty array gives 0 rows.
		if (datas.length() != 0 && datas.length() > 0)
			len = datas.length();
		return len;
	}
	@Override
	public Object getItem(int position) {
		Object obj = null;	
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
			LayoutInflater inflater = (LayoutInflater)trademarkThirdLevel.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_level_third_item, null);
			holder = new ViewHolder();
			holder.series_tv = (TextView) convertView.findViewById(R.id.series_tv);
			holder.lv_Level_for_inner = (ListView)convertView.findViewById(R.id.lv_Level_for_inner);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		try {
			// If this row's element is not an object or lacks "NODE_TEXT", the catch below skips
			// both the title and the nested list, so a reused row keeps its old content.
			String series = datas.getJSONObject(position).getString("NODE_TEXT");
			holder.series_tv.setText(series);
		    // A missing or non-array "CHILD" shows an empty nested list.
		    	leveLlastDatas =  datas.getJSONObject(position).optJSONArray("CHILD");
		    	if (leveLlastDatas == null) {
		    		leveLlastDatas = new JSONArray();
		    	}
				// A new nested adapter on every bind keeps a recycled row from showing the
				// previous row's children.
				LevelLastAdapter level_inner_adapter = new LevelLastAdapter(trademarkThirdLevel);
				level_inner_adapter.setDatas(leveLlastDatas);
				holder.lv_Level_for_inner.setAdapter(level_inner_adapter);
				// All nested lists share this listener. The parent argument of onItemClick tells
				// which list was tapped.
				holder.lv_Level_for_inner.setOnItemClickListener(this);
				// 嵌套的ListView需按子项计算高度
				Utils.setListViewHeightBasedOnChildren(holder.lv_Level_for_inner);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	public class ViewHolder{
		TextView series_tv;
		ListView lv_Level_for_inner;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent  =new Intent();
		JSONObject jsobj;
		try {
			// The tapped list's adapter is a LevelLastAdapter, whose getItem returns the child's
			// JSONObject for a valid position.
			jsobj = (JSONObject) parent.getAdapter().getItem(position);
			String strCarName = jsobj.getString("NODE_TEXT");
			// A child without "CAR_ID" or "NODE_TEXT" throws JSONException. That is logged, and no
			// screen is opened.
			String strCarId = jsobj.getString("CAR_ID");
			
			intent.putExtra("strCarName", strCarName);
			intent.putExtra("CAR_ID", strCarId);
			intent.putExtra("strCarIdImg", strCarIdImg);
			intent.putExtra("carPath", carPath);
			intent.setClass(trademarkThirdLevel, SelectCarIdActivity.class);
			trademarkThirdLevel.startActivity(intent);
			// Applies the slide-in-from-right transition to the screen just started.
			trademarkThirdLevel.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 
		} catch (JSONException e) {
			e.printStackTrace();
		}   
	}
	 
}
