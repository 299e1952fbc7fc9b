/*
 * Shows the second level of a car tree for a brand chosen earlier. It reads the brand id, name and
 * logo URL from the intent, shows the name and logo, and asks the SOAP service appCarTree for the
 * LEVEL 2 children. A reply with code 0 fills the list through LevelTwoAdapter and keeps the
 * parsed array in levelTwoList. onItemClick later indexes that array by row position to open
 * TrademarkThirdLevel for the tapped row. Failure handling, reload, the back key and the title
 * buttons work the same way as on the third-level screen.
 */
package com.almefen.ui.carport;

import android.app.Dialog;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.adapter.carwash.LevelTwoAdapter;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrademarkToLevel extends AbActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	AbSoapUtil mAbSoapUtil = null;
	private ListView lv_Level_two;
	private LevelTwoAdapter levelTwoAdapter;
	/**
	 * Holds the last parsed details array; ListView row positions index into it because the
	 * adapter is given this same array.
	 */
	private JSONArray levelTwoList;
	JSONObject jsonlogo;
	DataConfig dConfig;
	/**
	 * Parent id for this screen, sent as CAR_ID in requests and passed to the next screen under
	 * the strCarId extra.
	 */
	private String strCarId;
	private String strCarName;
	private String strLogoUrl;
	private Button btn_reload; // 重新加载
	private LinearLayout no_data_hint_layout; // 无数据时提示
	private LinearLayout network_timeout_layout; // 网络超时
	private ImageView iv_hint_image; // 提示图标
	private TextView tv_hint_text; // 提示文字
	private TextView carName;
	private ImageView car_logo_iv;
	private Dialog loadingDialog;

	public TrademarkToLevel() {
		mAbSoapUtil = AbSoapUtil.getInstance(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_trademark_to_level);
		ScreenManager.getScreenManager().pushActivity(this);
		initView();
		// Sent after initView, so the id, the list view and the hint panels the callbacks use have
		// already been looked up.
		getTradeList(strCarId);

	}

	/**
	 * 绘制Activity
	 */
	private void initView() {
		loadingDialog = DialogUtil.showLoadingDialog(this);
		carName = (TextView) findViewById(R.id.car_name);
		car_logo_iv = (ImageView) findViewById(R.id.car_logo_iv);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.title_right).setOnClickListener(this);
		// Created empty; data reaches it only in onSuccess, and the ListView gets it only then.
		levelTwoAdapter = new LevelTwoAdapter(this);
		strCarId = getIntent().getStringExtra("CAR_ID");
		strCarName = getIntent().getStringExtra("carName");
		strLogoUrl = getIntent().getStringExtra("strLogoUrl");

		dConfig = new DataConfig(this);
		ImageLoader.getInstance().displayImage(strLogoUrl, car_logo_iv);
		carName.setText(strCarName);

		lv_Level_two = (ListView) findViewById(R.id.lv_Level_two);
		Log.e("++++carId+++++", strCarId);

		// Clicks can only arrive once the adapter is set after a code 0 reply, so levelTwoList is
		// filled by then.
		lv_Level_two.setOnItemClickListener(this);

		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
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
	 * @param carID
	 */
	private void getTradeList(String carID) {

		// For a brand id of 8 the body holds CAR_ID "8" and LEVEL "2"; the third-level screen
		// sends the same shape with LEVEL "3".
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("CAR_ID", carID);
			jsonObj.put("LEVEL", "2");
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
							// details is read before code is checked, so a reply without that
							// array goes to the catch and the list stays unchanged.
							levelTwoList = jsonObject.getJSONArray("details");
							if (code == 0) {
								loadingDialog.dismiss();
								levelTwoAdapter.setDatas(levelTwoList);
								lv_Level_two.setAdapter(levelTwoAdapter);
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
						// Only the library's connection-exception text shows the timeout panel
						// with its reload button; other failures show the text as a toast with
						// both panels hidden.
						if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) { // 網路連線異常
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							AbToastUtil.showToast(TrademarkToLevel.this,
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
						// Also dismissed in onSuccess and onFailure; dismissing a dialog that is
						// no longer showing does nothing.
						loadingDialog.dismiss();
					}
				});

	}

	/*
	 * ListView item的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		try {
			// Reads CAR_ID and NODE_TEXT of the tapped row; if either key is missing, getString
			// throws, the catch logs it, and the user stays on this screen.
			String strCarId = levelTwoList.getJSONObject(position).getString(
					"CAR_ID");
			String carName = levelTwoList.getJSONObject(position).getString(
					"NODE_TEXT");
			intent.putExtra("CAR_ID", strCarId);
			// this.strCarId is this screen's parent id, separate from the local strCarId of the
			// tapped row; the next screen stores it as strCarIdImg for its adapter.
			intent.putExtra("strCarId", this.strCarId);
			intent.putExtra("carName", carName);
			intent.putExtra("strLogoUrl", strLogoUrl);
			intent.setClass(this, TrademarkThirdLevel.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void goBack() {
		finish();
		overridePendingTransition(android.R.anim.fade_in,
				android.R.anim.fade_out);
	}

	/**
	 * Back is handled on key release: returning true keeps the superclass from handling it, and
	 * goBack closes with a fade; other keys go to the superclass.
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

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			finish();
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		case R.id.title_right:
			// Asks ScreenManager to pop every activity except MyCarportActivity, which closes this
			// screen and the third level if it is open.
			ScreenManager.getScreenManager().popAllActivityExceptOne(
					MyCarportActivity.class);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
			break;
		}
	}

}
