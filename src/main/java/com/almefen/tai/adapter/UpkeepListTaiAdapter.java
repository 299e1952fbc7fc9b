/*
 * Renders a list of upkeep entries held in a JSONArray, one row per entry, with a nested
 * MyListView in each row backed by a BomTaiList built from that entry's BOMS array. The
 * constructor loads a JSON map of drawable ids, and setMaid picks the key whose image every row
 * shows. setDatas (or the one-argument getDatas) must run before the list asks for rows. Taps on
 * nested items come back to this adapter's onItemClick, which opens ProductDetaill, so the context
 * must be an Activity.
 */
package com.almefen.tai.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.ui.ProductDetaill;
import com.almefen.util.BackCall;
import com.almefen.util.DataConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpkeepListTaiAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

	private JSONArray datas;
	private Context ctx ;
	/**
	 * Maps maid keys to drawable resource ids, which are read back with getInt when a row is
	 * bound.
	 */
	private JSONObject jsonImgUpKeep;
	private BackCall call;
	private BomTaiList BomTaiList;
	DataConfig dConfig;
	/**
	 * One key for the whole adapter, so every bound row gets the same image.
	 */
	private String mStrMaid;
	/**
	 * Holds the BOMS array of whichever row was bound most recently.
	 */
	private JSONArray mBomsList;
	
	
	/**
	 * If the stored keep-up image config is not valid JSON, jsonImgUpKeep is left empty, as for a
	 * missing key.
	 */
	public UpkeepListTaiAdapter(Context context) {
		this.ctx = context;
		dConfig = new DataConfig(ctx);
		try {
			jsonImgUpKeep = new JSONObject(dConfig.getKeepupImg());
		} catch (JSONException e) {
			jsonImgUpKeep = new JSONObject();
			e.printStackTrace();
		}
	}

	public void setDatas(JSONArray datas){
		this.datas = datas;
	}
	public void setMaid(String maSid) {
		this.mStrMaid = maSid;
	}
	/**
	 * Despite its name, this stores the array exactly as setDatas does.
	 */
	public void getDatas(JSONArray datas) {
		this.datas =datas;
	}
	public JSONArray getDatas() {
		return datas;
	}
	public void setCall(BackCall call) {
		this.call = call;
	}

	@Override
	public int getCount() {
		// Reads datas.length() directly, so datas must be set before the adapter is attached to a
		// list.
		return (datas.length()==0 || datas.length()<=0)?0:datas.length();
		
	}

	@Override
	public Object getItem(int position) {
		try {
			// JSONArray.get throws for an index with no value, and the catch then returns the
			// position as an Integer.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and caches the child views in a ViewHolder only for a new row; a recycled row
		// reuses the holder from its tag.
		if(null == convertView){
			LayoutInflater inflater = (LayoutInflater)(ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
			convertView = inflater.inflate(R.layout.listview_keepup_item, null);
			holder = new ViewHolder();
			holder.upkeep_up_img = (ImageView) convertView.findViewById(R.id.upkeep_up_img);
			holder.type_name = (TextView) convertView.findViewById(R.id.type_name);
			holder.rl_total = (RelativeLayout) convertView.findViewById(R.id.rl_total);
			holder.ma_name = (TextView) convertView.findViewById(R.id.ma_name);
			holder.prepay_tv = (TextView) convertView.findViewById(R.id.prepay_tv);
			holder.vstprc_total_tv = (TextView) convertView.findViewById(R.id.vstprc_total_tv);
			holder.lv_combo_list_inner = (MyListView) convertView.findViewById(R.id.lv_combo_list_inner);
			// Clicks in the nested list are handled by this adapter's onItemClick.
			holder.lv_combo_list_inner.setOnItemClickListener(this);
			try {
				JSONObject jsobjPoistion = datas.getJSONObject(position);
				// The row's JSON object is attached to the name view only when the row is first
				// inflated.
				holder.type_name.setTag(jsobjPoistion);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			String typeName = datas.getJSONObject(position).optString("TYPE_NAME");
			String maName = datas.getJSONObject(position).optString("MA_NAME");
			int prepayTotal = datas.getJSONObject(position).optInt("PREPAY_TOTAL");
			String vstprcTotal = datas.getJSONObject(position).optString("VSTPRC_TOTAL");
			// getJSONArray throws when BOMS is absent, and the catch below then skips the image,
			// texts and nested adapter for this row.
			mBomsList = datas.getJSONObject(position).getJSONArray("BOMS");
			
			if(!StringUtils.isEmpty(mStrMaid)){
				// getInt throws if the key has no entry. For example, after setMaid("x") with no
				// "x" key, the row's texts and nested list are not updated.
				holder.upkeep_up_img.setImageResource(jsonImgUpKeep.getInt(mStrMaid));
			}           
			// optInt returns 0 for a missing or non-numeric PREPAY_TOTAL, so such entries also
			// show the free label instead of TYPE_NAME.
			if(prepayTotal==0){
				holder.type_name.setText("免费");
			}else{
				holder.type_name.setText(typeName);
			}
			holder.ma_name.setText(maName);
			JSONArray newBomsList = new JSONArray();
			
			Log.d("newBomsListnewBomsListnewBomsList", newBomsList.toString()+"++++");
		
			// A fresh nested adapter is created on every bind and fed the row's BOMS array.
			BomTaiList = new BomTaiList(ctx);
			BomTaiList.setDatas(mBomsList);
			holder.lv_combo_list_inner.setAdapter(BomTaiList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}

	public class ViewHolder{
		ImageView upkeep_up_img;
		TextView type_name,ma_name;
		MyListView lv_combo_list_inner;
		TextView prepay_tv,vstprc_total_tv;
		RelativeLayout rl_total;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		try {
			// The cast assumes the nested adapter returns JSONObject items.
			JSONObject jsobj = (JSONObject) parent.getAdapter().getItem(position);
			// getString throws when TYPE_UUID is absent; the catch then ends the click without
			// opening anything.
			String strTypeUuid = StringUtils.isEmpty(jsobj.getString("TYPE_UUID")) ? "" : jsobj.getString("TYPE_UUID");
			// accessory items have no product detail page
			if(!"car-acces".equals(strTypeUuid)){
				// Each BOM field is read with getString, so if any one is missing no activity
				// starts.
				String strBomPath = jsobj.getString("BOM_PATH");
				String strBomBrandName = jsobj.getString("BOM_BRAND_NAME");
				String strBomName = jsobj.getString("BOM_NAME");
				String strBomSeries =  jsobj.getString("BOM_SERIES");
				String strBomModel = jsobj.getString("BOM_MODEL");
				String strBomSpec =  jsobj.getString("BOM_SPEC");
				String strBomDesc =  jsobj.getString("BOM_DESC");
				String strBrandDesc = jsobj.getString("BRAND_DESC");
				intent.putExtra("itemInfo", jsobj.toString());
				intent.putExtra("strTypeUuid", strTypeUuid);
				intent.putExtra("strBomName", strBomName);
				intent.putExtra("strBomPath", strBomPath);
				intent.putExtra("strBomSeries", strBomSeries);
				intent.putExtra("strBomModel", strBomModel);
				intent.putExtra("strBomDesc", strBomDesc);
				intent.putExtra("strBrandDesc", strBrandDesc);
				intent.putExtra("strBomSpec", strBomSpec);
				intent.putExtra("strBomBrandName", strBomBrandName);
				// The full item JSON travels as itemInfo, alongside the individual fields.
				intent.setClass(ctx, ProductDetaill.class);
				ctx.startActivity(intent);  
				((Activity)ctx).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
}
