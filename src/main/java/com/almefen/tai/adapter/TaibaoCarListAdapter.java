/*
 * Shows merchant JSON objects held in an ArrayList as rows of lv_tai_car_item, with a name, a
 * logo, a distance, a rating and up to six badge icons. setItemTop keeps the caller's list as the
 * data, addItemLast appends to it, and both refresh the view. setItemTop must run before
 * addItemLast, because mInfos starts null. getView reads its keys with getString, so a missing key
 * stops the bind through the caught JSONException. Badges come from PROV_PROMISE, a
 * comma-separated list of integer codes in which each code from 720 to 725 shows one icon.
 */
package com.almefen.tai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TaibaoCarListAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * This holds the caller's list itself, not a copy. It is null until setItemTop runs, and
	 * getCount returns 0 in that time.
	 */
	private ArrayList<JSONObject> mInfos;

	public TaibaoCarListAdapter(Context ctx) {

		this.ctx = ctx;
	}

	/**
	 * Appends in place, so the list passed earlier to setItemTop grows as well.
	 */
	public void addItemLast(ArrayList<JSONObject> datas) {
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}

	public void setItemTop(ArrayList<JSONObject> datas) {
		mInfos = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mInfos == null ? 0 : mInfos.size();
	}

	@Override
	public JSONObject getItem(int position) {
		// position must be below getCount(), or ArrayList.get throws.
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewgroup) {

		JSONObject jsonObject = mInfos.get(position);

		// A ViewHolder keeps references to children views to avoid unnecessary calls to findViewById() on each
		ViewHolder holder;
			// Only a new row is inflated and has its children cached; a reused row gets back the
			// holder stored in its tag.
			if(convertView == null){
				LayoutInflater layoutinflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutinflater.inflate(R.layout.lv_tai_car_item, null);
				holder = new ViewHolder();
				holder.merchant_name = (TextView) convertView.findViewById(R.id.merchant_name);
				holder.merchant_logo = (ImageView) convertView.findViewById(R.id.merchant_logo);
				holder.low_price = (TextView) convertView.findViewById(R.id.low_price);
				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				holder.grade_rb = (RatingBar) convertView.findViewById(R.id.grade_rb);
				holder.upkeep_iv = (ImageView) convertView.findViewById(R.id.upkeep_iv);
				holder.take_get_iv = (ImageView) convertView.findViewById(R.id.take_get_iv);
				holder.forecast_iv = (ImageView) convertView.findViewById(R.id.forecast_iv);
				holder.compensate_iv = (ImageView) convertView.findViewById(R.id.compensate_iv);
				holder.speed_iv = (ImageView) convertView.findViewById(R.id.speed_iv);
				holder.refund_iv = (ImageView) convertView.findViewById(R.id.refund_iv);

				convertView.setTag(holder);
			}else{

				holder = (ViewHolder) convertView.getTag();
			}
			try {
				//商户名称
				String merchantName = jsonObject.getString("PROV_NAME_SUM");

				//商户logo
				String merchantUrl = jsonObject.getString("PATH");

				// 商户标识
				String promiseType = jsonObject.getString("PROV_PROMISE");
				// Each bind sets all six badges one way or the other, so a reused row never keeps
				// icons from its previous merchant; an empty PROV_PROMISE hides all of them.
				if (!"".equals(promiseType)) {
					// Each piece must be a plain integer with no spaces, because Integer.parseInt
					// throws NumberFormatException otherwise and only JSONException is caught
					// here.
					String [] arrays = promiseType.split(",");
					ArrayList<Integer> mark = new ArrayList<Integer>();


					// For "720,723" the loop gives [720, 723], so speed_iv and refund_iv are shown
					// and the other four are hidden.
					for (int i = 0;i<arrays.length;i++){
						mark.add(Integer.parseInt(arrays[i]));
					}




					// 校验ID
					if(mark.contains(720)){
						// contains boxes the literal and compares by value. Codes outside 720 to
						// 725 are parsed but change no icon.
						holder.speed_iv.setVisibility(View.VISIBLE);
					}else{holder.speed_iv.setVisibility(View.GONE);}


					if(mark.contains(721)){
						holder.take_get_iv.setVisibility(View.VISIBLE);
					}else{holder.take_get_iv.setVisibility(View.GONE);}


					if(mark.contains(722)){
						holder.compensate_iv.setVisibility(View.VISIBLE);
					}else{holder.compensate_iv.setVisibility(View.GONE);}


					if(mark.contains(723)){
						holder.refund_iv.setVisibility(View.VISIBLE);
					}else{holder.refund_iv.setVisibility(View.GONE);}

					if(mark.contains(724)){
						holder.upkeep_iv.setVisibility(View.VISIBLE);
					}else{holder.upkeep_iv.setVisibility(View.GONE);}

					if(mark.contains(725)){
						holder.forecast_iv.setVisibility(View.VISIBLE);
					}else{holder.forecast_iv.setVisibility(View.GONE);}



				}else{
					holder.speed_iv.setVisibility(View.GONE);
					holder.take_get_iv.setVisibility(View.GONE);
					holder.compensate_iv.setVisibility(View.GONE);
					holder.refund_iv.setVisibility(View.GONE);
					holder.upkeep_iv.setVisibility(View.GONE);
					holder.forecast_iv.setVisibility(View.GONE);
				}

				// 距离
				if (!"".equals(jsonObject.getString("DISTANCE"))){
					// A non-empty DISTANCE must parse as a double. The text from Utils.format gets
					// a "km" suffix.
					String distance = jsonObject.getString("DISTANCE");
					String formatDistance = Utils.format(Double.parseDouble(distance));
					holder.distance.setText(formatDistance+"km");
				} else {
					// This is cleared so a reused row does not show the previous merchant's
					// distance.
					holder.distance.setText("");
				}


				// 评分
				String review =jsonObject.getString("REVIEW_POINT");

				holder.merchant_name.setText(merchantName);

				// REVIEW_POINT is expected to parse as a float; anything else shows as no rating.
				try {
					holder.grade_rb.setRating(Float.parseFloat(review));
				} catch (NumberFormatException e) {
					holder.grade_rb.setRating(0);
				}

				// PATH has already been read with getString, so a missing key never reaches this
				// call.
				ImageLoader.getInstance().displayImage(merchantUrl, holder.merchant_logo);


			} catch (JSONException e) {

				// Fields after the failing read keep their old values: a missing DISTANCE key, for
				// example, skips the name, rating and logo updates for this row.
				e.printStackTrace();
			}
		
		return convertView;
	} 
	public class ViewHolder {
		/**
		 * 商户图片
		 */
		ImageView merchant_logo;

		/**
		 * 商户名称
		 */
		TextView merchant_name;

		TextView low_price;

		/**
		 * 距离
		 */
		TextView distance;

		/**
		 * 商户评分
		 */
		RatingBar grade_rb;

		/**
		 * 商户标识 724
		 */
		ImageView upkeep_iv;

		/**
		 * 商户标识 721
		 */
		ImageView take_get_iv;
		/**
		 * 商户标识 725
		 */
		ImageView forecast_iv;
		/**
		 * 商户标识 722
		 */
		ImageView compensate_iv;
		/**
		 * 商户标识 720
		 */
		ImageView speed_iv;
		/**
		 * 商户标识 723
		 */
		ImageView refund_iv;

	}
}
