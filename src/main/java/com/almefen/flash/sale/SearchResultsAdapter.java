/*
 * Backs the search results list with merchant JSONObjects and binds each one to a recycled row.
 * The activity replaces the list with setItemTop for a first page or refresh, and extends it with
 * addItemLast for later pages. Both then notify the list so it redraws. getView reuses the row's
 * ViewHolder, loads the logo, name and rating, and shows each badge icon only when its code
 * appears in the comma-separated PROV_PROMISE field.
 */
package com.almefen.flash.sale;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchResultsAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater;
	
	/**
	 * Rows in display order. getItem returns these objects, and the activity's click handler casts
	 * them back to JSONObject.
	 */
	private ArrayList<JSONObject> mInfos;   
    
	public SearchResultsAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>(); 
	}
	
	public void addItemLast(ArrayList<JSONObject> datas) {
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void setItemTop(ArrayList<JSONObject> datas){
		// Keeps the caller's list reference itself, so later addItemLast calls append to that same
		// list.
		mInfos=datas;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final JSONObject jsonObject = mInfos.get(position);
		
		View v = convertView;
		ViewHolder holder = null;
		// Child views are looked up only when a new row is inflated. A recycled row takes its
		// holder back from the tag.
		if (v == null) {
			v = inflater.inflate(R.layout.listview_upkeep_item, null);
			
			holder = new ViewHolder();
			holder.merchant_logo = (ImageView) v.findViewById(R.id.merchant_logo);
			holder.upkeep_iv = (ImageView) v.findViewById(R.id.upkeep_iv);
			holder.compensate_iv = (ImageView) v.findViewById(R.id.compensate_iv);
			holder.speed_iv = (ImageView) v.findViewById(R.id.speed_iv);
			holder.take_get_iv = (ImageView) v.findViewById(R.id.take_get_iv);
			holder.forecast_iv = (ImageView) v.findViewById(R.id.forecast_iv);
			holder.refund_iv = (ImageView) v.findViewById(R.id.refund_iv);
			
			holder.grade_rb = (RatingBar) v.findViewById(R.id.grade_rb);
			
			holder.merchant_name = (TextView) v.findViewById(R.id.merchant_name);
			holder.low_price = (TextView) v.findViewById(R.id.low_price);
			holder.distance = (TextView) v.findViewById(R.id.distance);
			
			v.setTag(holder);
		}else {
			holder = (ViewHolder) v.getTag();
		}
		
		// Distance is hidden on every row.
		holder.distance.setVisibility(View.GONE);
		
		ImageLoader.getInstance().displayImage(jsonObject.optString("PATH", ""), holder.merchant_logo);
		
		holder.merchant_name.setText(jsonObject.optString("PROV_NAME_SUM",""));
		// A missing or non-numeric rating becomes 0.
		float grade = 0;
		try {
			grade = Float.parseFloat(jsonObject.optString("REVIEW_POINT", "0"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		holder.grade_rb.setRating(grade);
		
		// Example: "720,724" parses to the marks 720 and 724, so speed_iv and upkeep_iv show and
		// the other four badges are hidden.
		String promise = jsonObject.optString("PROV_PROMISE","");
		if (!TextUtils.isEmpty(promise)) {
			String[] arrays = promise.split(",");
			ArrayList<Integer> mark = new ArrayList<Integer>();
			for (int i = 0; i < arrays.length; i++) {
				mark.add(Integer.parseInt(arrays[i]));
			}
			// Each badge is set visible or gone on every bind, because a recycled row can still
			// show badges from the merchant it showed before.
			if (mark.contains(720)) {
				holder.speed_iv.setVisibility(View.VISIBLE);
			}else {
				holder.speed_iv.setVisibility(View.GONE);
			}
			if (mark.contains(721)) {
				holder.take_get_iv.setVisibility(View.VISIBLE);
			}else {
				holder.take_get_iv.setVisibility(View.GONE);
			}
			if (mark.contains(722)) {
				holder.compensate_iv.setVisibility(View.VISIBLE);
			}else {
				holder.compensate_iv.setVisibility(View.GONE);
			}
			if (mark.contains(723)) {
				holder.refund_iv.setVisibility(View.VISIBLE);
			}else {
				holder.refund_iv.setVisibility(View.GONE);
			}
			if (mark.contains(724)) {
				holder.upkeep_iv.setVisibility(View.VISIBLE);
			}else {
				holder.upkeep_iv.setVisibility(View.GONE);
			}
			if (mark.contains(725)) {
				holder.forecast_iv.setVisibility(View.VISIBLE);
			}else {
				holder.forecast_iv.setVisibility(View.GONE);
			}
		}else {
			// An empty or missing PROV_PROMISE hides all six badges.
			holder.speed_iv.setVisibility(View.GONE);
			holder.take_get_iv.setVisibility(View.GONE);
			holder.compensate_iv.setVisibility(View.GONE);
			holder.refund_iv.setVisibility(View.GONE);
			holder.upkeep_iv.setVisibility(View.GONE);
			holder.forecast_iv.setVisibility(View.GONE);
		}
		
		return v;
	}

	/**
	 * Holds a row's child views so each lookup happens once per inflated row.
	 */
	class ViewHolder {
		ImageView merchant_logo;
		ImageView upkeep_iv;
		ImageView compensate_iv;
		ImageView speed_iv;
		ImageView take_get_iv;
		ImageView forecast_iv;
		ImageView refund_iv;
		
		RatingBar grade_rb;
		
		TextView merchant_name;
		TextView low_price;
		TextView distance;
	}
}
