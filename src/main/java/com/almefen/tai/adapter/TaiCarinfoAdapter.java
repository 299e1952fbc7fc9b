/*
 * Turns a JSONArray of car entries into rows of lv_tai_car_info that show the plate, the validity
 * period, the car type and the PDU_TYPE text. Each row has a "more" view that opens
 * ProductDetailsActivity for that entry's PDU_SID. Before starting that activity, the click clears
 * the static Constants.showDialog flag, which is shared across the app. All reads use opt methods,
 * so missing keys show as empty text instead of failing the bind.
 */
package com.almefen.tai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.taibao.ProductDetailsActivity;
import com.almefen.util.Constants;

import org.json.JSONArray;
import org.json.JSONException;

public class TaiCarinfoAdapter extends BaseAdapter {

	private Context ctx;
	private JSONArray datas;

	public TaiCarinfoAdapter(Context ctx) {

		this.ctx = ctx;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * Every branch gives datas.length(), since a length is never negative. datas must be set
	 * before the list asks for the count.
	 */
	@Override
	public int getCount() {
		if (datas.length() == 0) {
			return 0;
		} else if (datas.length() > 0) {
			return datas.length();
		} else {
			return 0;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		// A ViewHolder keeps references to children views to avoid unnecessary
		// calls to findViewById() on each
		ViewHolder holder;
		// Only a new row is inflated and has its children cached; a reused row gets back the
		// holder stored in its tag.
		if (convertView == null) {
			LayoutInflater layoutinflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutinflater.inflate(R.layout.lv_tai_car_info,
					null);
			holder = new ViewHolder();
			holder.license_plate = (TextView) convertView
					.findViewById(R.id.license_plate);
			holder.expiry_date = (TextView) convertView
					.findViewById(R.id.expiry_date);
			holder.car_type = (TextView) convertView
					.findViewById(R.id.car_type);
			holder.free = (TextView) convertView.findViewById(R.id.free);
			holder.more = (TextView) convertView.findViewById(R.id.more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// optJSONObject returns null for an entry that is not an object, so each entry must be a
		// JSON object.
		holder.license_plate.setText(datas.optJSONObject(position).optString(
				"CAR_ID", ""));
		// START_TIME "a" and END_TIME "b" give "a至b"; a missing END_TIME gives "a至".
		holder.expiry_date.setText(datas.optJSONObject(position).optString(
				"START_TIME", "")
				+ "至"
				+ datas.optJSONObject(position).optString("END_TIME", ""));
		holder.car_type.setText(datas.optJSONObject(position).optString(
				"CAR_TYPE", ""));
		holder.free.setText(datas.optJSONObject(position).optString("PDU_TYPE",
				""));
		// A new listener is set on every bind and replaces the one left from the row's earlier
		// use, so the position it captures is always the one shown.
		holder.more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is cleared before the activity starts, so it is already false when that
				// screen begins.
				Constants.showDialog = false;
				Intent intent = new Intent(ctx,ProductDetailsActivity.class);
				// optString without a default gives an empty string when PDU_SID is missing.
				intent.putExtra("PDU_SID", datas.optJSONObject(position).optString("PDU_SID"));
				ctx.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {

		TextView license_plate;

		TextView expiry_date;

		TextView car_type;

		TextView free;
		
		TextView more;
	}
}
