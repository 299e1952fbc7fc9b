/*
 * Fetches the user's upkeep schemes with a SOAP call and lists them through MyUpkeepSchemeAdapter,
 * or shows an empty-state hint when none come back. onCreate calls initWidget before initData
 * because the request callbacks use the loading dialog, the adapter and the hint views that
 * initWidget creates. Tapping an item's upgrade action opens UpdateSchemeActivity with that item's
 * CAR_ID. A token failure sends the user to LoginActivity.
 */
package com.almefen.taibao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.MyUpkeepSchemeAdapter;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyUpkeepSchemeActivity extends Activity {

	private LinearLayout title_left;
	private ListView lv_parts;
	private Context mContext;
	private Intent intent;
	private Dialog loading;
	private LinearLayout no_data_hint_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	/**
	 * Holds the same port name that initData passes as a literal.
	 */
	private final String FLASHSALE = "tbyPduCustomerValidate";
	private MyUpkeepSchemeAdapter adapter;
	private ArrayList<JSONObject> datas;
	//网络请求
	private AbSoapUtil mAbSoapUtil = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_upkeep_scheme);
		mContext = this;
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		intent = getIntent();

		initWidget();
		bindListener();
		initData();
	}

	private void initWidget() {
		title_left = (LinearLayout) findViewById(R.id.title_left);
		lv_parts = (ListView) findViewById(R.id.lv_parts);
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		loading = DialogUtil.showLoadingDialog(mContext);
		adapter = new MyUpkeepSchemeAdapter(mContext);
		lv_parts.setAdapter(adapter);
		adapter.setUpgrTaobao(new MyUpkeepSchemeAdapter.upgradeTaobao() {
			@Override
			public void upgrOnClickListener(JSONObject jsonObject) {
				Intent intent = new Intent();
				intent.setClass(mContext, UpdateSchemeActivity.class);
				// optString yields an empty string when CAR_ID is absent, so the next screen then
				// receives "".
				intent.putExtra("carId",jsonObject.optString("CAR_ID"));
				mContext.startActivity(intent);
			}
		});
	}

	private void bindListener() {
		MyOnClickListener l = new MyOnClickListener();
		title_left.setOnClickListener(l);
	}

	private void initData() {
		datas = new ArrayList<JSONObject>();
		// The payload for arg1 comes from QsNetUtil.getTaiCarList for this activity.
		getCouponEleLTAllList("tbyPduCustomerValidate",QsNetUtil.getTaiCarList(this));
	}

	private void getCouponEleLTAllList(final String portName,String currentName) {
		Log.e("portName+++", portName);
		AbSoapParams params = new AbSoapParams();
		// arg0 names the server port and arg1 carries its payload; both go to the "call" operation
		// at Constants.URL.
		params.put("arg0", portName);
		params.put("arg1", currentName);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						loading.dismiss();
						Log.e("returnData+++++++++++++++",content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							// A reply with no numeric code defaults to 1 and is treated as a
							// failure, so its message, or an empty one, is toasted.
							int returnCode = returnInfo.optInt("code", 1);
							String message = returnInfo.optString("message");
							if(returnCode == 0){
								// A success reply without details is treated as having no LIST.
								JSONObject details = returnInfo.optJSONObject("details");
								JSONArray array = details == null ? null : details.optJSONArray("LIST");
								// With no items the adapter is left untouched and only the hint
								// layout is made visible.
								if(array == null || array.length() == 0){
									no_data_hint_layout.setVisibility(View.VISIBLE);
									iv_hint_image.setImageResource(R.drawable.no_baoyang_shape);
									tv_hint_text.setText(getResources().getString(R.string.no_baoyang));
								}else {
									for (int i = 0; i < array.length(); i++) {
										// optJSONObject returns null for an entry that is not an
										// object, and that null is still appended.
										datas.add(array.optJSONObject(i));
									}
									// The adapter receives the whole accumulated list in one call.
									adapter.setItemTop(datas);
								}
							}else {
								AbToastUtil.showToast(mContext, message);
							}

						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						// The dialog is dismissed on success, failure and finish alike, so it
						// closes whichever callbacks arrive.
						loading.dismiss();
					}
					@Override
					public void onStart() {
						loading.show();
					}
					@Override
					public void onFinish() {
						loading.dismiss();
					}
					@Override
					public void onTokenFail() {
						// After the base handling, the dialog is closed, the user is told the
						// token expired, and LoginActivity opens with a fade.
						super.onTokenFail();
						loading.dismiss();
						Intent intent = new Intent();
						intent.setClass(mContext, LoginActivity.class);
						AbToastUtil.showToast(mContext,"令牌失效，请重新登录");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				});
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				// The title's left button simply closes this screen.
				finish();
				break;
			default:
				break;
			}

		}
	}

}
