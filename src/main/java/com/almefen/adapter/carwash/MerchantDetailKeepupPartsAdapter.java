/*
 * Lists maintenance items for a merchant. Each row shows the item's logo, name and prepaid fee,
 * and at most the first two parts from its BOMS array. Rows are held in an ArrayList of
 * JSONObjects that can be appended to or replaced, and each change calls notifyDataSetChanged.
 * Each part panel opens ProductDetaill with the part's fields as extras. Because views are
 * recycled, getView sets the visibility of every optional panel on each bind rather than relying
 * on the layout's defaults.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.ui.ProductDetaill;
import com.almefen.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 保养说明适配器
 */
public class MerchantDetailKeepupPartsAdapter extends BaseAdapter {
	
	private ArrayList<JSONObject> mInfos;
	private Context mContext;
	/**
	 * Map from maintenance SID to a drawable resource id; here the lookup key is the row's MA_SID.
	 */
	private JSONObject itemKeepupLogo;
	private LayoutInflater inflater;
	
	public MerchantDetailKeepupPartsAdapter(Context ctx){
		this.mContext = ctx;
		inflater      = LayoutInflater.from(mContext);
		itemKeepupLogo= Utils.upkeepLogo();
		mInfos = new ArrayList<JSONObject>();
	}
	/**
	 * Appends to the current list, which after setItemTop is the caller's own list object.
	 */
	public void addItemLast(ArrayList<JSONObject> datas){
		mInfos.addAll(datas);
		notifyDataSetChanged();
	}
	/**
	 * Replaces the list by reference, not by copying, so a later addItemLast also grows the list
	 * the caller passed in.
	 */
	public void setItemTop(ArrayList<JSONObject> datas){
		this.mInfos=datas;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		JSONObject jsonObject = mInfos.get(position);
		ViewHolder holder;
		if (null == convertView) {
			convertView = inflater.inflate(R.layout.keepup_listview_item, null);
			holder = new ViewHolder();
			holder.upkeep_up_img = (ImageView) convertView.findViewById(R.id.upkeep_up_img);
			holder.ma_name = (TextView) convertView.findViewById(R.id.ma_name);
			holder.tv_fee = (TextView) convertView.findViewById(R.id.tv_fee);
			holder.ll_item = (LinearLayout) convertView
					.findViewById(R.id.ll_item);
			holder.rl_icon = (RelativeLayout) convertView
					.findViewById(R.id.rl_icon);
			holder.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_message = (TextView) convertView
					.findViewById(R.id.tv_message);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.line = convertView.findViewById(R.id.line);
			holder.ll_item2 = (LinearLayout) convertView
					.findViewById(R.id.ll_item2);
			holder.rl_icon2 = (RelativeLayout) convertView
					.findViewById(R.id.rl_icon2);
			holder.iv_logo2 = (ImageView) convertView
					.findViewById(R.id.iv_logo2);
			holder.tv_name2 = (TextView) convertView
					.findViewById(R.id.tv_name2);
			holder.tv_message2 = (TextView) convertView
					.findViewById(R.id.tv_message2);
			holder.tv_count2 = (TextView) convertView
					.findViewById(R.id.tv_count2);
			holder.ll_change = (LinearLayout) convertView
					.findViewById(R.id.ll_change);
			holder.ll_change2 = (LinearLayout) convertView
					.findViewById(R.id.ll_change2);
			holder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// An MA_SID missing from the logo map falls back to the empty-square placeholder.
		String strSid=jsonObject.optString("MA_SID");
		if (itemKeepupLogo.has(strSid)) {
			holder.upkeep_up_img.setImageResource(itemKeepupLogo.optInt(strSid));
		} else {
			holder.upkeep_up_img.setImageDrawable(mContext.getResources().getDrawable(R.drawable.loading_empty_square));
		}
		holder.ma_name.setText(jsonObject.optString("MA_NAME"));
		// Only the exact string "0" shows as free. For example, "0" gives 免费, while "0.00" gives
		// ¥0.00 and "128" gives ¥128.
		if("0".equals(jsonObject.optString("PREPAT_TOTAL"))){
			holder.tv_fee.setText("免费");
		}else{
			holder.tv_fee.setText("¥"+jsonObject.optString("PREPAT_TOTAL"));
		}
		
		// A missing or empty BOMS array overwrites the fee just set with 取消. The part panel is
		// made INVISIBLE, so it keeps its space, and the hint is shown instead.
		JSONArray jsonArray=jsonObject.optJSONArray("BOMS");
		if(null==jsonArray||jsonArray.length()==0){
			holder.tv_fee.setText("取消");
			holder.ll_item.setVisibility(View.INVISIBLE);
			holder.tv_hint.setVisibility(View.VISIBLE);
		}else{
			// Only the first BOM fills the main part panel; it is final so the click listener
			// below can capture it.
			final JSONObject item = jsonArray.optJSONObject(0);
			holder.ll_item.setVisibility(View.VISIBLE);
			holder.tv_hint.setVisibility(View.GONE);
			// The divider and the second panel are hidden first; they are shown again further down
			// only when a second BOM exists, which clears the state left by a recycled row.
			holder.line.setVisibility(View.GONE);
			holder.ll_item2.setVisibility(View.GONE);
			
			ImageLoader.getInstance().displayImage(item.optString("BOM_PATH"), holder.iv_logo);
			holder.tv_name.setText(item.optString("BOM_NAME"));
			holder.tv_type.setText(item.optString("OIL_TYPE"));
			// For parts whose BOM_TYPE equals this fixed identifier, the message lists brand,
			// series, then model, and the count is given in litres with an optional breakdown by
			// pack.
			if("9ff8e7c8-9894-4333-b37a-b2babb746545".equals(item.optString("BOM_TYPE"))){
				holder.tv_message.setText(item.optString("BOM_BRAND_NAME")+"\t"+item.optString("BOM_SERIES")+"\t"+item.optString("BOM_MODEL"));
				StringBuffer buffer=new StringBuffer();
				buffer.append(item.optString("USE_COUNT")+"升");
				JSONArray jsonArray2=item.optJSONArray("COMBO");
				// With no COMBO entries the count is just the usage in litres, for example "5升",
				// with no brackets.
				if(null==jsonArray2||jsonArray2.length()==0){
				}else{
					buffer.append("（");
					// For example, USE_COUNT "5", COMBO of {BOM_SPEC "4L", UNIT_COUNT "1"} and
					// {BOM_SPEC "1L", UNIT_COUNT "1"}, and UNIT_NAME U gives "5升（4升装1U+1升装1U）".
					// Only entries after the first get a leading "+".
					for (int m=0; m<jsonArray2.length(); m++) {
			            JSONObject obj = jsonArray2.optJSONObject(m);
			            if(m==0){
			            	// replace removes every "L" in BOM_SPEC, not only a trailing one, and
			            	// the unit name comes from the parent item, not from the combo entry.
			            	buffer.append(obj.optString("BOM_SPEC").replace("L", "")+"升装"+obj.optString("UNIT_COUNT")+item.optString("UNIT_NAME"));
			            }else{
			            	buffer.append("+"+obj.optString("BOM_SPEC").replace("L", "")+"升装"+obj.optString("UNIT_COUNT")+item.optString("UNIT_NAME"));
			            }
			        }
					buffer.append("）");
				}
				// The built text goes through Utils.ColorString before display instead of being
				// set as plain text.
				holder.tv_count.setText(Utils.ColorString(mContext, buffer.toString()));
			}else{
				// Other part types list brand, model, then series, which is the reverse of the
				// order in the branch above, and show a reference usage with the item's own unit.
				holder.tv_message.setText(item.optString("BOM_BRAND_NAME")+"\t"+item.optString("BOM_MODEL")+"\t"+item.optString("BOM_SERIES"));
				holder.tv_count.setText("参考用量："+item.optString("USE_COUNT")+item.optString("UNIT_NAME"));
			}
			
			// The change control is always hidden in this adapter.
			holder.ll_change.setVisibility(View.INVISIBLE);
			// Sends the whole part JSON as "itemInfo" plus its separate fields; strTypeUuid is
			// always empty here. mContext must be an Activity because of the cast for the
			// transition.
			holder.rl_icon.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					String strBomPath = item.optString("BOM_PATH");
					String strBomBrandName = item.optString("BOM_BRAND_NAME");
					String strBomName = item.optString("BOM_NAME");
					String strBomSeries = item.optString("BOM_SERIES");
					String strBomModel = item.optString("BOM_MODEL");
					String strBomSpec = item.optString("BOM_SPEC");
					String strBomDesc = item.optString("BOM_DESC");
					String strBrandDesc = item.optString("BR_DESC1");
					Intent inParts = new Intent();
					inParts.putExtra("itemInfo", item.toString());
					inParts.putExtra("strTypeUuid", "");
					inParts.putExtra("strBomName", strBomName);
					inParts.putExtra("strBomPath", strBomPath);
					inParts.putExtra("strBomSeries", strBomSeries);
					inParts.putExtra("strBomModel", strBomModel);
					inParts.putExtra("strBomDesc", strBomDesc);
					inParts.putExtra("strBrandDesc", strBrandDesc);
					inParts.putExtra("strBomSpec", strBomSpec);
					inParts.putExtra("strBomBrandName", strBomBrandName);
					inParts.setClass(mContext, ProductDetaill.class);
					mContext.startActivity(inParts);
					((Activity) mContext).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			});
			
			// At most two parts are shown; BOMS entries after index 1 are not displayed.
			if(jsonArray.length()>1){
				final JSONObject item2 = jsonArray.optJSONObject(1);
				holder.line.setVisibility(View.VISIBLE);
				holder.ll_item2.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(item2.optString("BOM_PATH"), holder.iv_logo2);
				holder.tv_name2.setText(item2.optString("BOM_NAME"));
				// The second part always uses the generic layout, brand, model and series with
				// reference usage, even when its BOM_TYPE matches the litre case above.
				holder.tv_message2.setText((item2.optString("BOM_BRAND_NAME"))+"\t"+item2.optString("BOM_MODEL")+" \t"+item2.optString("BOM_SERIES"));
				holder.tv_count2.setText("参考用量："+item2.optString("USE_COUNT")+item2.optString("UNIT_NAME"));
				holder.ll_change2.setVisibility(View.INVISIBLE);
				holder.rl_icon2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						String strBomPath = item2.optString("BOM_PATH");
						String strBomBrandName = item2.optString("BOM_BRAND_NAME");
						String strBomName = item2.optString("BOM_NAME");
						String strBomSeries = item2.optString("BOM_SERIES");
						String strBomModel = item2.optString("BOM_MODEL");
						String strBomSpec = item2.optString("BOM_SPEC");
						String strBomDesc = item2.optString("BOM_DESC");
						String strBrandDesc = item2.optString("BR_DESC1");
						Intent inParts = new Intent();
						inParts.putExtra("itemInfo", item2.toString());
						inParts.putExtra("strTypeUuid", "");
						inParts.putExtra("strBomName", strBomName);
						inParts.putExtra("strBomPath", strBomPath);
						inParts.putExtra("strBomSeries", strBomSeries);
						inParts.putExtra("strBomModel", strBomModel);
						inParts.putExtra("strBomDesc", strBomDesc);
						inParts.putExtra("strBrandDesc", strBrandDesc);
						inParts.putExtra("strBomSpec", strBomSpec);
						inParts.putExtra("strBomBrandName", strBomBrandName);
						inParts.setClass(mContext, ProductDetaill.class);
						mContext.startActivity(inParts);
						((Activity) mContext).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
					}
				});
				
			}else{
				// With exactly one BOM, the divider and the second panel stay hidden.
				holder.line.setVisibility(View.GONE);
				holder.ll_item2.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}
	class ViewHolder{
	
		ImageView  upkeep_up_img;
		TextView   ma_name;
		TextView   tv_fee;
		
		LinearLayout ll_item;
		RelativeLayout rl_icon;
		ImageView iv_logo;
		TextView tv_name;
		TextView tv_type;
		TextView tv_message;
		TextView tv_count;
		View line;
		LinearLayout ll_item2;
		
		RelativeLayout rl_icon2;
		ImageView iv_logo2;
		TextView tv_name2;
		TextView tv_message2;
		TextView tv_count2;
		LinearLayout ll_change;
		LinearLayout ll_change2;
		TextView tv_hint;
	}
}
