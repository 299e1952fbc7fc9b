/*
 * Lets the user book a service slot for a task: it shows the car and contact, has a station and
 * time picked on SubscribeStation, and submits the booking. initView sets up the views and
 * DataConfig, and initData then fills them from the stored car and the intent extras. The two
 * station buttons start SubscribeStation with request codes 0 and 1. onActivityResult stores the
 * returned day, start time, end time and station id. The submit click checks the phone, the
 * contact and the chosen slot, then sends everything through submitSubscribe. A code-0 reply opens
 * SubscribeCompleteTaiActivity, code 100 opens LoginActivity, and any other reply shows the server
 * message.
 */
package com.almefen.ui;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.taibao.SubscribeCompleteTaiActivity;
import com.almefen.taibao.SubscribeStation;
import com.almefen.util.AbStrUtil;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约保养界面
 */
@SuppressLint("SimpleDateFormat")
public class SubscribeUpkeepActivity extends ParentActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	private Intent intent;
	private ImageView title_left;
	private Button SubscribeStationBtn;
	private Context mContext;
	private String mStrCarType;
	private TimePickerDialog dialog;
	private RelativeLayout modify_subscribe_rl;
	private TextView subscri_time;
	private TextView car_type;
	private EditText remark;	// 备注
	private Dialog loadingDialog;
	private String mLinkman;
	private TextView msgcode_tv;
	private TextView phoneNmber;
	private String mCarId;
	private TextView user_name_tv;
	private DataConfig dConfig;
	/**
	 * Set by onDateSet; month is stored one-based. They stay 0 until a date is picked, so the DAY
	 * extra is then "0-0-0".
	 */
	int mStrDay;
	int mStrMonth;
	int mStrYear;
	private String mBookCode;
	private String task_id;
	private String sid; // 商户ID
	private JSONObject mSelctedCar;
	private String mCustomerCarJsobj;
	private String mDay;
	private String mStartTime;
	private String mEndTime;
	private String mStation;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	/**
	 * The server operation sent as arg0 when the booking is submitted.
	 */
	private String PORT_NAME = "appOrderBookTime_v3";
	/**
	 * True when the screen was opened from an order; back then only finishes instead of opening
	 * HomeActivity.
	 */
	private boolean bFromOrder = false;	// 是否是从订单进入的

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subscribe_upkeep);
		initView();
		initData();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Same choice as the back arrow in onClick: return to the order screen, or open
			// HomeActivity on top.
			if (bFromOrder)
				finish();
			else 
				startActivity(new Intent(mContext, HomeActivity.class));
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void initData() {
		mCustomerCarJsobj = dConfig.getCustomerCar();
		try {
			if (StringUtils.isEmpty(mCustomerCarJsobj)) {
				mSelctedCar = null;
			}else {
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				// The stored car is shown only when it was saved for the customer now logged in,
				// so another account's car is not reused.
				if (mSelctedCar.optString("custId", "").equals(dConfig.getCustId())) {
					mStrCarType = mSelctedCar.getString("CAR_TYPE");
					car_type.setText(mStrCarType+"\n车牌：" + mSelctedCar.getString("CAR_ID"));
					mCarId = mSelctedCar.getString("CAR_ID");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (dConfig.getCustId() != null) {
			// The phone field starts as the customer id; submit later checks that it is a valid
			// mobile number.
			phoneNmber.setText(dConfig.getCustId());
		}
		intent = getIntent();
		
		if (intent != null) {
			mBookCode = intent.getStringExtra("mBookCode");
			task_id = intent.getStringExtra("TASK_ID");
			sid = intent.getStringExtra("SID");
			bFromOrder = intent.getBooleanExtra("fromOrder", false);
			// Coming from an order, the car, contact and book code in the extras replace the
			// stored car. BOOK_CODE overwrites the mBookCode extra read just above.
			if (bFromOrder) {
				mCarId = intent.getStringExtra("CAR_ID");
				mStrCarType = intent.getStringExtra("CAR_TYPE");
				mLinkman = intent.getStringExtra("LINKMAN");
				mBookCode = intent.getStringExtra("BOOK_CODE");
				
				user_name_tv.setText(mLinkman);
				car_type.setText(mStrCarType + "\n车牌：" + mCarId);
			}
		}
	}
	/**
	 * The call is asynchronous, so the method always returns the empty string at once and every
	 * result is handled in the listener.
	 */
	private String submitSubscribe(String PORT_NAME, String requestBody) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", PORT_NAME);
		params.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					loadingDialog.dismiss();
					JSONObject returnData = new JSONObject(content);
					int code = returnData.getInt("code");
					if(code == 0){
						// Sets two MyApplication flags before opening the completion screen, which
						// gets the merchant, task and book code.
						MyApplication.all_reservation = true;
						MyApplication.used_reservation = true;
						Intent intent = new Intent(SubscribeUpkeepActivity.this, SubscribeCompleteTaiActivity.class);
						intent.putExtra("SID", sid);
						intent.putExtra("TASK_ID", task_id);
						intent.putExtra("mBookCode", mBookCode);
						startActivity(intent);
					}else if(code == 100){
						Intent intent = new Intent();
						intent.setClass(SubscribeUpkeepActivity.this, LoginActivity.class);
						startActivity(intent);
						SubscribeUpkeepActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						AbToastUtil.showToast(SubscribeUpkeepActivity.this, "帐号已在别处登录，请重新登录");
					}else {
						AbToastUtil.showToast(SubscribeUpkeepActivity.this, returnData.optString("message", ""));
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onStart() {
				loadingDialog.show();
			}
			@Override
			public void onFinish() {
				loadingDialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				loadingDialog.dismiss();
			}
		});
		
		return "";
		
	}

	private void initView() {
		mContext = this;
		ScreenManager.getScreenManager().pushActivity(this);
		loadingDialog = DialogUtil.showLoadingDialog(this);
		dConfig = new DataConfig(this);
		
		findViewById(R.id.sumbit_btn).setOnClickListener(this);
		findViewById(R.id.modify_subscri_tv).setOnClickListener(this);
		
		subscri_time = (TextView) findViewById(R.id.subscri_time);
		user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		modify_subscribe_rl = (RelativeLayout) findViewById(R.id.modify_subscribe_rl);
		SubscribeStationBtn = (Button) findViewById(R.id.subscribe_station_btn);
		SubscribeStationBtn.setOnClickListener(this);
		car_type = (TextView) findViewById(R.id.car_type);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setOnClickListener(this);
		remark = (EditText) findViewById(R.id.remark);
		phoneNmber = (TextView) findViewById(R.id.phone_number_tv);
		phoneNmber.setOnClickListener(this);
		msgcode_tv = (TextView) findViewById(R.id.msgcode_tv);
		msgcode_tv.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Log.e("DatePicker",  year +"++++" + month + "++++++" + dayOfMonth);
		mStrYear = year;
		// DatePicker months are zero-based, so a picker month of 2 is stored as 3.
		mStrMonth = month + 1;
		mStrDay = dayOfMonth;
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 comes from the first station pick and 1 from modifying it. Both branches
		// read the result the same way and require resultCode 1.
		if (requestCode == 0 && resultCode == 1) {
			
			// Once a slot is chosen, the pick button is replaced by the row that shows the slot
			// and lets it be changed.
			SubscribeStationBtn.setVisibility(View.GONE);
			modify_subscribe_rl.setVisibility(View.VISIBLE);
			mStartTime = data.getStringExtra("mStartTime");
			mEndTime = data.getStringExtra("mEndTime");
			mStation = data.getStringExtra("mStation");
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// parse reads only the leading yyyy-MM-dd part of mStartTime and format writes it
				// back in that form. On a ParseException, mDay keeps its previous value.
				mDay = simpleDateFormat.format(simpleDateFormat.parse(mStartTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Keeps the last five characters of each time, so a value ending in "09:30" becomes
			// "09:30". Both times must end in such an HH:mm part.
			mEndTime = mEndTime.substring(mEndTime.length() - 5, mEndTime.length());
			mStartTime = mStartTime.substring(mStartTime.length() - 5, mStartTime.length());
			subscri_time.setText(mDay + " " + mStartTime + "-" + mEndTime);
		}else if (requestCode == 1 && resultCode == 1) {
			modify_subscribe_rl.setVisibility(View.VISIBLE);
			SubscribeStationBtn.setVisibility(View.GONE);
			mStartTime = data.getStringExtra("mStartTime");
			mEndTime = data.getStringExtra("mEndTime");
			mStation = data.getStringExtra("mStation");
			
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			try {
				mDay = simpleDateFormat.format(simpleDateFormat.parse(mStartTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			mEndTime = mEndTime.substring(mEndTime.length() - 5, mEndTime.length());
			mStartTime = mStartTime.substring(mStartTime.length() - 5, mStartTime.length());
			subscri_time.setText(mDay + " " + mStartTime + "-" + mEndTime);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			if (bFromOrder)
				finish();
			else 
				startActivity(new Intent(mContext, HomeActivity.class));
			break;
		case R.id.sumbit_btn:
			boolean phoneNumber = AbStrUtil.isMobileNo(phoneNmber.getText().toString());
			JSONObject requestJsonObj = new JSONObject();
			// Checks run in order: phone, then contact, then slot; the first failure shows a toast
			// and stops. subscri_time is filled only by onActivityResult, so submitting before a
			// station is chosen is refused.
			if (StringUtils.isEmpty(phoneNmber.getText().toString()) || !phoneNumber) {
				AbToastUtil.showToast(SubscribeUpkeepActivity.this,"请输入正确的手机号");
				return;
			} else if (StringUtils.isEmpty(user_name_tv.getText().toString())) {
				AbToastUtil.showToast(SubscribeUpkeepActivity.this, "请输入联系人");
				return;
			} else if (TextUtils.isEmpty(subscri_time.getText().toString())) {
				AbToastUtil.showToast(SubscribeUpkeepActivity.this, "您还没有进行工位预约");
				return;
			} else {
				try {
					requestJsonObj.put("MEMO", remark.getText().toString());
					requestJsonObj.put("TOKEN", dConfig.getUserToken());
					requestJsonObj.put("CUST_ID", dConfig.getCustId());
					requestJsonObj.put("LINK_MAN", user_name_tv.getText().toString());
					requestJsonObj.put("TEL", phoneNmber.getText().toString());
					requestJsonObj.put("TASK_ID", task_id);
					// DAY, WP_ID, START_TIME and END_TIME come from the last station result, with
					// the times already cut to HH:mm.
					requestJsonObj.put("DAY", mDay);
					requestJsonObj.put("WP_ID", mStation);
					requestJsonObj.put("START_TIME", mStartTime);
					requestJsonObj.put("END_TIME", mEndTime);
					submitSubscribe(PORT_NAME, requestJsonObj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.subscribe_station_btn:
			intent.setClass(mContext, SubscribeStation.class);
			intent.putExtra("TASK_ID", task_id);
			intent.putExtra("CAR_ID", mCarId);
			intent.putExtra("SID", sid);
			// The day is built without zero padding, so month 3 and day 5 give a DAY ending in
			// "-3-5".
			intent.putExtra("DAY", mStrYear + "-" + mStrMonth + "-" + mStrDay);
			startActivityForResult(intent, 0);
			break;
		case R.id.modify_subscri_tv:
			intent.setClass(mContext, SubscribeStation.class);
			intent.putExtra("TASK_ID", task_id);
			intent.putExtra("SID", sid);
			intent.putExtra("CAR_ID", mCarId);
			intent.putExtra("DAY", mStrYear + "-" + mStrMonth + "-" + mStrDay);
			// Same extras as the first pick; only the request code differs.
			startActivityForResult(intent, 1);
			break;
		default:
			break;
		}
	}
	
}
