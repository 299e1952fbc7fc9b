/*
 * Lists the customer's cars with a radio button, and checks the one whose CAR_NAME matches the car
 * saved through DataConfig. The saved car is read and parsed once, in the constructor. setDatas
 * then works out which index to check, and getView marks only that row. Tapping a radio button
 * only reports the row's JSON through the BackCall; the adapter does not move the selection
 * itself.
 */
package com.almefen.adapter.carwash;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.util.BackCall;
import com.almefen.util.DataConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCarListAdapter extends BaseAdapter {

	/*
	 * Fields
	 */
	private Context ctx;
	private JSONArray datas;
	private  int temp = -1;
	private BackCall call;
	/**
	 * Index of the row to show as checked; -1 means none.
	 */
	private int selectPosition = -1;
	/**
	 * ctx is cast to Activity, so it must be an Activity. A missing, empty or unparsable saved car
	 * leaves mSelctedCar null, and then no row is preselected.
	 */
	public MyCarListAdapter(Context ctx){
        this.ctx=ctx;
        dConfig=new DataConfig(ctx);
        mActivity = (Activity) ctx;
	    this.mCustomerCarJsobj = dConfig.getCustomerCar();
	    try {
	    	 if(!StringUtils.isEmpty(mCustomerCarJsobj)){
	 	    	mSelctedCar = new JSONObject(mCustomerCarJsobj);
	 	    }
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
    }
	
	@Override
	public int getCount() {
		// Requires setDatas to have been called first.
		return datas.length();
	}
	
	 public void setCall(BackCall call ) {
	 	this.call = call;
	 }
	/**
	 * Must be called before the adapter is used; the selected index is worked out here, not in
	 * getView.
	 */
	public void setDatas(JSONArray datas) {
		if(mSelctedCar!=null &&  datas != null){
			String CarName =mSelctedCar.optString("CAR_NAME");
			for (int i = 0; i < datas.length(); i++) {
				 // Every match overwrites the index, so with duplicate names the last one wins. If
				 // nothing matches, the previous selectPosition is kept.
				 if(CarName.equals(datas.optJSONObject(i).optString("CAR_NAME"))){
					 selectPosition = i;
				 }
			}
		}
		this.datas = datas;
	}

	JSONObject mSelctedCar;
	public JSONArray getDatas() {
		return this.datas;
	}
	
	@Override
	public Object getItem(int position) {
		Object jsonObject=null;
		try {
			jsonObject = datas.getJSONObject(position);
		} catch (JSONException e) {
			 e.printStackTrace();
			jsonObject=position;
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String mCustomerCarJsobj;
	DataConfig dConfig;
	Activity mActivity;
	JSONObject jsonlogo;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		final JSONObject datasJsobj = (JSONObject) getItem(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.layout_item_primary_view, null);
			holder.car_name=(TextView) convertView.findViewById(R.id.car_name);
			holder.logo_iv=(ImageView) convertView.findViewById(R.id.logo_iv);
			holder.select_car_cb = (RadioButton) convertView.findViewById(R.id.select_car_cb);
			holder.km_tv=(TextView) convertView.findViewById(R.id.km_tv);
			convertView.setTag(holder);
			
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getString throws when CAR_TYPE, LOGO_ID or CAR_MILE is missing. The rest of the block is
		// then skipped, and a recycled view keeps the text and logo of the row it showed before.
		try {
			String strName=datas.getJSONObject(position).getString("CAR_TYPE");
			datas.getJSONObject(position).getString("LOGO_ID");
			String strCarmile=datas.getJSONObject(position).getString("CAR_MILE");
			holder.km_tv.setText("已行驶"+strCarmile+"km");
			holder.car_name.setText(strName);
			ImageLoader.getInstance().displayImage(datas.optJSONObject(position).optString("PATH"), holder.logo_iv);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// Both branches set the state explicitly, so a recycled radio button does not carry over
		// its old check.
		if(selectPosition ==position){
			holder.select_car_cb.setChecked(true);
		}else{
			holder.select_car_cb.setChecked(false);
		}
		
		holder.select_car_cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// call must be set through setCall before any tap. The receiver gets the button id
				// and this row's JSON.
				call.deal(R.id.select_car_cb, datasJsobj);
			}
		});
		
		return convertView;
	}
	
	public static class ViewHolder {
		TextView    car_name;
		TextView    km_tv;
		ImageView   logo_iv;
		RadioButton select_car_cb;
	}
}
