/*
 * Shows the customer's orders requested with TYPE "unreview" as a paged, pull-to-refresh list.
 * Page 1 is loaded when the page becomes visible, when the reload button is pressed, on pull-down,
 * and on resume when the application flag ordersAllCommentSuccess is set. Every request goes
 * through getOrderListByPage, which sends the JSON built by requestBody to the SOAP operation
 * "call". Its listener either replaces the adapter rows (FIRST_GET, REGET) or appends them
 * (LOAD_MORE). The credentials read in onAttach and the views bound in initWidget from
 * onActivityCreated must both be in place before any request runs.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.global.AbAppConfig;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.orders.adapter.FragmentOrdersAllAdapter;
import com.almefen.ui.MyApplication;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentRefund extends Fragment {

	private View contactsLayout;
	private PullToRefreshListView pulltorefreshlistview;
	private Dialog loading;
	/**
	 * Checked by setUserVisibleHint. This class never sets it to false, so each time the page
	 * becomes visible with a view, page 1 is fetched again.
	 */
	private boolean isFirstVisible = true;
	private FragmentOrdersAllAdapter adapter;
	private Context mContext;
	private String cust_id, token;
	private AbSoapUtil mAbSoapUtil;
	/**
	 * Next page to request. It is reset to 1 before each first-page request and incremented after
	 * each non-empty response; after pages 1 and 2 both return rows it is 3, so a pull-up asks for
	 * page 3.
	 */
	private int pageNumber = 1;
	private LinearLayout no_data_hint_layout, network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	/**
	 * SOAP method name sent as arg0 on every request; FragmentToBeUsed uses the same name and
	 * differs only in the TYPE value in the body.
	 */
	private String portName = "orderListByPage_v32";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity serves as context for the SOAP helper, stored settings, the loading
		// dialog and every toast.
		this.mContext = this.getActivity();

		// The helper is fetched only when this instance has none yet, so a re-attach keeps the
		// same one.
		if (this.mAbSoapUtil == null) {
			this.mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		// requestBody sends these two values, so requests carry the customer id and token as
		// stored when the fragment attached.
		DataConfig config = new DataConfig(mContext);
		cust_id = config.getCustId();
		token = config.getUserToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initWidget looks up every child view from this root.
		contactsLayout = inflater.inflate(R.layout.fragment_refund, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before any request, because the listener in getOrderListByPage touches the list
		// view, adapter, dialog and hint views bound here.
		initWidget();
		// The page shown first is made visible before it has its view; it loads now.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only once the page has its view; until then onActivityCreated does the first load.
		if (isVisibleToUser && isFirstVisible && getView() != null) {
			// Restores pull-up (mode BOTH), since an empty LOAD_MORE response switches the list to
			// PULL_FROM_START.
			pageNumber = 1;
			pulltorefreshlistview.setMode(Mode.BOTH);
			getOrderListByPage(GetDataType.FIRST_GET, portName,
					requestBody("unreview", pageNumber));
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		/*刷新*/
		if (MyApplication.ordersAllCommentSuccess
				&& !TextUtils.isEmpty(Constants.USER_TOKEN)
				&& !StringUtils.isEmpty(Constants.CUST_ID)) {
			pageNumber = 1;
			pulltorefreshlistview.setMode(Mode.BOTH);
			getOrderListByPage(GetDataType.FIRST_GET, portName,
					requestBody("unreview", pageNumber));
			Log.e("刷新", "评论后刷新");
		}
	}

	private void initWidget() {
		// The same dialog is handed to the adapter below; here it is shown only by onStart for
		// FIRST_GET requests and dismissed when a request ends.
		loading = DialogUtil.showLoadingDialog(mContext);
		no_data_hint_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) contactsLayout
				.findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) contactsLayout
				.findViewById(R.id.tv_hint_text);
		btn_reload = (Button) contactsLayout.findViewById(R.id.btn_reload);
		// Hides both hint layouts and refetches page 1 as FIRST_GET, so the loading dialog appears
		// during the retry.
		btn_reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				pageNumber = 1;
				pulltorefreshlistview.setMode(Mode.BOTH);
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("unreview", pageNumber));
			}
		});

		pulltorefreshlistview = (PullToRefreshListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);
		// BOTH lets pull-down reload page 1 (REGET) and pull-up fetch the next page (LOAD_MORE).
		pulltorefreshlistview.setMode(Mode.BOTH);
		pulltorefreshlistview
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
		adapter = new FragmentOrdersAllAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		adapter.setLoading(loading);
	}

	/**
	 * Builds the body sent as arg1, with PAGE as a string, so page 2 becomes "PAGE":"2". With
	 * org.json, a null cust_id or token leaves that key out; on JSONException the method returns
	 * the empty string.
	 */
	private String requestBody(String Type, int pageNumber) {
		String result = "";
		try {
			JSONObject itemObject = new JSONObject();
			itemObject.put("CUST_ID", cust_id);
			itemObject.put("TYPE", Type);
			itemObject.put("TOKEN", token);
			itemObject.put("PAGE", pageNumber + "");
			result = itemObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Sends methodName as arg0 and the JSON as arg1 to the "call" operation at Constants.URL;
	 * getDataType decides how the listener applies the response.
	 */
	private void getOrderListByPage(final GetDataType getDataType,
			String methodName, String params) {

		// the request body carries the user token, so it is not logged
		Log.e("portName+++", portName);
		AbSoapParams abSoapParams = new AbSoapParams();
		abSoapParams.put("arg0", methodName);
		abSoapParams.put("arg1", params);

		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				abSoapParams, new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String returnData) {
						Log.e("returnData+++++++++++++++", returnData);
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(returnData);
							// A missing "code" defaults to 1, so it takes the error-toast branch.
							int code = jsonObject.optInt("code", 1);
							if (code == 0) {
								JSONArray detailsArray = jsonObject
										.optJSONArray("details");
								// Without a "details" array the rows and pageNumber stay as they
								// were; only the dialog and refresh indicator are closed below.
								if (detailsArray != null) {
									ArrayList<JSONObject> jsonObjectList = new ArrayList<JSONObject>();
									for (int i = 0; i < detailsArray.length(); i++) {
										detailsArray.optJSONObject(i).put(
												"isShow", false);// 是否显示该订单任务信息，默认不显示
										jsonObjectList.add(detailsArray
												.optJSONObject(i));
									}
									// FIRST_GET and REGET are handled the same way: rows replace
									// the list through setItemTop, and an empty page shows the
									// no-orders hint instead.
									if (getDataType == GetDataType.FIRST_GET) {
										if (jsonObjectList.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(jsonObjectList);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text.setText(mContext.getResources()
													.getString(
															R.string.no_orders));
										}
									} else if (getDataType == GetDataType.REGET) {
										if (jsonObjectList.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(jsonObjectList);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text.setText(mContext.getResources()
													.getString(
															R.string.no_orders));
										}
									} else if (getDataType == GetDataType.LOAD_MORE) {
										// Appends to the existing rows and leaves both hint
										// layouts as they are.
										adapter.addItemLast(jsonObjectList);
									}

									// Only a non-empty page advances the counter. An empty
									// LOAD_MORE keeps it, stops the indicator, disables pull-up
									// until a page-1 reload restores BOTH, and shows a toast.
									if (jsonObjectList.size() != 0) {
										pageNumber++;
									} else {
										if (getDataType == GetDataType.LOAD_MORE) {
											pulltorefreshlistview
													.onRefreshComplete();
											pulltorefreshlistview
													.setMode(Mode.PULL_FROM_START);
											AbToastUtil.showToast(mContext,
													"已没有更多数据");
										}
									}
								}
							} else {
								// A nonzero code leaves the list unchanged and only shows a toast.
								Toast.makeText(
										mContext,
										jsonObject.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// A JSONException skips these two calls; onFinish below makes the same
							// calls.
							loading.dismiss();
							pulltorefreshlistview.onRefreshComplete();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
						// A connection exception on a page-1 or pull-down request shows the
						// timeout layout with its reload button. Other failures, and every
						// LOAD_MORE failure, keep the list and toast the content.
						if (getDataType != GetDataType.LOAD_MORE
								&& AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							Toast.makeText(mContext, content,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onStart() {
						// Pull gestures show only the list's own indicator; the modal dialog is
						// used just for FIRST_GET.
						if (getDataType == GetDataType.FIRST_GET) {
							loading.show();
						}
					}

					@Override
					public void onFinish() {
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
					}
				});
	}

	/**
	 * Pull-down resets to page 1, re-enables both directions and replaces the rows as REGET;
	 * pull-up requests pageNumber as LOAD_MORE.
	 */
	class pullToRefreshListViewOnRefreshListener implements
			OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			pageNumber = 1;
			pulltorefreshlistview.setMode(Mode.BOTH);
			getOrderListByPage(GetDataType.REGET, portName,
					requestBody("unreview", pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// No increment is needed here, because each non-empty response has already moved
			// pageNumber to the next unfetched page.
			getOrderListByPage(GetDataType.LOAD_MORE, portName,
					requestBody("unreview", pageNumber));
		}

	}

}
