/*
 * Shows the confirmation screen after a booking and fills it with one merchant's details fetched
 * from the server. onCreate reads the merchant id and a flag from the launching intent, builds a
 * JSON request and sends it through AbSoapUtil. The success callback stores the returned "details"
 * object in detailJsonObject and fills the views from it. The flag switches the phone line between
 * a fixed hotline and the merchant's own number. Taps on the views open the route planner, place a
 * call or go back to HomeActivity, and the route planner and call need the fetched details.
 */
package com.almefen.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.merchant.location.RoutePlanActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeCompleteActivity extends Activity {
	private Context mContext;
	private ImageView title_left;
	private LinearLayout ll_address;
	private Button btn_orders;
	private LinearLayout order_qusong_ll;
	private LinearLayout ll_call;
	private TextView address_cp;
	private TextView srv_time;
	private TextView tv_tel;
	private TextView srv_content_tv;
	private String sid;
	/**
	 * Read from the extra named by qusongOrder; when true, initData shows the fixed hotline and
	 * the qusong panel instead of the merchant phone and service content.
	 */
	private boolean isQusongOrder = false;
	private String tel;

	public static final String qusongOrder = "IS_ORDER_QUSONG";// 是否为渠送订单

	private Intent intent;
	private String mBookCode;

	private AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	private Dialog dialogInfo;
	private DataConfig dConfig;
	/**
	 * The server's "details" object for this merchant; initData and the address and call taps read
	 * from it.
	 */
	private JSONObject detailJsonObject;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribe_complete);
		// mContext must be set before initView, which builds the loading dialog and DataConfig
		// from it; initView must also run before requestBody, which reads dConfig.
		mContext = this;
		initView();

		intent = getIntent();
		isQusongOrder = intent.getBooleanExtra(qusongOrder, false);
		sid = intent.getStringExtra("SID");
		// The merchant id has to be read from the intent first, since requestBody puts sid into
		// the request.
		getMerchantDetail("appProvInfo", requestBody());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consumes the back key and opens HomeActivity on top instead of closing this screen; this
		// activity is not finished here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(mContext, HomeActivity.class));
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	private void initView() {
		// The dialog opens before the request is sent and stays up until one of the callbacks in
		// getMerchantDetail dismisses it.
		dialogInfo = DialogUtil.showLoadingDialog(mContext);
		dialogInfo.show();
		dConfig = new DataConfig(mContext);
		title_left = (ImageView) findViewById(R.id.title_left);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		address_cp = (TextView) findViewById(R.id.address_cp);
		srv_time = (TextView) findViewById(R.id.srv_time);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		btn_orders = (Button) findViewById(R.id.btn_orders);
		srv_content_tv = (TextView) findViewById(R.id.srv_content_tv);
		order_qusong_ll = (LinearLayout) findViewById(R.id.order_qusong_ll);

		MyOnClickListener listener = new MyOnClickListener();
		title_left.setOnClickListener(listener);
		ll_address.setOnClickListener(listener);
		ll_call.setOnClickListener(listener);
		btn_orders.setOnClickListener(listener);
	}

	/**
	 * Called only after a reply with code 0, so detailJsonObject is set here; missing keys turn
	 * into empty text.
	 */
	private void initData() {
		address_cp.setText(detailJsonObject.optString("ADDR", ""));
		srv_time.setText("营业时间     " +  detailJsonObject.optString("SRV_TIME", ""));
		tel = detailJsonObject.optString("TEL", "");
		
		if (isQusongOrder) { // 渠送订单
			tv_tel.setText("示例汽服客服电话：400-000-0000");
			order_qusong_ll.setVisibility(View.VISIBLE);
			srv_content_tv.setVisibility(View.GONE);
		} else {
			tv_tel.setText("电话：" +  tel);
			order_qusong_ll.setVisibility(View.GONE);
			srv_content_tv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * One listener is shared by the back arrow, the address row, the call row and the orders
	 * button.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intents = new Intent();
			switch (v.getId()) {
			case R.id.title_left:
				startActivity(new Intent(mContext, HomeActivity.class));
				break;
			case R.id.ll_address:
				Intent intent2 = new Intent(mContext, RoutePlanActivity.class);
				// detailJsonObject stays null until the detail call succeeds, so tapping the
				// address before that does nothing.
				if (detailJsonObject == null) {
					break;
				}
				// The details travel as a JSON string because an Intent extra cannot carry a
				// JSONObject directly.
				intent2.putExtra("jsonObject", detailJsonObject.toString());
				startActivity(intent2);
				SubscribeCompleteActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				break;
			case R.id.ll_call:
				// tel is filled only by initData, so before the details arrive or when the
				// merchant has no TEL this shows the toast.
				if (!TextUtils.isEmpty(tel)) {
					CustomDialog.showHintDialog(mContext,true, "拨打电话",tel,
							getResources().getString(R.string.cancel),
							getResources().getString(R.string.call), new CustomDialogButtonClickListener() {
						@Override
						public void rightButtonOnClickListener(Dialog dialog) {
							dialog.dismiss();
							// ACTION_CALL dials straight away, without waiting in the dialer for
							// the user to confirm.
							Intent intent = new Intent(Intent.ACTION_CALL, 
									Uri.parse("tel:" + tel));
							startActivity(intent);
						}
						@Override
						public void leftButtonOnClickListener(Dialog dialog) {
							dialog.dismiss();
						}
					});
				} else {
					Toast.makeText(mContext, "此商户未添加电话信息", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.btn_orders:
				// Unlike the back arrow, this also finishes the activity so it leaves the back
				// stack.
				intents.setClass(SubscribeCompleteActivity.this, HomeActivity.class);
				startActivity(intents);
				finish();
				break;
				
			default:
				break;
			}
		}
	}

	/**
	 * Builds the request from the current customer id, the merchant id and a fixed TYPE. If JSON
	 * building throws, the initial value is returned and is still sent.
	 */
	private String requestBody() {
		String requestBody = "";

		try {
			JSONObject body = new JSONObject();
			body.put("CUST_ID", dConfig.getCustId());
			body.put("ID", sid);
			body.put("TYPE", "baoyang");
			requestBody = body.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestBody;
	}
	
	/**
	 * Sends the request as the two arguments of the service method "call". PORT_NAME is passed as
	 * arg0 and picks the operation on the server.
	 */
	private void getMerchantDetail(String PORT_NAME, String requestBody) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", PORT_NAME);
		params.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		Log.e("arg1+++++++++++", requestBody);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnData = new JSONObject(content);
					int code = returnData.getInt("code");
					// Any other code leaves detailJsonObject null, so the address and call taps
					// stay inactive.
					if(code == 0){
						detailJsonObject = returnData.getJSONObject("details");
						initData();
					} 
					dialogInfo.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFinish() {
				dialogInfo.dismiss();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				dialogInfo.dismiss();
			}
		});
	}
}
