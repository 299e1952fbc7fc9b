/*
 * Android screen that checks whether the signed-in customer's stored car qualifies for the free
 * maintenance offer and sends the user on to the right next screen. On each resume it reloads the
 * stored car from DataConfig and fires a customer validation request; that listener switches the
 * jump_car_port background depending on whether any returned entry is marked UPGRADED. Tapping
 * open_tai_free either shows the hint panel asking for a car or sends a pre-purchase validation
 * over SOAP. The numeric reply is kept in the field code, and it decides what tv_get does later
 * when the hint panel is dismissed.
 */
package com.almefen.taibao;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.KeepupPartsActivity;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.carport.EditMyCarInfo;
import com.almefen.ui.carport.MyCarportActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class StartTaiActivity extends RoboActivity implements View.OnClickListener {
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		getActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starttai);
		// initView must run after setContentView, because RoboGuice fills the @InjectView fields
		// only once the content view is set.
		initView();
	}

	@InjectView(R.id.open_tai_free)
	TextView open_tai_free;
	@InjectView(R.id.jump_car_port)
	TextView jump_car_port;
	private Context mContext;
	private DataConfig dataConfig;
	private Dialog dialogLoading;
	@InjectView(R.id.title_left)
	LinearLayout title_left;
	@InjectView(R.id.title_right)
	ImageView title_right;
	@InjectView(R.id.tv_msg)
	TextView tv_msg;
	@InjectView(R.id.iv_close)
	ImageView iv_close;
	@InjectView(R.id.tv_hint)
	TextView tv_hint;
	@InjectView(R.id.tv_get)
	TextView tv_get;
	@InjectView(R.id.rl_hint)
	RelativeLayout rl_hint;
	@InjectView(R.id.ll_linear)
	LinearLayout ll_linear;
	@InjectView(R.id.view)
	private View view;
	/**
	 * Raw JSON of the stored car, kept as text so editCarMsg can pass it unchanged as the
	 * editCarJsobj extra.
	 */
	private String mCustomerCarJsobj;// 更换的车辆
	private JSONObject mSelctedCar;
	private String mStrCarId;
	private String mStrCarUuid;
	private AbSoapUtil soapUtil;
	private String mCarType;// 车辆类型
	private String mTby_pdu_ma;
	/**
	 * Filled from details.PDU_SID when the pre-purchase validation returns code 0.
	 */
	private String PDU_SID;

	private void initView() {
		mContext = this;
		soapUtil = AbSoapUtil.getInstance(mContext);
		ScreenManager.getScreenManager().pushActivity(this);
		dataConfig = new DataConfig(mContext);
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		title_left.setOnClickListener(this);
		title_right.setOnClickListener(this);
		tv_msg.setOnClickListener(this);
		iv_close.setOnClickListener(this);
		tv_hint.setOnClickListener(this);
		tv_get.setOnClickListener(this);
		view.setOnClickListener(this);
		open_tai_free.setOnClickListener(this);
		jump_car_port.setOnClickListener(this);
		// A missing customer id or token opens the login screen, but this activity keeps building
		// its view and is not finished, so it shows again when the user comes back.
		if (dataConfig.getCustId() == null
				|| dataConfig.getUserToken() == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
		}
		// The highlight below counts 13 characters back from the end, which is exactly the length
		// of 4000-12-34-56; changing the number's format means changing that offset too.
		String message = "购买太平洋车险用户，可享受太平洋&e养车提供的免费保养服务，详情4000-12-34-56";
		SpannableString msp = new SpannableString(message);
		// highlight the trailing 13-character phone number
		msp.setSpan(
				new ForegroundColorSpan(mContext.getResources().getColor(
						R.color.orange_text)), message.length() - 13,
				message.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_msg.setText(msp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume so a car chosen in MyCarportActivity is picked up on return;
			// with no stored car the selection, mStrCarId and mStrCarUuid are cleared.
			mCustomerCarJsobj = dataConfig.getCustomerCar();
			if (StringUtils.isEmpty(mCustomerCarJsobj)) {
				mSelctedCar = null;
				mStrCarId = null;
				mStrCarUuid = null;
			} else {
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				mCarType = mSelctedCar.optString("CAR_TYPE", "");
				mStrCarId = mSelctedCar.optString("CAR_ID");
				mStrCarUuid = mSelctedCar.optString("CAR_UUID");
				mTby_pdu_ma = "2";
			}
			// The validation request runs whether or not a car is stored; if the stored JSON
			// cannot be parsed, the exception skips the request entirely.
			requestNet();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.title_right:
			intent.setClass(mContext, TaiBaoYangActivity.class);
			startActivity(intent);
			break;
		// Tapping the dimmed background or the close icon only hides the hint panel with the
		// pull-down animation.
		case R.id.view:
			rl_hint.setVisibility(View.GONE);
			rl_hint.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.pull_down_out));
			break;
		case R.id.iv_close:
			rl_hint.setVisibility(View.GONE);
			rl_hint.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.pull_down_out));
			break;
		case R.id.tv_get:
			rl_hint.setVisibility(View.GONE);
			rl_hint.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.pull_down_out));
			// The hint text equals the select-car prompt only when the open_tai_free branch set
			// it; otherwise it holds the server message, and the saved code picks the follow-up.
			CharSequence text = tv_hint.getText();
			if ("请选择车辆".equals(text)) {
				intent.setClass(mContext, MyCarportActivity.class);
				startActivity(intent);
			} else if (code == 10 || code == 8 || code == 11 || code == 5
					|| code == 12) {
				editCarMsg();
			} else if(code == 3 || code == 4){
				// ACTION_CALL dials at once rather than opening the dialer, which needs the
				// CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000123456"));
				startActivity(intent);
			}else if(code == 6){
				intent.setClass(mContext, UpdateSchemeActivity.class);
				intent.putExtra("carId", mStrCarId);
	            startActivity(intent);
			}
			break;
		case R.id.tv_msg:
			Intent phoneIntent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:4000123456"));
			startActivity(phoneIntent);
			break;
		case R.id.open_tai_free:
			// The check uses the car UUID, not the car id: with no stored car both are null, and
			// the panel asks the user to pick a car instead of calling the server.
			if (TextUtils.isEmpty(mStrCarUuid)) {
				rl_hint.setVisibility(View.VISIBLE);
				tv_hint.setText("请选择车辆");
				ll_linear.setAnimation(AnimationUtils.loadAnimation(mContext,
						R.anim.push_up_in));
			} else {
				requestNet(requestBoday());
			}
			break;
		case R.id.jump_car_port:// 跳转
			intent.setClass(mContext, MyUpkeepSchemeActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Customer validation through QsNetUtil; its replies go to the shared listener field, which
	 * also drives the loading dialog.
	 */
	private void requestNet() {
		QsNetUtil.requestDate(this, "tbyPduCustomerValidate",
				QsNetUtil.getTaiCarList(this), listener);
	}

	/**
	 * Builds the pre-purchase body from the stored login and the selected car id; with org.json,
	 * putting a null value removes the key, so a null CAR_ID is simply left out of the body.
	 */
	private JSONObject requestBoday() {
		JSONObject object = new JSONObject();
		try {
			object.put("CUST_ID", dataConfig.getCustId());
			object.put("TOKEN", dataConfig.getUserToken());
			object.put("CAR_ID", mStrCarId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;

	}

	/**
	 * The first listener's onStart shows the loading dialog and each of its other callbacks
	 * dismisses it.
	 */
	AbSoapListener listener = new AbSoapListener() {
		@SuppressLint("NewApi")
		public void onSuccess(int statusCode, String content) {
			Log.e("content++++", content);
			dialogLoading.dismiss();
			try {
				boolean up = false;
				JSONObject jsobjResults = new JSONObject(content);
				// Only a reply whose code is "0" changes the button background; any other code
				// leaves it as it was.
				if ("0".equals(jsobjResults.optString("code", ""))) {
					JSONObject jsobjDetails = jsobjResults
							.optJSONObject("details");
					JSONArray jsonArray = jsobjDetails.optJSONArray("LIST");
					if (jsonArray != null) {
						// Stops at the first entry with UPGRADED "yes". For example, LIST
						// [{UPGRADED:"no"},{UPGRADED:"yes"}] sets up at i = 1 and gets the
						// selector background, while an empty or missing LIST gets none2.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object = jsonArray.optJSONObject(i);
							String status = object.optString("UPGRADED");
							if ("yes".equals(status)) {
								up = true;
								break;
							}
						}
					}
					if (up) {
						jump_car_port.setBackground(getResources().getDrawable(
								R.drawable.my_baoyang_selector));
					} else {
						jump_car_port.setBackground(getResources().getDrawable(
								R.drawable.none2));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};

		@Override
		public void onTokenFail() {
			dialogLoading.dismiss();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}

		public void onStart() {
			dialogLoading.show();
		}

		public void onFailure(int statusCode, String content, Throwable error) {
			dialogLoading.dismiss();
		}

	};

	/**
	 * Sends the operation name as arg0 and the JSON body as arg1 to the SOAP method named call.
	 * This listener never shows or dismisses dialogLoading.
	 */
	private void requestNet(JSONObject jsobj) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "tbyValidateBeforePurchase");
		params.put("arg1", jsobj.toString());
		soapUtil.setDotNet(false);
		soapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onStart() {
						super.onStart();
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("content---tbyValidateBeforePurchase--", content);
						try {
							JSONObject object = new JSONObject(content);
							// Saved in the field so a later tv_get tap can act on it. optInt gives
							// 0 when code is missing or not a number, and that takes the success
							// branch.
							code = object.optInt("code");
							String msg = object.optString("message");
							// Success opens the parts screen with MA "2" and both car identifiers.
							if (code == 0) {
								JSONObject optJSONObject = object.optJSONObject("details");
								PDU_SID = optJSONObject.optString("PDU_SID");
								Intent intent = new Intent();
								intent.setClass(mContext,KeepupPartsActivity.class);
								intent.putExtra("MA", "2");
								intent.putExtra("CAR_UUID", mStrCarUuid);
								intent.putExtra("CAR_ID", mStrCarId);
								startActivity(intent);
							} else if (code == 3 || code == 4 || code == 6 || code == 10 || code == 8 || code == 11 || code == 5 || code == 12) {
								rl_hint.setVisibility(View.VISIBLE);
								tv_hint.setText(msg);
								ll_linear.setAnimation(AnimationUtils
										.loadAnimation(mContext,
												R.anim.push_up_in));
							} else {
								AbToastUtil.showToast(mContext, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onTokenFail() {
						super.onTokenFail();
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}

					// A network failure gives no feedback and leaves code at its previous value.
					public void onFailure(int statusCode, String content,
							Throwable error) {
					}
				});
	}

	/**
	 * Starts at -11, which matches none of the handled codes, so tv_get only hides the panel until
	 * a pre-purchase reply arrives.
	 */
	private int code = -11;
	/**
	 * 直接跳转到车辆信息修改页面
	 */
	private void editCarMsg() {
		// Copies each field of the selected car into extras for EditMyCarInfo, so mSelctedCar must
		// be non-null here. The local mCarType hides the field of the same name and rereads
		// CAR_TYPE.
		Intent intent = new Intent();
		String mCarType = mSelctedCar.optString("CAR_TYPE");
		String strLicenseId = mSelctedCar.optString("CAR_ID");
		String strLogoId = mSelctedCar.optString("LOGO_ID");
		String strCarYear = mSelctedCar.optString("CAR_YEAR");
		String strCarMonth = mSelctedCar.optString("CAR_MONTH");
		String strCarMile = mSelctedCar.optString("CAR_MILE");
		String strCarUuid = mSelctedCar.optString("CAR_UUID");
		String strCarName = mSelctedCar.optString("CAR_NAME");
		String carPath = mSelctedCar.optString("PATH");

		intent.setClass(mContext, EditMyCarInfo.class);
		intent.putExtra("Selected", true);// 标识直接选中并编辑
		intent.putExtra("strCarName", strCarName);
		intent.putExtra("strCarType", mCarType);
		intent.putExtra("strCarUuid", strCarUuid);
		intent.putExtra("strLicenseId", strLicenseId);
		intent.putExtra("strLogoId", strLogoId);
		intent.putExtra("strCarYear", strCarYear);
		intent.putExtra("strCarMonth", strCarMonth);
		intent.putExtra("strCarMile", strCarMile);
		intent.putExtra("carPath", carPath);
		intent.putExtra("editCarJsobj", mCustomerCarJsobj);
		intent.putExtra("VIN_CODE", mSelctedCar.optString("VIN_CODE"));
		intent.putExtra("INSURE_ORDER", mSelctedCar.optString("INSURE_ORDER"));
		intent.putExtra("by", "baoyang");
		startActivity(intent);
	}

}
