/*
 * Shows one maintenance merchant's detail page and starts its purchase. onCreate runs initView,
 * which binds views and reads the intent extras. initView also turns the "jsonobject" and "boby"
 * extras into a displayed total (mFPrepayTotal) and a compact product JSON string (mStrPduSid).
 * getMerchantDetail then asks the SOAP service for the merchant's details, fills the header views
 * and collects gallery URLs. After that, loadFragmentData attaches three tab fragments. Taps are
 * routed through onClick: favourites toggle via the isCollection flag and two SOAP operations, the
 * call buttons dial mStrTel, and buy_now packs the shared fields into a Bundle for a payment
 * screen.
 */
package com.almefen.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.pellevel.PellevelTools;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.adapter.carwash.FragmentTabAdapter;
import com.almefen.flash.sale.FlashSaleActivity;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.merchant.location.RoutePlanActivity;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保养商户详情
 */
public class MerchantDetailKeepupF extends FragmentActivity implements OnClickListener {
	private RadioButton rb_details;//商品
	private RadioButton rb_evaluate;//评价
	/**
	 * Set from TEL in the detail response; while it is empty or null, both call buttons show a
	 * toast instead of the dial dialog.
	 */
	private String mStrTel;//商户电话

	
	LinearLayout ll_address;
	private TextView buy_now;//立即购买
	private TextView total_price; // 总价
	private TextView cost_price; // 成本价
	private TextView img_count;//图片数量
	private TextView hour_free;//小时费
	

	private RatingBar grade_rb;//评分

	private TextView address_cp;//商户地址
	private TextView srv_time;//商户服务时间
	private TextView review_poiint;//点评分数
	private TextView merchant_name;//商户名称
	private TextView sold_total;//销量

	private ScrollView sc_view;

	private Dialog dialogInfo;//Loading对话框
	/**
	 * One instance serves every request here; each request method calls setDotNet(false) before
	 * call.
	 */
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	private LinearLayout time_phone;

	private ImageView merchant_logo;//商户logo

	private ImageView collection_iv;
	
	/**
	 * Source of the stored customer id and token; those decide the CUST_ID sent and whether the
	 * favourite tap needs a login first.
	 */
	private DataConfig dConfig;
	private RadioGroup rp_gather;
	
	private String mStrCarType;
	private String mStrCarId;
	private String mStrCarUuid;
	private String mStrCarYear;
	private String mStrCarMonth;
	
	private String reviewCount;//评论数量
	private String mPuuid; //定制商UUID
	/**
	 * PROV_PROMISE from the detail response; buy_now splits it with Utils.getStringDo to choose
	 * the payment screen.
	 */
	private String mPromiseType;
	
	/**
	 * Raw "jsonobject" extra; initView reads LOW_PRICE from it and the address row forwards it
	 * unchanged to RoutePlanActivity.
	 */
	String intentJsonobject;
	/**
	 * JSON array text built in initView from boby's LIST; it is sent as "mStrPduSid" in the
	 * purchase bundle.
	 */
	private String mStrPduSid;
	private String strPduSid;
	/**
	 * The "details" object of the last successful detail response; it stays null until then, so
	 * loadFragmentData can only run after it is set.
	 */
	private JSONObject detailJsonObject;
	
	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image ;
	private TextView tv_hint_text ;
	private Button btn_reload;
	
	/**
	 * Raw "boby" extra holding PREPAT_TOTAL and a LIST of products; initView parses it, and
	 * buy_now parses it again to count LIST entries.
	 */
	String boby ;
	
	private JSONArray mJArrayMa;//本预售券支持门店列表
	
	/**
	 * Merchant id from the "SID" extra; it is sent as ID or PROV_SID in each request and put in
	 * the fragment and purchase bundles.
	 */
	private String mStrSid;
	Bundle bData;
	private String mStrMa;
	private String mStrTaskId;
	private String mStrLogoId ;
	private JSONArray mImgsArray;
	/**
	 * Filled from the IMGS array of the detail response; tapping the logo opens the gallery only
	 * when this list has at least one entry.
	 */
	private ArrayList<String> imageUrlHD = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before getMerchantDetail: the request reads mStrSid and dConfig, and
		// its callbacks use dialogInfo and the views bound there.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_merchant_detail_keepup);
		initView();
		getMerchantDetail();
	}

	/**
	 * Closes the page with the same slide animation as the title-bar back button.
	 */
	private void goBack() {
		this.finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean rst = false;
		// Returning true consumes the back key, so the default back handling does not finish the
		// activity a second time; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			rst = true;
		} else {
			rst = super.onKeyUp(keyCode, event);
		}
		return rst;
	}
	
	/**
	 * loadFragmentData fills it with the combo, evaluation and service fragments, in that order,
	 * and hands it to FragmentTabAdapter with rp_gather.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();
	
	Float mFVisitPrice = 0f;
	int mProductCount = 0; //商品数量
	
	/**
	 * 初始化界面
	 */
	private void initView() {
		dConfig = new DataConfig(this);
		time_phone = (LinearLayout) findViewById(R.id.time_phone);
		time_phone.setOnClickListener(this);

		grade_rb = (RatingBar) findViewById(R.id.grade_rb);

		rb_details = (RadioButton) findViewById(R.id.rb_details);
		rb_evaluate = (RadioButton) findViewById(R.id.rb_evaluate);
		
		sc_view = (ScrollView) findViewById(R.id.sc_view);
		
		buy_now = (TextView) findViewById(R.id.buy_now);
		total_price = (TextView) findViewById(R.id.total_price);
		cost_price = (TextView) findViewById(R.id.cost_price);
		img_count = (TextView) findViewById(R.id.img_count);
		hour_free = (TextView) findViewById(R.id.hour_free);
		buy_now.setOnClickListener(this);
		
		address_cp = (TextView) findViewById(R.id.address_cp);
		srv_time = (TextView) findViewById(R.id.srv_time);
		review_poiint = (TextView) findViewById(R.id.review_poiint);
		sold_total = (TextView) findViewById(R.id.sold_total);
		merchant_name = (TextView) findViewById(R.id.merchant_name);
		merchant_logo = (ImageView) findViewById(R.id.merchant_logo);
		merchant_logo.setOnClickListener(this);
		merchant_logo.setFocusable(true);
		merchant_logo.setFocusableInTouchMode(true);
		merchant_logo.requestFocus();
		
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		findViewById(R.id.call_merchant).setOnClickListener(this);
		collection_iv = (ImageView) this.findViewById(R.id.collection_iv);
		collection_iv.setOnClickListener(this);
		findViewById(R.id.title_left).setOnClickListener(this);
		ll_address.setOnClickListener(this);
		// Created here but not shown; the SOAP listeners' onStart and onFinish show and dismiss
		// it.
		dialogInfo = DialogUtil.showLoadingDialog(this);
	    // Kept as a field because loadFragmentData later adds SID and JsonObject to this same
	    // bundle for the tab fragments.
	    bData = this.getIntent().getExtras();
		if(bData != null){
		    intentJsonobject = bData.getString("jsonobject");
		    mStrSid = bData.getString("SID");
		    mStrMa = bData.getString("ma");
		    mStrCarType = bData.getString("mStrCarType");
		    mStrCarId = bData.getString("mStrCarId");
		    mStrCarUuid = bData.getString("mStrCarUuid");
		    mStrCarYear = bData.getString("mStrCarYear");
		    mStrCarMonth = bData.getString("mStrCarMonth");
		    boby = bData.getString("boby");
		}
		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
	    btn_reload = (Button) findViewById(R.id.btn_reload);
	    
	    // Hides both hint layouts, then sends the detail request again; the timeout layout becomes
	    // visible in onFailure on a connection exception.
	    btn_reload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				getMerchantDetail();
			}
		});
		rp_gather = (RadioGroup) this.findViewById(R.id.rp_gather);
		JSONObject jsonObject;
		try {
			// Example: LOW_PRICE "120" and PREPAT_TOTAL 80 give hour_free "￥120" and total_price
			// "¥200". optInt coerces numeric strings, truncates decimals ("99.5" becomes 99) and
			// uses 0 for a missing field.
			jsonObject = new JSONObject(intentJsonobject);
			hour_free.setText("￥"+jsonObject.optString("LOW_PRICE"));
			JSONObject object = new JSONObject(boby);
			mFPrepayTotal = object.optInt("PREPAT_TOTAL",0) + jsonObject.optInt("LOW_PRICE",0);
			total_price.setText("¥"+mFPrepayTotal);
			
			// Keeps only what the order needs: each LIST entry becomes {MA (taken from MA_SID),
			// PDU_ID, BOMS}, and each BOM keeps PRICE_ID, UNIT_COUNT and, if present, COMBO.
			JSONArray array = new JSONArray();
			JSONArray jarray = object.optJSONArray("LIST");
			// LIST and every BOMS array must be present: optJSONArray returns null when a key is
			// absent, and only JSONException is caught here.
			for (int i = 0; i < jarray.length(); i++) {
				JSONObject jsonObject2 = jarray.optJSONObject(i);
				JSONObject object8 = new JSONObject();
				object8.put("MA", jsonObject2.optString("MA_SID"));
				object8.put("PDU_ID", jsonObject2.optString("PDU_ID"));
				
				JSONArray array2 = new JSONArray();
				JSONArray jsonArray = jsonObject2.optJSONArray("BOMS");
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject boms = jsonArray.optJSONObject(j);
					JSONObject object9 = new JSONObject();
					object9.put("PRICE_ID", boms.optString("PRICE_ID"));
					object9.put("UNIT_COUNT", boms.optString("UNIT_COUNT"));
					JSONArray array5 = boms.optJSONArray("COMBO");
					if(array5 != null){
						// COMBO is stored as its JSON text, not as a nested array, so whoever
						// reads mStrPduSid has to parse that string again.
						object9.put("COMBO", array5.toString());
					}
					array2.put(object9);
				}
				
				object8.put("BOMS", array2);
				array.put(object8);
			}
			mStrPduSid = array.toString();
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	private void loadFragmentData(){
		
		// When the activity started without extras, bData is null, so a fresh bundle is created
		// here for the fragments.
		if (bData == null) {
			bData = new Bundle();
		}
		bData.putString("SID", mStrSid);
		// Requires detailJsonObject; the only caller is the success path of getMerchantDetail,
		// right after the field is assigned.
		bData.putString("JsonObject", detailJsonObject.toString());
		
		fragments.add(new CombListFragment());
		fragments.add(new EvaluateListFragment());
		fragments.add(new ServiceListFragment());
		new FragmentTabAdapter(this, fragments, R.id.tab_content, rp_gather,bData);
	}
	
	/**
	 * 获取商户详情信息
	 */
	private void getMerchantDetail() {

		// Builds the appProvInfo request and fills the page from its reply; onStart shows the
		// loading dialog and onFinish dismisses it.
		JSONObject object = new JSONObject();
		try {
			
			// When a customer id is stored, the request carries Constants.CUST_ID; otherwise
			// CUST_ID is an empty string.
			if(!StringUtils.isEmpty(dConfig.getCustId())){
				object.put("CUST_ID", Constants.CUST_ID);
			}else{
				object.put("CUST_ID", "");
			}
			object.put("ID", mStrSid);
			object.put("TYPE","baoyang");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		// Every request in this class uses the same pattern: the operation name goes in arg0 and
		// the JSON payload in arg1 of the single "call" method.
		params.put("arg0", "appProvInfo");
		params.put("arg1", object.toString());
		mAbSoapUtil.setDotNet(false);
		Log.d("arg1+++++++++++",object.toString().toString());
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// Any code other than 0 leaves the page unchanged; only onFinish then
							// dismisses the dialog.
							int RETURN_CODE = jsonObject.getInt("code");
							
							if (RETURN_CODE == 0) {

								dialogInfo.dismiss();
								JSONObject details = jsonObject
										.getJSONObject("details");
								detailJsonObject = details;
								// getString throws when a key is missing, so one absent field
								// skips every later view update as well as loadFragmentData.
								String REVIEW_POINT = details.getString("REVIEW_POINT");
								String ADDR = details.getString("ADDR");
								String PROV_NAME_SUM = details.getString("PROV_NAME_SUM");
								String SRV_TIME = details.getString("SRV_TIME");
								String SOLD_TOTAL = details.getString("SOLD_TOTAL");
								mPromiseType = details.getString("PROV_PROMISE");

								review_poiint.setText(REVIEW_POINT + "分");
								mStrTel = details.getString("TEL");
								String IS_FAV = details.getString("IS_FAV");
								
								// "yes" shows the filled icon and sets isCollection, so the next
								// tap on it sends the remove request instead of the add request.
								if("yes".equals(IS_FAV)){
									collection_iv.setImageDrawable(getResources().getDrawable(R.drawable.rating_bar_bac));

									isCollection = true;
								}
								reviewCount = details.getString("REVIEW_COUNT");
								// The tab label gains a count only when REVIEW_COUNT is a number
								// above zero.
								try {
									if(Integer.parseInt(reviewCount)>0){
										rb_evaluate.setText("评论("+reviewCount+")");
									}
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								String PATH = details.getString("PATH");
								String IMG_COUNT = details.getString("IMG_COUNT");
								// getJSONArray throws when IMGS is absent; an entry without IMG
								// adds an empty string to the gallery list.
								mImgsArray = details.getJSONArray("IMGS");
								if(mImgsArray != null && mImgsArray.length() != 0){
									for (int i = 0; i < mImgsArray.length(); i++) {
										imageUrlHD.add(mImgsArray.optJSONObject(i).optString("IMG",""));
									}
								}
								if (!StringUtils.isEmpty(REVIEW_POINT)) {
									review_poiint.setText(REVIEW_POINT + "分");
									// A non-numeric REVIEW_POINT leaves the rating bar as it is.
									// The "分" label is set again here only for non-empty values.
									try {
										grade_rb.setRating(Float.parseFloat(REVIEW_POINT));
									} catch (NumberFormatException e) {
										e.printStackTrace();
									}
								}

								img_count.setText(IMG_COUNT+"张");
								merchant_name.setText(PROV_NAME_SUM);
								sold_total.setText("成交：" + SOLD_TOTAL+ "单");
								address_cp.setText(ADDR);
								// Example: SRV_TIME "8:00-18:00" is shown as "营业时间" and the time,
								// separated by a carriage return.
								srv_time.setText("营业时间\r" + SRV_TIME);
								
								
								//LOGO
								PellevelTools.setImageView(PATH,        
			                        	merchant_logo, R.drawable.loading_empty_square);
								
								// Tabs are attached only after every field above parsed, so the
								// fragments always receive a filled JsonObject.
								loadFragmentData();
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Log.e("ErrorreturnData+++++++++++++++", content);
						// A connection exception shows the timeout layout, which holds the reload
						// button; any other failure text is shown as a toast with both hint
						// layouts hidden.
						if(AbAppConfig.CONNECT_EXCEPTION.equals(content)){
							dialogInfo.dismiss();
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							AbToastUtil.showToast(MerchantDetailKeepupF.this,content);
						}
					}
					
					@Override
					public void onStart() {
						dialogInfo.show();
					}
					
					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}
				});
	}

	/*
	 * 判断是否有优惠券
	 */
	private void JudgeCoupons(){
		// Sends a couponEleLTProvSale request with CUST_ID, TOKEN and PROV_SID for this merchant;
		// CUST_ID follows the same rule as in getMerchantDetail.
		JSONObject jsonObject = new JSONObject();
		try {
			 if (!StringUtils.isEmpty(dConfig.getCustId())) {			
				jsonObject.put("CUST_ID", Constants.CUST_ID);
			}else {
				jsonObject.put("CUST_ID", "");
			}
			jsonObject.put("TOKEN", dConfig.getUserToken());
			jsonObject.put("PROV_SID", mStrSid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "couponEleLTProvSale");
		params.put("arg1", jsonObject.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++couponEleLTProvSale++++++++++++",
								content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							int RETURN_CODE = jsonObject.getInt("code");

							if (RETURN_CODE == 0) {
								JSONObject details = jsonObject
										.getJSONObject("details");
								String COUPON_NEW = details.optString("COUPON_NEW");
								if("yes".equals(COUPON_NEW)){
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

	/**
	 * Chooses which favourite request a tap sends. It becomes true after IS_FAV "yes" or a
	 * successful add, and false after a successful remove.
	 */
	private boolean isCollection = false;//是否收藏

	/**
	 * 取消收藏
	 */
	private void cancleCollectionMerchant() {

		// Unlike getMerchantDetail, this sends the stored customer id itself along with the token.
		JSONObject object = new JSONObject();
		try {
			object.put("CUST_ID", dConfig.getCustId());
			object.put("TOKEN", dConfig.getUserToken());
			object.put("TYPE","baoyang");
			object.put("ID", mStrSid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "customerRemoveFav");
		params.put("arg1", object.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							int RETURN_CODE = jsonObject.getInt("code");
							// Code 0 switches to the empty icon and shows the server message. Code
							// 100 means the token expired: the user is sent to LoginActivity and
							// this page stays on the stack.
							if (RETURN_CODE == 0) {
								dialogInfo.dismiss();
								String rMessage = jsonObject.getString("message");
								collection_iv.setImageDrawable(getResources().getDrawable(R.drawable.collection_icon));
								AbToastUtil.showToast(MerchantDetailKeepupF.this, rMessage);
								isCollection = false;
							}else if (RETURN_CODE == 100) {
								dialogInfo.dismiss();
								Intent intent = new Intent();
								
								AbToastUtil.showToast(MerchantDetailKeepupF.this, "令牌失效,请重新登录");
	    						intent.setClass(MerchantDetailKeepupF.this, LoginActivity.class);
	    	    				startActivity(intent);
	    				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						dialogInfo.dismiss();
						Log.e("ErrorreturnData+++++++++++++++", content);
					}
					
					@Override
					public void onStart() {
						dialogInfo.show();
					}
					
					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}
				});

	}
	

	/**
	 * 收藏商户
	 */
	private void collectionMerchant() {

		// Mirror of cancleCollectionMerchant using customerAddFav; only a 0 code switches the icon
		// to filled and sets isCollection.
		JSONObject object = new JSONObject();
		try {
			object.put("CUST_ID", dConfig.getCustId());
			object.put("TOKEN", dConfig.getUserToken());
			object.put("TYPE","baoyang");
			object.put("ID", mStrSid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", "customerAddFav");
		params.put("arg1", object.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							int RETURN_CODE = jsonObject.getInt("code");
							if (RETURN_CODE == 0) {
									dialogInfo.dismiss();
									String rMessage = jsonObject.getString("message");
									collection_iv.setImageDrawable(getResources().getDrawable(R.drawable.rating_bar_bac));

									AbToastUtil.showToast(MerchantDetailKeepupF.this, rMessage);
									isCollection = true;
							} else if (RETURN_CODE == 100) {
								dialogInfo.dismiss();
								Intent intent = new Intent();
								
								AbToastUtil.showToast(MerchantDetailKeepupF.this, "令牌失效,请重新登录");
	    						intent.setClass(MerchantDetailKeepupF.this, LoginActivity.class);
	    	    				startActivity(intent);
	    				overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						dialogInfo.dismiss();
						Log.e("ErrorreturnData+++++++++++++++", content);
					}
					
					@Override
					public void onStart() {
						dialogInfo.show();
					}
					
					@Override
					public void onFinish() {
						dialogInfo.dismiss();
					}
				});

	}

	public interface MyOnClickListener {
		public void onClick( String fetchEnd);
	}

	/**
	 * Integer sum of PREPAT_TOTAL and LOW_PRICE from initView; buy_now widens it with putFloat.
	 */
	int mFPrepayTotal;

	/**
	 * 界面跳转
	 */
	@SuppressLint("NewApi") 
	@Override
	public void onClick(View v) {
		// Shared by the favourite branch, for the login screen, and by buy_now, which sets its
		// target class later.
		Intent intent = new Intent();
		
		switch (v.getId()) {
		
		case R.id.title_left:
			finish();
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
			break;
		case R.id.collection_iv:
				// An empty token means no login: the user gets a toast and LoginActivity instead
				// of a favourite request.
				if(!StringUtils.isEmpty(dConfig.getUserToken())){
					if(isCollection){
						cancleCollectionMerchant();
					} else {
						collectionMerchant();
					}
				}else {
					AbToastUtil.showToast(MerchantDetailKeepupF.this, "请登录");
					intent.setClass(MerchantDetailKeepupF.this, LoginActivity.class);
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			break;
		case R.id.merchant_logo:
				if(imageUrlHD != null && imageUrlHD.size() != 0){
					Intent intent1 = new Intent(this, ShowImageDetailsActivity.class);
					intent1.putStringArrayListExtra("imageUrlHD", imageUrlHD);
					startActivity(intent1);
					overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
				}
			break;
		case R.id.ll_address:

			// The route screen gets the same JSON text this page received, not the detail
			// response.
			Intent appLocation = new Intent(MerchantDetailKeepupF.this, RoutePlanActivity.class);
			appLocation.putExtra("jsonObject", intentJsonobject);
    		
    		startActivity(appLocation);
    		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			break;
		case R.id.call_merchant:
			if(!TextUtils.isEmpty(mStrTel)){
				// Confirms before dialling. ACTION_CALL places the call directly, which on Android
				// requires the CALL_PHONE permission.
				CustomDialog.showHintDialog(MerchantDetailKeepupF.this, true, "拨打电话", mStrTel, getResources().getString(R.string.cancel), getResources().getString(R.string.call), new CustomDialogButtonClickListener() {
					
					@Override
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mStrTel));
						startActivity(intent);
					}
					
					@Override
					public void leftButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
					}
				});
			}
			else
				Toast.makeText(MerchantDetailKeepupF.this, "此商户未添加电话信息", Toast.LENGTH_SHORT).show();
			break;
			
		case R.id.ll_favorable:
			
			Intent favorable = new Intent(MerchantDetailKeepupF.this, FlashSaleActivity.class);
			favorable.putExtra("prov_sid", mStrSid);
			startActivity(favorable);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			break;
		
		case R.id.buy_now:
			try {
				
				// boby is parsed again only to count its LIST entries for buyCount; a parse error
				// skips the navigation entirely.
				JSONObject object = new JSONObject(boby);
				Log.d("puuid+++++",mStrPduSid+"----"+mFPrepayTotal+"+++原价+++"+mFVisitPrice);
				
				Bundle bundle = new Bundle();
				bundle.putString("PROV_SID", mStrSid);//商户Sid
				bundle.putString("orderType", "baoyang");
				bundle.putString("mStrPduSid", mStrPduSid);
				bundle.putString("buyType", "ukM");
				bundle.putString("mStrSid", mStrSid);//商户Sid
				bundle.putFloat("mFPrepayTotal", mFPrepayTotal);
				bundle.putFloat("mFVisitPrice",mFVisitPrice);
				bundle.putInt("mProductCount",mProductCount);
				bundle.putString("mStrCarType",mStrCarType);
				bundle.putString("mStrCarId", mStrCarId);
				bundle.putString("mStrCarUuid", mStrCarUuid);
				bundle.putString("mStrCarYear", mStrCarYear);
				bundle.putString("mStrCarMonth", mStrCarMonth);
				bundle.putInt("buyCount", object.optJSONArray("LIST").length());
				bundle.putString("mStrTaskId", mStrTaskId);
				bundle.putString("SID", mStrSid);
				intent.putExtras(bundle);
				
				final HashMap spitHs;
				// Routing: an empty PROV_PROMISE goes to NewPayWayActivity. Otherwise the split
				// map is checked, and a "721" value goes to ChooseMethodActivity while anything
				// else goes to NewPayWayActivity.
				if(!TextUtils.isEmpty(mPromiseType)){
					spitHs = Utils.getStringDo(mPromiseType);
					// Reads keys 0 to size-1 and parses each value as an int. A non-numeric value
					// throws NumberFormatException, which the surrounding catch does not handle.
					for (int j = 0; j < spitHs.size(); j++) {
						int PROV_FUN = Integer.parseInt(spitHs.get(j).toString());
					}
					if(spitHs.containsValue("721")){
						intent.setClass(MerchantDetailKeepupF.this, ChooseMethodActivity.class);
						
						bundle.putString("PROV_SID", mStrSid);//商户Sid
						bundle.putString("orderType", "baoyang");
						bundle.putString("mStrPduSid", mStrPduSid);
						bundle.putString("buyType", "ukM");
						bundle.putString("mStrSid", mStrSid);//商户Sid
						bundle.putFloat("mFPrepayTotal", mFPrepayTotal);
						bundle.putFloat("mFVisitPrice",mFVisitPrice);
						bundle.putInt("mProductCount",mProductCount);
						bundle.putString("mStrCarType",mStrCarType);
						bundle.putString("mStrCarId", mStrCarId);
						bundle.putString("mStrCarUuid", mStrCarUuid);
						bundle.putString("mStrCarYear", mStrCarYear);
						bundle.putString("mStrCarMonth", mStrCarMonth);
						bundle.putInt("buyCount", object.optJSONArray("LIST").length());
						bundle.putString("mStrTaskId", mStrTaskId);
						bundle.putString("SID", mStrSid);
						intent.putExtras(bundle);
						
					}else{
						intent.setClass(MerchantDetailKeepupF.this, NewPayWayActivity.class);
					}
				}else{
					intent.setClass(MerchantDetailKeepupF.this, NewPayWayActivity.class);
				}
				startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.time_phone:
			// Same dial flow as call_merchant, reached from the service-time row.
			if(!TextUtils.isEmpty(mStrTel)){
				CustomDialog.showHintDialog(MerchantDetailKeepupF.this, true, "拨打电话", mStrTel, getResources().getString(R.string.cancel), getResources().getString(R.string.call), new CustomDialogButtonClickListener() {
					
					@Override
					public void rightButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mStrTel));
						startActivity(intent);
					}
					
					@Override
					public void leftButtonOnClickListener(Dialog dialog) {
						dialog.dismiss();
					}
				});
			}
			else
				Toast.makeText(MerchantDetailKeepupF.this, "此商户未添加电话信息", Toast.LENGTH_SHORT).show();
			break;
		}

	}

	
	
}
