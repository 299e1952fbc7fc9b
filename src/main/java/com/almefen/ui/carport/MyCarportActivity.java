package com.almefen.ui.carport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.MyCarListAdapter;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车库: 车辆列表(customCarList), 点选圆钮设为当前车辆, 点一行编辑, 添加爱车.
 * 添加与编辑的页面保存后回到这里(ScreenManager.popAllActivityExceptOne).
 */
public class MyCarportActivity extends ParentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView lv_car_list;
	private View empty_add_car_ll;
	private Dialog loadingDialog;
	private DataConfig dConfig;
	private JSONArray carListArray;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_carport);
		ScreenManager.getScreenManager().pushActivity(this);
		dConfig = new DataConfig(this);
		Constants.CUST_ID = dConfig.getCustId();
		Constants.USER_TOKEN = dConfig.getUserToken();
		loadingDialog = DialogUtil.showLoadingDialog(this);
		lv_car_list = (ListView) findViewById(R.id.lv_car_list);
		lv_car_list.setOnItemClickListener(this);
		empty_add_car_ll = findViewById(R.id.empty_add_car_ll);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.add_car_ll).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 添加或编辑后回到这里时重新取列表
		JSONObject parameters = new JSONObject();
		try {
			parameters.put("TOKEN", Constants.USER_TOKEN);
			parameters.put("CUST_ID", Constants.CUST_ID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "customCarList");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				try {
					JSONObject returnInfo = new JSONObject(content);
					int returnCode = returnInfo.getInt("code");
					if (returnCode == 0) {
						carListArray = returnInfo.getJSONArray("details");
						MyCarListAdapter adapter = new MyCarListAdapter(MyCarportActivity.this);
						adapter.setDatas(carListArray);
						adapter.setCall(new SelectBackCall());
						lv_car_list.setAdapter(adapter);
						empty_add_car_ll.setVisibility(carListArray.length() == 0 ? View.VISIBLE : View.GONE);
					} else if (returnCode == 100) {
						// token失效
						AbToastUtil.showToast(MyCarportActivity.this, "令牌失效，请重新登录");
						startActivity(new Intent(MyCarportActivity.this, LoginActivity.class));
						finish();
					} else {
						AbToastUtil.showToast(MyCarportActivity.this, returnInfo.optString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				AbToastUtil.showToast(MyCarportActivity.this, content);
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.add_car_ll:
			startActivity(new Intent(this, SelectTrademarkActivity.class));
			break;
		}
	}

	/**
	 * 编辑一辆车; 它是当前车辆时, 编辑页保存后也更新本地的当前车辆.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject car = carListArray.optJSONObject(position);
		String current = dConfig.getCustomerCar();
		boolean selected = false;
		try {
			selected = current != null
					&& car.optString("CAR_NAME").equals(new JSONObject(current).optString("CAR_NAME"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, EditMyCarInfo.class);
		intent.putExtra("Selected", selected);
		intent.putExtra("strCarName", car.optString("CAR_NAME"));
		intent.putExtra("strCarType", car.optString("CAR_TYPE"));
		intent.putExtra("strCarUuid", car.optString("CAR_UUID"));
		intent.putExtra("strLicenseId", car.optString("CAR_ID"));
		intent.putExtra("strLogoId", car.optString("LOGO_ID"));
		intent.putExtra("strCarYear", car.optString("CAR_YEAR"));
		intent.putExtra("strCarMonth", car.optString("CAR_MONTH"));
		intent.putExtra("strCarMile", car.optString("CAR_MILE"));
		intent.putExtra("carPath", car.optString("PATH"));
		intent.putExtra("editCarJsobj", car.toString());
		intent.putExtra("VIN_CODE", car.optString("VIN_CODE"));
		intent.putExtra("INSURE_ORDER", car.optString("INSURE_ORDER"));
		startActivity(intent);
	}

	/**
	 * 点选的车辆成为当前车辆(带上 custId, 各页面据此认出本人的车), 回到打开车库的页面.
	 */
	public class SelectBackCall extends BackCall {
		@Override
		public void deal(int which, Object... obj) {
			JSONObject car = (JSONObject) obj[0];
			try {
				car.put("custId", Constants.CUST_ID);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dConfig.saveCustomerCar(car);
			finish();
		}
	}
}
