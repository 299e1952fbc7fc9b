/*
 * Shows the current upkeep scheme passed in as a JSON string under the "json" extra, then fetches
 * the scheme's two parts from the SOAP service. It also lets the user open either part, an upgrade
 * screen or a merchant picker. onCreate reads the extra, looks up the views, wires one shared
 * click listener, and then initData fills the header from the intent JSON and sends the request.
 * The PDU_SID read in initData is reused in the request body and for the merchant screen, so
 * initData must run before requestBoday. The response's JY and JL objects are kept in fields that
 * bindData renders and that the click handler later forwards to the product detail screen.
 */
package com.almefen.taibao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ProductDetaill;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的保养中的当前方案详情
 * 
 */

public class MyUpkeepSchemeDetailsActivity extends Activity {

	private Context mContext;
	/**
	 * Created in initWidget, shown when the request starts, and dismissed on success, failure or
	 * token failure.
	 */
	private Dialog loading;
	
	private LinearLayout title_left,ll_item,ll_item2;
	private TextView upkeep_count,upkeep_time,car_type,km_tv,tv_name,tv_type,tv_message,tv_name2;
	private TextView tv_message2;
	private ImageView logo_iv,iv_logo,iv_logo2;
	private LinearLayout ll_up;
	
	/** SOAP 对象 */
  	private AbSoapUtil mAbSoapUtil = null;
	
  	/**
  	 * Raw scheme JSON from the launching intent, parsed into intentJson by initData.
  	 */
  	private String json;
  	/**
  	 * Scheme id read from intentJson, sent in the request body and passed on to the merchant
  	 * screen.
  	 */
  	private String pdu_sid;
  	
  	private Intent intent;
  	/**
  	 * JY and JL objects from the response details; they stay null until a successful response, and
  	 * startDetl ignores clicks while they are null.
  	 */
  	private JSONObject jy,jl;
  	private JSONObject intentJson;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_upkeep_scheme_details);
		mContext = this;
		// The field starts null, so the first create always fetches the instance through
		// getInstance.
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		intent = getIntent();
		if(intent!=null){
			json = intent.getStringExtra("json");
		}
		// Order matters: the views must exist before listeners are attached, and initData both
		// fills those views and starts the request.
		initWidget();
		bindListener();
		initData();
	}

	private void initWidget() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		// Created here so it already exists when the request's onStart calls show.
		loading = DialogUtil.showLoadingDialog(mContext);
		ll_item = (LinearLayout) findViewById(R.id.ll_item);
		ll_item2 = (LinearLayout) findViewById(R.id.ll_item2);
		ll_up = (LinearLayout) findViewById(R.id.ll_up);
		upkeep_count = (TextView) findViewById(R.id.upkeep_count);
		upkeep_time = (TextView) findViewById(R.id.upkeep_time);
		car_type = (TextView) findViewById(R.id.car_type);
		
		km_tv = (TextView) findViewById(R.id.km_tv);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_name2 = (TextView) findViewById(R.id.tv_name2);
		tv_message2 = (TextView) findViewById(R.id.tv_message2);
		logo_iv = (ImageView) findViewById(R.id.logo_iv);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo2 = (ImageView) findViewById(R.id.iv_logo2);
		
	}

	private void bindListener() {
		MyOnClickListener listener = new MyOnClickListener();
		title_left.setOnClickListener(listener);
		ll_item.setOnClickListener(listener);
		ll_item2.setOnClickListener(listener);
		ll_up.setOnClickListener(listener);
		// tv_merchant has no field, so its listener is attached directly by id.
		findViewById(R.id.tv_merchant).setOnClickListener(listener);
		
	}

	private void initData() {
		try {
			intentJson = new JSONObject(json);
			pdu_sid = intentJson.optString("PDU_SID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		upkeep_count.setText(intentJson.optString("PDU_TYPE"));
		// The validity range is START_TIME, a fixed separator, then END_TIME.
		upkeep_time.setText(intentJson.optString("START_TIME")+"至"+intentJson.optString("END_TIME"));
		// The logo URL is CARLOG_URL followed by LOGO_ID and ".png", so LOGO_ID "12" gives
		// CARLOG_URL + "12.png".
		ImageLoader.getInstance().displayImage(Constants.CARLOG_URL+intentJson.optString("LOGO_ID")+".png", logo_iv);
		car_type.setText(intentJson.optString("CAR_TYPE"));
		// Four cases by which of CAR_YEAR and CAR_MILE are empty, with each empty part replaced by
		// an unknown placeholder; for example, an empty CAR_YEAR with CAR_MILE "30000" gives the
		// unknown-start text, a tab, then "已行驶30000km".
		if(TextUtils.isEmpty(intentJson.optString("CAR_YEAR")) && TextUtils.isEmpty(intentJson.optString("CAR_MILE"))){
			km_tv.setText("上路时间未知\t行驶公里数未知");
		}else if(TextUtils.isEmpty(intentJson.optString("CAR_YEAR"))){
			km_tv.setText("上路时间未知\t"+"已行驶"+intentJson.optString("CAR_MILE")+"km");
		}else if(TextUtils.isEmpty(intentJson.optString("CAR_MILE"))){
			km_tv.setText(intentJson.optString("CAR_YEAR")+"年上路"+"\t"+"行驶公里数未知");
		}else{
			km_tv.setText(intentJson.optString("CAR_YEAR")+"年上路"+"\t"+"已行驶"+intentJson.optString("CAR_MILE")+"km");
		}
		// The upgrade entry shows only when UPGRADED is exactly "yes"; any other value, including
		// a missing key, hides it.
		if("yes".equals(intentJson.optString("UPGRADED"))){
			ll_up.setVisibility(View.VISIBLE);
		}else {
			ll_up.setVisibility(View.GONE);
		}
		
		// Sent after the header is filled, so the header shows even when the request fails.
		requestNet(requestBoday());
	
	}
	
	/**
	 * Builds the body from the stored customer id and token plus pdu_sid, which is why initData
	 * must have run first.
	 */
	private JSONObject requestBoday() {

		JSONObject object = new JSONObject();
		try {
			object.put("CUST_ID", new DataConfig(mContext).getCustId());
			object.put("TOKEN", new DataConfig(mContext).getUserToken());
			object.put("PDU_SID", pdu_sid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	
	}

	/**
	 * 获取当前方案信息
	 * 
	 * @param object
	 */
	private void requestNet(JSONObject object){
		
		// arg0 names the remote operation and arg1 carries the JSON body as text;
		// ProductDetailsActivity calls the same operation.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0","tbyPduDetailInfo");
		params.put("arg1",object.toString());
		
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",params,
				
				new AbSoapListener() {
					@Override
					public void onStart() {
						super.onStart();
						loading.show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// Dismissed before parsing, so the dialog also closes when the content is
						// not valid JSON.
						loading.dismiss();
						Log.e("content-----", content);
						try {
							JSONObject object = new JSONObject(content);
							int code = object.optInt("code");
							String message = object.optString("message");
							// Code 0 means success; any other code shows the server message as a
							// toast and leaves jy and jl unchanged.
							if(code==0){
								JSONObject object2 = object.optJSONObject("details");
								jy = object2.optJSONObject("JY");
								jl = object2.optJSONObject("JL");
								bindData();

							}else{
								AbToastUtil.showToast(mContext, message);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
							
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Failure only closes the dialog, and bindData is not called.
						loading.dismiss();
					}
					
					@Override
					public void onTokenFail() {
						super.onTokenFail();
						loading.dismiss();
						// Opens the login screen on top; this activity is not finished.
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}
				});
	
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		// The JY row shows the image, name, oil type, and brand, model and spec joined by tabs.
		ImageLoader.getInstance().displayImage(jy.optString("BOM_PATH"), iv_logo);
		tv_name.setText(jy.optString("BOM_NAME"));
		tv_type.setText(jy.optString("OIL_TYPE"));
		tv_message.setText(jy.optString("BOM_BRAND_NAME")+"\t"+jy.optString("BOM_MODEL")+"\t"+jy.optString("BOM_SPEC"));
		
		// The JL row uses a fixed filter name instead of BOM_NAME and has no type line.
		ImageLoader.getInstance().displayImage(jl.optString("BOM_PATH"), iv_logo2);
		tv_name2.setText("机油滤清器");
		tv_message2.setText(jl.optString("BOM_BRAND_NAME")+"\t"+jl.optString("BOM_MODEL")+"\t"+jl.optString("BOM_SPEC"));
		
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// One listener serves all five clickable views, chosen by view id.
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.ll_item:
				// Forwards the stored response object; before a successful response it is null and
				// startDetl returns.
				startDetl(jy);
				break;
			case R.id.ll_item2:
				startDetl(jl);
				break;
			case R.id.ll_up:
				Intent intent = new Intent();
				intent.setClass(mContext, UpdateSchemeActivity.class);
				// The upgrade screen receives only CAR_ID from the intent JSON.
				intent.putExtra("carId", intentJson.optString("CAR_ID"));
				startActivity(intent);
				break;
			case R.id.tv_merchant:
				// 方案的免费保养: 太保商家, 小保养 (MA "2")
				Intent merchants = new Intent(mContext, SelectMerchantTaiActivity.class);
				merchants.putExtra(SelectMerchantTaiActivity.TAI_MAID, "2");
				merchants.putExtra("mStrCarUuid", intentJson.optString("CAR_UUID"));
				merchants.putExtra("mStrCarId", intentJson.optString("CAR_ID"));
				merchants.putExtra("mCarType", intentJson.optString("CAR_TYPE"));
				merchants.putExtra("PDU_SID", pdu_sid);
				startActivity(merchants);
				break;
			}
		}
	}
	
	/**
	 * Copies the part's fields into extras for ProductDetaill, adds the whole object as JSON text
	 * under itemInfo, and always passes an empty strTypeUuid.
	 */
	private void startDetl(JSONObject onclik) {
		if (onclik == null) {
			return;
		}

		String strBomPath = onclik.optString("BOM_PATH");
		String strBomBrandName = onclik.optString("BOM_BRAND_NAME");
		String strBomName = onclik.optString("BOM_NAME");
		String strBomSeries = onclik.optString("BOM_SERIES");
		String strBomModel = onclik.optString("BOM_MODEL");
		String strBomSpec = onclik.optString("BOM_SPEC");
		String strBomDesc = onclik.optString("BOM_DESC");
		String strBrandDesc = onclik.optString("BR_DESC1");

		Intent intent = new Intent();
		intent.putExtra("itemInfo", onclik.toString());
		intent.putExtra("strTypeUuid", "");
		
		// An empty BOM_NAME falls back to the same fixed filter name that bindData shows for the
		// JL row.
		if(TextUtils.isEmpty(strBomName)){
			intent.putExtra("strBomName", "机油滤清器");
		}else{
			intent.putExtra("strBomName", strBomName);
		}
		

		intent.putExtra("strBomPath", strBomPath);
		intent.putExtra("strBomSeries", strBomSeries);
		intent.putExtra("strBomModel", strBomModel);
		intent.putExtra("strBomDesc", strBomDesc);
		intent.putExtra("strBrandDesc", strBrandDesc);
		intent.putExtra("strBomSpec", strBomSpec);
		intent.putExtra("strBomBrandName", strBomBrandName);

		intent.setClass(mContext, ProductDetaill.class);
		startActivity(intent);
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

}
