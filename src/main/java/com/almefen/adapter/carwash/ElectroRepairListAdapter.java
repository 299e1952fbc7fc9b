/*
 * Binds a JSONArray of repair records to list rows showing a memo, an optional price, the repair
 * name, a horizontal gallery of repair images and a selection checkbox. Tapping a gallery image
 * opens a full-screen image viewer with every image path of that record and the tapped index.
 * Tapping the checkbox forwards the record to the BackCall passed to the constructor or to
 * setCall. The checkbox state is read from each record's checked flag, so a change shows only
 * after that flag is updated and the list is redrawn.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.util.BackCall;
import com.almefen.util.DataConfig;
import com.almefen.widget.HorizontalListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElectroRepairListAdapter extends BaseAdapter {
	/**
	 * Shared record array; setDatas and getDatas(JSONArray) both store the caller's reference.
	 */
	private JSONArray datas;
	private Context ctx;
	private BackCall call;
	DataConfig dConfig;
	private Activity mActivity;

	public ElectroRepairListAdapter(Context context,BackCall call) {
		ctx = context;
		// The context must be an Activity, or this cast throws ClassCastException; the Activity is
		// used for the fade transition when the image viewer opens.
		mActivity=(Activity) context;
		this.call=call;

	}

	public void setDatas(JSONArray data) {
		this.datas = data;
	}
	/**
	 * Assigns the array, the same as setDatas.
	 */
	public void getDatas(JSONArray data) {
		this.datas = data;
	}

	public JSONArray getDatas() {
		return datas;
	}


	public void setCall(BackCall call) {
		this.call=call;
	}

	/**
	 * setDatas must have been called first, since the array's length is read directly.
	 */
	public int getCount() {
		if (datas.length() == 0 || datas.length() <= 0)
			return 0;
		return datas.length();
	}

	/**
	 * Returns the raw element, or the position as an Integer when the lookup throws JSONException.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.lv_electro_form_repair, null);
			holder = new ViewHolder();
			holder.repair_cb = (CheckBox) convertView.findViewById(R.id.repair_cb);
			holder.memo_repair = (TextView) convertView.findViewById(R.id.memo_repair);
			holder.price_repair = (TextView) convertView.findViewById(R.id.price_repair);
			holder.repair_name = (TextView) convertView.findViewById(R.id.repair_name);
			holder.gallery = (HorizontalListView) convertView.findViewById(R.id.gallery);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// MEMO and REPAIR_NAME are required, and a missing one skips the rest of the binding;
			// REPAIR_PRICE is optional.
			final String strMemo = datas.getJSONObject(position).getString("MEMO");
			String repairPrice = datas.getJSONObject(position).optString("REPAIR_PRICE","");
			String strMaName = datas.getJSONObject(position).getString("REPAIR_NAME");
			holder.memo_repair.setText(strMemo);
			// An empty price clears the field so a recycled row does not keep an old price;
			// otherwise the price gets a currency sign in front.
			if (StringUtils.isEmpty(repairPrice)) {
				holder.price_repair.setText("");
			}else {
				holder.price_repair.setText("￥" + repairPrice);
			}
			holder.repair_name.setText(strMaName);
			// A missing REPAIR_IMAGES key is treated as an empty array so the rest of the row
			// is still bound.
			JSONArray images = datas.getJSONObject(position).optJSONArray("REPAIR_IMAGES");
			final JSONArray repairImages = images != null ? images : new JSONArray();
			// A new gallery adapter is built on each bind because the row view may have been
			// recycled from another record.
			final GalleryAdapter galleryAdapter = new GalleryAdapter(ctx, repairImages);
			holder.gallery.setAdapter(galleryAdapter);
			if (repairImages!=null&&repairImages.length()>0) {
				holder.gallery.setVisibility(View.VISIBLE);
			}else {
				holder.gallery.setVisibility(View.GONE);
			}
			// The listener is replaced on each bind so it captures this record's repairImages
			// rather than the array of the row's earlier record.
			holder.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					ArrayList<String> imageUrlHD=new ArrayList<String>();
					// Collects PATH from each image object, with an empty string where it is
					// missing; e.g. three images give three paths, and arg2 picks the one the
					// viewer shows first.
					for (int i = 0; i < repairImages.length(); i++) {
						imageUrlHD.add(repairImages.optJSONObject(i).optString("PATH",""));
					}
					if (imageUrlHD!=null&&imageUrlHD.size()!=0) {
						Intent intent = new Intent(ctx,ShowImageDetailsActivity.class);
						intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
						intent.putExtra("position", arg2);
						ctx.startActivity(intent);
						mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}
			});
			JSONObject jsobjPoistion = datas.getJSONObject(position);
			// The record object rides on the checkbox tag, so the click handler reads the record
			// bound last rather than one captured earlier.
			holder.repair_cb.setTag(jsobjPoistion);
			if (jsobjPoistion.optBoolean("checked", false)) {
				holder.repair_cb.setChecked(true);
			} else {
				holder.repair_cb.setChecked(false);
			}
			final ViewHolder itemHolder=holder;
			holder.repair_cb.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The callback gets the checkbox id to tell the action apart, the record and
					// the row position.
					call.deal(R.id.repair_cb, itemHolder.repair_cb.getTag(), position);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Holder cached in the row tag so child lookups happen once per inflated row.
	 */
	public class ViewHolder {
		HorizontalListView gallery;
		TextView type_name,memo_repair,price_repair,repair_name;
		CheckBox repair_cb;

	}
}
