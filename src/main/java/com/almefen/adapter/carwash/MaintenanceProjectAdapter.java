/*
 * Shows maintenance projects as grid cells, each with a name, a logo and a check box. Each cell's
 * checked state is stored as a "checked" flag inside that row's JSONObject in the array given to
 * setDatas. It is re-read every time the view is bound, so recycled cells show the right state,
 * and the caller can read the selection from its own array. Tapping the logo or the check box
 * flips the flag and updates the icon at once. Tapping the name opens UpkeepRuleActivity for that
 * project, but only when a car id is present.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.ui.UpkeepRuleActivity;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceProjectAdapter extends BaseAdapter {

	/*
	 * Fields
	 */
	private Context ctx;
	private String mCarUuid;
	/**
	 * Map from project SID to a drawable resource id, read with optInt and passed straight to
	 * setImageResource.
	 */
	private JSONObject jsobjKeepupLogo;
	private JSONArray	datas;
	
	/**
	 * ctx is later cast to Activity to start UpkeepRuleActivity, so it must be an Activity.
	 */
	public MaintenanceProjectAdapter(Context ctx,GridView gridview,String carUuid) {
		this.ctx           = ctx;
		this.mCarUuid      = carUuid;
		this.jsobjKeepupLogo  = Utils.upkeepLogo();
	}
	
	/**
	 * Keeps the caller's array by reference, so the "checked" flags written by the click handlers
	 * are visible to the caller.
	 */
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}
	
	@Override
	public int getCount() {
		// Both tests reduce to length() being zero, so this returns datas.length(); setDatas must
		// have been called before the adapter is queried.
		return (datas.length() == 0 || datas.length() <= 0) ? 0 : datas.length();
	}

	@Override
	public Object getItem(int position) {
		Object jsonObject=null;
		// If get fails, for example when position is out of range, the boxed position itself is
		// returned instead of a row.
		try {
			jsonObject = datas.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
			jsonObject = position;
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holderhView;
		
		final JSONObject currentjson = datas.optJSONObject(position);
		
		if (convertView == null) {
			holderhView = new ViewHolder();
			convertView = ((LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gd_viewkeep_up_item,null);
			holderhView.keep_up_name = (TextView) convertView.findViewById(R.id.keep_up_name);
			holderhView.keep_up_iv = (ImageView) convertView.findViewById(R.id.keep_up_iv);
			holderhView.iv_select_status = (ImageView) convertView.findViewById(R.id.iv_select_status);
			convertView.setTag(holderhView);
		} else {
			holderhView = (ViewHolder) convertView.getTag();
		}
		
		// The listener is set again on every bind so that it captures this row's JSON and not the
		// row a recycled view last showed.
		holderhView.keep_up_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent effectkeepupmanager = new Intent(ctx,UpkeepRuleActivity.class);
	    	 	effectkeepupmanager.putExtra("MASID", currentjson.optString("SID", ""));
	    	 	effectkeepupmanager.putExtra("MA_NAME", currentjson.optString("MA_NAME", ""));
	    	 	effectkeepupmanager.putExtra("CARID", mCarUuid);
	    	 	// With an empty or null car id the intent is built but never started, so the tap
	    	 	// does nothing.
	    	 	if(!StringUtils.isEmpty(mCarUuid)){
	    	 		((Activity) ctx).startActivity(effectkeepupmanager);
					((Activity) ctx).overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
	    	 	}
			}
		});
		
		// The icon is set from the stored flag on every bind; without this, a recycled cell would
		// keep the previous row's check mark.
		if(currentjson.optBoolean("checked", false)){
			holderhView.iv_select_status.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_box_selected_small));
		}else{
			holderhView.iv_select_status.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_box_notselect_small));
		}
		
		String strSid = currentjson.optString("SID");
		holderhView.keep_up_name.setText(currentjson.optString("MA_NAME"));
		
		// A SID with no entry in the logo map gets the empty-square placeholder.
		if (jsobjKeepupLogo.has(strSid)) {
			holderhView.keep_up_iv.setImageResource(jsobjKeepupLogo.optInt(strSid));
		} else {
			holderhView.keep_up_iv.setImageDrawable(ctx.getResources().getDrawable(R.drawable.loading_empty_square));
		}
		// A final alias of the holder so the anonymous listeners below can reach the check box
		// icon.
		final ViewHolder holderRef = holderhView;
		holderhView.iv_select_status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// The flag is flipped in the JSON and the icon is set directly, without
					// notifyDataSetChanged, so only this cell redraws.
					if(currentjson.optBoolean("checked", false)){
						currentjson.put("checked", false);
						holderRef.iv_select_status.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_box_notselect_small));
					}else{
						currentjson.put("checked", true);
						holderRef.iv_select_status.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_box_selected_small));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		// Tapping the logo toggles the same flag as the check box, so either target selects the
		// project.
		holderhView.keep_up_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(currentjson.optBoolean("checked", false)){
						currentjson.put("checked", false);
						holderRef.iv_select_status.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_box_notselect_small));
					}else{
						currentjson.put("checked", true);
						holderRef.iv_select_status.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_box_selected_small));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
		
		return convertView;
	}
	
	
	public class ViewHolder {
		TextView   keep_up_name;
		ImageView  keep_up_iv;
		ImageView  iv_select_status;
	}

}
