/*
 * Shows a two-group list of time-limited coupons fetched from a SOAP service and lets the user
 * claim one. onCreate reads prov_sid from the intent, then sets up views, listeners and the first
 * fetch. getCouponEleLTAllList sends an operation name and a JSON body as arg0 and arg1, stores
 * the returned details entries in viewData, hands them to the adapter and expands every group. A
 * claim tap goes through a confirm dialog to getLmCouponApply, which reloads the list when the
 * server returns code 0. One loading dialog is shared by both requests, and a WebView panel routes
 * link taps to other screens by markers in the URL.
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

/**
 * 限时抢购列表
 */
public class FlashSaleActivityCopy extends Activity {

	private Context mContext;
	private MyExpandableListView elv_help_more;
	/**
	 * Operation name sent as arg0 to fetch the list; the initial load, the reload button,
	 * title_right, the adapter's refresh callback and a successful claim all send it.
	 */
	private final String FLASHSALE = "couponEleLTAllList";
	private Dialog loading;
	private FlashSaleAdapterCopy adapter;
	private WebView wb;
	/**
	 * Entries from the last successful list response, passed to the adapter after each load; the
	 * claim handler reads them back by group and child position, so their order must match the
	 * adapter's groups.
	 */
	private ArrayList<JSONObject> viewData = new ArrayList<>();
	private AbSoapUtil mAbSoapUtil;
	private LinearLayout flash_sale_empty_layout, network_timeout_layout;
	private Button btn_reload;
	/**
	 * Province id from the launching intent's prov_sid extra; it stays null when the extra is
	 * absent and is put into every request body.
	 */
	private String prov_sid;
	private ImageView ll_back;
	private ImageView title_right;
	/**
	 * Operation name for claiming a coupon, used only by the confirm dialog's right button.
	 */
	private final String COUPONAPPLY = "lmCouponApply";
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.flash_sale_activity);
		mContext = this;
		// The SOAP helper must exist before initData, which passes it to the adapter.
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		Intent intent = getIntent();
		if (intent != null) {
			prov_sid = intent.getStringExtra("prov_sid");
		}
		// Order matters: initWidget creates the views and the loading dialog, bindListener
		// attaches listeners to them, and initData builds the adapter that the child-click
		// listener and the claim flow read.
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
		// Created once here and shared by both requests and the adapter; each request shows it on
		// start and dismisses it on finish.
		loading = DialogUtil.showLoadingDialog(mContext);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		flash_sale_empty_layout = (LinearLayout) findViewById(R.id.flash_sale_empty_layout);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The timeout view is hidden before retrying; onFailure shows it again if the
				// connection still fails.
				network_timeout_layout.setVisibility(View.GONE);
				getCouponEleLTAllList(FLASHSALE, requestBody());

			}
		});
		elv_help_more = (MyExpandableListView) findViewById(R.id.elv_help_more);
		wb = (WebView) findViewById(R.id.wb);
		wb.clearCache(true);
		wb.getSettings().setJavaScriptEnabled(true);
		wb.getSettings().setDomStorageEnabled(true);

		wb.loadUrl(Constants.webViewURL + "h5/share/panel/panel.html");

		wb.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 根据url中的标记决定打开哪个页面
				if (!TextUtils.isEmpty(url)) {
					// Example: a URL containing _app_tby_home_ opens StartTaiActivity with a fade,
					// one containing _app_share_home_ opens WebViewShareInfo, and any other
					// non-empty URL opens WebViewInfo with the URL in the url extra.
					if (url.indexOf("_app_tby_home_") > -1) {
						startActivity(new Intent(mContext, StartTaiActivity.class));
						overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					} else if (url.indexOf("_app_share_home_") > -1) {
						Intent intent = new Intent(mContext, WebViewShareInfo.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext, WebViewInfo.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}

				// Returning true keeps the panel WebView on its page for every URL, empty ones
				// included.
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
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The tapped child's JSON is passed to the detail screen as a string extra.
				JSONObject helpListItem = (JSONObject) adapter.getChild(groupPosition, childPosition);
				Intent intent = new Intent(mContext, FlashDetaill.class);
				intent.putExtra("helpThemeList", helpListItem.toString());
				startActivity(intent);
				return false;
			}
		});
		elv_help_more.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// Consuming group clicks stops groups from collapsing, so the groups expanded
				// after each load stay open.
				return true;
			}
		});

	}

	private void initData() {
		adapter = new FlashSaleAdapterCopy(mContext, mAbSoapUtil);
		elv_help_more.setAdapter(adapter);
		// No group indicator is drawn, since groups are expanded after every load and cannot be
		// collapsed.
		elv_help_more.setGroupIndicator(null);
		adapter.setLoading(loading);
		getCouponEleLTAllList(FLASHSALE, requestBody());

		adapter.setImmediatelyRob(new OnImmediatelyRob() {
			@Override
			public void onImmediatelyRob(final int groupPosition, final int childPosition) {
				// Confirm dialog; the left button only closes it, and the right button starts the
				// claim.
				CustomDialog.showHintDialog(mContext, false, "提示", "是否立即抢购", "取消", "确定",
						new CustomDialogButtonClickListener() {
							@Override
							public void rightButtonOnClickListener(Dialog dialog) {
								dialog.dismiss();
								JSONObject jsonObject = null;
								// Group 0's yes array holds the in-progress coupons. The child is
								// found by converting that array to a list and indexing it, so
								// childPosition 2 picks the third yes entry.
								JSONArray jsonArray = viewData.get(groupPosition).optJSONArray("yes");
								if (jsonArray != null && jsonArray.length() != 0) {
									ArrayList<JSONObject> map = jsonArray2List(jsonArray);
									jsonObject = map.get(childPosition);
								}
								// The chosen coupon's COUPON_CODE is sent as COUPON_ID in the
								// claim body; a missing code becomes an empty string.
								getLmCouponApply(COUPONAPPLY, requestBody(jsonObject.optString("COUPON_CODE", "")));
							}

							@Override
							public void leftButtonOnClickListener(Dialog dialog) {
								dialog.dismiss();
							}
						});
			}
		});
		// The adapter can ask for a reload, and this sends the same list request again.
		adapter.setRefreshView(new FlashSaleAdapterCopy.RefreshView() {
			@Override
			public void onRefreshView() {
				getCouponEleLTAllList(FLASHSALE, requestBody());
			}
		});
	}

	/**
	 * 返回自己数据给服务器
	 */
	private String requestBody() {
		// Builds the list request body from the stored customer id, the city code and prov_sid, or
		// returns an empty string if a JSONException is thrown.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("CITY", Constants.CITY_CODE);
			jsonObject.put("PROV_SID", prov_sid);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 提交服务器，返回数据
	 * 
	 * @param portName
	 *            请求方法名
	 * @param bodyArgs
	 *            需要传入服务器的参数
	 */

	private void getCouponEleLTAllList(final String portName, final String bodyArgs) {
		Log.e("portName+++", portName + "-----" + bodyArgs);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", bodyArgs);
		mAbSoapUtil.setDotNet(false);
		// Both requests go through the single SOAP method call on Constants.URL, with the real
		// operation chosen by arg0.
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnInfo = new JSONObject(content);
					// A missing code defaults to 1, so only an explicit 0 counts as success; any
					// other code leaves the screen unchanged here.
					int returnCode = returnInfo.optInt("code", 1);

					if (returnCode == 0) {
						JSONArray jsonArray = returnInfo.optJSONArray("details");
						if (jsonArray != null) {
							if (jsonArray.length() != 0) {
								// viewData is cleared only when details is non-empty, so an empty
								// details array passes the previous entries to the adapter again.
								viewData.clear();
								JSONObject jsobj = jsonArray.getJSONObject(0);
								// Entry 0 carries the yes array (in progress) and entry 1 the no
								// array (upcoming). Example: if both have 0 items the empty layout
								// shows; if either is non-empty the list shows.
								if (jsonArray.getJSONObject(1).getJSONArray("no").length() == 0
										&& jsobj.getJSONArray("yes").length() == 0) {
									flash_sale_empty_layout.setVisibility(View.VISIBLE);
									elv_help_more.setVisibility(View.GONE);
								} else {
									flash_sale_empty_layout.setVisibility(View.GONE);
									elv_help_more.setVisibility(View.VISIBLE);
								}

								for (int i = 0; i < jsonArray.length(); i++) {
									viewData.add(jsonArray.optJSONObject(i));
								}

							}
							// Every group the adapter reports is expanded after the data is
							// replaced.
							adapter.addData(viewData);
							int count = adapter.getGroupCount();
							for (int po = 0; po < count; po++) {
								elv_help_more.expandGroup(po);
							}

						} else {
							// Without a details array, the toast shows the response's CUST_ID
							// field, or a generic failure text when that field is missing.
							Toast.makeText(mContext, returnInfo.optString("CUST_ID", "获取数据失败"), Toast.LENGTH_SHORT).show();
						}
						loading.dismiss();
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
				// Only a failure whose content equals AbAppConfig.CONNECT_EXCEPTION shows the
				// reload view; any other failure hides it.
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
	 * Puts each object of the array into a list and sets isStart to false on it, which changes the
	 * objects held in the array itself. On any exception it returns the items collected so far.
	 */
	public ArrayList<JSONObject> jsonArray2List(JSONArray jsonArray) {
		ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
		try {
			if (jsonArray != null) {
				if (jsonArray.length() != 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						json.put("isStart", false);
						arrayList.add(json);
					}
				}
			}
			return arrayList;

		} catch (Exception e) {
			return arrayList;
		}
	}

	/**
	 * 返回自己数据给服务器
	 */
	private String requestBody(String coupon_id) {
		// The claim body adds the user token and the coupon id to the customer, city and province
		// fields, or is an empty string on a JSONException.
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			jsonObject.put("COUPON_ID", coupon_id);
			jsonObject.put("CITY", Constants.CITY_CODE);
			jsonObject.put("PROV_SID", prov_sid);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 抢券
	 * 
	 * @param portName
	 * @param bodyArgs
	 */
	private void getLmCouponApply(final String portName, final String bodyArgs) {
		// 请求参数含用户token，不写入日志
		Log.e("portName+++", portName);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", bodyArgs);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnInfo = new JSONObject(content);
					int returnCode = returnInfo.optInt("code", 1);

					if (returnCode == 0) {
						// A successful claim reloads the list so the coupon's new ALLOW_APPLY
						// state is shown.
						getCouponEleLTAllList(FLASHSALE, requestBody());
						Toast.makeText(mContext, "领取成功，在“我的优惠券”中查看!", Toast.LENGTH_LONG).show();
					} else {
						// The literal duration 1 has the same value as Toast.LENGTH_LONG; the
						// server's message is shown, or an empty text when it is missing.
						Toast.makeText(mContext, returnInfo.optString("message", ""), 1).show();
					}
					loading.dismiss();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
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

	/**
	 * Handles the back icon, which closes the screen, and title_right, which reloads the list.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.title_right:
				getCouponEleLTAllList(FLASHSALE, requestBody());
				break;
			case R.id.ll_back:
				finish();
				break;

			default:
				break;
			}

		}
	}
}
