/*
 * Shows a scheme's parts as a list: a header row holds the scheme's PDU_TYPE, and each list row is
 * one part drawn by ProductDetailsAdapter. onCreate builds the views, reads PDU_SID from the
 * intent and the customer id and token from DataConfig, then sends the same tbyPduDetailInfo
 * request used by the upkeep detail screen. On a zero code, the response's JY and JL objects are
 * put, in that order, into a two-item list that replaces the adapter's data.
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
import android.widget.ListView;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情界面的类
 * 
 */

public class ProductDetailsActivity extends Activity {

	private LayoutInflater inflater;
	private Dialog loading;
	/**
	 * Inflated without a parent and added as the list's first row to hold the PDU_TYPE text.
	 */
	private View headerView;
	
	private ImageView title_right;
	private TextView textView;
	private ListView listView;
	private Context context;
	private ProductDetailsAdapter adapter;
	
	private Intent intent;
	private String pdu_sid;
	/**
	 * PDU_TYPE from the response, set in onSuccess just before bindData reads it.
	 */
	private String number;
	private DataConfig config;
	private String cust_id;
	private String token;
	
  	private AbSoapUtil soapUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_details_activity);
		context = this;
		if (soapUtil == null) {
			soapUtil = AbSoapUtil.getInstance(context);
		}
		initView();
		bindListener();
		initData();
		// Sent last because the body needs pdu_sid, cust_id and token from initData.
		requestNet(requestBoday());
	}

	private void initView() {
		inflater = LayoutInflater.from(context);
		loading = DialogUtil.showLoadingDialog(context);
		headerView = inflater.inflate(R.layout.list_header, null);
		title_right = (ImageView) findViewById(R.id.title_right);
		textView = (TextView) headerView.findViewById(R.id.textView);
		listView = (ListView) findViewById(R.id.listview);
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		adapter = new ProductDetailsAdapter(context);
		listView.setAdapter(adapter);
	}

	private void bindListener() {
		MyOnClickListener onClickListener = new MyOnClickListener();
		title_right.setOnClickListener(onClickListener);
	}

	private void initData() {
		intent = getIntent();
		if(intent!=null){
			pdu_sid = intent.getStringExtra("PDU_SID");
		}
		
		// The customer id and token are read once here and reused for the request body.
		config = new DataConfig(context);
		cust_id = config.getCustId();
		token = config.getUserToken();
	}
	
	 @Override
	protected void onRestart() {
		super.onRestart();
		Log.e("------","----");
	}
	 
	 private JSONObject requestBoday() {

			JSONObject object = new JSONObject();
			try {
				object.put("CUST_ID", cust_id);
				object.put("TOKEN", token);
				object.put("PDU_SID", pdu_sid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return object;
		
		}

		/**
		 * 获取当前方案信息
		 * 
		 * @param object
		 */
		private void requestNet(JSONObject object){
			
			AbSoapParams params = new AbSoapParams();
			params.put("arg0","tbyPduDetailInfo");
			params.put("arg1",object.toString());
			
			soapUtil.setDotNet(false);
			soapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",params,
					
					new AbSoapListener() {
						@Override
						public void onStart() {
							super.onStart();
							loading.show();
						}

						@Override
						public void onSuccess(int statusCode, String content) {
							loading.dismiss();
							Log.e("content-----", content);
							try {
								JSONObject object = new JSONObject(content);
								int code = object.optInt("code");
								String message = object.optString("message");
								// A non-zero code shows the server message as a toast and leaves
								// the list unchanged.
								if(code==0){
									ArrayList<JSONObject> data  = new ArrayList<JSONObject>();
									JSONObject object2 = object.optJSONObject("details");
									number = object2.optString("PDU_TYPE");
									// JY becomes row 0 and JL row 1.
									data.add(object2.optJSONObject("JY"));
									data.add(object2.optJSONObject("JL"));

									bindData(data);
								}else{
									AbToastUtil.showToast(context, message);
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
								
						}

						@Override
						public void onFailure(int statusCode, String content,
								Throwable error) {
							// Failure only closes the dialog; the list keeps its previous rows.
							loading.dismiss();
						}
						
						@Override
						public void onTokenFail() {
							super.onTokenFail();
							loading.dismiss();
							// Opens the login screen on top; this activity is not finished.
							Intent intent = new Intent();
							intent.setClass(context, LoginActivity.class);
							AbToastUtil.showToast(context, "令牌失效，请重新登录");
							startActivity(intent);
							overridePendingTransition(android.R.anim.fade_in,
									android.R.anim.fade_out);
						}
					});
		
		}

	/**
	 * Relies on number having been set by onSuccess; setData swaps the adapter's list and
	 * refreshes the view.
	 */
	private void bindData(ArrayList<JSONObject> data) {
		textView.setText(number);
		adapter.setData(data);
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View paramView) {
			switch (paramView.getId()) {
			// title_right is the only wired view, and it closes the screen.
			case R.id.title_right:
				finish();
				break;
			}
		}
	}

}
