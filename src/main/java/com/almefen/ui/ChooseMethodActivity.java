/*
 * Lets the user choose between going to the store (cb_zixing) and home service (cb_shangmen)
 * before payment. The extras bundle supplies the prepay total and the visit price, and initDate
 * shows the saved car when it belongs to the current customer. The deliverySrvFee SOAP call
 * fetches the home-service fee and decides whether that checkbox is enabled. The two checkboxes
 * behave as a radio pair. Confirming forwards the same bundle to NewPayWayActivity, with
 * "mFPrepayTotal" (including the fee for home service) and "DLV_SRV" set to "yes" or "no".
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseMethodActivity extends ParentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView total_pay;
	private TextView cost_price;
	private TextView car_type;
	private TextView tv_fuwufei;
	private ImageView car_logo;
	private TextView confrim;
	private DataConfig dConfig;
	private CheckBox cb_zixing;
	private CheckBox cb_shangmen;
	private Intent intent;
	private Bundle bundle;
	private ImageView imageView_free;
	private AbSoapUtil mAbSoapUtil;

	// 预付总金额
	Float mFPrepayTotal = (float) 0;
	/**
	 * Both amounts come from the extras bundle; the fee is added to mFPrepayTotal only when it is
	 * displayed or forwarded, and the field itself is never changed.
	 */
	Float mFVisitPrice = (float) 0;

	// 接收上一个界面传递的值
	private String mOrderType;
	private String mStrPduSid;
	private String mStrSid;
	private String mCarUuid;
	private String mCarName;
	private String mCarType;
	private String mCarLogoId;
	private String mStrLogoId;
	private String mStrCarType;
	private String mStrCarId;
	private String mStrCarUuid;
	private String mStrCarYear;
	private String mStrCarMonth;
	private Context mContext;
	private String mStrCarMile;
	private String mCustomerCarJsobj;
	private Dialog dialogInfo;
	/**
	 * Home-service fee; it stays 0 unless the fee call returns code 0.
	 */
	private int fee;
	private String mStrProvSid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_method);

		mContext = this;

		intent = getIntent();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		// initView must run first, because it creates dConfig, which initDate reads, and
		// dialogInfo, which the fee callbacks show and dismiss.
		initView();
		initDate();
		deliverySrvFee("deliverySrvFee", requestBody());

	}

	private void initDate() {
		mCustomerCarJsobj = dConfig.getCustomerCar();
		try {
			JSONObject mSelctedCar = new JSONObject(mCustomerCarJsobj);
			// The car is shown only if the stored JSON belongs to Constants.CUST_ID and
			// MyApplication.exit is false. A missing key or invalid JSON throws JSONException,
			// which is logged, and the car views stay empty.
			if (Constants.CUST_ID.equals(mSelctedCar.getString("custId"))
					&& !MyApplication.exit) {
				mCarType = mSelctedCar.getString("CAR_TYPE");
				mCarLogoId = mSelctedCar.getString("LOGO_ID");
				mCarUuid = mSelctedCar.getString("CAR_UUID");
				mCarName = mSelctedCar.getString("CAR_NAME");
				ImageLoader.getInstance().displayImage(
						mSelctedCar.optString("PATH"), car_logo);
				car_type.setText(mCarType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		dialogInfo = DialogUtil.showLoadingDialog(mContext);
		car_logo = (ImageView) findViewById(R.id.car_logo);

		// 服务费
		tv_fuwufei = (TextView) findViewById(R.id.tv_fuwufei);
		car_type = (TextView) findViewById(R.id.car_type);
		imageView_free = (ImageView) findViewById(R.id.imageView_free);

		dConfig = new DataConfig(this);

		// A missing extras bundle makes this throw. The same bundle is later forwarded to
		// NewPayWayActivity with updated values.
		bundle = getIntent().getExtras();
		mOrderType = bundle.getString("orderType");
		mStrPduSid = bundle.getString("mStrPduSid");
		mStrSid = bundle.getString("mStrSid");
		mStrCarType = bundle.getString("mStrCarType");
		mStrCarId = bundle.getString("mStrCarId");
		mStrCarUuid = bundle.getString("mStrCarUuid");
		mStrCarYear = bundle.getString("mStrCarYear");
		mStrCarMonth = bundle.getString("mStrCarMonth");
		mStrProvSid = bundle.getString("PROV_SID");

		bundle.getInt("buyCount");
		mFVisitPrice = bundle.getFloat("mFVisitPrice");
		mFPrepayTotal = bundle.getFloat("mFPrepayTotal");

		total_pay = (TextView) findViewById(R.id.total_pay);
		cost_price = (TextView) findViewById(R.id.visit_price);

		confrim = (TextView) findViewById(R.id.button1);
		confrim.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this); // 返回键
		cb_zixing = (CheckBox) findViewById(R.id.cb_zixing); // 自行到店
		cb_shangmen = (CheckBox) findViewById(R.id.cb_shangmen); // 上门服务
		cb_zixing.setOnCheckedChangeListener(this);
		cb_shangmen.setOnCheckedChangeListener(this);

		total_pay.setText("￥"
				+ Utils.subZeroAndDot(String.valueOf((mFPrepayTotal))));
		cost_price.setText("￥"
				+ Utils.subZeroAndDot(String.valueOf(mFVisitPrice)));
		// setFlags replaces all paint flags, so anti-aliasing is set again alongside the
		// strike-through used for the visit price.
		cost_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

	}

	private String requestBody() {
		// Returns "" if building the JSON throws.
		String body = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("CITY", Constants.CITY_CODE);
			jsonObject.put("PROV_SID", mStrProvSid);
			body = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * Calls the SOAP operation "call" at Constants.URL, with the operation name in arg0 and the
	 * JSON body in arg1, in non-.NET mode with a 5000 ms timeout.
	 */
	private void deliverySrvFee(String name, String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", name);
		params.put("arg1", arg1);

		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		Log.e("arg1+++++++++++", arg1);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						dialogInfo.dismiss();
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							// Code 0 enables home service and reads details.FEE, defaulting to 0.
							// For example, FEE 15 shows "服务费 ¥15" and hides the free badge, while
							// FEE 0 shows the badge. Any other code disables home service.
							if (returnCode == 0) {
								cb_shangmen.setEnabled(true);
								JSONObject jsonObject = returnInfo
										.optJSONObject("details");
								fee = jsonObject.optInt("FEE", 0);
								tv_fuwufei.setText("服务费 ¥" + fee);
								if (fee == 0) {
									imageView_free.setVisibility(View.VISIBLE);
								} else {
									imageView_free.setVisibility(View.GONE);
								}
							} else {
								cb_shangmen.setEnabled(false);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

						// On a failed request, home service stays unavailable because the checkbox
						// is disabled.
						dialogInfo.dismiss();
						cb_shangmen.setEnabled(false);
					}

					@Override
					public void onStart() {
						dialogInfo.show();
					}

					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}
				}
				);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.button1:

			// The boxes are kept mutually exclusive, so at most one branch applies. For prepay 100
			// and fee 20, home service forwards 120.0.
			if (cb_zixing.isChecked()) {
				bundle.putFloat("mFPrepayTotal", mFPrepayTotal);
				bundle.putString("DLV_SRV", "no");
				intent.putExtras(bundle);
				intent.setClass(this, NewPayWayActivity.class);
				startActivity(intent);
			} else if (cb_shangmen.isChecked()) {
				bundle.putFloat("mFPrepayTotal", mFPrepayTotal + fee);
				bundle.putString("DLV_SRV", "yes");
				intent.putExtras(bundle);
				intent.setClass(this, NewPayWayActivity.class);
				startActivity(intent);
			}

			else {
				AbToastUtil.showToast(this, "请选择到店方式");
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// setChecked on the other box fires this listener again for that box. Checking cb_zixing
		// unchecks cb_shangmen, whose unchecked branch resets the total. Checking cb_shangmen
		// unchecks cb_zixing, and the unchecked cb_zixing does nothing. For prepay 100 and fee 20
		// the total toggles between 100 and 120.
		if (buttonView.getId() == R.id.cb_zixing) {
			if (isChecked) {
				total_pay.setText("￥"
						+ Utils.subZeroAndDot(String.valueOf(mFPrepayTotal)));
				cb_zixing.setChecked(true);
				cb_shangmen.setChecked(false);
				confrim.setText("下一步");
			}
		} else if (buttonView.getId() == R.id.cb_shangmen) {
			if (isChecked) {
				total_pay.setText("￥"
						+ Utils.subZeroAndDot(String.valueOf(mFPrepayTotal + fee)));
				confrim.setText("下一步");
				cb_zixing.setChecked(false);
				cb_shangmen.setChecked(true);
			} else {

				total_pay.setText("￥"
						+ Utils.subZeroAndDot(String.valueOf(mFPrepayTotal)));
			}

		}

	}
}
