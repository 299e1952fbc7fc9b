/*
 * Binds a list of maintenance-plan JSON records to list rows, one record per row. Callers supply
 * records through setItemTop, which replaces the list, or addItemLast, which appends to it; both
 * trigger a redraw, and getView then reads the record at each position. Each row shows the car
 * logo, type, mileage, plan type and date range. It reveals an upgrade strip when the record's
 * UPGRADED field is "yes", passes upgrade clicks to the registered upgradeTaobao callback, and
 * opens the details screen with the record serialized under the "json" extra.
 */
package com.almefen.adapter.carwash;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.taibao.MyUpkeepSchemeDetailsActivity;
import com.almefen.util.Constants;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 
 *		@Description: 我的保养方案adapter
 *
 */
public class MyUpkeepSchemeAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Backing list for every row; it starts empty, so getCount returns 0 before any data arrives.
	 */
	private ArrayList<JSONObject> mInfos;

	private LayoutInflater inflater;

	public MyUpkeepSchemeAdapter(Context context) {
		this.mContext = context;
		inflater = LayoutInflater.from(mContext);
		this.mInfos = new ArrayList<JSONObject>();
	}

	public void setUpgrTaobao(upgradeTaobao upgrTaobao) {
		this.upgrTaobao = upgrTaobao;
	}

	public void addItemLast(ArrayList<JSONObject> datas) {
		this.mInfos.addAll(datas);
		this.notifyDataSetChanged();
	}

	/**
	 * Keeps the caller's list itself, not a copy, so a later addItemLast appends into that same
	 * list.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		mInfos = datas;
		this.notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final JSONObject jsonObject = mInfos.get(position);
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.my_keepup_scheme_listview_item, null);
			holder = new ViewHolder();
			holder.logo_iv = (ImageView) convertView.findViewById(R.id.logo_iv);
			holder.car_type = (TextView) convertView.findViewById(R.id.car_type);
			holder.km_tv = (TextView) convertView.findViewById(R.id.km_tv);
			holder.ll_detl = (LinearLayout) convertView.findViewById(R.id.ll_detl);
			holder.upkeep_count = (TextView) convertView.findViewById(R.id.upkeep_count);
			holder.upkeep_item = (TextView) convertView.findViewById(R.id.upkeep_item);
			holder.upkeep_time = (TextView) convertView.findViewById(R.id.upkeep_time);
			holder.line = convertView.findViewById(R.id.line);
			holder.ll_up = (LinearLayout) convertView.findViewById(R.id.ll_up);
			holder.tv_upgr = (TextView) convertView.findViewById(R.id.tv_upgr);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The logo address is the configured prefix, then LOGO_ID, then ".png"; a missing LOGO_ID
		// gives an empty string from optString, so the address ends directly in ".png".
		ImageLoader.getInstance().displayImage(Constants.CARLOG_URL + jsonObject.optString("LOGO_ID") + ".png", holder.logo_iv);
		// 车型
		holder.car_type.setText(jsonObject.optString("CAR_TYPE"));
		// 里程数
		holder.km_tv.setText("已行驶" + jsonObject.optString("CAR_MILE") + "km");
		// 保养次数
		holder.upkeep_count.setText(jsonObject.optString("PDU_TYPE"));
		// 保养项目
		holder.upkeep_item.setText("小保养");
		// 保养时间
		holder.upkeep_time.setText(jsonObject.optString("START_TIME") + "至" + jsonObject.optString("END_TIME"));
		// Both branches are needed because rows are recycled: without the GONE branch, a row
		// reused from an upgraded record would keep showing the strip.
		if ("yes".equals(jsonObject.optString("UPGRADED"))) {
			holder.line.setVisibility(View.VISIBLE);
			holder.ll_up.setVisibility(View.VISIBLE);
		} else {
			holder.line.setVisibility(View.GONE);
			holder.ll_up.setVisibility(View.GONE);
		}

		// Listeners are replaced on every bind so the captured jsonObject matches the record now
		// shown, not the one a recycled row first held.
		holder.tv_upgr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upgrTaobao.upgrOnClickListener(jsonObject);
			}
		});
		// 设置事件监听
		holder.ll_detl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, MyUpkeepSchemeDetailsActivity.class);
				// The details screen receives the record as JSON text under "json", not as an
				// object.
				intent.putExtra("json", jsonObject.toString());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView logo_iv;
		TextView car_type;
		TextView km_tv;
		LinearLayout ll_detl;
		TextView upkeep_count;
		TextView upkeep_item;
		TextView upkeep_time;
		View line;
		LinearLayout ll_up;
		TextView tv_upgr;
	}

	/**
	 * Set through setUpgrTaobao; clicking the upgrade button passes the row's record to it.
	 */
	private upgradeTaobao upgrTaobao;

	public interface upgradeTaobao {

		void upgrOnClickListener(JSONObject jsonObject);

	}
}
