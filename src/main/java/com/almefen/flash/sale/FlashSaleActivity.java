/*
 * Shows a flash-sale coupon list fetched over SOAP in an always-expanded list, with a web panel
 * whose link clicks open other screens. onCreate wires the views and listeners, then initData
 * loads the list. The list call fills viewData, which the rob dialog later indexes by group and
 * child position to build a coupon-claim request. A successful claim reloads the list. Every
 * request shares one loading dialog that the callbacks show and dismiss.
 */
package com.almefen.flash.sale;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.location.CustomDialog;
import com.almefen.location.CustomDialogButtonClickListener;
import com.almefen.taibao.StartTaiActivity;
import com.almefen.taibao.WebViewInfo;
import com.almefen.taibao.WebViewShareInfo;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.widget.MyExpandableListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlashSaleActivity extends Activity {

	private MyExpandableListView elv_help_more;
	private FlashSaleAdapter adapter;

	private Context mContext;

	private LinearLayout network_timeout_layout;
	private LinearLayout flash_sale_empty_layout;

	private ImageView ll_back;
	private ImageView title_right;
	private Dialog loading;
	private String prov_sid;

	private AbSoapUtil mAbSoapUtil;
	private Button btn_reload;
	private TextView tv_title;

	private WebView wb;
	
	/**
	 * Service port name sent as arg0 to load the whole flash-sale list.
	 */
	private final String FLASHSALE = "couponEleLTAllList";
	/**
	 * Group rows from the last list reply. It is cleared and refilled on each non-empty reply, and
	 * group positions in the claim dialog index into it.
	 */
	private ArrayList<JSONObject> viewData = new ArrayList<JSONObject>();

	/**
	 * Service port name sent as arg0 to claim one coupon.
	 */
	private final String COUPONAPPLY = "lmCouponApply";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.flash_sale_activity);
		mContext = this;

		if (null == mAbSoapUtil) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}

		Intent intent = getIntent();
		if (null != intent) {
			// Stays null when the extra is absent. Both request builders put it as PROV_SID, and
			// org.json drops a key whose value is null, so the field is then omitted.
			prov_sid = intent.getStringExtra("prov_sid");
		}

		// Widgets must exist before listeners are bound and before initData hands the list its
		// adapter.
		initWidget();
		bindListener();
		initData();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initWidget() {
		ll_back = (ImageView) findViewById(R.id.ll_back);
		
		title_right = (ImageView) findViewById(R.id.title_right);

		// Held in a field so the onStart, onFinish and failure callbacks of both requests can show
		// and dismiss the same dialog.
		loading = DialogUtil.showLoadingDialog(mContext);

		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		flash_sale_empty_layout = (LinearLayout) findViewById(R.id.flash_sale_empty_layout);

		btn_reload = (Button) findViewById(R.id.btn_reload);

		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the timeout panel before retrying. If the retry hits a connection error
				// again, onFailure shows the panel again.
				network_timeout_layout.setVisibility(View.GONE);
				getCouponEleLTAllList(FLASHSALE, requestBody());
			}
		});

		elv_help_more = (MyExpandableListView) findViewById(R.id.elv_help_more);
		
		wb = (WebView) findViewById(R.id.wb);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setDomStorageEnabled(true);
		wb.loadUrl(Constants.webViewURL + "h5/share/panel/panel.html");
		wb.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

			
				// Returns true for every URL, so the WebView never navigates itself and each
				// non-empty link is turned into an activity launch instead.
				if(!TextUtils.isEmpty(url)){
					
					if(url.indexOf("_app_tby_home_")>-1){
						startActivity(new Intent(mContext, StartTaiActivity.class));
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}else if(url.indexOf("_app_share_home_")>-1){
						String hh = "";
						// For example, "x_app_share_home_/abc" splits into "x" and "/abc", and
						// dropping the first character gives "abc". A URL ending in the marker
						// yields one part, so hh stays empty.
						String[] ll = url.split("_app_share_home_");
						if(ll.length>1){
							String oo = ll[1];
							hh = oo.substring(1, oo.length());
						}
						Intent intent = new Intent(mContext, WebViewShareInfo.class);
						intent.putExtra("addUrl", hh);
						startActivity(intent);
					}else{
						Intent intent = new Intent(mContext, WebViewInfo.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}	
				}
				return true;
			}

		});	
	}

	private void bindListener() {
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		ll_back.setOnClickListener(myOnClickListener);
		title_right.setOnClickListener(myOnClickListener);
		
		elv_help_more.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The child is read through the adapter and passed on as a JSON string, because
				// Intent extras cannot carry a JSONObject directly.
				JSONObject helpListItem = (JSONObject) adapter.getChild(
						groupPosition, childPosition);

				Intent intent = new Intent(mContext, FlashDetaill.class);
				intent.putExtra("helpThemeList", helpListItem.toString());
				startActivity(intent);

				// Returning false leaves the click unconsumed, so the list's default child
				// handling still runs.
				return false;
			}
		});

		elv_help_more.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				// Consuming every group click stops groups from collapsing, which keeps the
				// expand-all done after each load in place.
				return true;
			}
		});
	}

	private void initData() {

		adapter = new FlashSaleAdapter(mContext, mAbSoapUtil);
		elv_help_more.setAdapter(adapter);
		elv_help_more.setGroupIndicator(null);

		// The rob callback is registered only after this request starts, but it is needed only
		// once the rows are shown and tapped.
		getCouponEleLTAllList(FLASHSALE, requestBody());

		adapter.setImmediatelyRob(new OnImmediatelyRob() {

			@Override
			public void onImmediatelyRob(final int groupPosition,
					final int childPosition) {

				CustomDialog.showHintDialog(mContext, false, "提示", "是否立即抢购",
						"取消", "确定", new CustomDialogButtonClickListener() {

							@Override
							public void rightButtonOnClickListener(Dialog dialog) {
								dialog.dismiss();
								// Children come from the group's "yes" array, and childPosition
								// indexes that array after it is copied by jsonArray2List.
								JSONArray childList = viewData.get(groupPosition).optJSONArray("yes");
								JSONObject jsonObject = null;
								if(null != childList && childList.length()!=0){
									ArrayList<JSONObject> childArrayList = jsonArray2List(childList);
									jsonObject = childArrayList.get(childPosition);
								}
								getLmCouponApply(COUPONAPPLY, requestBody(jsonObject.optString("COUPON_CODE", "")));
							}

							@Override
							public void leftButtonOnClickListener(Dialog dialog) {
								dialog.dismiss();
							}
						});

			}
		});

	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.ll_back:
				finish();
				break;
				
			case R.id.title_right:
				getCouponEleLTAllList(FLASHSALE, requestBody());
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Builds the list-request JSON from the stored customer id, the city code and prov_sid. It
	 * returns an empty string if a put throws.
	 */
	private String requestBody() {
		String arg1 = "";

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("CITY", Constants.CITY_CODE);
			jsonObject.put("PROV_SID", prov_sid);

			arg1 = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arg1;
	}

	/**
	 * 获取抢红包界面的全部信息
	 * 
	 * @param portName
	 * @param requestBody
	 */
	private void getCouponEleLTAllList(String portName,
			String requestBody) {
		Log.e("portName+++", portName + "-----" + requestBody);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", requestBody);
		// The flag is set again before each call because getInstance hands out a shared util whose
		// settings other screens may change.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							// A missing code defaults to 1, so only an explicit 0 counts as
							// success.
							int returnCode = returnInfo.optInt("code", 1);

							if (returnCode == 0) {

								JSONArray jsonArray = returnInfo
										.optJSONArray("details");

								if (null != jsonArray) {
									if (0 == jsonArray.length()) {
										
									} else {

										// Clearing happens only for a non-empty details array.
										// With an empty array, the previous rows stay and are
										// handed to the adapter again below.
										viewData.clear();

										JSONObject jsobj = jsonArray
												.getJSONObject(0);
										
										// Assumes details holds at least two entries. Fewer makes
										// getJSONObject throw, and the catch below only prints it.
										JSONArray arrayYes = jsonArray.getJSONObject(1).getJSONArray("no");
										
										// The empty panel replaces the list only when the first
										// entry's "yes" array and the second entry's "no" array
										// are both empty.
										if(0==arrayYes.length() && 0 == jsobj.getJSONArray("yes").length()){
											flash_sale_empty_layout.setVisibility(View.VISIBLE);
											elv_help_more.setVisibility(View.GONE);
										}else{
											flash_sale_empty_layout.setVisibility(View.GONE);
											elv_help_more.setVisibility(View.VISIBLE);
										}
										
										for (int i = 0; i < jsonArray.length(); i++) {
											
											viewData.add(jsonArray.optJSONObject(i));
										}

									}

									// Expanding every group after each load, together with the
									// consumed group clicks, keeps all children visible at all
									// times.
									adapter.addData(viewData);
									// 让他一直展开
									int groupCount = adapter.getGroupCount();
									for (int i = 0; i < groupCount; i++) {
										elv_help_more.expandGroup(i);
									}
								} else {
									// Shown when code is 0 but details is absent. It shows the
									// reply's CUST_ID field, or the fallback text if that field is
									// missing.
									Toast.makeText(mContext,
											returnInfo.optString("CUST_ID", "获取数据失败"),
											Toast.LENGTH_SHORT).show();
								}

								// Reached only on code 0. For other codes, the dialog is closed by
								// onFinish instead.
								loading.dismiss();
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();

						// Only the library's connection-exception text brings up the reload panel.
						// Other failures hide it and show nothing.
						if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							network_timeout_layout.setVisibility(View.GONE);
						}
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
	 * Copies each element into a list and sets isStart to false on each object in place. It
	 * returns an empty list for null or empty input, and a partial list if an element is not an
	 * object.
	 */
	public ArrayList<JSONObject> jsonArray2List(JSONArray jsonArray) {
		ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
		try {
			if (null != jsonArray && jsonArray.length() != 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					json.put("isStart", false);
					arrayList.add(json);
				}
			}
		} catch (Exception e) {
		}
		return arrayList;
	}
	
	/**
	 * Claim-request variant that adds the user token and the chosen coupon code to the
	 * list-request fields.
	 */
	private String requestBody(String coupon_id){
		String arg1 = "";

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("COUPON_ID", coupon_id);
			jsonObject.put("CITY", Constants.CITY_CODE);
			jsonObject.put("PROV_SID", prov_sid);

			arg1 = jsonObject.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return arg1;
	}

	/**
	 * 获取领用优惠券
	 * 
	 * @param portName
	 * @param requestBody
	 */
	private void getLmCouponApply(String portName,
			String requestBody) {
		// the request body carries the user token, so it is not logged
		Log.e("portName+++", portName);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", requestBody);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							int returnCode = returnInfo.optInt("code", 1);

							if (returnCode == 0) {
								// Reloads the list after a successful claim so the rows reflect
								// the new coupon state.
								getCouponEleLTAllList(FLASHSALE, requestBody());
								Toast.makeText(mContext, "领取成功，在“我的优惠券”中查看!", 1).show();
							}else{
								// Shows the server's message field, or an empty text if it is
								// missing.
								Toast.makeText(mContext, returnInfo.optString("message", ""), 1).show();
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
						Toast.makeText(mContext, "领取失败", 1).show();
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
