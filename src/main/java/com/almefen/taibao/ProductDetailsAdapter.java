/*
 * Adapts a list of part JSON objects to rows of the product detail list, one row per object.
 * setData replaces the list reference and notifies the view. getView reuses rows through a
 * ViewHolder tag and, for each optional field, hides its labelled line when the value is empty or
 * sets its visibility and text otherwise. Because both branches set the visibility, a recycled row
 * does not keep an earlier row's hidden or shown state.
 */
package com.almefen.taibao;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ProductDetailsAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount returns 0 before setData is called.
	 */
	private ArrayList<JSONObject> data = new ArrayList<JSONObject>();
	private LayoutInflater inflater;
	private Context context;

	public ProductDetailsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);

	}

	public void setData(ArrayList<JSONObject> data) {
		// Keeps the caller's list itself rather than a copy, then triggers a redraw.
		this.data = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		JSONObject object = data.get(position);
		ViewHolder holder = null;
		// Inflates only when no recycled row is given; the holder caches the child lookups and is
		// stored as the row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.product_details_list_item,
					null);
			holder = new ViewHolder();
			holder.product_logo = (ImageView) convertView.findViewById(R.id.product_logo);
			holder.product_name = (TextView) convertView.findViewById(R.id.product_name);
			holder.brand_name = (TextView) convertView.findViewById(R.id.brand_name);
			holder.bomseries = (TextView) convertView.findViewById(R.id.bomseries);
			holder.oil_type = (TextView) convertView.findViewById(R.id.oil_type);
			holder.model = (TextView) convertView.findViewById(R.id.model);
			holder.bomspec = (TextView) convertView.findViewById(R.id.bomspec);
			holder.bomdesc = (TextView) convertView.findViewById(R.id.bomdesc);
			holder.brand_desc = (TextView) convertView.findViewById(R.id.brand_desc);
			holder.km_tv = (TextView) convertView.findViewById(R.id.km_tv);
			holder.ll_bomdesc = (LinearLayout) convertView.findViewById(R.id.ll_bomdesc);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(object.optString("BOM_PATH"), holder.product_logo);
		String bom_name = object.optString("BOM_NAME");
		// Falls back to a fixed filter name when BOM_NAME is empty, matching startDetl in the
		// upkeep screen.
		if(TextUtils.isEmpty(bom_name)){
			holder.product_name.setVisibility(View.VISIBLE);
			holder.product_name.setText("机油滤清器");
		}else {
			holder.product_name.setVisibility(View.VISIBLE);
			holder.product_name.setText(bom_name);
		}
		String bom_brand_name = object.optString("BOM_BRAND_NAME");
		// Each labelled line follows one pattern: an empty value hides it, otherwise it shows a
		// label, two spaces and the value, so BOM_SPEC "5W-30" gives "规格  5W-30".
		if(TextUtils.isEmpty(bom_brand_name)){
			holder.brand_name.setVisibility(View.GONE);
		}else {
			holder.brand_name.setVisibility(View.VISIBLE);
			holder.brand_name.setText("品牌"+"  "+bom_brand_name);
		}
		String bom_series = object.optString("BOM_SERIES");
		if(TextUtils.isEmpty(bom_series)){
			holder.bomseries.setVisibility(View.GONE);
		}else {
			holder.bomseries.setVisibility(View.VISIBLE);
			holder.bomseries.setText("系列"+"  "+bom_series);
		}
		String oil_type = object.optString("OIL_TYPE");
		if(TextUtils.isEmpty(oil_type)){
			holder.oil_type.setVisibility(View.GONE);
		}else {
			holder.oil_type.setVisibility(View.VISIBLE);
			// The category line also appends BOM_MODEL after two more spaces.
			holder.oil_type.setText("类别"+"  "+oil_type+"  "+object.optString("BOM_MODEL"));
		}
		String bom_model = object.optString("BOM_MODEL");
		if(TextUtils.isEmpty(bom_model)){
			holder.model.setVisibility(View.GONE);
		}else {
			holder.model.setVisibility(View.GONE);
			holder.model.setText("型号"+"  "+bom_model);
		}
		String bom_spec = object.optString("BOM_SPEC");
		if(TextUtils.isEmpty(bom_spec)){
			holder.bomspec.setVisibility(View.GONE);
		}else {
			holder.bomspec.setVisibility(View.VISIBLE);
			holder.bomspec.setText("规格"+"  "+bom_spec);
		}
		String bom_desc = object.optString("BOM_DESC");
		// An empty description hides its whole container, not just the text view.
		if(TextUtils.isEmpty(bom_desc)){
			holder.ll_bomdesc.setVisibility(View.GONE);
		}else {
			holder.ll_bomdesc.setVisibility(View.VISIBLE);
			holder.bomdesc.setText(bom_desc);
		}
		
		String oil_mile = object.optString("OIL_MILE");
		if(TextUtils.isEmpty(oil_mile)){
			holder.km_tv.setVisibility(View.GONE);
		}else {
			holder.km_tv.setVisibility(View.VISIBLE);
			// OIL_MILE "5000" gives "保障行驶5000公里".
			holder.km_tv.setText("保障行驶"+oil_mile+"公里");
		}
		// Set without a check; a missing key gives empty text.
		holder.brand_desc.setText(object.optString("BR_DESC1"));
		return convertView;
	}

	/**
	 * Caches one row's child views; being static, it holds no reference to the adapter.
	 */
	private static class ViewHolder {
		ImageView product_logo;
		TextView product_name;
		TextView brand_name;
		TextView bomseries;
		TextView oil_type;
		TextView model;
		TextView bomspec;
		TextView bomdesc;
		TextView brand_desc;
		TextView km_tv;
		LinearLayout ll_bomdesc;
	}

}
