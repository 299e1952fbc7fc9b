/*
 * Lets the user pick maintenance items for the stored car and, after a server check, passes the
 * choice on to KeepupPartsActivity. onCreate wires the views and parses the local item list into
 * dataLists, adding a false "checked" flag to each item. onResume then reads the stored car and
 * hands that same array to a new grid adapter. Pressing find_favorable_tv with a car sends a SOAP
 * validation request, and its response code either opens a hint panel or calls startActivitys.
 * startActivitys reads the "checked" flag of each object in dataLists and joins the selected ids
 * into one comma-separated string.
 */
package com.almefen.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.MaintenanceProjectAdapter;
import com.almefen.ui.carport.EditMyCarInfo;
import com.almefen.ui.carport.MyCarportActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.ScreenManager;
import com.almefen.util.Utils;
import com.almefen.myOrders.widget.MyGridView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaintenanceProjectActivity extends ParentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private LinearLayout title_left;
	private MyGridView gd_replace;
	private MaintenanceProjectAdapter mPAdapter;
	private FrameLayout xiaobao_ll;
	private CheckBox cb_xiao;
	/**
	 * Starts as an empty array, so the adapter still gets a non-null list if the bundled JSON
	 * cannot be parsed.
	 */
	private JSONArray dataLists = new JSONArray();
	private LinearLayout car_info_ll;
	private TextView find_favorable_tv;
	private AbSoapUtil soapUtil;
	private Context mContext;
	private ImageView logo_iv;
	private ImageView keep_up_iv;
	private TextView car_type;
	/**
	 * Stays null when no car is stored; otherwise it holds the parsed object, whose fields are
	 * forwarded when tv_get opens the car editor.
	 */
	private JSONObject mSelctedCar;
	private String mStrCarType;
	private String mStrCarId;
	private DataConfig dConfig;
	/**
	 * The raw stored car JSON, kept so it can be passed unchanged to EditMyCarInfo as
	 * "editCarJsobj".
	 */
	private String mCustomerCarJsobj;
	private TextView km_tv;
	private String mStrCarMile;
	private View view;
	private ImageView iv_close;
	private TextView tv_hint;
	private TextView tv_get;
	private String mStrCarUuid;
	private LinearLayout ll_linear;
	private RelativeLayout rl_hint;
	private String mStrLogoId;
	/**
	 * Holds the "code" of the most recent validation response.
	 */
	int code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintenance_project);
		ScreenManager.getScreenManager().pushActivity(this);
		initView();
		// Runs in onCreate, before the first onResume, so the adapter built there gets the parsed
		// list rather than the empty initial array.
		getUpKeepListSelf();
	}

	private void initView() {
		mContext = this;
		soapUtil = AbSoapUtil.getInstance(mContext);
		dConfig = new DataConfig(mContext);
		xiaobao_ll = (FrameLayout) findViewById(R.id.xiao_bao_ll);
		xiaobao_ll.setOnClickListener(this);
		cb_xiao = (CheckBox) findViewById(R.id.cb_xiao);
		cb_xiao.setOnCheckedChangeListener(this);
		car_info_ll = (LinearLayout) findViewById(R.id.car_info_ll);
		car_info_ll.setOnClickListener(this);
		logo_iv = (ImageView) findViewById(R.id.logo_iv);
		keep_up_iv = (ImageView) findViewById(R.id.keep_up_iv);
		car_type = (TextView) findViewById(R.id.car_type);
		km_tv = (TextView) findViewById(R.id.km_tv);
		findViewById(R.id.title_left).setOnClickListener(this);
		gd_replace = (MyGridView) findViewById(R.id.gd_replace);
		find_favorable_tv = (TextView) findViewById(R.id.find_favorable_tv);
		find_favorable_tv.setOnClickListener(this);
		rl_hint = (RelativeLayout) findViewById(R.id.rl_hint);
		ll_linear = (LinearLayout) findViewById(R.id.ll_linear);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		tv_get = (TextView) findViewById(R.id.tv_get);
		iv_close.setOnClickListener(this);
		tv_get.setOnClickListener(this);
		view = findViewById(R.id.view);
		view.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so a car changed on another screen shows when the user returns
		// here.
		mCustomerCarJsobj = dConfig.getCustomerCar();
		try {
			if (StringUtils.isEmpty(mCustomerCarJsobj)) {
				mSelctedCar = null;
				mStrCarUuid = null;
				mStrCarId = null;
				car_type.setText("请选择车辆");
				km_tv.setVisibility(View.GONE);
			} else {
				// The car fields are copied even when CAR_UUID turns out to be empty below, so
				// mStrCarId can be set while the car still reads as unselected.
				mSelctedCar = new JSONObject(mCustomerCarJsobj);
				mStrCarType = mSelctedCar.optString("CAR_TYPE");
				mStrCarId = mSelctedCar.optString("CAR_ID");
				mStrCarMile = mSelctedCar.optString("CAR_MILE");
				mStrLogoId = mSelctedCar.optString("LOGO_ID");
				mStrCarUuid = mSelctedCar.optString("CAR_UUID");
				km_tv.setText("已行驶" + mStrCarMile + "km");
				ImageLoader.getInstance().displayImage(
						mSelctedCar.optString("PATH"), logo_iv, options);

				// A stored object without CAR_UUID is shown the same as having no car, and the
				// empty UUID later blocks the validation request.
				if (TextUtils.isEmpty(mStrCarUuid)) {
					car_type.setText("请选择车辆");
					km_tv.setVisibility(View.GONE);
				} else {
					car_type.setText(mStrCarType);
					km_tv.setVisibility(View.VISIBLE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The grid gets the car read here, so an item's guide opens for the current car.
		mPAdapter = new MaintenanceProjectAdapter(MaintenanceProjectActivity.this, gd_replace,mStrCarUuid);
		mPAdapter.setDatas(dataLists);
		gd_replace.setAdapter(mPAdapter);
	}

	/**
	 * The grid's items come from the bundled list in Utils.maJsonListTe(), not from a server call.
	 */
	private void getUpKeepListSelf() {

		String localJsonMa = Utils.maJsonListTe();
		try {
			// If the JSONArray constructor throws, dataLists keeps its previous value; if
			// getJSONObject throws inside the loop, the array stays partly flagged.
			dataLists = new JSONArray(localJsonMa);
			for (int i = 0; i < dataLists.length(); i++) {
				JSONObject j = dataLists.getJSONObject(i);
				// Gives every item an explicit false flag, which startActivitys later reads with
				// optBoolean.
				j.put("checked", false);
			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Set to "2" while cb_xiao is checked and to empty otherwise; a non-empty value is put first
	 * in the selection sent on.
	 */
	private String mStrXiaoMaId = "";
	/**
	 * The same grey logo is used while loading, for an empty path and on failure, and results are
	 * cached in memory and on disk.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.logo_gray_new)
			.showImageForEmptyUri(R.drawable.logo_gray_new)
			.showImageOnFail(R.drawable.logo_gray_new).cacheInMemory(true)
			.cacheOnDisk(true).build();

	@Override
	public void onClick(View v) {
		// Built for every click but only used by the cases that start another screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
			break;
		// The dim view, iv_close and tv_get all hide the hint panel with the same pull_down_out
		// animation.
		case R.id.view:
			rl_hint.setVisibility(View.GONE);
			rl_hint.setAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.pull_down_out));
			break;

		case R.id.car_info_ll:
			// A null or empty token counts as logged out and sends the user to login instead of
			// the car list.
			if (Constants.USER_TOKEN == null
					|| "".equals(Constants.USER_TOKEN)) {
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			} else {
				intent.setClass(this, MyCarportActivity.class);
				intent.putExtra("MaintenanceProjectActivity",
						"MaintenanceProjectActivity");
				startActivity(intent);
			}
			break;

		case R.id.xiao_bao_ll:
			// Clicking the frame toggles the checkbox, which fires onCheckedChanged, so both taps
			// update mStrXiaoMaId and the image in the same way.
			if (!cb_xiao.isChecked()) {
				cb_xiao.setChecked(true);
			} else if (cb_xiao.isChecked()) {
				cb_xiao.setChecked(false);
			}
			break;
		case R.id.find_favorable_tv:
			// The request needs a selected car; an empty UUID only shows a toast.
			if (TextUtils.isEmpty(mStrCarUuid)) {
				AbToastUtil.showToast(mContext, "请选择车辆");
			} else {
				requestNet(requestBoday());
			}
			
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
			// Copies each field of the stored car into extras so EditMyCarInfo opens pre-filled,
			// together with the full JSON string and the "by" marker.
			String strCarType = mSelctedCar.optString("CAR_TYPE");
			String strLicenseId = mSelctedCar.optString("CAR_ID");

			String strLogoId = mSelctedCar.optString("LOGO_ID");
			String strCarYear = mSelctedCar.optString("CAR_YEAR");
			String strCarMonth = mSelctedCar.optString("CAR_MONTH");

			String strCarMile = mSelctedCar.optString("CAR_MILE");
			String strCarUuid = mSelctedCar.optString("CAR_UUID");
			String strCarName = mSelctedCar.optString("CAR_NAME");
			String carPath = mSelctedCar.optString("PATH");
			intent.setClass(mContext, EditMyCarInfo.class);
			intent.putExtra("Selected", true);
			intent.putExtra("strCarName", strCarName);
			intent.putExtra("strCarType", strCarType);
			intent.putExtra("strCarUuid", strCarUuid);
			intent.putExtra("strLicenseId", strLicenseId);
			intent.putExtra("strLogoId", strLogoId);
			intent.putExtra("strCarYear", strCarYear);
			intent.putExtra("strCarMonth", strCarMonth);
			intent.putExtra("strCarMile", strCarMile);
			intent.putExtra("carPath", carPath);
			intent.putExtra("editCarJsobj", mCustomerCarJsobj);
			intent.putExtra("VIN_CODE", mSelctedCar.optString("VIN_CODE"));
			
			intent.putExtra("INSURE_ORDER",
					mSelctedCar.optString("INSURE_ORDER"));
			intent.putExtra("by", "baoyang");
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton b, boolean checked) {
		switch (b.getId()) {
		case R.id.cb_xiao:
			// Swaps keep_up_iv between two drawables to show the state, alongside the id that
			// startActivitys reads.
			if (checked) {
				mStrXiaoMaId = "2";
				keep_up_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.xiao2));
			} else {
				mStrXiaoMaId = "";
				keep_up_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.xiaotu2));
			}
			break;
		}

	}

	/**
	 * Builds the validation payload from the stored customer id and token plus the CAR_ID read in
	 * onResume.
	 */
	private JSONObject requestBoday() {
		JSONObject object = new JSONObject();
		try {
			object.put("CUST_ID", dConfig.getCustId());
			object.put("TOKEN", dConfig.getUserToken());
			object.put("CAR_ID", mStrCarId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * 加载服务器数据
	 */
	private void requestNet(JSONObject object) {

		AbSoapParams params = new AbSoapParams();
		// arg0 names the server method and arg1 carries the JSON payload as a string, both sent
		// through the single "call" operation.
		params.put("arg0", "tbyValidateBeforePurchase");
		params.put("arg1", object.toString());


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
						JSONObject j;
						try {
							j = new JSONObject(content);
							code = j.optInt("code");
							String message = j.optString("message");
						
							// Only codes 8, 10 and 11 stop here; every other code, listed or not,
							// reaches startActivitys. For example, code 5 opens the parts screen,
							// while code 10 shows the server message in the hint panel.
							if (code == 0 || code==3 || code==4 || code==6 || code==5 || code==12) {
								startActivitys();
							} else if(code==8||code==10||code==11){
								// The panel offers tv_get, which leads to editing the car, and
								// iv_close or the dim view, which dismiss it.
								rl_hint.setVisibility(View.VISIBLE);
								tv_hint.setText(message);
								ll_linear.setAnimation(AnimationUtils.loadAnimation(
										mContext, R.anim.push_up_in));
							}else{
								startActivitys();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

					}

					@Override
					public void onTokenFail() {
						super.onTokenFail();
						// Sets the shared flag before opening login; the flag is defined in
						// Constants.
						Constants.showDialog = true;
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
	 * Order matters: the cb_xiao id comes first, then the SIDs of checked items in list order. For
	 * example, with cb_xiao checked and items with SID "5" and "7" checked, MA becomes "2,5,7".
	 */
	private void startActivitys() {
		ArrayList<String> selectItem = new ArrayList<String>();
		if (!TextUtils.isEmpty(mStrXiaoMaId)) {
			selectItem.add(mStrXiaoMaId);
		}
		for (int i = 0; i < dataLists.length(); i++) {
			JSONObject data =  dataLists.optJSONObject(i);
			
			// An item without a flag counts as unchecked.
			boolean checked = data.optBoolean("checked", false);
			if (checked) {
				selectItem.add(data.optString("SID"));
				
			}
		}
		StringBuffer buffer = new StringBuffer();
		if (selectItem.size() != 0) {
			for (int i = 0; i < selectItem.size(); i++) {
				if (i == 0) {
					buffer.append(selectItem.get(i));
				} else {
					buffer.append("," + selectItem.get(i));
				}
			}
			Log.e("select", buffer.toString());
			Intent intent = new Intent();
			intent.setClass(mContext, KeepupPartsActivity.class);
			intent.putExtra("MA", buffer.toString());
			intent.putExtra("CAR_UUID", mStrCarUuid);
			intent.putExtra("CAR_ID", mStrCarId);
			startActivity(intent);
		} else {
			// With nothing selected, no screen opens and only a toast is shown.
			AbToastUtil.showToast(mContext, "请选择保养项目");
		}
	}
}
