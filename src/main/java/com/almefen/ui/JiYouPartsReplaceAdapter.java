/*
 * List adapter for choosing a replacement oil. Each row shows the product image, its oil type, and
 * brand/series/model. A check mark shows on the rows whose OIL_TYPE and BOM_MODEL both match the
 * current selection.
 */
package com.almefen.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class JiYouPartsReplaceAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;
	private ArrayList<JSONObject> mInfos;
	private String currentSelect,bom_model;// 当前选择机油类型

	public JiYouPartsReplaceAdapter(Context mContext) {
		this.mContext=mContext;
		inflater=LayoutInflater.from(mContext);
		mInfos=new ArrayList<JSONObject>();
	}

	/**
	 * This does not refresh the list, so call it before setItemTop or follow it with a refresh.
	 */
	public void setCurrentSelect(String currentSelect,String bom_model) {
		this.currentSelect = currentSelect;
		this.bom_model = bom_model;
	}

	/**
	 * Replaces the backing list with the caller's reference and redraws.
	 */
	public void setItemTop(ArrayList<JSONObject> datas) {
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
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		JSONObject object=mInfos.get(position);
		if (view==null) {
			viewHolder=new ViewHolder();
			view=inflater.inflate(R.layout.jiyou_parts_replace_listview_item, null);
			viewHolder.iv_logo=(ImageView) view.findViewById(R.id.iv_logo);
			viewHolder.tv_message=(TextView) view.findViewById(R.id.tv_message);
			viewHolder.tv_type=(TextView) view.findViewById(R.id.tv_type);
			viewHolder.selected_iv=(ImageView) view.findViewById(R.id.selected_iv);
			view.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) view.getTag();
		}
		ImageLoader.getInstance().displayImage(object.optString("BOM_PATH"), viewHolder.iv_logo);
		viewHolder.tv_message.setText(object.optString("OIL_TYPE"));
		viewHolder.tv_type.setText(object.optString("BOM_BRAND_NAME")+"\t"+object.optString("BOM_SERIES")+"\t"+object.optString("BOM_MODEL"));
		String oiltype=object.optString("OIL_TYPE");
		String bom=object.optString("BOM_MODEL");
		// Both parts must match and both selection values must be non-empty; a row with the right
		// oil type but another model stays unmarked.
		if(!TextUtils.isEmpty(currentSelect)&&currentSelect.equals(oiltype)&&!TextUtils.isEmpty(bom_model)&&bom_model.equals(bom)){
			viewHolder.selected_iv.setVisibility(View.VISIBLE);
		}else {
			// Visibility is set in both branches because a recycled row may still show the mark
			// from an earlier position.
			viewHolder.selected_iv.setVisibility(View.GONE);
		}
		return view;
	}


	final static class ViewHolder{
		ImageView iv_logo;
		TextView tv_message;
		TextView tv_type;
		ImageView selected_iv;
		
	}

}
