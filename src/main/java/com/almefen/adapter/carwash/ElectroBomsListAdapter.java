/*
 * Binds a JSONArray of bill-of-material records to list rows, one row per element, each row
 * showing a name line, a brand/spec/quantity line and a price. Callers hand over the array with
 * setDatas before the list asks for its count, and may override the row count with setLenth. Rows
 * reuse inflated views through a ViewHolder kept in the view tag, and each getView reads the
 * record at its position afresh from the shared array.
 */
package com.almefen.adapter.carwash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;

import org.json.JSONArray;
import org.json.JSONException;

public class ElectroBomsListAdapter extends BaseAdapter {

	/**
	 * Shared record array; setDatas stores the caller's reference, so later edits by the caller
	 * show on the next redraw.
	 */
	private JSONArray datas;
	private Context ctx;
	/**
	 * Row count override set by setLenth; zero or less means the array length is used instead.
	 */
	private int length;
	public ElectroBomsListAdapter(Context context) {
		ctx = context;

	}

	public void setDatas(JSONArray data) {
		this.datas = data;
	}
	public void setLenth(int length) {
		this.length=length;
	}

	public JSONArray getDatas() {
		return datas;
	}

	

	/**
	 * Example: with length 3 and five records the list shows 3 rows; with length 0 it shows 5.
	 * When length is not positive, setDatas must have been called first, since the array's length
	 * is read directly.
	 */
	public int getCount() {
		// a positive fixed length takes precedence over the data size
		if (length>0) {
			return length;
		}
		if (datas.length() == 0 || datas.length() <= 0)
			return 0;
		return datas.length();
	}

	/**
	 * Returns the raw element at position; if the lookup throws JSONException the position itself
	 * is returned as an Integer, so callers must not assume a JSONObject.
	 */
	public Object getItem(int position) {
		try {
			return datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return position;
	}


	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation and child lookups happen only for a fresh row; a recycled row brings its
		// holder back through the tag set below.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_upkeep_item_inner, null);
			holder = new ViewHolder();
			holder.bom_name = (TextView) convertView.findViewById(R.id.bom_name);
			holder.bom_brand_name=(TextView) convertView.findViewById(R.id.bom_brand_name);
			holder.arrow_right=(ImageView) convertView.findViewById(R.id.arrow_right);
			holder.boms_price = (TextView) convertView.findViewById(R.id.boms_price);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Each getString here throws JSONException when its key is absent, which skips all
			// binding below, so a recycled row then keeps the texts of its previous record.
			final	String strBomName = datas.getJSONObject(position).getString("BOM_NAME");
			String strUseCount=datas.getJSONObject(position).getString("USE_COUNT");
			String strTypeUuid=datas.getJSONObject(position).getString("TYPE_UUID");
			String strUnitName=datas.getJSONObject(position).getString("UNIT_NAME");
			String strPrepatPrice = datas.getJSONObject(position).getString("VISIT_PRICE");
			// OIL_TYPE is optional and defaults to empty so it can be appended directly to the
			// brand text.
			String oil_type = datas.getJSONObject(position).optString("OIL_TYPE", "");
			String strBomSpec="";
			if (datas.getJSONObject(position).getString("BOM_SPEC")!=null) {
				strBomSpec = datas.getJSONObject(position).getString("BOM_SPEC");
			}
			// Without BOM_BRAND_NAME the brand and price are cleared and the arrow is hidden.
			if (datas.getJSONObject(position).has("BOM_BRAND_NAME")) {
				String strBomBrandName = datas.getJSONObject(position).getString("BOM_BRAND_NAME");
				// Brand, oil type, spec and quantity are joined with carriage returns; e.g. brand
				// A, no oil type, spec 5L, use count 2, unit bottle gives A\r5L\rX2bottle.
				holder.bom_brand_name.setText(strBomBrandName+oil_type+"\r"+strBomSpec+"\rX"+strUseCount+strUnitName);	
				holder.boms_price.setText("￥" + strPrepatPrice);
				holder.arrow_right.setVisibility(View.VISIBLE);
			} else {
				holder.bom_brand_name.setText("");
				holder.boms_price.setText("");
				holder.arrow_right.setVisibility(View.GONE);
			}
			// Accessory rows (TYPE_UUID car-acces) with a non-zero use count get a fixed label,
			// followed by the name in parentheses when the name is not empty, and hide the arrow
			// even if the brand branch above made it visible.
			if (strTypeUuid.equals("car-acces")&&!strUseCount.equals("0")) {
				if (StringUtils.isEmpty(strBomName)) {
					holder.bom_name.setText("辅料");
					holder.arrow_right.setVisibility(View.GONE);
				}else {
					holder.bom_name.setText("辅料（"+strBomName+"）");
					holder.arrow_right.setVisibility(View.GONE);
				}
			}else if (strBomName!=null&&!strUseCount.equals("0")) {
				holder.bom_name.setText(strBomName);
			}else {
				holder.bom_name.setText(strBomName);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holder cached in the row tag; getView assigns only bom_name, bom_brand_name, arrow_right and
	 * boms_price.
	 */
	public class ViewHolder {
		TextView boms_price,bom_brand_name,
		bom_name,user_count;
		ImageView bom_path,arrow_right;
		ListView lv_combo_list_inner;

	}
}
