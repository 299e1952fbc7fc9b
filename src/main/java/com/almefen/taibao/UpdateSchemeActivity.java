/*
 * Lets a customer choose an upgrade plan for the car named by the "carId" extra: one of three oil
 * grades plus a count mode, "once" or "oneyear". It then shows the matching product and added
 * price, and hands the choice to TBPayWayActivity. onCreate builds the views, attaches one shared
 * click listener, and sends a SOAP request "tbyPduCustomerUpgrade" with customer id, token and car
 * id. A successful reply fills the option list and the current product, and bindData sets the
 * starting selection. Every later tile or count click routes through changeShowCurrent, which
 * recomputes the chosen plan from currentType and currentCount.
 */
package com.almefen.taibao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSchemeActivity extends Activity {

	private Context context;
	private DataConfig dataConfig;
	private AbSoapUtil soapUtil;
	private Intent intent;
	private Dialog loading;

	private String car_id;
	private LinearLayout title_left;
	private ImageView title_right;
	private RelativeLayout rl_select1;
	private RelativeLayout rl_select2;
	private RelativeLayout rl_select3;
	private ImageView iv_img1;
	private ImageView iv_img2;
	private ImageView iv_img3;
	private ImageView iv_hint_img1;
	private ImageView iv_hint_img2;
	private ImageView iv_hint_img3;
	private ImageView iv_logo;
	private TextView tv_name;
	private TextView tv_type;
	private TextView tv_message;
	private TextView tv_up_msg;
	private TextView tv_count1;
	private TextView tv_count2;
	private TextView tv_yishiyong;
	private LinearLayout ll_layout1;
	private LinearLayout ll_layout2;
	private TextView tv_fee;
	private TextView tv_jl;
	private TextView buy_now;

	/**
	 * Upgrade options from the reply's UPGRADE array; null until a successful reply arrives.
	 */
	private ArrayList<JSONObject> data;
	private JSONObject object2;
	/**
	 * Product from the reply's "JY" entry, shown whenever no option matches the current selection.
	 */
	private JSONObject JY;
	private JSONObject selectJy;
	/**
	 * Holds one of the three grade strings 矿物油, 半合成 or 全合成; currentCount holds "once" or
	 * "oneyear".
	 */
	private String currentType;
	private String currentCount;

	/**
	 * pduId and price_add are set only by changeShowCurrent; while either is empty, buy_now
	 * refuses to proceed.
	 */
	private String pduId;
	private String price_add;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_scheme);
		context = this;
		soapUtil = AbSoapUtil.getInstance(context);

		intent = getIntent();
		if (intent != null) {
			car_id = intent.getStringExtra("carId");
		}

		// The order matters: initView creates the loading dialog that requestNet's onStart shows,
		// and initData creates dataConfig, which requestBoday reads, so the request must come
		// last.
		initView();
		bindListener();
		initData();
		requestNet(requestBoday());

	}

	private void initView() {
		loading = DialogUtil.showLoadingDialog(context);
		title_left = (LinearLayout) findViewById(R.id.title_left);
		title_right = (ImageView) findViewById(R.id.title_right);
		rl_select1 = (RelativeLayout) findViewById(R.id.rl_select1);
		rl_select2 = (RelativeLayout) findViewById(R.id.rl_select2);
		rl_select3 = (RelativeLayout) findViewById(R.id.rl_select3);
		iv_img1 = (ImageView) findViewById(R.id.iv_img1);
		iv_img2 = (ImageView) findViewById(R.id.iv_img2);
		iv_img3 = (ImageView) findViewById(R.id.iv_img3);
		iv_hint_img1 = (ImageView) findViewById(R.id.iv_hint_img1);
		iv_hint_img2 = (ImageView) findViewById(R.id.iv_hint_img2);
		iv_hint_img3 = (ImageView) findViewById(R.id.iv_hint_img3);
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_up_msg = (TextView) findViewById(R.id.tv_up_msg);
		tv_count1 = (TextView) findViewById(R.id.tv_count1);
		tv_count2 = (TextView) findViewById(R.id.tv_count2);
		tv_yishiyong = (TextView) findViewById(R.id.tv_yishiyong);
		ll_layout1 = (LinearLayout) findViewById(R.id.ll_layout1);
		ll_layout2 = (LinearLayout) findViewById(R.id.ll_layout2);
		tv_fee = (TextView) findViewById(R.id.tv_fee);
		tv_jl = (TextView) findViewById(R.id.tv_jl);
		buy_now = (TextView) findViewById(R.id.buy_now);

	}

	/**
	 * A single listener instance serves every clickable view and dispatches on the view id.
	 */
	private void bindListener() {
		MyOnClickListener onClickListener = new MyOnClickListener();
		title_left.setOnClickListener(onClickListener);
		title_right.setOnClickListener(onClickListener);
		rl_select1.setOnClickListener(onClickListener);
		rl_select2.setOnClickListener(onClickListener);
		rl_select3.setOnClickListener(onClickListener);

		tv_count1.setOnClickListener(onClickListener);
		tv_count2.setOnClickListener(onClickListener);

		buy_now.setOnClickListener(onClickListener);
	}

	private void initData() {

		// dataConfig must exist before requestBoday runs, since the request body reads the
		// customer id and token from it.
		dataConfig = new DataConfig(context);
		try {
			// 本地客户车辆数据
			@SuppressWarnings("unused")
			JSONObject object = new JSONObject(dataConfig.getCustomerCar());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JSONObject requestBoday() {
		JSONObject object = new JSONObject();
		try {
			object.put("CUST_ID", dataConfig.getCustId());
			object.put("TOKEN", dataConfig.getUserToken());
			// If no "carId" extra was given, car_id is null, and JSONObject.put with a null value
			// removes the key, leaving CAR_ID out of the body.
			object.put("CAR_ID", car_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	private void requestNet(JSONObject object) {
		AbSoapParams params = new AbSoapParams();
		// The server method name goes in arg0 and the JSON body as a string in arg1, both sent
		// through the SOAP operation "call".
		params.put("arg0", "tbyPduCustomerUpgrade");
		params.put("arg1", object.toString());

		soapUtil.setDotNet(false);
		soapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {

			@Override
			public void onStart() {
				super.onStart();
				loading.show();
			}

			@SuppressWarnings("static-access")
			@Override
			public void onSuccess(int statusCode, String content) {
				loading.dismiss();

				Log.e("content-----", content);
				JSONObject object;
				try {
					object = new JSONObject(content);

					// A code of 0 means success; any other code only shows the server's message as
					// a toast.
					int code = object.optInt("code");
					String message = object.optString("message");
					if (code == 0) {

						// The list is rebuilt from scratch on each success, keeping server order;
						// that order decides which entry wins when several match in
						// changeShowCurrent.
						data = new ArrayList<JSONObject>();

						object2 = object.optJSONObject("details");
						JSONArray jsonArray = object2.optJSONArray("UPGRADE");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject object3 = jsonArray.optJSONObject(i);
							data.add(object3);
						}

						JY = object2.optJSONObject("JY");

						// bindData runs only after data, object2 and JY are all set, because it
						// and changeShowCurrent read all three.
						bindData();

					} else {
						AbToastUtil.showToast(context, message);
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
			}

			@Override
			public void onTokenFail() {
				super.onTokenFail();
				loading.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				AbToastUtil.showToast(context, "令牌失效，请重新登录");
				UpdateSchemeActivity.this.startActivity(intent);
				overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void bindData() {
		tv_jl.setText(object2.optString("JL_INFO"));
		currentType = object2.optString("OIL_TYPE_CUR");
		if ("全合成".equals(currentType)) {
			iv_img1.setImageDrawable(getResources().getDrawable(R.drawable.kw_bkxuan2));
			iv_hint_img1.setVisibility(View.GONE);
			iv_img2.setImageDrawable(getResources().getDrawable(R.drawable.kw_banheche2));
			iv_hint_img2.setVisibility(View.GONE);
			iv_img3.setImageDrawable(getResources().getDrawable(R.drawable.quan_dqian2));
			iv_hint_img3.setVisibility(View.VISIBLE);
			rl_select1.setEnabled(false);
			rl_select2.setEnabled(false);
			rl_select3.setEnabled(false);
		} else if ("半合成".equals(currentType)) {
			iv_img1.setImageDrawable(getResources().getDrawable(R.drawable.kw_bkxuan2));
			iv_hint_img1.setVisibility(View.GONE);
			iv_img2.setImageDrawable(getResources().getDrawable(R.drawable.ban_dqian2));
			iv_hint_img2.setVisibility(View.VISIBLE);
			iv_img3.setImageDrawable(getResources().getDrawable(R.drawable.quan_shji2));
			iv_hint_img3.setVisibility(View.GONE);
			rl_select1.setEnabled(false);
			rl_select2.setEnabled(true);
			rl_select3.setEnabled(true);
		} else if ("矿物油".equals(currentType)) {
			iv_img1.setImageDrawable(getResources().getDrawable(R.drawable.kw_dqian2));
			iv_hint_img1.setVisibility(View.VISIBLE);
			iv_img2.setImageDrawable(getResources().getDrawable(R.drawable.ban_shji2));
			iv_hint_img2.setVisibility(View.GONE);
			iv_img3.setImageDrawable(getResources().getDrawable(R.drawable.quan_shji2));
			iv_hint_img3.setVisibility(View.GONE);
			rl_select1.setEnabled(true);
			rl_select2.setEnabled(true);
			rl_select3.setEnabled(true);
		}

		// With "oneyear", the count choice is hidden and tv_count2 is locked as selected. With
		// "once" and ONCE_USED "yes", both buttons are locked and currentCount becomes "oneyear",
		// so matching uses the yearly options. With "once" otherwise, both buttons stay enabled
		// with once selected.
		currentCount = object2.optString("TIMES_CUR_EN");
		if ("oneyear".equals(currentCount)) {
			ll_layout1.setVisibility(View.GONE);
			tv_up_msg.setText("当    前：");
			tv_count2.setSelected(true);
			tv_count2.setEnabled(false);
		} else if ("once".equals(currentCount)) {
			String once_used = object2.optString("ONCE_USED");
			if ("yes".equals(once_used)) {
				tv_yishiyong.setVisibility(View.VISIBLE);
				tv_count1.setSelected(false);
				tv_count2.setSelected(true);
				tv_count1.setEnabled(false);
				tv_count2.setEnabled(false);
				currentCount = "oneyear";
			} else {
				tv_yishiyong.setVisibility(View.GONE);
				tv_count1.setSelected(true);
				tv_count2.setSelected(false);
				tv_count1.setEnabled(true);
				tv_count2.setEnabled(true);
			}

		}

		// JY is shown first as a default; changeShowCurrent below may replace it with a matched
		// option's product.
		if (JY != null) {
			ImageLoader.getInstance().displayImage(JY.optString("BOM_PATH"), iv_logo);
			tv_name.setText(JY.optString("BOM_NAME"));
			tv_type.setText(JY.optString("OIL_TYPE"));
			tv_message.setText(JY.optString("BOM_BRAND_NAME") + "\t" + JY.optString("BOM_MODEL") + "\t" + JY.optString("BOM_SPEC"));
		}

		tv_fee.setText("¥0");

		changeShowCurrent();
	}

	@SuppressWarnings("deprecation")
	private void changeCurrentType() {
		if ("全合成".equals(currentType)) {
			iv_hint_img1.setVisibility(View.GONE);
			iv_hint_img2.setVisibility(View.GONE);
			iv_hint_img3.setVisibility(View.VISIBLE);
		} else if ("半合成".equals(currentType)) {
			iv_hint_img1.setVisibility(View.GONE);
			iv_hint_img2.setVisibility(View.VISIBLE);
			iv_hint_img3.setVisibility(View.GONE);
		} else if ("矿物油".equals(currentType)) {
			iv_hint_img1.setVisibility(View.VISIBLE);
			iv_hint_img2.setVisibility(View.GONE);
			iv_hint_img3.setVisibility(View.GONE);
		}
		changeShowCurrent();
	}

	/**
	 * Toggles which count button looks selected, then recomputes the plan.
	 */
	private void changeCurrentCount() {
		if ("oneyear".equals(currentCount)) {
			tv_count1.setSelected(false);
			tv_count2.setSelected(true);
		} else if ("once".equals(currentCount)) {
			tv_count1.setSelected(true);
			tv_count2.setSelected(false);
		}
		changeShowCurrent();
	}



	/**
	 * pduId, price_add and selectJy are cleared first, so a choice from an earlier selection never
	 * survives a change. Every entry in data is scanned and the last one matching both OIL_TYPE
	 * and TIMES_CUR_EN wins; e.g. "半合成" with "oneyear" takes that entry's PDU_ID, PRICE_ADD and
	 * JY. With no match, the JY product is shown and the fee is ¥0.
	 */
	private void changeShowCurrent() {
		pduId = "";
		price_add = "";
		selectJy = null;
		// data is only filled after a successful reply; until then nothing can match.
		if (data != null && !TextUtils.isEmpty(currentType) && !TextUtils.isEmpty(currentCount)) {
			for (int i = 0; i < data.size(); i++) {
				JSONObject object = data.get(i);
				if (currentType.equals(object.optString("OIL_TYPE")) && currentCount.equals(object.optString("TIMES_CUR_EN"))) {
					pduId = object.optString("PDU_ID");
					price_add = object.optString("PRICE_ADD");
					selectJy = object.optJSONObject("JY");
				}
			}
		}
		if (selectJy != null) {
			ImageLoader.getInstance().displayImage(selectJy.optString("BOM_PATH"), iv_logo);
			tv_name.setText(selectJy.optString("BOM_NAME"));
			tv_type.setText(selectJy.optString("OIL_TYPE"));
			tv_message.setText(selectJy.optString("BOM_BRAND_NAME") + "\t" + selectJy.optString("BOM_MODEL") + "\t" + selectJy.optString("BOM_SPEC"));
		} else if (JY != null) {
			ImageLoader.getInstance().displayImage(JY.optString("BOM_PATH"), iv_logo);
			tv_name.setText(JY.optString("BOM_NAME"));
			tv_type.setText(JY.optString("OIL_TYPE"));
			tv_message.setText(JY.optString("BOM_BRAND_NAME") + "\t" + JY.optString("BOM_MODEL") + "\t" + JY.optString("BOM_SPEC"));
		}
		// A matched PRICE_ADD of "30" is shown as "¥30"; an empty one shows "¥0".
		if (TextUtils.isEmpty(price_add)) {
			tv_fee.setText("¥0");
		} else {
			tv_fee.setText("¥" + price_add);
		}
	}

	private class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				UpdateSchemeActivity.this.finish();
				break;
			case R.id.title_right:
				intent = new Intent(context, WhyUpdateActivity.class);
				UpdateSchemeActivity.this.startActivity(intent);
				break;
			case R.id.buy_now:
				// Both values come from a successful match in changeShowCurrent, so an unmatched
				// selection stops here with a toast.
				if (TextUtils.isEmpty(pduId) || TextUtils.isEmpty(price_add)) {
					AbToastUtil.showToast(context, "请选择方案");
					return;
				}
				Intent payIntent = new Intent(context, TBPayWayActivity.class);
				payIntent.putExtra("pdu_id", pduId);
				payIntent.putExtra("price_add", price_add);
				payIntent.putExtra("carId", car_id);
				UpdateSchemeActivity.this.startActivity(payIntent);
				break;
			// The three tiles map in order to 矿物油, 半合成 and 全合成; tiles disabled by bindData deliver
			// no clicks.
			case R.id.rl_select1:
				currentType = "矿物油";
				changeCurrentType();
				break;
			case R.id.rl_select2:
				currentType = "半合成";
				changeCurrentType();
				break;
			case R.id.rl_select3:
				currentType = "全合成";
				changeCurrentType();
				break;
			// tv_count1 stands for "once" and tv_count2 for "oneyear".
			case R.id.tv_count1:
				currentCount = "once";
				changeCurrentCount();
				break;
			case R.id.tv_count2:
				currentCount = "oneyear";
				changeCurrentCount();
				break;
			}
		}

	}

}
