/*
 * Store detail screen: reads the store id SID from the launching intent and requests the store's
 * details over SOAP. On response code 0 it fills the header views, collects the high-resolution
 * image URLs, records the phone number and favourite state, and builds three tab fragments that
 * are handed the raw details JSON. Until that response arrives, detailJsonObject, tel and
 * imageUrlHD are empty or null and isCollection is false, so the click handlers check them before
 * acting. The favourite icon sends either an add or a remove request according to isCollection,
 * and each updates the flag and icon only on code 0. All requests share one loading dialog, shown
 * in onStart and dismissed in onFailure and onFinish.
 */
package com.almefen.mycollect;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.R;
import com.almefen.adapter.carwash.FragmentTabAdapter;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.merchant.location.RoutePlanActivity;
import com.almefen.show.images.ShowImageDetailsActivity;
import com.almefen.ui.EvaluateListFragment;
import com.almefen.ui.ServiceListFragment;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoresDetailsActivity extends FragmentActivity {
	private ImageView merchant_logo;
	// 商户名称
	private TextView merchant_name;
	// 评分
	private TextView low_price;
	// 成交量
	private TextView distance;
	private RatingBar grade_rb;
	// 店家地址
	private TextView address_cp;
	// 营业时间
	private TextView srv_time;
	// 图集张数
	private TextView tv_images_count;
	// 拨打店家电话
	private ImageView call_merchant;
	// 返回
	private LinearLayout title_left;
	// 地址
	private LinearLayout ll_address;
	//收藏
	private ImageView collection_iv;
	private LinearLayout ll_phone;

	// 商铺详情（数据源）
	private JSONObject detailJsonObject;

	// 加载框
	private Dialog loading;
	// SOAP工具类
	private AbSoapUtil mAbSoapUtil;
	// Activity上下文对象
	private Context mContext;
	// Activity 传递的值
	private Bundle bData;

	/**
	 * Empty until details load; the phone handlers check it with TextUtils.isEmpty before offering
	 * to call.
	 */
	private String tel;

	private RadioGroup rp_gather;
	private RadioButton rb_evaluate;
	// Fragment、
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 传递给Fragment的值
	private Bundle transmitData;
	//高清图集合
	private ArrayList<String> imageUrlHD = new ArrayList<>();

	/**
	 * Store id from the intent extras; sent as ID in every request body built here.
	 */
	private String sid;
	// 是否收藏
	private boolean isCollection = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		setContentView(R.layout.stores_details_activity);
		mContext = this;

		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		// The activity must be started with extras holding SID; with no extras bData is null and
		// the next line throws a NullPointerException.
		bData = getIntent().getExtras();
		sid = bData.getString("SID");

		initWidget();
		// 获取商家详情
		getMerchantDetail("appProvInfo", requestBody());
	}

	private void initWidget() {
		ll_phone = (LinearLayout)findViewById(R.id.ll_phone);
		// Created before any request is sent, because the onStart callback of every SOAP listener
		// here shows this dialog.
		loading = DialogUtil.showLoadingDialog(mContext);

		merchant_name = (TextView) findViewById(R.id.merchant_name);
		low_price = (TextView) findViewById(R.id.low_price);
		distance = (TextView) findViewById(R.id.distance);
		address_cp = (TextView) findViewById(R.id.address_cp);
		tv_images_count = (TextView) findViewById(R.id.tv_images_count);
		srv_time = (TextView) findViewById(R.id.srv_time);
		grade_rb = (RatingBar) findViewById(R.id.grade_rb);
		title_left = (LinearLayout) findViewById(R.id.title_left);
		merchant_logo = (ImageView) findViewById(R.id.merchant_logo);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		rp_gather = (RadioGroup) findViewById(R.id.rp_gather);
		rb_evaluate = (RadioButton) findViewById(R.id.rb_evaluate);
		collection_iv = (ImageView) findViewById(R.id.collection_iv);
		call_merchant = (ImageView)findViewById(R.id.call_merchant);

		MyOnClickListener listener = new MyOnClickListener();
		title_left.setOnClickListener(listener);
		ll_address.setOnClickListener(listener);
		merchant_logo.setOnClickListener(listener);
		collection_iv.setOnClickListener(listener);
		call_merchant.setOnClickListener(listener);
		ll_phone.setOnClickListener(listener);
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_left:
				StoresDetailsActivity.this.finish();
				break;
			case R.id.collection_iv:
				// isCollection starts from IS_FAV in the details and is flipped by the two
				// favourite requests, so a tap sends the opposite of the current state; before
				// details load it is false, so a tap tries to add.
				if (isCollection) {
					//取消收藏
					requestCustomerRemoveFav("customerRemoveFav", requestBody(sid));
				}else{
					//收藏
					collectionMerchant(collectionRequestBody(sid));
				}
				break;
			case R.id.merchant_logo:
				// imageUrlHD is filled only from IMGS in initData, so the logo opens the gallery
				// only after a response with at least one image.
				if (imageUrlHD != null && imageUrlHD.size() != 0) {
					Intent intent = new Intent(mContext,
							ShowImageDetailsActivity.class);
					intent.putStringArrayListExtra("imageUrlHD", imageUrlHD);
					startActivity(intent);
					StoresDetailsActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			case R.id.ll_address:
				// detailJsonObject is null until details have loaded successfully, so tapping the
				// address before then does nothing.
				if (detailJsonObject != null) {
					Intent it_routePlan = new Intent(mContext,RoutePlanActivity.class);
					it_routePlan.putExtra("jsonObject", detailJsonObject.toString());
					startActivity(it_routePlan);
					StoresDetailsActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
				break;
			// The call icon and the phone row fall through to the same handler.
			case R.id.call_merchant:		
			case R.id.ll_phone:
				if (!TextUtils.isEmpty(tel)) {
					CustomDialog.showHintDialog(mContext, true, "拨打电话", tel,
							getResources().getString(R.string.cancel),
							getResources().getString(R.string.call),
							new CustomDialogButtonClickListener() {
								@Override
								public void rightButtonOnClickListener(Dialog mDialog) {
									mDialog.dismiss();
									// ACTION_CALL places the call directly instead of opening the
									// dialer, which requires the CALL_PHONE permission.
									Intent intent = new Intent(Intent.ACTION_CALL,
											Uri.parse("tel:" + tel));
									startActivity(intent);
								}

								@Override
								public void leftButtonOnClickListener(Dialog mDialog) {
									mDialog.dismiss();
								}
							});
				} else {
					Toast.makeText(mContext, "此商户未添加电话信息", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Body for the detail request: customer id, store id and a fixed TYPE, with no token, unlike
	 * the favourite bodies; if building the JSON fails, the empty string is returned.
	 */
	private String requestBody() {
		String requestBodyParams = "";
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonData.put("ID", sid);
			jsonData.put("TYPE", "baoyang");
			requestBodyParams = jsonData.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBodyParams;
	}

	// 获取商户的信息
	private void getMerchantDetail(String getDataType, String requestBody) {

		// 初始化SOAP参数
		AbSoapParams mAbSoapParams = new AbSoapParams();
		// arg0 names the server operation and arg1 carries the JSON body; all three requests in
		// this class call the same SOAP method, call, with this pair.
		mAbSoapParams.put("arg0", getDataType);
		mAbSoapParams.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		Log.e("arg1+++++++++++", requestBody);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				mAbSoapParams, new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// getInt throws if code is missing, which lands in the catch; then
							// neither initData nor the dismiss below runs, and only onFailure or
							// onFinish can close the dialog.
							int code = jsonObject.getInt("code");
							// A nonzero code leaves every view as the layout set it, and
							// detailJsonObject stays null.
							if (code == 0) {
								detailJsonObject = jsonObject
										.getJSONObject("details");
								initData();
							}
							loading.dismiss();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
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
				});
	}

	/**
	 * Fills the views from detailJsonObject using opt getters, so missing keys give empty text or
	 * zero instead of throwing.
	 */
	private void initData() {
		// 图片
		JSONArray jsonArray = detailJsonObject.optJSONArray("IMGS");
		// 判断图片集合是否为空
		if (jsonArray != null && jsonArray.length() != 0) {
			// 添加高清图集合
			for (int i = 0; i < jsonArray.length(); i++) {
				// Each IMGS entry is read as an object holding an IMG URL; an entry without IMG
				// adds an empty string, so the list has one item per array entry.
				imageUrlHD.add(jsonArray.optJSONObject(i).optString("IMG", ""));		
			}
		}
		//判断商户是否收藏
		if("yes".equals(detailJsonObject.optString("IS_FAV", ""))){
			// Only the exact string yes marks the store as a favourite; any other value or a
			// missing IS_FAV clears the flag and shows the plain icon.
			isCollection = true;
			collection_iv.setImageResource(R.drawable.rating_bar_bac);
		}else{
			isCollection = false;
			collection_iv.setImageResource(R.drawable.collection_icon);
		}

		// The numeric fields that follow use 0 as their default; e.g. a REVIEW_POINT of 4.5 sets
		// the rating bar to 4.5 and the score text to 4.5 followed by 分, while a missing
		// SOLD_TOTAL shows a count of 0.
		merchant_name.setText(detailJsonObject.optString("PROV_NAME_SUM", ""));
		// 星级评分，缺失或无法解析时为0
		grade_rb.setRating((float) detailJsonObject.optDouble(
				"REVIEW_POINT", 0));
		// 评分
		low_price.setText(detailJsonObject.optString("REVIEW_POINT", "") + "分");
		// 商户成交量
		distance.setText("成交：" + detailJsonObject.optInt("SOLD_TOTAL", 0) + "单");
		// 加载logo
		ImageLoader.getInstance().displayImage(
				detailJsonObject.optString("PATH", ""), merchant_logo);
		// 图集张数
		tv_images_count.setText(detailJsonObject.optInt("IMG_COUNT", 0) + "张");
		// 地址
		address_cp.setText(detailJsonObject.optString("ADDR", ""));
		// 营业时间
		srv_time.setText("营业时间 " + detailJsonObject.optString("SRV_TIME", ""));
		// 评论个数
		rb_evaluate.setText("评价（"
				+ detailJsonObject.optInt("REVIEW_COUNT", 0) + "）");
		// 电话
		tel = detailJsonObject.optString("TEL", "");

		// The three fragments are given to FragmentTabAdapter together with rp_gather, the
		// tab_content container and transmitData.
		fragments.add(new StoresDetaileFragment());
		fragments.add(new EvaluateListFragment());
		fragments.add(new ServiceListFragment());

		// Fragment切换适配器
		transmitData = new Bundle();
		// The full details JSON goes under JsonObject, the key StoresDetaileFragment reads from
		// its arguments.
		transmitData.putString("JsonObject", detailJsonObject.toString());
		// SID here is taken from the response, not from the sid field read from the intent, and is
		// empty if the details lack it.
		transmitData.putString("SID", detailJsonObject.optString("SID", ""));
		FragmentTabAdapter tabAdapter = new FragmentTabAdapter(this, fragments,
				R.id.tab_content, rp_gather, transmitData);
		tabAdapter
				.setOnRgsExtraCheckedChangedListener(new FragmentTabAdapter.OnRgsExtraCheckedChangedListener() {

					@Override
					public void OnRgsExtraCheckedChanged(RadioGroup radioGroup,
							int checkedId, int index) {
						// The extra listener only prints the index of the newly checked tab.
						System.out.println("Extra---- " + index
								+ " checked!!! ");
					}
				});
	}
	
	/**
	 * Body for both favourite requests: the same keys as requestBody() plus the user token;
	 * returns an empty string if building the JSON fails.
	 */
	private String requestBody(String sid) {
		String requestBodyParams = "";
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonData.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonData.put("TYPE", "baoyang");
			//商户ID
			jsonData.put("ID", sid);
			requestBodyParams = jsonData.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBodyParams;
	}
	
	// 取消收藏商户
	public void requestCustomerRemoveFav(String getDataType, String requestBody) {
		Log.e("getDataType+++", getDataType);
		// 初始化SOAP参数
		AbSoapParams mAbSoapParams = new AbSoapParams();
		mAbSoapParams.put("arg0", getDataType);
		mAbSoapParams.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				mAbSoapParams, new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							// optInt defaults to 1, so a reply without code counts as a failure
							// instead of throwing; only a reply that is not valid JSON reaches the
							// catch.
							int code = new JSONObject(content).optInt("code", 1);
							if (code == 0) {
								isCollection = false;
								collection_iv.setImageResource(R.drawable.collection_icon);
								Toast.makeText(mContext, "删除成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "删除失败",
										Toast.LENGTH_SHORT).show();
							}
							loading.dismiss();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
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
				});
	}
	

	// 收藏商户的请求参数
	private String collectionRequestBody(String sid) {
		// Builds the same keys as requestBody(String): customer id, token, fixed TYPE and the
		// store id.
		String requestBodyParams = "";
		try {
			JSONObject jsonData = new JSONObject();
			jsonData.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonData.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonData.put("TYPE", "baoyang");
			// 商户ID
			jsonData.put("ID", sid);
			requestBodyParams = jsonData.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBodyParams;
	}

	// 收藏商户
	private void collectionMerchant(String requestBody) {
		// 初始化SOAP参数
		AbSoapParams mAbSoapParams = new AbSoapParams();
		// The operation name is fixed here, whereas the removal request receives it as a
		// parameter.
		mAbSoapParams.put("arg0", "customerAddFav");
		mAbSoapParams.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				mAbSoapParams, new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject jsonObject = new JSONObject(content);
							// code is read with getInt here, so a reply without it throws into the
							// catch and no toast appears; otherwise the toast shows the server's
							// message on both success and failure.
							int code = jsonObject.getInt("code");
							if (code == 0) {
								// Dismissed only in this branch; on a nonzero code the dialog is
								// left to onFailure or onFinish.
								loading.dismiss();
								isCollection = true;
								collection_iv.setImageResource(R.drawable.rating_bar_bac);
								Toast.makeText(mContext,
										jsonObject.optString("message", ""),
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext,
										jsonObject.optString("message", ""),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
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
				});
	}

}
