/*
 * Lets the user edit one saved car's plate, first-road date, mileage, VIN and insurance order
 * number, then sends the changes to the server over SOAP. onCreate calls initView to bind widgets
 * and then initSetData to fill them from the launching Intent's extras. The province popup and the
 * date dialog update area_select and the shared mStrYear/mStrMonth fields. The save click
 * validates these and calls updateCarInfo, which builds a JSON payload and passes it to
 * updateCarInfoSoap. On a zero response code it may store the car locally, then either finishes or
 * returns to MyCarportActivity.
 */
package com.almefen.ui.carport;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.taibao.VinActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;
import com.almefen.util.Utils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the widgets set up in initView, and receives the chosen date
 * from the DatePickerDialog.
 */
public class EditMyCarInfo extends AbActivity implements View.OnClickListener,
		DatePickerDialog.OnDateSetListener {
	private TextView area_select;

	private TextView date_tv;

	private InputMethodManager manager;
	private PopupWindow myChoicePopupWindow;
	/**
	 * Starts empty and is reloaded from R.array.sequence_provincial on each province click, before
	 * the popup that indexes into it is shown.
	 */
	private String[] provincial = new String[] {};
	private EditText km_tv, et_license, vin_code, insure_order;

	/** 车辆编号 */
	private String mStrCarUuid;
	/** 车型编号 被选中车辆的车型编号 **/
	private String mStrLogoId;
	/** 车牌号 */
	private String mStrLicenseId;
	/** 首次上路年月 */
	int mStrYear, mStrMonth;
	private TextView car_name, has_km_tv;
	private ImageView car_logo, iv_why;
	private String carPath, mStrCarName, strCarType, VIN_CODE, INSURE_ORDER;
	DataConfig dConfig;
	private LinearLayout ll, no_data_hint_layout, network_timeout_layout;
	/**
	 * Created during field initialization with this activity as context; one instance serves every
	 * save.
	 */
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	/**
	 * Holds the "by" extra; the value "baoyang" makes a successful save simply finish this screen.
	 */
	private String by;
	private Dialog loadingDialog;
	private Button btn_reload;
	private Calendar mCalendar;

	/** 当前时间 */
	private int year, month, day, hour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_mycar_info);

		// Captures the current date and hour when the screen is created.
		Calendar ca = Calendar.getInstance();
		year = ca.get(Calendar.YEAR);// 获取年份
		month = ca.get(Calendar.MONTH);// 获取月份
		day = ca.get(Calendar.DATE);// 获取日
		hour = ca.get(Calendar.HOUR_OF_DAY);

		ll = (LinearLayout) findViewById(R.id.ll);

		// initView must run before initSetData, because initSetData writes into the views that
		// initView looks up.
		initView();
		initSetData();
		// 触摸时隐藏软键盘
		manager = (InputMethodManager) getSystemService(MyCarportActivity.INPUT_METHOD_SERVICE);
	}

	/**
	 * On every touch, hides the soft keyboard if a focused view has a window token, then passes
	 * the event on so normal touch handling still happens.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (getCurrentFocus() != null) {
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				// 隐藏软键盘
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 
	 * 方法描述：更新个人车辆信息接口
	 */
	private void updateCarInfoSoap(String method, final JSONObject parameters) {
		// arg0 carries the server-side method name and arg1 the JSON payload as text; the SOAP
		// operation is always "call" at Constants.URL, in non-.NET mode with a 5-second timeout.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", method);
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		Log.e("arg1+++++++++++", parameters.toString());
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				params, new AbSoapListener() {
					@Override
					public void onStart() {
						// The loading dialog is created in initView; onSuccess and onFinish both
						// dismiss it.
						loadingDialog.show();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							loadingDialog.dismiss();
							// The reply must be JSON with an integer "code" and a string
							// "message"; code 0 means success, and a parse error is only printed,
							// leaving the screen open.
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							String message = returnInfo
									.getString("message");
							if (returnCode == 0) {
								AbToastUtil.showToast(EditMyCarInfo.this,
										message);
								// With the "Selected" extra true, LOGO_ID and custId are added to
								// the payload that was already sent, and the result is stored
								// locally through DataConfig.
								boolean Selected = getIntent()
										.getBooleanExtra("Selected", false);
								if (Selected) {
									parameters.put("LOGO_ID", mStrLogoId);
									parameters.put("custId", Constants.CUST_ID);
									dConfig.saveCustomerCar(parameters);
								}
								if ("baoyang".equals(by)) {
									finish();
								} else {
									// Closes every activity held by ScreenManager except
									// MyCarportActivity, which includes this one because initView
									// registered it.
									ScreenManager.getScreenManager()
											.popAllActivityExceptOne(
													MyCarportActivity.class);
								}
							} else {
								AbToastUtil.showToast(EditMyCarInfo.this,
										message);
							}

						} catch (JSONException e2) {
							e2.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Shows the failure content as the toast text.
						AbToastUtil.showToast(EditMyCarInfo.this, content);
					}

					@Override
					public void onFinish() {
						loadingDialog.dismiss();
					}
				});
	}

	/**
	 * Binds the views and creates the loading dialog and DataConfig, then registers this activity
	 * with ScreenManager so the success path can close it.
	 */
	private void initView() {
		loadingDialog = DialogUtil.showLoadingDialog(this);
		mCalendar = Calendar.getInstance();
		area_select = (TextView) findViewById(R.id.area_select);
		area_select.setOnClickListener(this);
		date_tv = (TextView) findViewById(R.id.date_tv);
		date_tv.setOnClickListener(this);
		km_tv = (EditText) findViewById(R.id.km_tv);
		iv_why = (ImageView) findViewById(R.id.iv_why);
		iv_why.setOnClickListener(this);
		has_km_tv = (TextView) findViewById(R.id.has_km_tv);
		et_license = (EditText) findViewById(R.id.et_license);
		insure_order = (EditText) findViewById(R.id.insure_order);
		vin_code = (EditText) findViewById(R.id.vin_code);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		car_logo = (ImageView) findViewById(R.id.car_logo);
		car_name = (TextView) findViewById(R.id.car_name);

		dConfig = new DataConfig(this);
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		// Reload hides both error layouts and refills the form from the same Intent extras; it
		// makes no network call.
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				initSetData();

			}
		});

		ScreenManager.getScreenManager().pushActivity(this);
	}

	/**
	 * Reads every value from the launching Intent, so the screen always shows the stored car
	 * rather than earlier unsaved edits.
	 */
	private void initSetData() {
		strCarType = getIntent().getStringExtra("strCarType");
		mStrLicenseId = getIntent().getStringExtra("strLicenseId");
		mStrCarUuid = getIntent().getStringExtra("strCarUuid");
		carPath = getIntent().getStringExtra("carPath");
		mStrLogoId = getIntent().getStringExtra("strLogoId");
		VIN_CODE = getIntent().getStringExtra("VIN_CODE");
		INSURE_ORDER = getIntent().getStringExtra("INSURE_ORDER");
		String strCarYear = getIntent().getStringExtra("strCarYear");
		String strCarMonth = getIntent().getStringExtra("strCarMonth");
		String strCarMile = getIntent().getStringExtra("strCarMile");
		mStrCarName = getIntent().getStringExtra("strCarName");
		getIntent().getStringExtra("editCarJsobj");
		by = getIntent().getStringExtra("by");

		// Year and month extras must be numeric when present; otherwise Integer.parseInt throws.
		// If absent, the fields keep 0, which means no date.
		if (!TextUtils.isEmpty(strCarYear)) {
			mStrYear = Integer.parseInt(strCarYear);
		}
		if (!TextUtils.isEmpty(strCarMonth)) {
			mStrMonth = Integer.parseInt(strCarMonth);
			if (mStrMonth < 10) {
				mStrMonth = Integer.parseInt("0" + strCarMonth);
			}
		}
		String strLicense = null;
		String strprovince = null;
		// Splits the plate into a one-character province and the next six characters; "X123456"
		// gives "X" and "123456". A plate shorter than 7 leaves both null, so both fields show
		// empty. The strLicenseId extra must be present.
		if (mStrLicenseId.length() >= 7) {
			strLicense = mStrLicenseId.substring(1, 7);
			strprovince = mStrLicenseId.substring(0, 1);
		}

		area_select.setText(strprovince);// 车牌省份
		et_license.setText(strLicense);// 车牌号

		ImageLoader.getInstance().displayImage(carPath, car_logo); // 车型标识
		// 首次上路时间
		if (mStrYear == 0 && mStrMonth == 0) {
			date_tv.setText("");
		} else {
			if (mStrMonth < 10) {
				date_tv.setText("" + mStrYear + "年" + "0"+ mStrMonth + "月");
			} else {
				date_tv.setText("" + mStrYear + "年" +  mStrMonth + "月");

			}
		}
		// 车辆名称
		car_name.setText(strCarType);

		// 已行使里程
		has_km_tv.setText("已行驶" + strCarMile + "km");
		// 过去的行驶里程数
		if (TextUtils.isEmpty(strCarMile)) {
			km_tv.setText(strCarMile);
		} else {
			km_tv.setText(strCarMile);
		}

		// The VIN and insurance order are prefilled from the extras; a missing extra leaves the
		// field empty.
		vin_code.setText(VIN_CODE);
		insure_order.setText(INSURE_ORDER);

	}

	/**
	 * 方法描述：车牌户籍选择选择
	 */
	public void showPopWinProvincial(View parentView) {
		// Builds the popup and its listeners only once; later calls reuse the same PopupWindow.
		if (myChoicePopupWindow == null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.gridview_pop_win_provincial,
					null);
			GridView gd_provincial = (GridView) view
					.findViewById(R.id.grid_view_provincial);
			gd_provincial.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, provincial));
			gd_provincial
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Writes the tapped province into area_select, which tv_save checks
							// and which updateCarInfo prefixes to the plate number.
							area_select.setText(provincial[position]);
							myChoicePopupWindow.dismiss();
						}
					});
			// 外出区域布局
			View bv_id = view.findViewById(R.id.view);
			// Tapping this view inside the popup layout closes it.
			bv_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myChoicePopupWindow.dismiss();
				}
			});

			myChoicePopupWindow = new PopupWindow(view,
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// Setting focusable and outside-touchable with a background drawable lets outside taps and
		// Back dismiss the popup; it opens at the bottom of the window that holds parentView.
		myChoicePopupWindow.setFocusable(true);
		myChoicePopupWindow.setTouchable(true);
		myChoicePopupWindow.setOutsideTouchable(true);
		myChoicePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		WindowManager wm = this.getWindowManager();
		wm.getDefaultDisplay().getWidth();
		myChoicePopupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		myChoicePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				myChoicePopupWindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.area_select:
			// Hides the keyboard first so it does not cover the popup shown at the bottom.
			Utils.hideInputMethod(this);
			provincial = getResources().getStringArray(
					R.array.sequence_provincial);
			showPopWinProvincial(area_select);
			break;
		case R.id.date_tv: // 选择日历
			// The dialog opens on today's date, not the stored one; the picked value arrives in
			// onDateSet.
			final Calendar calendar = Calendar.getInstance();
			DatePickerDialog dp = new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			dp.show();
			break;
		case R.id.iv_why:
			Intent intent = new Intent(this, VinActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_save:

			// Checks run in order: province chosen, plate exactly six characters, date set,
			// mileage entered, date not later than mCalendar. The first check that fails shows a
			// toast and stops the save.
			if ("".equals(area_select.getText())) {
				AbToastUtil.showToast(EditMyCarInfo.this, "请选择车牌号");
				return;
			}

			// Six characters match the substring(1, 7) split used when the plate is loaded.
			if (et_license.getText().length() != 6) {
				AbToastUtil.showToast(EditMyCarInfo.this, "请输入正确的车牌号");
				return;
			}
			if ("".equals(date_tv.getText())) {
				AbToastUtil.showToast(EditMyCarInfo.this, "请选择上路时间");
				return;
			}
			if (TextUtils.isEmpty(km_tv.getText())) {
				AbToastUtil.showToast(EditMyCarInfo.this, "请输入行驶公里数");
				return;
			}
			// mCalendar was captured in initView. Calendar.MONTH is 0-based, so adding 1 matches
			// the 1-based mStrMonth. In the same year, May (index 4) against a picked month 6
			// gives 5 < 6, so the save is rejected.
			if (mCalendar.get(Calendar.YEAR) < mStrYear) {
				AbToastUtil.showToast(EditMyCarInfo.this, "上路时间不能大于当前时间");
				return;
			}
			if (mCalendar.get(Calendar.YEAR) == mStrYear
					&& mCalendar.get(Calendar.MONTH) + 1 < mStrMonth) {
				AbToastUtil.showToast(EditMyCarInfo.this, "上路时间不能大于当前时间");
				return;
			}

			updateCarInfo();

			break;
		}
	}

	/**
	 * 调用接口更新车辆信息
	 * */
	private void updateCarInfo() {

		// Builds the customCarUpdate payload from the current widget text and the date fields.
		try {
			Log.e("strMonth++++", mStrYear + mStrMonth + "");
			final JSONObject parameters = new JSONObject();
			parameters.put("CAR_NAME", mStrCarName); // 车辆名称
			parameters.put("TOKEN", Constants.USER_TOKEN);
			// Joins the province and the six-character number back into the full plate.
			parameters.put("CAR_ID", area_select.getText().toString()
					+ et_license.getText().toString());// 车牌号
			parameters.put("CUST_ID", Constants.CUST_ID); // 用户ID
			parameters.put("CAR_TYPE", strCarType); // 车型
			parameters.put("CAR_MILE", km_tv.getText().toString().trim()); // 行驶里程
			// Every update is sent with DEFAULT_CAR "0" and OPT_TYPE "update".
			parameters.put("DEFAULT_CAR", "0"); // 是否默认车辆
			parameters.put("CAR_YEAR", mStrYear); // 上路时间（年）
			// A month below 10 is sent as a zero-padded string, so 3 becomes "03"; months 10 to 12
			// are sent as integers.
			if (mStrMonth < 10) {
				parameters.put("CAR_MONTH", "0" + mStrMonth); // 上路时间（月）
			} else {
				parameters.put("CAR_MONTH", mStrMonth); // 上路时间（月）
			}
			parameters.put("PATH", carPath); // 车标路径
			parameters.put("CAR_UUID", mStrCarUuid); // 车辆主键

			parameters.put("OPT_TYPE", "update");
			parameters.put("VIN_CODE", vin_code.getText().toString().trim());
			parameters.put("INSURE_ORDER", insure_order.getText().toString()
					.trim());
			updateCarInfoSoap("customCarUpdate", parameters);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * DatePicker months are 0-based, so Month 2 becomes mStrMonth 3 and displays as "…年03月". The
	 * picked day is not stored.
	 */
	@Override
	public void onDateSet(DatePicker view, int Year, int Month, int Date) {
		Log.e("DatePicker", Year + "++++" + Month + "++++++" + Date);
		mStrYear = Year;
		mStrMonth = (Month + 1);
		if(mStrMonth<10){
			date_tv.setText("" + mStrYear + "年" + "0"+mStrMonth + "月");
		}else{
			date_tv.setText("" + mStrYear + "年" + mStrMonth + "月");

		}
	}

}
