/*
 * List adapter in which each row combines one package entry (size, count and image) with shared
 * product fields from a parent JSON object (brand, series, model, oil type, unit name). Tapping a
 * row's icon area opens ProductDetaill. The extras mix values from that row's entry with values
 * from the parent object.
 */
package com.almefen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class JiYouItemAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	private Context mContext;

	private ArrayList<JSONObject> mInfos;

	/**
	 * Shared parent object; setJsonObject must be called before any row is drawn, because getView
	 * reads from it without a null check.
	 */
	private JSONObject jsonObject;

	public JiYouItemAdapter(Context context) {
		this.mContext =context;
		inflater = LayoutInflater.from(mContext);
		this.mInfos = new ArrayList<JSONObject>();
	}
	
	public void setJsonObject(JSONObject jsonObject) {
		this.jsonObject = jsonObject;
	}

	/**
	 * Keeps the caller's list reference instead of copying it, then asks the list to redraw.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
		this.mInfos = datas;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// The row's entry is read before the view is reused, so each bind shows and captures the
		// current position's data.
		final	JSONObject item = mInfos.get(position);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.jiyouitem, null);
			holder = new ViewHolder();
			holder.rl_icon = (RelativeLayout) convertView.findViewById(R.id.rl_icon);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ImageLoader.getInstance().displayImage(item.optString("BOM_PATH"), holder.iv_logo);
		
		// Brand, series and model come from the parent object, so every row shows the same name;
		// only the image and count differ per row.
		holder.tv_name.setText(jsonObject.optString("BOM_BRAND_NAME")+"\t"+jsonObject.optString("BOM_SERIES")+"\t"+jsonObject.optString("BOM_MODEL"));
		holder.tv_type.setText(jsonObject.optString("OIL_TYPE"));
		// Every uppercase "L" is removed from BOM_SPEC. For example, BOM_SPEC "4L" and UNIT_COUNT
		// "2" give "4升装*2", followed by the parent's UNIT_NAME.
		holder.tv_count.setText(item.optString("BOM_SPEC").replace("L", "")+"升装*"+item.optString("UNIT_COUNT")+jsonObject.optString("UNIT_NAME"));
		// The listener is set again on every bind because recycled views would otherwise keep the
		// listener, and the captured item, of an earlier row.
		holder.rl_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String	strBomPath=item.optString("BOM_PATH");
				String	strBomBrandName=jsonObject.optString("BOM_BRAND_NAME");
				String	strBomName=jsonObject.optString("BOM_NAME");
				String	strBomSeries=jsonObject.optString("BOM_SERIES");
				String	strBomModel=jsonObject.optString("BOM_MODEL");
				String	strBomSpec=item.optString("BOM_SPEC");
				String	strBomDesc=jsonObject.optString("BOM_DESC");
				String	strBrandDesc=jsonObject.optString("BR_DESC1");
				Intent intent = new Intent();
				// The full parent object is passed as "itemInfo", alongside the separate fields.
				intent.putExtra("itemInfo", jsonObject.toString());
				intent.putExtra("strTypeUuid", "");
				intent.putExtra("strBomName", strBomName);
				intent.putExtra("strBomPath", strBomPath);
				intent.putExtra("strBomSeries", strBomSeries);
				intent.putExtra("strBomModel", strBomModel);
				intent.putExtra("strBomDesc", strBomDesc);
				intent.putExtra("strBrandDesc", strBrandDesc);
				intent.putExtra("strBomSpec", strBomSpec);
				intent.putExtra("strBomBrandName", strBomBrandName);
				intent.setClass(mContext, ProductDetaill.class);
				mContext.startActivity(intent);
				((Activity) mContext).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
			}
		});
		return convertView;
	}

	class ViewHolder{
		RelativeLayout rl_icon;
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_type;
		TextView tv_count;
	}

}
