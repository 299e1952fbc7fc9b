/*
 * Draws one grid cell per category summary built by JianCeActivity. The circle background is red,
 * yellow or grey from the summary flags, with red taking priority. A badge shows the count and is
 * hidden at zero. The label is the category name, and the icon is picked by matching six fixed
 * category names. Cell views are reused through a ViewHolder kept in each view's tag.
 */
package com.almefen.myOrders;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.widget.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 车检适配器
 * 
 * */

@SuppressLint("NewApi")
public class JianCeAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	/**
	 * Starts empty so getCount returns 0 before setDatas is called.
	 */
	private ArrayList<JSONObject> datas = new ArrayList<JSONObject>();

	private Context mContext;

	public JianCeAdapter(Context c) {
		infalter = (LayoutInflater) c.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = c;
	}

	public void setDatas(ArrayList<JSONObject> datas) {
		// Keeps the caller's list itself rather than a copy, so later changes to that list show up
		// on the next redraw.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject data = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = infalter.inflate(R.layout.jiance_item, null);
			holder = new ViewHolder();
			
			holder.bg = (CircleImageView) convertView.findViewById(R.id.bg);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A category with both red and yellow items shows red, because red is checked first.
		if (data.optBoolean("red", false)) {
			holder.bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.oryuan));
		} else if (data.optBoolean("yellow", false)) {
			holder.bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.yeyuan));
		} else {
			holder.bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.gyuan));
		}
		// The badge hides when count is absent or 0.
		if (data.optInt("count", 0) == 0) {
			holder.tv_msg.setVisibility(View.GONE);
		} else {
			holder.tv_msg.setVisibility(View.VISIBLE);
			holder.tv_msg.setText(String.valueOf(data.optInt("count")));
		}
		
		holder.tv_type.setText(data.optString("PARENT"));
		
		// A name outside these six leaves the icon as it was, which on a reused view is the
		// previous cell's icon.
		if ("光电及系统检测".equals(data.optString("PARENT"))) {
			holder.iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.guangdian));
		} else if ("安全及舒适系统".equals(data.optString("PARENT"))) {
			holder.iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.anquan));
		} else if ("制动系统".equals(data.optString("PARENT"))) {
			holder.iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.zhidong));
		} else if ("发动机/变速箱".equals(data.optString("PARENT"))) {
			holder.iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.fadongji));
		} else if ("底盘".equals(data.optString("PARENT"))) {
			holder.iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.dipan));
		} else if ("轮胎".equals(data.optString("PARENT"))) {
			holder.iv_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.luntai));
		}
		return convertView;
	}

	/**
	 * Holds the four child views looked up once per inflated cell.
	 */
	public class ViewHolder {
		CircleImageView bg;
		ImageView iv_icon;
		TextView tv_msg;
		TextView tv_type;
	}
}
