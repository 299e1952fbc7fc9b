/*
 * Books a maintenance appointment. A date picker leads into a 24-hour time picker, and the result
 * is formatted into date_tv. The submit button sends the phone, that time text, the remark and the
 * TASK_ID extra to the SOAP endpoint as the appOrderBookTime action. A separate button requests a
 * verification code for the entered phone and runs a 60-second countdown on itself. initView must
 * run before any click, because it creates the loading dialog, the calendar and the time picker
 * that the callbacks use.
 */
package com.almefen.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbDialogUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.util.AbStrUtil;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约保养
 */
public class QsSubscribeUpkeepActivity extends ParentActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {

	private TextView phoneNmber, msgcode_tv, date_tv;

	private EditText remark;
	private Calendar mCalendar;
	/**
	 * Both are read from the launching Intent in onCreate. task_id is sent with the booking, and
	 * sid is handed on to SubscribeCompleteActivity after success.
	 */
	private String sid, task_id;

	/*
	 *Xml控件 
	 */
	private ImageView title_left;

	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	private MyCount mc;
	private Intent intent;
	private TimePickerDialog dialog;
	private Dialog loadingDialog;
	DataConfig dConfig;

	/**
	 * Picked date and hour; mStrMonth holds the 1-based month, set in onDateSet and read later by
	 * the time picker callback.
	 */
	int mStrYear, mStrMonth, mStrDay, mStrHour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_qs_subscribe_upkeep);
		intent = getIntent();
		task_id = intent.getStringExtra("TASK_ID");
		sid = intent.getStringExtra("SID");
		initView();

	}

	/**
	 * 获取验证码
	 * 
	 */
	private void getMsgCode(final String action, final String json) {
		// Wraps the action name and the JSON text as arg0 and arg1 of the generic call method, the
		// same envelope that sumbitSubscribe uses.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", action);
		params.put("arg1", json);
		Log.e("arg1++++++++", json);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						int returnCode;
						try {
							JSONObject returnJson = new JSONObject(content);
							returnCode = returnJson.getInt("code");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
					}

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						// Removes the dialog that AbDialogUtil tracks for this activity once the
						// request ends.
						AbDialogUtil.removeDialog(QsSubscribeUpkeepActivity.this);
					}
				});
	}

	/**
	 * 提交预约订单
	 * 
	 */
	private String sumbitSubscribe(String action, String json) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", action);
		params.put("arg1", json);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						int returnCode;
						try {
							JSONObject returnJson = new JSONObject(content);
							returnCode = returnJson.getInt("code");
							// Code 0 means booked: the shared reservation flags in MyApplication
							// are set, the completion page opens with this sid and IS_ORDER_QUSONG
							// false, and this page finishes. Code 100 sends the user to login and
							// leaves this page open. Other codes have no branch here and end only
							// with the dialog dismissed in onFinish.
							if (returnCode == 0) {
								MyApplication.all_reservation = true;
								MyApplication.used_reservation = true;
								loadingDialog.dismiss();
								AbToastUtil.showToast(QsSubscribeUpkeepActivity.this, "预约成功");
								Intent intent = new Intent(QsSubscribeUpkeepActivity.this,
										SubscribeCompleteActivity.class);
								intent.putExtra("SID", sid);
								intent.putExtra("IS_ORDER_QUSONG", false);
								startActivity(intent);
								finish();
							} else if (returnCode == 100) {
								Intent intent = new Intent();
								intent.setClass(QsSubscribeUpkeepActivity.this,
										LoginActivity.class);
								startActivity(intent);
								overridePendingTransition(android.R.anim.fade_in,
										android.R.anim.fade_out);
								AbToastUtil.showToast(QsSubscribeUpkeepActivity.this,
										"帐号已在别处登录，请重新登录");
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						loadingDialog.dismiss();
					}

					@Override
					public void onStart() {
						// The loading dialog is shown when the request starts and dismissed in
						// onSuccess, onFailure and onFinish.
						loadingDialog.show();
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
					}
				});
		return "";

	}

	private void initView() {
		mCalendar = Calendar.getInstance();
		loadingDialog = DialogUtil.showLoadingDialog(this);
		dConfig = new DataConfig(this);
		findViewById(R.id.sumbit_btn).setOnClickListener(this);
		title_left = (ImageView) findViewById(R.id.title_left);
		title_left.setOnClickListener(this);
		findViewById(R.id.date_ll).setOnClickListener(this);
		remark = (EditText) findViewById(R.id.remark);
		phoneNmber = (TextView) findViewById(R.id.phone_number_tv);
		phoneNmber.setOnClickListener(this);
		msgcode_tv = (TextView) findViewById(R.id.msgcode_tv);
		msgcode_tv.setOnClickListener(this);
		date_tv = (TextView) findViewById(R.id.date_tv);
		// Built once, in 24-hour mode, with the hour and minute at page creation. The minute is
		// ignored and the text always ends in :00. For example, month 3, day 5 and hour 9 are
		// padded into the year followed by -03-05  09:00, and submit later sends that text
		// unchanged as BOOK_TIME.
		dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				mStrHour = hourOfDay;
				String mStrMonth1 = mStrMonth < 10 ? "0" + mStrMonth : mStrMonth + "";
				String mStrDay1 = mStrDay < 10 ? "0" + mStrDay : mStrDay + "";
				String mStrHour1 = mStrHour < 10 ? "0" + mStrHour : mStrHour + "";
				date_tv.setText(mStrYear + "-" + mStrMonth1 + "-" + mStrDay1 + "  " + mStrHour1
						+ ":00");
			}
		}, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), true);

	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		Log.e("DatePicker", year + "++++" + month + "++++++" + dayOfMonth);
		mStrYear = year;
		// DatePicker months are zero-based, so a picked month of 2 is stored as 3.
		mStrMonth = month + 1;
		mStrDay = dayOfMonth;
		// Opens the time step right after the date is set, unless the time picker is already
		// showing.
		if (!dialog.isShowing()) {
			dialog.show();
		}
	}

	@Override
	public void onClick(View v) {
		JSONObject jsobj, sumbitParmers;
		switch (v.getId()) {
		case R.id.title_left:// 标题返回
			QsSubscribeUpkeepActivity.this.finish();
			break;
		case R.id.msgcode_tv:
			if (!StringUtils.isEmpty(phoneNmber.getText().toString())) {
				boolean isPhoneNumber = AbStrUtil.isMobileNo(phoneNmber.getText().toString());
				if (isPhoneNumber) {
					jsobj = new JSONObject();
					try {
						jsobj.put("CUST_ID", phoneNmber.getText().toString());
						jsobj.put("SRV_NAME", "Android客户端登陆验证");// 传递一个服务名称
					} catch (JSONException e) {
						e.printStackTrace();
					}
					String fromServer = "";
					// Counts down 60000 ms in 1000 ms steps while the code request goes out.
					mc = new MyCount(60000, 1000);
					mc.start();
					getMsgCode(fromServer, jsobj.toString());
				} else {
					AbToastUtil.showToast(QsSubscribeUpkeepActivity.this, "请输入正确的手机号");
				}
			} else {
				AbToastUtil.showToast(QsSubscribeUpkeepActivity.this, "手机号不能为空");
			}
			break;
		case R.id.date_ll:
			// The picker opens on the date captured in mCalendar when the page was created, not on
			// the current moment.
			DatePickerDialog dp = new DatePickerDialog(this, this, mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
			dp.show();
			break;
		case R.id.sumbit_btn:// 提交
			sumbitParmers = new JSONObject();
			// date_tv stays empty until a time has first been picked, so a date chosen without a
			// time still blocks submission.
			if (StringUtils.isEmpty(phoneNmber.getText().toString())) {
				AbToastUtil.showToast(QsSubscribeUpkeepActivity.this, "请输入正确的手机号");
			} else if (StringUtils.isEmpty(date_tv.getText().toString())) {
				AbToastUtil.showToast(QsSubscribeUpkeepActivity.this, "请选择预约时间");
			} else {
				try {
					// TOKEN and CUST_ID are read from the static fields in Constants at the moment
					// of submitting.
					sumbitParmers.put("TOKEN", Constants.USER_TOKEN);
					sumbitParmers.put("CUST_ID", Constants.CUST_ID);
					sumbitParmers.put("TEL", phoneNmber.getText().toString());
					sumbitParmers.put("BOOK_TIME", date_tv.getText().toString());
					sumbitParmers.put("TASK_ID", task_id);
					sumbitParmers.put("MEMO", remark.getText().toString());
					sumbitSubscribe("appOrderBookTime", sumbitParmers.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			msgcode_tv.setEnabled(false);
			// Integer division turns the remaining milliseconds into whole seconds, so 59400 shows
			// 59秒. The button stays disabled until onFinish re-enables it with the resend text.
			msgcode_tv.setText(" " + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			msgcode_tv.setEnabled(true);
			msgcode_tv.setText("重发验证码");
		}

	}

}
