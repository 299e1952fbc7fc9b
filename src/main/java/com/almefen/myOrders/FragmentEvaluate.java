/*
 * Lists the user's orders page by page in a pull-to-refresh list inside a pager page. Page 1 is
 * reloaded on first display, on pull-down, on the reload button, when the adapter reports a closed
 * book code, and on resume after a comment succeeded. Every load goes through getOrderListByPage,
 * which sends a SOAP call with a JSON body from requestBody. Its callbacks fill or extend the
 * adapter, toggle the no-data and timeout layouts and advance pageNumber. pageNumber is shared
 * state: each non-empty page moves it forward, and every reload sets it back to 1.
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

public class FragmentEvaluate extends Fragment {
	private View contactsLayout;
	private Context mContext;
	private AbSoapUtil mAbSoapUtil;
	private PullToRefreshListView pulltorefreshlistview;
	private Dialog loading;
	private FragmentOrdersAllAdapter adapter;
	/**
	 * This flag is cleared after the first load, so later visits keep the loaded pages.
	 */
	private boolean isFirstVisible = true;
	/**
	 * Next page to request, starting at 1.
	 */
	private int pageNumber = 1;
	private LinearLayout no_data_hint_layout, network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	/**
	 * cust_id and token are read once in onAttach and reused for every request body.
	 */
	private String portName = "orderListByPage_v32", cust_id, token;
	/**
	 * Set from outside through setIsRefresh and consumed once, the next time this page becomes
	 * visible with a view.
	 */
	private boolean isRefresh = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		DataConfig dataConfig = new DataConfig(mContext);
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.fragment_evaluate, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views must exist before any load, because every request callback touches the list,
		// the dialog and the hint layouts.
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
		// The first load also covers a pending refresh, so only one first-page request is sent.
		if (isVisibleToUser && getView() != null) {
			if (isFirstVisible) {
				isFirstVisible = false;
				isRefresh = false;
				pageNumber = 1;
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("unuse", pageNumber));
			}
			if (isRefresh) {
				// Always sets the flag to false here, so one setIsRefresh(true) triggers one
				// reload.
				isRefresh = !isRefresh;
				pageNumber = 1;
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("unuse", pageNumber));
			}
		}
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is only read here, never cleared, so each resume while it is set reloads page
		// 1. The checks use the values in Constants rather than the ones read in onAttach.
		if (MyApplication.ordersAllCommentSuccess) {
			if (!TextUtils.isEmpty(Constants.USER_TOKEN)
					&& !StringUtils.isEmpty(Constants.CUST_ID)) {
				pageNumber = 1;
				// Pull-up may have been switched off after the last page, and reloading from page
				// 1 turns it back on.
				pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("unuse", pageNumber));
				Log.e("刷新", "评论后刷新");
			}
		}
	}

	private void initWidget() {
		// The same dialog is handed to the adapter below, so both can show and dismiss it.
		loading = DialogUtil.showLoadingDialog(mContext);
		no_data_hint_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) contactsLayout
				.findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) contactsLayout.findViewById(R.id.tv_hint_text);
		btn_reload = (Button) contactsLayout.findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				pageNumber = 1;
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("unuse", pageNumber));
			}
		});
		pulltorefreshlistview = (PullToRefreshListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulltorefreshlistview
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
		adapter = new FragmentOrdersAllAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		adapter.setLoading(loading);
		// When the adapter calls back here, the fragment reloads the first page with pull-up
		// enabled again.
		adapter.setCodeClose(new FragmentOrdersAllAdapter.bookCodeClose() {

			@Override
			public void onBookCodeClose() {
				pageNumber = 1;
				pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("unuse", pageNumber));
			}
		});
	}

	private String requestBody(String Type, int page) {
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TYPE", Type);
			jsonObject.put("TOKEN", token);
			// The page is sent as a string, so page 2 becomes "2". On a JSON error the whole body
			// is an empty string.
			jsonObject.put("PAGE", page + "");
			data = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	private void getOrderListByPage(final GetDataType getDataType,
			String portName, String requestBody) {
		Log.e("portName+++", portName);
		final AbSoapParams params = new AbSoapParams();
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
							// A missing code defaults to 1, so a reply without one is handled as
							// an error.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								if (jsonArray != null) {
									ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.optJSONObject(i);
										// Every item starts with isShow false, and the second
										// optJSONObject call returns the same marked object.
										jsonObject.put("isShow", false);
										dataList.add(jsonArray
												.optJSONObject(i));
									}
									// FIRST_GET and REGET are handled the same way: a non-empty
									// page replaces the list, and an empty one shows the no-orders
									// hint.
									if (getDataType == GetDataType.FIRST_GET) {
										if (dataList.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(dataList);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text
													.setText(mContext.getResources()
															.getString(
																	R.string.no_orders));
										}
									} else if (getDataType == GetDataType.REGET) {
										if (dataList.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(dataList);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text
													.setText(mContext.getResources()
															.getString(
																	R.string.no_orders));
										}
									} else if (getDataType == GetDataType.LOAD_MORE) {
										// Load-more pages are appended without touching the hint
										// layouts.
										adapter.addItemLast(dataList);
									}
									// The counter moves only when rows arrive. After page 1
									// returns rows it becomes 2, so the next pull-up requests page
									// 2. An empty page leaves it unchanged.
									if (dataList.size() != 0) {
										pageNumber++;
									} else {
										if (getDataType == GetDataType.LOAD_MORE) {
											pulltorefreshlistview
													.onRefreshComplete();
											// An empty load-more page is taken as the end, so
											// pull-up stays off until a reload sets the mode back
											// to BOTH.
											pulltorefreshlistview
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
											AbToastUtil
													.showToast(mContext,
															"已没有更多数据");
										}
									}
								}
							} else {
								// The message comes from the reply's CUST_ID field, with a generic
								// failure text when that field is absent.
								Toast.makeText(
										mContext,
										returnInfo.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// These are skipped if parsing throws, but onFinish also dismisses the
							// dialog and ends the refresh.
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
						// Only a connection failure on a non-load-more request shows the timeout
						// layout with its reload button. Load-more failures and other errors keep
						// the list and show the content as a toast.
						if (getDataType != GetDataType.LOAD_MORE
								&& AbAppConfig.CONNECT_EXCEPTION
										.equals(content)) {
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
						// Pull-to-refresh loads show the list's own indicator, so the dialog
						// appears only for FIRST_GET.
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

	class pullToRefreshListViewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down reloads page 1 as REGET, so no loading dialog is shown.
			pageNumber = 1;
			pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
			getOrderListByPage(GetDataType.REGET, portName,
					requestBody("unuse", pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// Uses the current pageNumber, which already points past the last page that returned
			// rows.
			getOrderListByPage(GetDataType.LOAD_MORE, portName,
					requestBody("unuse", pageNumber));
		}
	}
}
