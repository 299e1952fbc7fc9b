/*
 * Shows an order's prices, loads the customer's usable coupons from a SOAP service, and lets the
 * user choose one coupon and one of three payment methods before submitting the order. initView
 * copies the starting extras into fields. loadData and getCouponList then fill arrayCoupon and the
 * adapter, whose SelectBackCall callback rewrites strActualPay and the total_pay label. Confirming
 * the dialog runs createOrder, whose success response stores mStrTaskId, mTrade_no and
 * mVerify_code and then either goes straight to the completion screen (amount zero) or starts the
 * AliPayUtil, UmpayQuickPay or WeChat SDK flow. Payment outcomes come back through mHandler,
 * onActivityResult, the "myaction" broadcast or the WX_PAY_PASS_SUCCESS flag read in onResume.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.fragment.AbLoadDialogFragment;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umpay.quickpay.UmpPayInfoBean;
import com.umpay.quickpay.UmpayQuickPay;
import com.almefen.R;
import com.almefen.adapter.carwash.CouponListAdapter;
import com.almefen.flash.sale.FlashSaleActivity;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.util.BackCall;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;
import com.almefen.util.Utils;
import com.almefen.util.pay.AliPayUtil;
import com.almefen.util.pay.MD5;
import com.almefen.util.pay.Result;
import com.almefen.util.pay.Util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener and as the change listener of the three payment checkboxes,
 * which onCheckedChanged keeps mutually exclusive.
 */
public class NewPayWayActivity extends ParentActivity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	boolean isFirst = true;
	private DataConfig dConfig;
	private String mStrTaskId;
	private String mStrPduSid;
	private TextView total_count;
	private TextView total_price;
	private TextView total_pay;
	private CheckBox select_zfb_pay;
	private CheckBox select_wx_pass;
	private CheckBox select_ufu_pay;
	/**
	 * Amount still to pay after the chosen coupon, kept as a decimal string. It starts as
	 * mFPrepayTotal in initView and is replaced by SelectBackCall; createOrder and genProductArgs
	 * pass it to Float.parseFloat, so it must always hold a number.
	 */
	private String strActualPay;
	private String mOrderType;
	private String mStrCarType;
	private String mStrCarId;
	private String mStrSid;
	private String mStrCarUuid;
	private String mStrCarYear;
	private String mStrCarMonth;
	private String mStrCarMile;
	private String mStrLogoId;
	private String mStrProvSid;
	/**
	 * Last "msg" text delivered by the "myaction" broadcast.
	 */
	private String mWxPayResult;
	private String mMa_sid;
	private LinearLayout coupon_list_ll;
	private ImageView iv_lingquan;//是否有领券
	private TextView tv_noyouhuiquan;
	private LinearLayout ll_lingquan;
	private Dialog dialogInfo;
	private ImageView arrow_iv;
	/**
	 * Order total before any coupon, from the "mFPrepayTotal" extra; coupon arithmetic in
	 * createOrder and SelectBackCall subtracts from it.
	 */
	private Float mFPrepayTotal;
	private CouponListAdapter couponListAdapter;
	private ListView lv_coupon_list;
	LinearLayout look_more_ll;
	private TextView visit_price;
	private float mFVisitPrice; 
	/**
	 * what values handled by mHandler, which is passed to AliPayUtil.pay; SDK_PAY_FLAG carries a
	 * result string that Result parses.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_CHECK_FLAG = 2;
	/**
	 * When non-empty, a successful payment in mHandler opens CompleteOrderMoneyActivity with this
	 * URL instead of CompleteOrderActivity.
	 */
	private String RED_PICKER_HTML = "";

	/**
	 * Every request below uses this one AbSoapUtil object and sets its options (setDotNet, and in
	 * some methods a 5000 ms timeout) right before calling it.
	 */
	AbLoadDialogFragment dialogPro;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	/**
	 * True while the coupon list is collapsed to two rows, so the next tap on look_more_ll expands
	 * it; onClick flips it on each tap.
	 */
	boolean loadMore = false;

	private String mTrade_no;
	private String mVerify_code;
    
	/**
	 * Request code handed to UmpayQuickPay; onActivityResult decides success from the
	 * "umpResultCode" extra compared with RESULT_CODE, not from this code.
	 */
	private static final int REQUESTCODE = 10000;
	private static final String RESULT_CODE = "0000";
	private static final int requestCode = 888;
	/**
	 * Coupon code of the current choice, sent as COUPON_ID by createOrder; empty means no coupon.
	 */
	private String mSCouponType = "";
	private String mSCouponCode = "";

	/**
	 * Row the user last picked in the coupon list, as handed over by SelectBackCall.
	 */
	private JSONObject mSelectCoupon;
	
	/**
	 * Rows shown by couponListAdapter. After a load with coupons, index 0 is the local "no coupon"
	 * row and the server's coupons follow in response order.
	 */
	ArrayList<JSONObject> arrayCoupon  = new ArrayList<JSONObject>();

	/**
	 * initView must run first: loadData and JudgeCoupons read fields it fills from the extras, and
	 * the SOAP callbacks use dialogInfo and the views it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_way);
		initView();
		initBro();
		// Without a customer id the coupon query is skipped and the login screen opens above this
		// activity. onResume, which follows onCreate and runs again on return from login, requests
		// the coupon list again.
		if(!StringUtils.isEmpty(Constants.CUST_ID)){
			loadData();
		}else{
			startActivity(new Intent(NewPayWayActivity.this, LoginActivity.class));
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		JudgeCoupons();
		
	}
    
	private BroadcastReceiver mReceiver;
	/**
	 * Registers a receiver for the "myaction" broadcast, which stores the "msg" extra in
	 * mWxPayResult and shows it as a toast. onDestroy unregisters it, so this must run only once
	 * per instance, as onCreate does.
	 */
	private void initBro() {
	    mReceiver = new BroadcastReceiver(){
	        public void onReceive(Context context, Intent data) {
	            if ("myaction".equals(data.getAction())) {
	                mWxPayResult = data.getStringExtra("msg");
	                AbToastUtil.showToast(NewPayWayActivity.this, mWxPayResult);
	            }
	          }
	   };
	   IntentFilter filter = new IntentFilter();
	   filter.addAction("myaction");
	   registerReceiver(mReceiver, filter);
	}

	
	/**
	 * Confirmation dialog opened by the buy_now button; the left button only closes it, the right
	 * one checks preconditions before createOrder.
	 */
	public void showCustomDialog(){
		CustomDialog.showHintDialog(this, true,
				getResources().getString(R.string.app_tip), getResources()
				.getString(R.string.order_confrim_pay), getResources()
				.getString(R.string.cancel), getResources().getString(
						R.string.confirm), new CustomDialogButtonClickListener() {

					@Override
					public void leftButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
					}

					@Override
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						// Unchecking the selected box leaves no method chosen, because
						// onCheckedChanged only clears the other boxes; this check stops the order
						// in that case.
						if (!select_ufu_pay.isChecked() && !select_zfb_pay
								.isChecked() && !select_wx_pass.isChecked()) {
							AbToastUtil.showToast(NewPayWayActivity.this,
									"请选择支付方式");
							return;
						} else if (StringUtils.isEmpty(Constants.USER_TOKEN)) {
							startActivity(new Intent(NewPayWayActivity.this,
									LoginActivity.class));
							overridePendingTransition(
									android.R.anim.fade_in,
									android.R.anim.fade_out);

						} else {
							createOrder();
						}
					}
				});
		
	}
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
		// When the application-wide WX_PAY_PASS_SUCCESS flag is true, the order counts as paid and
		// the completion screen opens with the ids stored by createOrder. This method does not
		// clear the flag, so each resume repeats this while it stays true.
		if (MyApplication.WX_PAY_PASS_SUCCESS) {
			Intent intent = new Intent();
			intent.setClass(NewPayWayActivity.this, CompleteOrderActivity.class);
			intent.putExtra("mOrderType", mOrderType);
			
			intent.putExtra("mBookCode", mVerify_code);
			
			intent.putExtra("TASK_ID", mStrTaskId);
			intent.putExtra("SID", mStrSid);
			intent.putExtra("dlv_srv", "no");
			intent.putExtra("PROV_SID", mStrProvSid);
			startActivity(intent);
		} else {
			StringUtils.isEmpty(mWxPayResult);
			// Otherwise the coupon list is reloaded; getCouponList clears arrayCoupon first, so
			// rows do not pile up across resumes.
			loadData();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in initBro.
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * Builds the query for the couponEleAllList operation. VALID_BS is chosen in order: buyType
	 * "ukM" gives "162"; otherwise mMa_sid "1260" gives "165" and anything else, null included,
	 * gives "164". For a "xiche" order PDUS is an empty JSON array text "[]"; other orders send
	 * mStrPduSid. The intent must carry extras, since getExtras() is used without a null check.
	 */
	private void loadData() {
		try {
			Intent intent3 = new Intent();
			JSONObject parameters = new JSONObject();
			if ("ukM".equals(getIntent().getExtras().getString("buyType"))) {
				parameters.put("VALID_BS", "162");

			} else {
				
				if ("1260".equals(mMa_sid)) {
					parameters.put("VALID_BS", "165");
				}else{
					parameters.put("VALID_BS", "164");
				}
			}

			parameters.put("CUST_ID", dConfig.getCustId());
			// Here PROV_SID carries mStrSid, while createOrder sends mStrProvSid under the same
			// key.
			parameters.put("PROV_SID", mStrSid);
			if ("xiche".equals(mOrderType)) {
				JSONArray jsonArray = new JSONArray();
				parameters.put("PDUS", jsonArray.toString());

			} else {
				parameters.put("PDUS", mStrPduSid);
			}

			parameters.put("CITY", Constants.CITY_CODE);

			getCouponList("couponEleAllList", parameters.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
 
	
	/**
	 * Back closes the screen without touching any order already created.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * Builds the optAppOrderApply request from the fields filled by initView and SelectBackCall
	 * and sends it. strActualPay is parsed before the try block, so a non-numeric value throws
	 * NumberFormatException and nothing is sent.
	 */
	private void createOrder() {
		
		JSONObject parameters = new JSONObject();

		Float fFavorablePrice = 0.00f;
		// Discount actually granted. Example: total 100 with a 30 "dikoujine" coupon gives
		// strActualPay "70.0" and COUPON_FEE 30. A 120 coupon on a 100 total gives strActualPay
		// -20, so COUPON_FEE is 120 while PAYED_FEE below is clamped to "0".
		fFavorablePrice = mFPrepayTotal - Float.parseFloat(strActualPay);
		try {
			parameters.put("TOKEN", dConfig.getUserToken());
			parameters.put("TASK_HEAD", "AI");
			parameters.put("CUST_ID", Constants.CUST_ID);
			parameters.put("CUST_NAME", Constants.CUST_ID);
			parameters.put("TEL", Constants.CUST_ID);
			parameters.put("CAR_TYPE", mStrCarType);
			parameters.put("CAR_UUID", mStrCarUuid);
			parameters.put("CAR_ID", mStrCarId);
			parameters.put("CAR_YEAR", mStrCarYear);
			parameters.put("CAR_MONTH", mStrCarMonth);
			// Default service type; "xiche" orders overwrite it with "93" just below.
			parameters.put("SRV_TYPE", "85");
			parameters.put("NEED_DELIVER", "0");
			parameters.put("CITY", Constants.CITY_CODE);
			parameters.put("ASK_SRV_TIME_START", "");
			parameters.put("ORDER_FEE", Utils.subZeroAndDot(mFPrepayTotal + ""));

			// VALID_BS follows loadData for "xiche" orders; every other order type sends "162".
			// mMa_sid must be non-null for "xiche" orders, since equals is called on it.
			if ("xiche".equals(mOrderType)) {
				parameters.put("SRV_TYPE", "93");
				if(mMa_sid.equals("1260")){
					parameters.put("VALID_BS", "165");
					if(Float.parseFloat(strActualPay)==0){
						parameters.put("PAYMENT_SRC", "");
					}
				}else{
					parameters.put("VALID_BS", "164");
				}
				
			}else{
				parameters.put("VALID_BS", "162");
			}

			// A coupon worth more than the order yields a negative amount, which is sent as zero.
			if (Float.parseFloat(strActualPay) <= 0) {
				parameters.put("PAYED_FEE", "0");
			} else {
				parameters.put("PAYED_FEE", Utils.subZeroAndDot(strActualPay));
			}

			parameters.put("PROV_SID", mStrProvSid);
			// PAYMENT_SRC is "ufu" only for the select_ufu_pay method; the other two send an empty
			// string, and this assignment replaces any earlier PAYMENT_SRC value.
			if (select_ufu_pay.isChecked()) {
				parameters.put("PAYMENT_SRC", "ufu");
			}else{
				parameters.put("PAYMENT_SRC", "");
			}
			parameters.put("COUPON_FEE",
					Utils.subZeroAndDot(fFavorablePrice + ""));
			
			parameters.put("COUPON_ID",
					mSCouponCode);
			parameters.put("UFU_RET_URL", "");
			parameters.put("PDUS", mStrPduSid);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}



		// Each SOAP request in this class uses the same convention: the remote operation "call"
		// with arg0 naming the server method and arg1 holding the JSON parameters as text.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "optAppOrderApply");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		Log.e("parameters+++++++++++", parameters.toString());

		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							JSONObject details;
							Intent intent = new Intent();
							if (returnCode == 0) {
								dialogInfo.dismiss();
								details = returnInfo.getJSONObject("details");
								String message = returnInfo
										.getString("message");
								// These ids are kept in fields because every later success path
								// (mHandler, onActivityResult, onResume) puts them into the
								// completion screen's intent.
								mStrTaskId = details.getString("TASK_ID");
								mTrade_no = details.optString("TRADE_NO", "");
								mVerify_code = details.optString("BOOK_CODE", "");
								// The zero test reads the displayed label, not strActualPay.
								// SelectBackCall writes "￥0" whenever the payable amount is zero
								// or less, so a coupon covering the whole order (50 total, 60
								// coupon) skips payment and opens the completion screen.
								if (Float.parseFloat(total_pay.getText()
										.toString().replace("￥", "")) == 0) {//实际支付金额为零
									intent.setClass(NewPayWayActivity.this,
											CompleteOrderActivity.class);
									intent.putExtra("mOrderType", mOrderType);
									intent.putExtra("TASK_ID", mStrTaskId);
									
									intent.putExtra("mBookCode", mVerify_code);
									
									intent.putExtra("SID", mStrSid);
									intent.putExtra("dlv_srv", "no");
									intent.putExtra("PROV_SID", mStrProvSid);
									startActivity(intent);
								} else if (select_zfb_pay.isChecked()) {
									// The amount is taken from the label without the currency sign
									// and mStrTaskId is the order reference; the outcome comes
									// back to mHandler.
									AliPayUtil.pay(NewPayWayActivity.this,
											mHandler, "e养车商品",
											"e养车商品的详细描述", total_pay.getText()
													.toString().replace("￥", ""),
											mStrTaskId);
								} else if (select_ufu_pay.isChecked()) {
									// Without a TRADE_NO in the response no payment screen opens
									// for this method.
									if(!StringUtils.isEmpty(mTrade_no)){
										startSdkToPay(mTrade_no);
									}

								} else if (select_wx_pass.isChecked()) {
									// Starts the chain GetAccessTokenTask, then GetPrepayIdTask,
									// then sendPayReq; each step runs only if the previous one
									// reported ERR_OK.
									new GetAccessTokenTask().execute();
								}
							}else if(returnCode==100){
								dialogInfo.dismiss();
								intent.setClass(NewPayWayActivity.this, LoginActivity.class);
								AbToastUtil.showToast(NewPayWayActivity.this, "令牌失效，请重新登录");
								startActivity(intent);
								NewPayWayActivity.this.overridePendingTransition(
										android.R.anim.fade_in,
										android.R.anim.fade_out);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onStart() {
						// dialogInfo is the single loading dialog shared by the SOAP requests;
						// onStart shows it and onFinish dismisses it.
						dialogInfo.show();
					}

					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// A failed request only logs; the user stays on this screen and may
						// confirm again.
						Log.e("ErrorreturnData+++++++++++++++", content);
					}
				});

	}

	

	// 联动接口
	public void startSdkToPay(String strTN) {
		// Opens the UmpayQuickPay screen for the trade number from createOrder with an empty
		// UmpPayInfoBean and blank extra arguments; its result arrives in onActivityResult.
		UmpPayInfoBean mUmpPayInfoBean = new UmpPayInfoBean();
		UmpayQuickPay.requestPayWithBind(NewPayWayActivity.this, strTN, "",
				"", "", mUmpPayInfoBean, REQUESTCODE);
	}

	
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked: any returned result whose "umpResultCode" extra equals
		// RESULT_CODE counts as paid, and everything else, a null data intent included, shows the
		// cancel toast.
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null && RESULT_CODE.equals(data.getStringExtra("umpResultCode"))) {
			Intent intent = new Intent();
			intent.setClass(NewPayWayActivity.this, CompleteOrderActivity.class);
			intent.putExtra("mOrderType", mOrderType);
			intent.putExtra("TASK_ID", mStrTaskId);
			
			intent.putExtra("mBookCode", mVerify_code);
			
			intent.putExtra("SID", mStrSid);
			intent.putExtra("dlv_srv", "no");
			intent.putExtra("PROV_SID", mStrProvSid);
			startActivity(intent);
		} else {
			Toast.makeText(this, "用户取消支付", Toast.LENGTH_SHORT).show();
		}

	}

	private void cancleOrder() {
		try {
			JSONObject parameters = new JSONObject();
			parameters.put("CUST_ID", dConfig.getCustId());
			parameters.put("TOKEN", dConfig.getUserToken());
			if (mStrTaskId == null) {

				parameters.put("TASK_ID", "");
			} else {
				parameters.put("TASK_ID", mStrTaskId);
			}
			cancle("appOrderCancel", parameters.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the starting extras into fields and wires up the views. The intent must carry extras,
	 * because the Bundle is used without a null check; missing numeric extras read as 0.
	 */
	private void initView() {
		dConfig = new DataConfig(this);
		ScreenManager.getScreenManager().pushActivity(this);

		// The IWXAPI instance later used by sendPayReq to hand the signed request to the WeChat
		// app.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		

		total_count = (TextView) findViewById(R.id.total_count);
		total_price = (TextView) findViewById(R.id.total_price);
		total_pay = (TextView) findViewById(R.id.total_pay);
		visit_price = (TextView) findViewById(R.id.visit_price);
		findViewById(R.id.buy_now).setOnClickListener(this);
		
		select_ufu_pay = (CheckBox) findViewById(R.id.select_ufu_pay);
		select_ufu_pay.setOnCheckedChangeListener(this);
		select_wx_pass = (CheckBox) findViewById(R.id.select_wx_pass);
		select_wx_pass.setOnCheckedChangeListener(this);
		select_zfb_pay = (CheckBox) findViewById(R.id.select_zfb_pay);
		select_zfb_pay.setOnCheckedChangeListener(this);
	
		coupon_list_ll = (LinearLayout) findViewById(R.id.coupon_list_ll);
		ll_lingquan = (LinearLayout) findViewById(R.id.ll_lingquan);
		iv_lingquan = (ImageView) findViewById(R.id.iv_lingquan);
		tv_noyouhuiquan = (TextView) findViewById(R.id.tv_noyouhuiquan);

		iv_lingquan.setOnClickListener(this);
		// Created once here and shown or dismissed by the SOAP callbacks.
		dialogInfo = DialogUtil.showLoadingDialog(this);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		mOrderType = b.getString("orderType");
		mStrPduSid = b.getString("mStrPduSid");
		mStrSid = b.getString("mStrSid");
		mStrCarType = b.getString("mStrCarType");
		mStrCarId = b.getString("mStrCarId");
		mStrCarUuid = b.getString("mStrCarUuid");
		mStrCarYear = b.getString("mStrCarYear");
		mStrCarMonth = b.getString("mStrCarMonth");
		mStrProvSid = b.getString("PROV_SID");
		int buyCount = b.getInt("buyCount");
		mFVisitPrice = b.getFloat("mFVisitPrice");
		mFPrepayTotal = b.getFloat("mFPrepayTotal");
		mMa_sid = b.getString("mMa_sid");

		// The stored customer car overrides the car type, id, year and month from the extras. If
		// the stored text does not parse as JSON, the extras stay; if it parses but lacks a key,
		// optString sets that field to "".
		String car = this.dConfig.getCustomerCar();
		
		JSONObject carJsonObject;
		try {
			carJsonObject = new JSONObject(car);
			mStrCarType = carJsonObject.optString("CAR_TYPE");
			mStrCarId = carJsonObject.optString("CAR_ID");
			mStrCarYear = carJsonObject.optString("CAR_YEAR");
			mStrCarMonth = carJsonObject.optString("CAR_MONTH");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		total_count.setText(buyCount + "");
		visit_price.setText("￥"+Utils.subZeroAndDot(mFVisitPrice+""));
		// The visit price is drawn struck through, next to the total actually charged.
		visit_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG );
		
		total_price.setText("￥"+Utils.subZeroAndDot(mFPrepayTotal+""));
		// Until a coupon is chosen the whole total is payable.
		strActualPay = mFPrepayTotal + "";
		total_pay.setText("￥" + Utils.subZeroAndDot(mFPrepayTotal + ""));
		int mProductCount = b.getInt("mProductCount");
		String mStrSid = getIntent().getStringExtra("mStrSid");
		findViewById(R.id.title_left).setOnClickListener(this);

		lv_coupon_list = (ListView) findViewById(R.id.lv_coupon_list);
		// Hidden until getCouponList finds at least one coupon.
		lv_coupon_list.setVisibility(View.GONE);
		look_more_ll = (LinearLayout) findViewById(R.id.look_more_ll);
		look_more_ll.setOnClickListener(this);
		arrow_iv = (ImageView) findViewById(R.id.arrow_iv);

		couponListAdapter = new CouponListAdapter(this);

		// Preselects this method; onCheckedChanged then clears the other two boxes.
		select_wx_pass.setChecked(true);
	}
	
	/**
	 * Asks the couponEleLTProvSale operation whether new coupons can be claimed for this provider.
	 * COUPON_NEW "yes" shows the claim icon and its row; any other value hides only the icon.
	 * There is no onStart here, so no loading dialog, and failures are ignored.
	 */
	private void JudgeCoupons(){
		JSONObject parameters = new JSONObject();
		try {
			// The test uses the stored id but the value sent is Constants.CUST_ID.
			if(!StringUtils.isEmpty(dConfig.getCustId())){
				parameters.put("CUST_ID", Constants.CUST_ID);
			}else{
				parameters.put("CUST_ID", "");
			}
			parameters.put("TOKEN", dConfig.getUserToken());
			
			parameters.put("PROV_SID", mStrSid);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "couponEleLTProvSale");
		params.put("arg1", parameters.toString());
		mAbSoapUtil.setDotNet(false);
		Log.d("arg1+++++++++++", parameters.toString().toString());
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++couponEleLTProvSale++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							JSONObject details;
							if (returnCode == 0) {
								
								 details = returnInfo.getJSONObject("details");
								 if("yes".equals(details.optString("COUPON_NEW"))){//有新增优惠券
									 iv_lingquan.setVisibility(View.VISIBLE);
									 ll_lingquan.setVisibility(View.VISIBLE);
								 }else{
									 iv_lingquan.setVisibility(View.GONE); 
								 }
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
				 
					}

				});
		
	}

	private boolean hasCoupon = false;

	/**
	 * 获取优惠券
	 */
	private void getCouponList(String arg0, String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		Log.e("arg1+++++++++++", arg1);

		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							// The loading dialog closes as soon as any reply arrives, before
							// parsing.
							dialogInfo.dismiss();
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							if (returnCode == 0) {
								JSONArray mCouponLists = returnInfo
								.getJSONArray("details");
								
								
								// Clearing first lets onCreate and onResume both call this without
								// duplicating rows.
								if (arrayCoupon != null && arrayCoupon.size() > 0){
									arrayCoupon.clear();
								}
								if (mCouponLists!= null && mCouponLists.length()>0) {
									hasCoupon = true;
									tv_noyouhuiquan.setVisibility(View.GONE);
									ll_lingquan.setVisibility(View.VISIBLE);
									
									/***未使用优惠券**/
									JSONObject jsobj = new JSONObject();
									jsobj.put("COUPON_NAME", "不使用优惠券");
									jsobj.put("VIP_TYPE", "yes");
									jsobj.put("COUPON_FEE", "0");
									jsobj.put("COUPON_TYPE","dikoujine");
									jsobj.put("COUPON_CODE", "");
									arrayCoupon.add(jsobj);
									for (int i = 0; i < mCouponLists
										.length(); i++) {										
										arrayCoupon.add(mCouponLists
												.getJSONObject(i));
									}
									// With one or more server coupons the list holds at least two
									// rows. More than two starts collapsed at two rows with the
									// "look more" control; exactly two shows both rows without it.
									if(arrayCoupon.size()>2){
										lv_coupon_list.setVisibility(View.VISIBLE);
										couponListAdapter.setDataLength(2);
										look_more_ll.setVisibility(View.VISIBLE);
										couponListAdapter.setDataLength(2);
										look_more_ll.setVisibility(View.VISIBLE);
										loadMore  = true;
									}else if(arrayCoupon.size()==2){
										lv_coupon_list.setVisibility(View.VISIBLE);
										couponListAdapter.setDataLength(2);
										look_more_ll.setVisibility(View.GONE);
									}
									couponListAdapter.setDatas(arrayCoupon);
									couponListAdapter
									.setCall(new SelectBackCall());
									lv_coupon_list
									.setAdapter(couponListAdapter);
									// Recomputed after each change to the rows shown, as onClick
									// also does when toggling.
									Utils.setListViewHeightBasedOnChildren(lv_coupon_list);
									
								} else {
									// No coupons: the label returns to the full total and the
									// adapter is detached.
									tv_noyouhuiquan.setVisibility(View.VISIBLE);
									hasCoupon = false;
									total_pay.setText("￥" + Utils.subZeroAndDot(mFPrepayTotal + ""));
									lv_coupon_list.setVisibility(View.GONE);
									couponListAdapter.setDatas(null);
									couponListAdapter
											.setCall(null);
									lv_coupon_list
											.setAdapter(null);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// On failure the list keeps whatever it showed before.
						Log.e("ErrorreturnData+++++++++++++++", content);
						dialogInfo.dismiss();
					}

					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}

					@Override
					public void onStart() {
						dialogInfo.show();

					}
				});
	}
	
	
	private void salesPromotion(String taskId){
		AbSoapParams params = new AbSoapParams();
		JSONObject jsobj = new JSONObject();
		try {
			jsobj.put("TASK_ID", taskId);
			jsobj.put("TOKEN", dConfig.getUserToken());
			jsobj.put("CUST_ID",dConfig.getCustId());
			params.put("arg0", "promotionUrlNotify");
			params.put("arg1", jsobj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						JSONObject returnInfo;
						try {
							returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");
							if (returnCode == 0) {
								RED_PICKER_HTML = returnInfo
						 		.optJSONObject("details").optString("URL",
												"");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
					@Override
					public void onTokenFail() {
						Intent intent = new Intent();
						intent.setClass(NewPayWayActivity.this, LoginActivity.class);
						AbToastUtil.showToast(NewPayWayActivity.this, "令牌失效，请重新登录");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.e("ErrorreturnData+++++++++++++++", content);
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onStart() {

					}
				});

	}

	/**
	 * 取消订单
	 */
	private String cancle(String arg0, String arg1) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		Log.e("arg1+++++++++++", arg1);

		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);

						JSONObject returnInfo;
						try {
							returnInfo = new JSONObject(content);
							int returnCode = returnInfo.getInt("code");

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					
					@Override
					public void onTokenFail() {
						Intent intent = new Intent();
						intent.setClass(NewPayWayActivity.this, LoginActivity.class);
						AbToastUtil.showToast(NewPayWayActivity.this, "令牌失效，请重新登录");
						startActivity(intent);
						overridePendingTransition(android.R.anim.fade_in,
								android.R.anim.fade_out);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.e("ErrorreturnData+++++++++++++++", content);
					}

					@Override
					public void onFinish() {

					}

					@Override
					public void onStart() {

					}
				});
		return "";
	}

	/**
	 * 支付宝支付消息返回的handler
	 */
	public Handler mHandler = new Handler() {
		// Runs on the main thread, since the Handler is created while the activity is constructed
		// there. On success it opens the completion screen with the ids stored by createOrder; any
		// other status shows a cancel toast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				Result resultObj = new Result((String) msg.obj);
				mResultStatus = resultObj.resultStatus;

				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(mResultStatus, "9000")) {
					Toast.makeText(
							NewPayWayActivity.this,
							"支付成功",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// A non-empty RED_PICKER_HTML selects the screen that receives the URL and
					// booking code; otherwise the standard extras go to CompleteOrderActivity.
					if (!StringUtils.isEmpty(RED_PICKER_HTML)) {
						intent.putExtra("RED_PICKER_URL", RED_PICKER_HTML);
						intent.putExtra("VERIFY_CODE", mVerify_code);
						intent.setClass(NewPayWayActivity.this,
								CompleteOrderMoneyActivity.class);
					} else {
						intent.setClass(NewPayWayActivity.this,
								CompleteOrderActivity.class);
						intent.putExtra("mOrderType", mOrderType);
						intent.putExtra("mBookCode", mVerify_code);
						intent.putExtra("TASK_ID", mStrTaskId);
						intent.putExtra("SID", mStrSid);
						intent.putExtra("dlv_srv", "no");
						intent.putExtra("PROV_SID", mStrProvSid);

					}
					startActivity(intent);
				} else {
					Toast.makeText(NewPayWayActivity.this, "用户取消支付",
							Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				// Shows the check result carried in msg.obj.
				Toast.makeText(NewPayWayActivity.this, "检查结果为：" + msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
			default:
				break;
			}
		};
	};

	private String mResultStatus;

	protected void onPause() {
		super.onPause();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.iv_lingquan:
			Intent intent3 = new Intent(this, FlashSaleActivity.class);

			intent3.putExtra("prov_sid", mStrSid);

			startActivity(intent3);
			this.overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);

			break;
		case R.id.buy_now:
			showCustomDialog();
			break;
		case R.id.look_more_ll:
			// Expanding shows every row in arrayCoupon; collapsing goes back to two. The arrow
			// icon and the list height follow each switch.
			if (loadMore) {
				arrow_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_up));
				loadMore = false;
				couponListAdapter.setDataLength(arrayCoupon.size());
				couponListAdapter.notifyDataSetChanged();
				Utils.setListViewHeightBasedOnChildren(lv_coupon_list);
			} else {
				arrow_iv.setImageDrawable(getResources().getDrawable(
						R.drawable.arrow_down));
				loadMore = true;
				couponListAdapter.setDataLength(2);
				couponListAdapter.notifyDataSetChanged();
				Utils.setListViewHeightBasedOnChildren(lv_coupon_list);
			}
			break;

		}
	}

	private IWXAPI api;




	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		switch (button.getId()) {
		case R.id.select_wx_pass:
			if (isChecked) {
				select_ufu_pay.setChecked(false);
				select_zfb_pay.setChecked(false);
			}
			break;
		case R.id.select_zfb_pay:
			Log.e("LLLLLLLLLLL", "ZFB");
			if (isChecked) {
				select_ufu_pay.setChecked(false);
				select_wx_pass.setChecked(false);
			}
			break;
		case R.id.select_ufu_pay:
			if (isChecked) {
				select_zfb_pay.setChecked(false);
				select_wx_pass.setChecked(false);
			}
			Log.e("LLLLLLLLLLL", "WX");
			break;
		}
	}

	/**
	 * 随机数
	 */
	private String nonceStr;
	/**
	 * 时间戳
	 */
	private long timeStamp;
	/**
	 * package
	 */
	private String packageValue;

	/**
	 * 生成32位随机数
	 * 
	 * @return
	 */
	private String genNonceStr() {
		// Digest of the decimal text of a random int from 0 to 9999, so only 10000 different
		// nonces are possible.
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * 生成时间戳
	 * 
	 * @return
	 */
	private long genTimeStamp() {
		// Seconds since the epoch; genProductArgs keeps the value in timeStamp so sendPayReq signs
		// the same number.
		return System.currentTimeMillis() / 1000;
	}

	private String getTraceId() {
		// Trace id for the prepay request: a fixed prefix followed by the current second.
		return "crestxu_" + genTimeStamp();
	}

	/**
	 * 生成订单号
	 * 
	 * @return
	 */
	private String genOutTradNo() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * 生成签名
	 */

	private String genSign(List<NameValuePair> params) {
		// Joins the pairs as name=value separated by '&' in list order and returns Util.sha1 of
		// the result; for [a=1, b=2] it hashes "a=1&b=2". It does not sort, so callers add pairs
		// in name order, and an empty list throws IndexOutOfBoundsException at the final get.
		StringBuilder sb = new StringBuilder();

		int i = 0;
		for (; i < params.size() - 1; i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append(params.get(i).getName());
		sb.append('=');
		sb.append(params.get(i).getValue());

		return Util.sha1(sb.toString());
	}

	/**
	 * 生成app——signature
	 */
	private String genProductArgs() {
		// Builds the JSON body for the prepay request. It also sets the nonceStr, timeStamp and
		// packageValue fields, which sendPayReq reuses, so it must run before sendPayReq;
		// GetPrepayIdTask runs it in doInBackground and sendPayReq in onPostExecute. Any exception
		// makes it return null.
		JSONObject json = new JSONObject();

		try {
			json.put("appid", "YOUR_WX_APP_ID");
			String traceId = getTraceId();
			json.put("traceid", traceId);
			nonceStr = genNonceStr();
			json.put("noncestr", nonceStr);

			List<NameValuePair> packageParams = new LinkedList<NameValuePair>();
			packageParams.add(new BasicNameValuePair("bank_type", "WX"));
			packageParams.add(new BasicNameValuePair("body", "e养车订单"));
			packageParams.add(new BasicNameValuePair("fee_type", "1"));
			packageParams.add(new BasicNameValuePair("input_charset", "UTF-8"));
			packageParams
					.add(new BasicNameValuePair("notify_url",Constants.WX_PAY_NOTIFY_URL));
			packageParams.add(new BasicNameValuePair("out_trade_no", mStrTaskId));
			packageParams.add(new BasicNameValuePair("partner", "YOUR_WX_PARTNER_ID"));
			packageParams.add(new BasicNameValuePair("spbill_create_ip",
					"192.168.1.1"));
			// Amount in cents: strActualPay "70.5" gives 70.5 * 100 = 7050, and Math.round absorbs
			// float error such as 7049.9995.
			packageParams.add(new BasicNameValuePair("total_fee", String
					.valueOf(Math.round(Float.parseFloat(strActualPay) * 100))));
			packageValue = genPackage(packageParams);

			json.put("package", packageValue);

			timeStamp = genTimeStamp();
			json.put("timestamp", timeStamp);

			// Pairs listed in name order because genSign hashes them in the order given.
			List<NameValuePair> signParams = new LinkedList<NameValuePair>();
			signParams.add(new BasicNameValuePair("appid", "YOUR_WX_APP_ID"));
			signParams.add(new BasicNameValuePair("appkey", "YOUR_WX_APP_KEY"));
			signParams.add(new BasicNameValuePair("noncestr", nonceStr));
			signParams.add(new BasicNameValuePair("package", packageValue));
			signParams.add(new BasicNameValuePair("timestamp",String.valueOf(timeStamp)));
			signParams.add(new BasicNameValuePair("traceid", traceId));

			json.put("app_signature", genSign(signParams));

			json.put("sign_method", "sha1");
		} catch (Exception e) {
			return null;
		}

		return json.toString();
	}

	/**
	 * 调用微信支付
	 */
	private void sendPayReq(GetPrepayIdResult result) {
		// Builds and sends the pay request for the prepay id, reusing the nonce and timestamp
		// produced by genProductArgs for the same order. The signature covers seven pairs added in
		// name order.
		PayReq req = new PayReq();
		req.appId = "YOUR_WX_APP_ID";
		req.partnerId = "YOUR_WX_PARTNER_ID";
		req.prepayId = result.prepayId;
		req.nonceStr = nonceStr;
		req.timeStamp = String.valueOf(timeStamp);
		req.packageValue = "Sign=Wxpay";

		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("appkey", "YOUR_WX_APP_KEY"));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genSign(signParams);

		Log.d("d", "调起支付的package串：" + req.packageValue);
		api.sendReq(req);
	}

	/**
	 * 生成package
	 */
	private String genPackage(List<NameValuePair> params) {
		// Signature text is every pair as "name=value&" with raw values, then "key=" and the
		// partner key; for [a=1, b=2] that is "a=1&b=2&key=" plus the key. The uppercase MD5 of
		// that text is appended as "&sign=" to the URL-encoded pairs, so the signed values differ
		// from the sent text whenever encoding changes them.
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WX_PARTNER_KEY"); // 注意：不能hardcode在客户端，建议genPackage这个过程都由服务器端完成

		String packageSign = MD5.getMessageDigest(sb.toString().getBytes())
				.toUpperCase();
		return URLEncodedUtils.format(params, "utf-8") + "&sign=" + packageSign;
	}

	/**
	 * First step of the WeChat chain: fetches an access token in the background with a progress
	 * dialog showing. Only an ERR_OK result starts GetPrepayIdTask; any other result ends the
	 * chain without a message.
	 */
	private class GetAccessTokenTask extends
			AsyncTask<Void, Void, GetAccessTokenResult> {
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(NewPayWayActivity.this,
					getString(R.string.app_tip), getString(R.string.loading));
		}

		@Override
		protected void onPostExecute(GetAccessTokenResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			if (result.localRetCode == LocalRetCode.ERR_OK) {
				GetPrepayIdTask getPrepayId = new GetPrepayIdTask(
						result.accessToken);
				getPrepayId.execute();
			}
		}

		@Override
		protected GetAccessTokenResult doInBackground(Void... params) {
			String url = String
					.format("https://api.weixin.qq.com/cgi-bin/token?grant_type=client_credential&appid=%s&secret=%s",
							"YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET");

			GetAccessTokenResult result = new GetAccessTokenResult();

			byte[] buf = Util.httpGet(url);
			// A null or empty reply becomes ERR_HTTP without parsing.
			if (buf == null || buf.length == 0) {
				result.localRetCode = LocalRetCode.ERR_HTTP;
				return result;
			}
			// Decoded with the platform default charset.
			String content = new String(buf);
			result.parseFrom(content);
			return result;
		}
	}

	/**
	 * Parsed token reply. localRetCode stays ERR_OTHER until parseFrom runs.
	 */
	private static class GetAccessTokenResult {

		private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetAccessTokenResult";

		public String accessToken;
		public int expiresIn; // accessToken的有效期
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		public int errCode;
		public String errMsg;

		/**
		 * ERR_OK needs both "access_token" and an integer "expires_in"; if "expires_in" is
		 * missing, getInt throws and the catch sets ERR_JSON even though accessToken was already
		 * stored. Replies without a token fill errCode and errMsg.
		 */
		public void parseFrom(String content) {

			if (content == null || content.length() <= 0) {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = LocalRetCode.ERR_JSON;
				return;
			}

			try {
				JSONObject json = new JSONObject(content);
				if (json.has("access_token")) { // success case
					accessToken = json.getString("access_token");
					expiresIn = json.getInt("expires_in");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");
					localRetCode = LocalRetCode.ERR_JSON;
				}

			} catch (Exception e) {
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	/*
	 * 获取prepay_id
	 */
	private class GetPrepayIdTask extends
			AsyncTask<Void, Void, GetPrepayIdResult> {

		private ProgressDialog dialog;
		private String accessToken;

		/**
		 * Holds the token from GetAccessTokenTask for the prepay URL.
		 */
		public GetPrepayIdTask(String accessToken) {
			this.accessToken = accessToken;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(NewPayWayActivity.this,
					getString(R.string.app_tip), getString(R.string.loading));
		}

		@Override
		protected void onPostExecute(GetPrepayIdResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only a parsed prepay id leads to sendPayReq; other results just close the dialog.
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				sendPayReq(result);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected GetPrepayIdResult doInBackground(Void... params) {
			String url = String
					.format("https://api.weixin.qq.com/pay/genprepay?access_token=%s",
							accessToken);
			// Runs on the background thread and reads strActualPay and mStrTaskId; a null result
			// from genProductArgs is passed on to Util.httpPost unchanged.
			String entity = genProductArgs();

			byte[] buf = Util.httpPost(url, entity);
			GetPrepayIdResult result = new GetPrepayIdResult();
			if (buf == null || buf.length == 0) {
				result.localRetCode = LocalRetCode.ERR_HTTP;
				return result;
			}

			String content = new String(buf);
			result.parseFrom(content);
			return result;
		}
	}

	/**
	 * Parsed prepay reply; localRetCode stays ERR_OTHER until parseFrom runs.
	 */
	private static class GetPrepayIdResult {

		private static final String TAG = "MicroMsg.SDKSample.PayActivity.GetPrepayIdResult";

		public String prepayId;
		public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		public int errCode;
		public String errMsg;

		public void parseFrom(String content) {

			if (content == null || content.length() <= 0) {
				Log.e(TAG, "parseFrom fail, content is null");
				localRetCode = LocalRetCode.ERR_JSON;
				return;
			}

			try {
				JSONObject json = new JSONObject(content);
				// "errcode" and "errmsg" are read after this branch, so a reply that has
				// "prepayid" but lacks either key throws, and the catch turns the result into
				// ERR_JSON.
				if (json.has("prepayid")) { // success case
					prepayId = json.getString("prepayid");
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					localRetCode = LocalRetCode.ERR_JSON;
				}

				errCode = json.getInt("errcode");
				errMsg = json.getString("errmsg");

			} catch (Exception e) {
				localRetCode = LocalRetCode.ERR_JSON;
			}
		}
	}

	/**
	 * Outcome of a background step: ERR_OK on success, ERR_HTTP for an empty reply, ERR_JSON for
	 * an unusable one, ERR_OTHER before parsing.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_JSON, ERR_OTHER
	}

	/**
	 * Called by couponListAdapter when a row is picked, with the row's JSONObject as obj[0].
	 * "jianzhijine" takes the payable amount straight from COUPON_FEE_AT; "dikoujine" subtracts
	 * COUPON_FEE from mFPrepayTotal, so a 100 total with fee 30 gives "70.0". Any other type
	 * leaves every field unchanged.
	 */
	public class SelectBackCall extends BackCall {

		@Override
		public void deal(int which, Object... obj) {
			mSelectCoupon = (JSONObject) obj[0];
			try {
				if ("jianzhijine".equals(mSelectCoupon.getString("COUPON_TYPE"))) {
					mSCouponCode = mSelectCoupon.getString("COUPON_CODE");
					mSCouponType = "jianzhijine";
					strActualPay = mSelectCoupon.getString("COUPON_FEE_AT");
					// Zero or less shows "￥0", which makes createOrder's success handler skip
					// payment.
					if (Float.parseFloat(strActualPay) <= 0) {
						total_pay.setText("￥0");
					} else {
						total_pay.setText("￥" + Utils.subZeroAndDot(strActualPay));
					}
					

				} else if ("dikoujine".equals(mSelectCoupon
						.getString("COUPON_TYPE"))) {
					// The code is stored before the fee is parsed, so a bad COUPON_FEE still
					// changes mSCouponCode while strActualPay and the label keep their old values.
					mSCouponCode = mSelectCoupon.getString("COUPON_CODE");
					mSCouponType = "dikoujine";
					String strCouponFee = mSelectCoupon
							.getString("COUPON_FEE");
					Float fCouponFee = Float.parseFloat(strCouponFee);
					Float fTotal = mFPrepayTotal - fCouponFee;
					strActualPay = fTotal.toString();
					if (Float.parseFloat(strActualPay) <= 0) {
						total_pay.setText("￥0");
					} else {
						total_pay.setText("￥" + Utils.subZeroAndDot(strActualPay));
					}
			} else if ("dikoujine".equals(mSelectCoupon.getString("COUPON_TYPE"))) {
					mSCouponCode = "";
					String strCouponFee = mSelectCoupon.getString("COUPON_FEE");
					
					if ("0".equals(strCouponFee)) {
						mSCouponType = "";
					}
				}
			} catch (NumberFormatException e) {
				// Parse errors are only logged; whatever fields were set before the error keep
				// their new values.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
