/*
 * Shows the upgrade schemes offered for the customer's stored car and lets the user pick one to
 * pay for. onCreate builds the views, wires the listeners, reads the car id, then sends a SOAP
 * request. The success handler fills data, marks the first scheme selected and passes everything
 * to the adapter through bindData. Selection lives in each scheme's "selected" key and in
 * selectPosition. The ImageSelect callback keeps these two in step, and buy_now reads both. The
 * footer expands the list past three rows and is removed after use or when there are three or
 * fewer schemes. A token failure sends the user to login.
 */
package com.almefen.taibao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTaiBaoSchemeActivity extends Activity {
	private LayoutInflater inflater;
	private View headerView, footView;
	private LinearLayout title_left;
	private TextView why_update, tv_number, total_price, buy_now, textView,tv_more_text;
	private ImageView iv_upordown;
	private ListView listView;
	private UpdateSchemeAdapter adapter;
	private Dialog loading;
	private Context context;
	private DataConfig dataConfig;
	private AbSoapUtil soapUtil;
	private Intent intent;
	private String car_id;
	private ArrayList<JSONObject> data;
	/**
	 * Starts at 0 to match the first scheme, which is marked selected when the response is parsed.
	 */
	private int selectPosition = 0;
	private String bom_name;
	private String bom_brand_name;
	private String oil_use_count;
	private String times_cur;
	private String oil_type_cur;
	private JSONObject JY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_scheme_activity);
		context = this;
		soapUtil = AbSoapUtil.getInstance(context);
		initView();
		bindListener();
		// initData must run before requestBoday, because requestBoday reads the dataConfig and
		// car_id set there.
		initData();
		requestNet(requestBoday());
	}

	private void initView() {
		// Created here, shown in the request's onStart and dismissed by the success, failure and
		// token-failure callbacks.
		loading = DialogUtil.showLoadingDialog(context);
		inflater = LayoutInflater.from(context);
		headerView = inflater.inflate(R.layout.header_view, null);
		footView = inflater.inflate(R.layout.list_foot, null);
		title_left = (LinearLayout) findViewById(R.id.title_left);
		why_update = (TextView) headerView.findViewById(R.id.why_update);
		tv_number = (TextView) findViewById(R.id.tv_number);
		total_price = (TextView) findViewById(R.id.total_price);
		buy_now = (TextView) findViewById(R.id.buy_now);
		textView = (TextView) findViewById(R.id.textView);
		listView = (ListView) findViewById(R.id.listview);
		tv_more_text = (TextView) footView.findViewById(R.id.tv_more_text);
		iv_upordown = (ImageView) footView.findViewById(R.id.iv_upordown);
		adapter = new UpdateSchemeAdapter(context);
		// The header and footer are added before setAdapter, which older Android versions require.
		listView.addHeaderView(headerView);
		listView.addFooterView(footView);
		listView.setAdapter(adapter);
	}

	private void bindListener() {
		MyOnClickListener mListener = new MyOnClickListener();
		title_left.setOnClickListener(mListener);
		why_update.setOnClickListener(mListener);
		buy_now.setOnClickListener(mListener);
		footView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There is no way back to the collapsed list; the footer removes itself once all
				// rows are shown.
				listView.removeFooterView(footView);
				iv_upordown.setImageDrawable(getResources().getDrawable(R.drawable.arrow_up));
				adapter.setShowMore(true);
			}
		});
		adapter.setImageSelect(new UpdateSchemeAdapter.ImageSelect() {

			@Override
			public void ImageOnClick(int position) {
				// With selectPosition 0 and a tap on row 2, scheme 1 is cleared and scheme 3 is
				// selected. Tapping the selected row again deselects it and clears the labels.
				// Tapping it once more selects it again.
				try {
					final JSONObject object = data.get(position);
					if (selectPosition != position) {
						data.get(selectPosition).put("selected", false);
						data.get(position).put("selected", true);
						tv_number.setText("选定方案" + (position + 1) + "：");
						total_price.setText("¥" + data.get(position).optString("PRICE_ADD"));
					} else {
						if (object.optBoolean("selected", false)) {
							object.put("selected", false);
							tv_number.setText("请选择方案");
							total_price.setText("");
						} else {
							object.put("selected", true);
							tv_number.setText("选定方案" + (position + 1) + "：");
							total_price.setText("¥" + data.get(position).optString("PRICE_ADD"));
						}
					}
					// selectPosition is updated only after the flags change, because the branches
					// above compare against the previous selection.
					adapter.notifyDataSetChanged();
					selectPosition = position;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				finish();
				break;
			case R.id.buy_now:
				// Buying needs a loaded, non-empty list whose scheme at selectPosition is still
				// flagged. After a deselecting tap, this shows the toast instead.
				if (data != null && !data.isEmpty() && data.get(selectPosition).optBoolean("selected", false)) {
					CustomDialog.showHintDialog(context, true, "提示", "确认选择方案" + (selectPosition + 1) + "升级产品吗？", "取消","确定", new CustomDialogButtonClickListener() {

						@Override
						public void rightButtonOnClickListener(Dialog dialog) {
							dialog.dismiss();
							Intent intent = new Intent(context, TBPayWayActivity.class);
							// The payment screen receives the chosen scheme's PDU_ID and
							// PRICE_ADD.
							intent.putExtra("pdu_id", data.get(selectPosition).optString("PDU_ID"));
							intent.putExtra("price_add", data.get(selectPosition).optString("PRICE_ADD"));
							startActivity(intent);
						}

						@Override
						public void leftButtonOnClickListener(Dialog dialog) {
							dialog.dismiss();
						}
					});
				} else {
					AbToastUtil.showToast(context, "请选择方案");
				}
				break;
			case R.id.why_update:
				intent = new Intent(context, WhyUpdateActivity.class);
				startActivity(intent);
				break;
			}
		}
	}

	private void initData() {
		dataConfig = new DataConfig(context);
		JSONObject car;
		try {
			// The stored car is a JSON string. If it fails to parse, car_id stays null.
			car = new JSONObject(dataConfig.getCustomerCar());
			car_id = car.optString("CAR_ID");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		intent = getIntent();
	}

	private JSONObject requestBoday() {
		JSONObject body = new JSONObject();
		try {
			body.put("CUST_ID", dataConfig.getCustId());
			body.put("TOKEN", dataConfig.getUserToken());
			body.put("CAR_ID", car_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return body;
	}

	/**
	 * 查询可升级方案 tbyPduCustomerUpgrade
	 * 
	 * @param body
	 */

	private void requestNet(JSONObject body) {
		AbSoapParams params = new AbSoapParams();
		// arg0 names the remote operation and arg1 carries the JSON body as a string, both sent to
		// the single "call" method.
		params.put("arg0", "tbyPduCustomerUpgrade");
		params.put("arg1", body.toString());
		soapUtil.setDotNet(false);
		soapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			public void onStart() {
				super.onStart();
				loading.show();
			}

			public void onSuccess(int statusCode, String content) {
				loading.dismiss();
				Log.e("content-----", content);
				try {
					JSONObject detail = new JSONObject(content);
					int code = detail.optInt("code");
					String message = detail.optString("message");
					// Only code 0 is treated as success; any other code shows the server's
					// message.
					if (code == 0) {
						data = new ArrayList<JSONObject>();
						JSONObject details = detail.optJSONObject("details");
						JSONArray array = details.optJSONArray("UPGRADE");
						// Only the first scheme starts selected, which keeps the flags in step
						// with the initial selectPosition of 0.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.optJSONObject(i);
							if (i == 0) {
								object.put("selected", true);
							} else {
								object.put("selected", false);
							}
							data.add(object);
						}
						// Names come from the current product object in details.JY; the count and
						// current type values come from details itself.
						JY = details.optJSONObject("JY");
						bom_name = details.optJSONObject("JY").optString("BOM_NAME");
						bom_brand_name = details.optJSONObject("JY").optString("BOM_BRAND_NAME");
						oil_use_count = details.optString("OIL_USE_COUNT");
						times_cur = details.optString("TIMES_CUR");
						oil_type_cur = details.optString("OIL_TYPE_CUR");
						bindData();
					} else {
						AbToastUtil.showToast(context, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Failure only closes the dialog, so the list stays empty.
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();

			}

			// An expired token opens the login screen with a fade transition.
			public void onTokenFail() {
				super.onTokenFail();
				loading.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				AbToastUtil.showToast(context, "令牌失效，请重新登录");
				startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			};
		});
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		adapter.setData(data, bom_name, bom_brand_name, oil_use_count, times_cur, oil_type_cur, JY);
		// Four or more schemes keep the footer so the list can be expanded; three or fewer show
		// every row, so no footer is needed.
		if (data.size() <= 3) {
			listView.removeFooterView(footView);
		}
		// With no schemes, the selection labels keep their layout defaults.
		if (data.isEmpty()) {
			return;
		}
		tv_number.setText("选定方案" + (selectPosition + 1) + "：");
		// Only reached when there is at least one scheme.
		total_price.setText("¥" + data.get(selectPosition).optString("PRICE_ADD"));
	}
}
