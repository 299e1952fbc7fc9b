/*
 * Binds repair entries to rows showing a name, memo, price and a horizontal image gallery. Each
 * bind builds a new GalleryAdapter for the row's REPAIR_IMAGES. It also installs a click listener
 * that collects every image PATH and opens ShowImageDetailsActivity at the tapped index. The
 * context must be an Activity, because the constructor casts it and the listener uses it for the
 * fade transition.
 */
package com.almefen.orders.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.adapter.carwash.GalleryAdapter;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.util.BackCall;
import com.almefen.util.DataConfig;
import com.almefen.widget.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderRepairListAdapter extends BaseAdapter {

	private JSONArray datas;
	private Context ctx;
	private BackCall call;
	private Activity mActivity;
	DataConfig dConfig;

	public OrderRepairListAdapter(Context ctx, BackCall check) {
		this.ctx = ctx;
		// Throws ClassCastException if ctx is not an Activity.
		this.mActivity = (Activity) ctx;
		this.call = check;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	/**
	 * Replaces datas exactly as setDatas does.
	 */
	public void getDatas(JSONArray datas) {
		this.datas = datas;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setCall(BackCall call) {
		this.call = call;
	}

	@Override
	public int getCount() {
		// Reduces to datas.length(), so an empty array gives 0 rows.
		return datas.length() == 0 ? 0 : ((datas.length() > 0) ? datas
				.length() : 0);
	}

	@Override
	public Object getItem(int position) {
		// An index the array cannot supply throws, and the position is returned as an Integer
		// instead.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.lv_upkeep_record_repair, null);
			holder = new ViewHolder();
			holder.memo_repair = (TextView) convertView
					.findViewById(R.id.memo_repair);
			holder.price_repair = (TextView) convertView
					.findViewById(R.id.price_repair);
			holder.repair_name = (TextView) convertView
					.findViewById(R.id.repair_name);
			holder.gallery = (HorizontalListView) convertView
					.findViewById(R.id.gallery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A missing MEMO, REPAIR_PRICE or REPAIR_NAME leaves a recycled view showing its previous
		// row's texts and gallery.
		try {
			// A missing MEMO, REPAIR_PRICE or REPAIR_NAME key throws and skips the
			// rest of this row's binding, including the gallery and its click listener.
			String memo_repair = datas.getJSONObject(position).getString(
					"MEMO");
			String price_repair = datas.getJSONObject(position).getString(
					"REPAIR_PRICE");
			String repair_name = datas.getJSONObject(position).getString(
					"REPAIR_NAME");
			holder.memo_repair.setText(memo_repair);
			holder.price_repair.setText("￥" + price_repair);
			holder.repair_name.setText(repair_name);
			JSONArray images = datas.getJSONObject(position).optJSONArray("REPAIR_IMAGES");
			// A missing or non-array REPAIR_IMAGES becomes an empty array. The GalleryAdapter
			// therefore always receives an array, and the gallery is hidden below.
			final JSONArray repairImages = images != null ? images : new JSONArray();
			GalleryAdapter galleryAdapter = new GalleryAdapter(ctx,
					repairImages);
			holder.gallery.setAdapter(galleryAdapter);
			if (repairImages != null && repairImages.length() > 0) {
				holder.gallery.setVisibility(View.VISIBLE);
			} else {
				holder.gallery.setVisibility(View.GONE);
			}
			// The listener is replaced on every bind, so it captures this row's repairImages
			// rather than those of the row a recycled view last showed.
			holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					ArrayList<String> imageUrlHD = new ArrayList<String>();
					for (int i = 0; i < repairImages.length(); i++) {

						// A missing PATH adds "", so the list keeps one entry per image and its
						// positions line up with the gallery's.
						imageUrlHD.add(repairImages.optJSONObject(i).optString(
								"PATH", ""));
					}
					// With no images there is nothing to open, so the tap is ignored.
					if (imageUrlHD == null || imageUrlHD.size() == 0) {
						return;
					}

					Intent intent2 = new Intent(ctx,
							ShowImageDetailsActivity.class);
					intent2.putStringArrayListExtra("imageUrlHD", imageUrlHD);
					// arg2 is the tapped gallery position, which the viewer uses as its starting
					// image.
					intent2.putExtra("position", arg2);
					ctx.startActivity(intent2);
					mActivity.overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);

				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public class ViewHolder {
		TextView type_name, memo_repair, price_repair, repair_name;
		HorizontalListView gallery;
	}
}
