/*
 * Shows the third level of a car tree for one entry chosen on the previous screen. It reads the
 * entry's id, name and logo URL from the launching intent, shows the name and logo, and asks the
 * SOAP service for the entry's children with LEVEL 3. A reply with code 0 fills the list through
 * LevelThirdAdapter. A connection failure reveals a timeout panel whose reload button repeats the
 * same request. The back key and the left title button close the screen with a fade, and the right
 * title button goes through ScreenManager toward MyCarportActivity.
 */
package com.almefen.ui.carport;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.adapter.carwash.LevelThirdAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrademarkThirdLevel extends AbActivity implements View.OnClickListener {
	/**
	 * Set in the constructor, before onCreate, so it is ready when initView sends the first
	 * request.
	 */
	AbSoapUtil mAbSoapUtil = null;
	private ListView lv_Level_thrid;
	private LevelThirdAdapter levelThirdAdapter;
	private JSONArray levelThirdList;
	JSONObject jsonlogo;
	JSONArray innerDatas;
	DataConfig dConfig;
	/**
	 * Id of the entry whose children are listed, read from the CAR_ID extra and sent as CAR_ID in
	 * every request.
	 */
	private String strCarId;
	/**
	 * Read from the strCarId extra, which TrademarkToLevel fills with its own parent id; it is
	 * only handed to the adapter, never sent to the service.
	 */
	private String strCarIdImg;
	private String strCarName;
	private String strLogoUrl;
	private Button btn_reload; // 重新加载
	private LinearLayout no_data_hint_layout; // 无数据时提示
	private LinearLayout network_timeout_layout; // 网络超时
	private ImageView iv_hint_image; // 提示图标
	private TextView tv_hint_text; // 提示文字
	private TextView carName;
	private ImageView car_logo;
	private Dialog loadingDialog;

	public TrademarkThirdLevel() {
		mAbSoapUtil = AbSoapUtil.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trademark_third_level);
		// Hands this activity to ScreenManager, whose popAllActivityExceptOne is what the
		// title_right button calls.
		ScreenManager.getScreenManager().pushActivity(this);
		initView();

	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Back is handled on key release: it returns true so the superclass does not handle it, and
	 * closes with the same fade as title_left; other keys go to the superclass.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			result = true;
			goBack();
			break;

		default:
			result = super.onKeyUp(keyCode, event);
			break;

		}

		return result;
	}

	/**
	 * 绘制Activity
	 */
	private void initView() {

		// Created before the request starts; onStart shows it, and onSuccess, onFailure and
		// onFinish dismiss it.
		loadingDialog = DialogUtil.showLoadingDialog(this);
		carName = (TextView) findViewById(R.id.car_name);
		car_logo = (ImageView) findViewById(R.id.car_logo);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
		// The two id extras differ: strCarId carries the previous screen's parent id, while CAR_ID
		// is the entry whose children appear here.
		strCarIdImg = getIntent().getStringExtra("strCarId");
		strCarId = getIntent().getStringExtra("CAR_ID");
		strCarName = getIntent().getStringExtra("carName");
		strLogoUrl = getIntent().getStringExtra("strLogoUrl");
		carName.setText(strCarName);
		ImageLoader.getInstance().displayImage(strLogoUrl, car_logo);
		dConfig = new DataConfig(this);
		lv_Level_thrid = (ListView) findViewById(R.id.lv_Level_third);
		Log.e("++++carId+++++", strCarId);
		// Built before any data arrives; it is attached to the ListView only after a reply with
		// code 0.
		levelThirdAdapter = new LevelThirdAdapter(this, strCarIdImg,strLogoUrl);
		getTradeList(strCarId);
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		// Reload hides both hint panels first, so a repeated failure starts from a clean state,
		// then resends the request for the same id.
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				getTradeList(strCarId);
			}
		});
	}

	/**
	 * 获取品牌具体车型
	 * 
	 * @param carId
	 */
	private void getTradeList(String carId) {
		// For an id of 57 the body holds CAR_ID "57" and LEVEL "3"; it travels as arg1, with the
		// operation name appCarTree as arg0, to the service method call.
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("CAR_ID", carId);
			jsonObj.put("LEVEL", "3");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "appCarTree");
		params.put("arg1", jsonObj.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(content);
							int code = jsonObject.getInt("code");
							// details is read before code is checked, so a reply without a details
							// array lands in the catch and the list stays empty whatever the code
							// says.
							levelThirdList = jsonObject.getJSONArray("details");
							// A non-zero code changes nothing on screen.
							if (code == 0) {
								loadingDialog.dismiss();
								levelThirdAdapter.setDatas(levelThirdList);
								lv_Level_thrid.setAdapter(levelThirdAdapter);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.e("ErrorreturnData+++++++++++++++", content);
						loadingDialog.dismiss();
						// Only the library's connection-exception text brings up the timeout panel
						// and its reload button; any other failure text is shown as a toast and
						// both panels stay hidden.
						if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) { // 網路連線異常
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							AbToastUtil.showToast(TrademarkThirdLevel.this,
									content);
						}
					}

					@Override
					public void onStart() {
						// 显示进度框
						loadingDialog.show();
					}

					@Override
					public void onFinish() {
						// 隐藏进度框

						loadingDialog.dismiss();
					}
				});

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.title_right:
			// Asks ScreenManager to pop every activity except MyCarportActivity, with the fade
			// applied to the resulting transition.
			ScreenManager.getScreenManager().popAllActivityExceptOne(
					MyCarportActivity.class);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
	}

}
