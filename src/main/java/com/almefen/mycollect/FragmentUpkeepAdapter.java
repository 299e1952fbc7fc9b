/*
 * Turns a list of store JSONObjects into ListView rows, using one listview_upkeep_item layout per
 * row and a ViewHolder cached in each row's tag. FragmentUpkeep replaces the rows with setItemTop,
 * appends with addItemLast, and supplies the user's coordinates through the setters. Each row
 * shows a logo, a name, a star rating, a distance from those coordinates and the service icons
 * selected by the store's PROV_PROMISE codes.
 */
package com.almefen.mycollect;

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
import com.almefen.location.BaiduDistanceUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 功能简介：收藏的保养门店列表ListView适配器
 */
public class FragmentUpkeepAdapter extends BaseAdapter{

	private Context mContext;
	private ArrayList<JSONObject> mInfos;
	private LayoutInflater inflater;
	/**
	 * User position used for every row's distance. It is 0.0 until the fragment sets it, and rows
	 * show new values only when getView runs again.
	 */
	private double longitude;
	private double latitude;
	
	public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
	
	public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
	
	public FragmentUpkeepAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		mInfos = new ArrayList<JSONObject>();		
	}

	/**
	 * Appends to the current list and redraws, even when datas is empty.
	 */
	public void addItemLast(ArrayList<JSONObject> datas) {		
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}
	
	/**
	 * Keeps the caller's list object itself, so later addItemLast calls grow that same list.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		mInfos = datas;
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
		// The row position also serves as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final JSONObject jsonObject = mInfos.get(position);
		// A new row inflates the layout and caches its views in a holder. A recycled row reads the
		// holder back from its tag, and its name, rating, distance and six icons are all rewritten
		// below.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.listview_upkeep_item, null);
			holder  = new ViewHolder();		
			holder.merchant_logo = (ImageView)convertView.findViewById(R.id.merchant_logo);//商家logo
			holder.upkeep_iv = (ImageView)convertView.findViewById(R.id.upkeep_iv);//保养图标
			holder.compensate_iv = (ImageView)convertView.findViewById(R.id.compensate_iv);//假一赔十图标
			holder.speed_iv = (ImageView)convertView.findViewById(R.id.speed_iv);//加速图标
			holder.take_get_iv = (ImageView)convertView.findViewById(R.id.take_get_iv);//取送图标
			holder.forecast_iv = (ImageView)convertView.findViewById(R.id.forecast_iv);//预约图标
			holder.refund_iv = (ImageView)convertView.findViewById(R.id.refund_iv);//无忧退换图标
			holder.grade_rb  = (RatingBar)convertView.findViewById(R.id.grade_rb);//星级
			holder.merchant_name = (TextView)convertView.findViewById(R.id.merchant_name);//商家名称
			holder.low_price = (TextView)convertView.findViewById(R.id.low_price);//优惠后最低价
			holder.distance = (TextView)convertView.findViewById(R.id.distance);//距离
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}	
		
		// Loads the logo from the store's PATH, or from an empty string when PATH is missing.
		ImageLoader.getInstance().displayImage(jsonObject.optString("PATH", ""), holder.merchant_logo);
        holder.merchant_name.setText(jsonObject.optString("PROV_NAME_SUM",""));
        // A missing or non-numeric REVIEW_POINT becomes a rating of 0.
        try {
            holder.grade_rb.setRating(Float.parseFloat(jsonObject.optString("REVIEW_POINT","0")));
        } catch (NumberFormatException e) {
            holder.grade_rb.setRating(0);
        }
        
        // The distance is computed only when the store has both coordinates; if either is empty
        // or null, the text "未获取到商家位置信息" is shown instead.
        if(jsonObject.isNull("LATITUDE") || jsonObject.isNull("LONGITUDE") || TextUtils.isEmpty(jsonObject.optString("LATITUDE", "")) || TextUtils.isEmpty(jsonObject.optString("LONGITUDE", ""))) {
            holder.distance.setText("未获取到商家位置信息");
        } else {
            // The distance runs from the user's latitude and longitude to the store's, and
            // BaiduDistanceUtil turns it into display text. Both pairs are passed latitude first.
            holder.distance.setText(BaiduDistanceUtil.deuceFormatDistance(latitude, longitude, Double.parseDouble(jsonObject.optString("LATITUDE", "")), Double.parseDouble(jsonObject.optString("LONGITUDE", ""))));
        }
        
        // PROV_PROMISE is a comma-separated list of integer codes. For example, "720,724" shows
        // the speed and upkeep icons and hides the other four. Each icon is set to VISIBLE or GONE
        // in both branches so a recycled row never keeps the previous store's icons.
        String promiseType = jsonObject.optString("PROV_PROMISE", "");
        if(!TextUtils.isEmpty(promiseType)) {
            String[] arrays = promiseType.split(",");
            ArrayList<Integer> mark = new ArrayList<Integer>();
            for(int i = 0; i < arrays.length; i++) {
                mark.add(Integer.parseInt(arrays[i]));
            }
            if(mark.contains(720)) {//加速
                holder.speed_iv.setVisibility(View.VISIBLE);
            } else {
                holder.speed_iv.setVisibility(View.GONE);
            }
            if(mark.contains(721)) {//取送
                holder.take_get_iv.setVisibility(View.VISIBLE);
            } else {
                holder.take_get_iv.setVisibility(View.GONE);
            }
            if(mark.contains(722)) {//假一赔十
                holder.compensate_iv.setVisibility(View.VISIBLE);
            } else {
                holder.compensate_iv.setVisibility(View.GONE);
            }
            if(mark.contains(723)) {//无忧退换货
                holder.refund_iv.setVisibility(View.VISIBLE);
            } else {
                holder.refund_iv.setVisibility(View.GONE);
            }
            if(mark.contains(724)) {//保养
                holder.upkeep_iv.setVisibility(View.VISIBLE);
            } else {
                holder.upkeep_iv.setVisibility(View.GONE);
            }
            if(mark.contains(725)) {//预约
                holder.forecast_iv.setVisibility(View.VISIBLE);
            } else {
                holder.forecast_iv.setVisibility(View.GONE);
            }
        } else {
            // With no PROV_PROMISE value, all six icons are hidden.
            holder.speed_iv.setVisibility(View.GONE);
            holder.take_get_iv.setVisibility(View.GONE);
            holder.compensate_iv.setVisibility(View.GONE);
            holder.refund_iv.setVisibility(View.GONE);
            holder.upkeep_iv.setVisibility(View.GONE);
            holder.forecast_iv.setVisibility(View.GONE);
        }
		
		return convertView;
	}
	
	/**
	 * 门店列表ListView控件
	 */
	class ViewHolder {
		ImageView merchant_logo;//商家logo		
		TextView merchant_name;//商家名称
		TextView low_price;//优惠后最低价
		TextView distance;//距离
		RatingBar grade_rb;//星级
		ImageView upkeep_iv;//保养图标	
		ImageView compensate_iv;//假一赔十图标
		ImageView speed_iv;//加速图标
		ImageView forecast_iv;//预约图标
		ImageView take_get_iv;//取送图标
		ImageView refund_iv;//无忧退换图标
	}
}
