/*
 * Binds a list of merchant JSONObjects to rows of listview_washcar_item. setItemTop replaces the
 * whole list and addItemLast appends to it, and both refresh the list. Rows reuse a ViewHolder
 * stored in the view's tag. Each bind shows the name, logo, lowest price, formatted distance and
 * rating, and hides all six service icons.
 */
package com.almefen.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.almefen.R;
import com.almefen.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectMerchantBaoYangAdapter extends BaseAdapter {

	private Context ctx;
	/**
	 * Stays null until setItemTop is called and getCount reports 0 until then, so addItemLast
	 * needs a prior setItemTop.
	 */
	private ArrayList<JSONObject> mInfos;
	private int type, lenght;

	/**
	 * Every row's logo load shares these options. One placeholder covers loading, an empty URI and
	 * failure. Images are cached in memory and on disk, decoded as RGB_565 and drawn with rounded
	 * corners of radius 5.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 设置图片在下载期间显示的图片
			.showImageOnLoading(R.drawable.loading_empty_square_new)
			// 设置图片Uri为空或是错误的时候显示的图片
			.showImageForEmptyUri(R.drawable.loading_empty_square_new)
			// 设置图片加载/解码过程中错误时候显示的图片
			.showImageOnFail(R.drawable.loading_empty_square_new)
			// 设置下载的图片是否缓存在内存中
			.cacheInMemory(true)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
			.considerExifParams(true)
			// 设置显示圆角图片
			.displayer(new RoundedBitmapDisplayer(5)).build();// 构建完成

	public SelectMerchantBaoYangAdapter(Context ctx) {
		this.ctx = ctx;
	}

	public SelectMerchantBaoYangAdapter(Context ctx, int type) {
		this.ctx = ctx;
		this.type = type;
	}

	public void addItemLast(ArrayList<JSONObject> datas) {
		mInfos.addAll(datas);
		this.notifyDataSetChanged();
	}

	public void setItemTop(ArrayList<JSONObject> datas) {
		// Keeps a reference to the caller's list itself, so later changes to that list appear here
		// after the next refresh.
		mInfos = datas;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mInfos == null ? 0 : mInfos.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return mInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject jsonObject = mInfos.get(position);
		ViewHolder holder = null;
		// Child views are inflated and looked up only for a new row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx
					.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_washcar_item, null);
			holder = new ViewHolder();
			
			holder.merchant_name = (TextView) convertView
					.findViewById(R.id.merchant_name);
			holder.merchant_logo = (ImageView) convertView
					.findViewById(R.id.merchant_logo);
			holder.low_price = (TextView) convertView
					.findViewById(R.id.low_price);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.grade_rb = (RatingBar) convertView.findViewById(R.id.grade_rb);

			holder.upkeep_iv = (ImageView) convertView
					.findViewById(R.id.upkeep_iv);
			holder.take_get_iv = (ImageView) convertView
					.findViewById(R.id.take_get_iv);
			holder.forecast_iv = (ImageView) convertView
					.findViewById(R.id.forecast_iv);
			holder.compensate_iv = (ImageView) convertView
					.findViewById(R.id.compensate_iv);
			holder.speed_iv = (ImageView) convertView.findViewById(R.id.speed_iv);
			holder.refund_iv = (ImageView) convertView.findViewById(R.id.refund_iv);
			holder.tv_gongshijia = (TextView) convertView.findViewById(R.id.tv_gongshijia);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A missing PROV_NAME_SUM, PATH, LOW_PRICE, DISTANCE or REVIEW_POINT ends in the catch,
		// and the row then keeps whatever the recycled view last showed for the fields not yet
		// set.
		try { 

			String merchantName = jsonObject.getString("PROV_NAME_SUM");
			
			String merchantUrl = jsonObject.getString("PATH");
			String lowPrice = jsonObject.getString("LOW_PRICE");
			
			// All six icons are hidden on every bind, so a recycled row never keeps an icon from
			// an earlier item.
			holder.speed_iv.setVisibility(View.GONE);
			holder.take_get_iv.setVisibility(View.GONE);
			holder.compensate_iv.setVisibility(View.GONE);
			holder.refund_iv.setVisibility(View.GONE);
			holder.upkeep_iv.setVisibility(View.GONE);
			holder.forecast_iv.setVisibility(View.GONE);

			// A non-empty DISTANCE must parse as a double: for example, "3.2" is passed to
			// Utils.format and "km" is appended. An empty value clears the text.
			if (!"".equals(jsonObject.getString("DISTANCE"))) {
				String distance=jsonObject.getString("DISTANCE");
				String formatDistance = Utils.format(Double.parseDouble(distance));
				holder.distance.setText(formatDistance+"km");
			} else {
				holder.distance.setText("");
			}
			String review = jsonObject.getString("REVIEW_POINT");
			holder.merchant_name.setText(merchantName);
			holder.tv_gongshijia.setVisibility(View.VISIBLE);
			holder.low_price.setText("￥"+lowPrice);
			// REVIEW_POINT is expected as a numeric string such as "4.5"; anything else shows as
			// no rating.
			try {
				holder.grade_rb.setRating(Float.parseFloat(review));
			} catch (NumberFormatException e) {
				holder.grade_rb.setRating(0);
			}
			ImageLoader.getInstance().displayImage(
					merchantUrl, holder.merchant_logo, options);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		TextView merchant_name;
		ImageView merchant_logo;
		TextView low_price;
		TextView distance; 
		RatingBar grade_rb;
		
		ImageView upkeep_iv;
		ImageView take_get_iv;
		ImageView forecast_iv; 
		ImageView compensate_iv; 
		ImageView speed_iv; 
		ImageView refund_iv;
		TextView tv_gongshijia;
	}
}
