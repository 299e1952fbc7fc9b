/*
 * Turns a JSONArray of objects into rows of the listview_upkeep_item_inner layout. Callers supply
 * the array with setDatas and may set the row count with setLenth. getCount uses that count
 * whenever it is positive and otherwise uses the array length. getView reads most keys with
 * getString, so a missing key throws JSONException; the exception is printed, and the row keeps
 * whatever the reused view last showed for any field not yet set.
 */
package com.almefen.tai.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import org.json.JSONArray;
import org.json.JSONException;

public class BomTaiList extends BaseAdapter{

	private Context ctx;
	private JSONArray datas;
	/**
	 * A row count set by the caller. The default 0 means datas.length() is used instead. A value
	 * larger than the array makes getView's lookups for the extra rows throw, and the catch there
	 * prints the error.
	 */
	private int length;

	public BomTaiList(Context ctx){

		this.ctx = ctx;
	}

	public void setDatas(JSONArray datas){
		this.datas = datas;
	}

	public void setLenth(int length){
		this.length = length;
	}


	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * With length 0 and a 4-element array the result is 4; with length 2 it is 2 whatever the
	 * array holds. When length is 0, datas must already be set.
	 */
	@Override
	public int getCount() {
		if(length>0){
			return length;
		}else{
			if(datas.length() ==0){
				return 0;
			}else if(datas.length()>0){
				return datas.length();
			}else{
				return 0;
			}
		}

	}


	@Override
	public Object getItem(int position) {
		try {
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
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup viewgroup) {

		// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each	
		ViewHolder holder;
			// Only a new row is inflated and has its children cached; a reused row gets back the
			// holder stored in its tag.
			if(convertView == null){
				LayoutInflater layoutinflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutinflater.inflate(R.layout.listview_upkeep_item_inner, null);
				holder = new ViewHolder();
				holder.bom_name = (TextView) convertView.findViewById(R.id.bom_name);
				holder.bom_brand_name = (TextView) convertView.findViewById(R.id.bom_brand_name);
				holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_icon);
				holder.ll_change = (LinearLayout) convertView.findViewById(R.id.ll_change);
				convertView.setTag(holder);
			}else{

				holder = (ViewHolder) convertView.getTag();
			}
			try {
				// ll_change is hidden on every bind, so a reused row never shows it.
				holder.ll_change.setVisibility(View.GONE);
				String strBomName = datas.getJSONObject(position).getString("BOM_NAME");
				String strUseCount = datas.getJSONObject(position).getString("USE_COUNT");
				String strBomTypeUUID = datas.getJSONObject(position).getString("TYPE_UUID");
				String strUnitName = datas.getJSONObject(position).getString("UNIT_NAME");
				String strVisitPrice = datas.getJSONObject(position).getString("VISIT_PRICE");
				// OIL_TYPE is optional and becomes empty text when absent, whereas a missing key
				// among the five above ends the bind.
				String oil_type = datas.getJSONObject(position).optString("OIL_TYPE", "");


				String strBomSpec = "";
				// A missing BOM_SPEC key makes getString throw, which ends the bind through the
				// catch below.
				if(datas.getJSONObject(position).getString("BOM_SPEC") != null){
					strBomSpec = datas.getJSONObject(position).getString("BOM_SPEC");
				}
				// The brand line is built only when BOM_BRAND_NAME exists, and BOM_MODEL is then
				// required too. For brand A, model M, spec S and count 2 the text is "A\tM\tSX2".
				if(datas.getJSONObject(position).has("BOM_BRAND_NAME")){
					String strBomBrandName = datas.getJSONObject(position).getString("BOM_BRAND_NAME");
					holder.bom_brand_name.setText(strBomBrandName +"\t"+ datas.getJSONObject(position).getString("BOM_MODEL")+"\t"+  strBomSpec +"X" + strUseCount );
				}else{
					// This is cleared so a reused row does not show the brand of its previous
					// item.
					holder.bom_brand_name.setText("");
				}

				holder.bom_name.setText(strBomName);
				holder.tv_type.setText(oil_type);
				// A missing BOM_PATH gives an empty URL to the shared ImageLoader.
				ImageLoader.getInstance().displayImage(datas.getJSONObject(position).optString("BOM_PATH",""), holder.iv_logo);
			} catch (JSONException e) {

				e.printStackTrace();
			}
		
		return convertView;
	} 


	public class ViewHolder {
		TextView bom_name;
		TextView bom_brand_name;
		TextView tv_type;
		ImageView iv_logo;
		RelativeLayout rl_icon;
		LinearLayout ll_change;
	}
}
