/*
 * Lets a logged-in user pick one of their cars and hands it back to the calling screen. `onCreate`
 * runs `initView`, which copies the stored customer id and token into `Constants`. Every
 * `onResume` then runs `loadData`, which either opens the login screen for a result or sends a
 * SOAP `call` request for `customCarList`. A reply with code 0 fills the list adapter, and tapping
 * a car runs `SelectBackCall`, which returns that car's fields with result code 0. The back key
 * and the title's left button instead return result 1 with no data.
 */
package com.almefen.ui.carport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.UpkeepRecordCarAdapter;
import com.almefen.ui.LoginActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpkeepCarportActivity extends AbActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private Context mContext;
	private Dialog loadingDialog;
	/**
	 * Holds the last `details` array received from the server.
	 */
	private JSONArray carListArray;
	private ListView lv_car_list;
	private LinearLayout add_car_ll, empty_add_car_ll, network_timeout_layout,
			no_data_hint_layout;
	/**
	 * The car chosen through `SelectBackCall`; the picked object is changed in place before its
	 * fields are returned.
	 */
	private JSONObject MCarInfojsobj;
	/**
	 * `mCarName` comes from the `CAR_NAME` intent extra and is handed to the adapter through
	 * `setCarName`.
	 */
	private String mCustomerCarJsobj, mCarName;
	private TextView tv_hint_text;
	private ImageView iv_hint_image;
	private Button btn_reload;
	JSONObject mSelctedCar;
	ArrayList<JSONObject> list = new ArrayList<JSONObject>();
	int lastGetDataSize = 0;
	AbSoapUtil mAbSoapUtil = AbSoapUtil
			.getInstance(UpkeepCarportActivity.this);
	/**
	 * Set by `onItemClick` to the index of the last tapped row.
	 */
	private int mPosition = 0;
	UpkeepRecordCarAdapter myCarListAdapter = null;
	DataConfig dConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upkeep_car_record);
		mContext = UpkeepCarportActivity.this;
		// `initView` must run before `onResume` calls `loadData`, because `loadData` reads the
		// `Constants` values and views set up there.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 发送soap请求获取车辆列表，未登录时跳转登录页面
		loadData();
	}

	private void initView() {
		// Made once here and reused by every SOAP listener callback, which shows and dismisses it.
		loadingDialog = DialogUtil.showLoadingDialog(mContext);
		dConfig = new DataConfig(mContext);
		// `loadData` decides between requesting the list and opening login from these two shared
		// `Constants` fields.
		Constants.CUST_ID = dConfig.getCustId();
		Constants.USER_TOKEN = dConfig.getUserToken();
		empty_add_car_ll = (LinearLayout) findViewById(R.id.empty_add_car_ll);
		// The empty-list prompt stays hidden until a reply arrives with zero cars.
		empty_add_car_ll.setVisibility(View.GONE);
		myCarListAdapter = new UpkeepRecordCarAdapter(UpkeepCarportActivity.this);
		lv_car_list = (ListView) findViewById(R.id.lv_car_list);
		findViewById(R.id.title_left).setOnClickListener(this);

		lv_car_list.setOnItemLongClickListener(this);
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		// Both hint layouts are hidden before retrying, so an old error screen doesn't stay
		// visible while the new request runs.
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				loadData();
			}
		});
		// `getStringExtra` returns null when the extra is absent, so `mCarName` can be null here
		// even though an intent exists.
		if (getIntent() != null) {
			mCarName = getIntent().getStringExtra("CAR_NAME");
		} else {
			mCarName = "";
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 未登录就退出登录页时一并关闭本页, 不再回到 onResume 里重开登录页
		if (requestCode == 1 && resultCode != RESULT_OK) {
			finish();
		}
	}

	private void loadData() {
		try {
			JSONObject parameters = new JSONObject();
			// The list is requested only when both the id and the token are non-empty; otherwise
			// the login screen is opened instead.
			if (!StringUtils.isEmpty(Constants.CUST_ID)
					&& !StringUtils.isEmpty(Constants.USER_TOKEN)) {

				parameters.put("TOKEN", Constants.USER_TOKEN);
				parameters.put("CUST_ID", Constants.CUST_ID);
				// `arg1` becomes a JSON string such as `{"TOKEN":"…","CUST_ID":"…"}`.
				getCarList("customCarList", parameters.toString());
			} else {
				Intent intent = new Intent();
				intent.setClass(UpkeepCarportActivity.this, LoginActivity.class);
				intent.putExtra("gettoken", "gettoken");
				// Started for a result with request code 1, so `onActivityResult` can close this
				// screen when login doesn't succeed.
				startActivityForResult(intent, 1);
				overridePendingTransition(android.R.anim.fade_in,
						android.R.anim.fade_out);
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	/**
	 * `arg0` names the server-side operation and `arg1` carries its JSON parameters; both travel
	 * as parameters of the single SOAP method `call`.
	 */
	private void getCarList(String arg0, String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		// 如果是访问.Net的WebService,那么命名空间最后带/,如果是j2ee的请去掉/
		mAbSoapUtil.setDotNet(false);
		// Applied before every call: 5 * 1000 = 5000.
		mAbSoapUtil.setTimeout(5 * 1000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);

						try {
							JSONObject returnInfo = new JSONObject(content);
							// A reply without an integer `code` throws here and is only printed,
							// so the screen keeps whatever it showed before.
							int returnCode = returnInfo.getInt("code");

							// Code 0 means success. The dialog is dismissed here and again in
							// `onFinish`.
							if (returnCode == 0) {
								loadingDialog.dismiss();

								carListArray = returnInfo
										.getJSONArray("details");
								// For a non-empty list, the adapter gets the current car name, the
								// data and a `SelectBackCall`; that callback is how a selection
								// leaves this screen.
								if (carListArray.length() > 0) {
									myCarListAdapter.setCarName(mCarName);
									myCarListAdapter
											.setDatas(carListArray);
									myCarListAdapter
											.setCall(new SelectBackCall());
									lv_car_list.setAdapter(myCarListAdapter);
									// The height is computed from the rows the adapter just
									// produced, so this must follow `setAdapter`.
									Utils.setListViewHeightBasedOnChildren(lv_car_list);
									lv_car_list.setOnItemClickListener(UpkeepCarportActivity.this);
									empty_add_car_ll.setVisibility(View.GONE);

								} else if (carListArray.length() == 0) {
									empty_add_car_ll.setVisibility(View.VISIBLE);

								}
							} else if (returnCode == 100) {
								// token失效
								loadingDialog.dismiss();
								Intent intent = new Intent();
								intent.setClass(UpkeepCarportActivity.this,
										LoginActivity.class);
								AbToastUtil.showToast(
										UpkeepCarportActivity.this, "令牌失效，请重新登录");
								UpkeepCarportActivity.this.startActivity(intent);
								overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
								// Unlike the `loadData` path, login is started without a result
								// and this screen closes at once.
								UpkeepCarportActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loadingDialog.dismiss();
						// The library's connection-exception text brings up the timeout layout
						// with its reload button; any other failure content is shown as a toast.
						if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);

							AbToastUtil.showToast(UpkeepCarportActivity.this,
									content);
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
				});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// `onKeyUp` returns `true` for the back key so the event counts as handled; other keys go
		// to the superclass.
		boolean flag = true;
		/**
		 * 判断按下的键
		 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result 1 with no intent tells the caller that no car was chosen, unlike result 0
			// from `SelectBackCall`.
			setResult(1);
			finish();
		} else
			flag = super.onKeyUp(keyCode, event);

		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left:
			setResult(1);
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int poistion,
			long id) {
		// Only the index is stored; the chosen car is returned through `SelectBackCall`, not here.
		mPosition = poistion;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parentView, View view,
			int position, long id) {

		// Returning false leaves the long press unconsumed.
		return false;
	}

	/**
	 * The adapter invokes `deal` with the chosen car's `JSONObject` as `obj[0]`; `which` is
	 * ignored.
	 */
	public class SelectBackCall extends BackCall {

		@Override
		public void deal(int which, Object... obj) {
			Intent intent = new Intent();
			try {
				// If any key below is missing, `getString` throws, the catch prints the error, and
				// the screen stays open without a result.
				MCarInfojsobj = (JSONObject) obj[0];
				String strCarType = MCarInfojsobj.getString("CAR_TYPE");
				// The value is discarded, but a missing `CAR_ID` still throws and blocks the
				// selection.
				MCarInfojsobj.getString("CAR_ID");
				String strCarName = MCarInfojsobj.getString("CAR_NAME");
				String strLogoId = MCarInfojsobj.getString("LOGO_ID");
				String strCarUuid = MCarInfojsobj.getString("CAR_UUID");
				String carPath = MCarInfojsobj.getString("PATH");
				MCarInfojsobj.put("custId", Constants.CUST_ID);
				MCarInfojsobj.put("checked", true);

				intent.putExtra("CAR_NAME", strCarName);
				intent.putExtra("CAR_TYPE", strCarType);
				intent.putExtra("CAR_UUID", strCarUuid);
				intent.putExtra("LOGO_ID", strLogoId);
				intent.putExtra("carPath", carPath);
				// The chosen name is saved through `DataConfig` before the result is set.
				dConfig.saveCarNameUpkeep(strCarName);
				// Result code 0 carries the car's name, type, UUID, logo id and path back to the
				// caller.
				setResult(0, intent);
				finish();

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
