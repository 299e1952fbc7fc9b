/*
 * Shows one customer's order list, fetched page by page through a SOAP call that carries a JSON
 * body, in a pull-to-refresh list with hint views for empty and timed-out results. onAttach reads
 * the customer id and token, onActivityCreated builds the widgets, and the first load starts once
 * the page is both visible and has its view. Every request, whether first load, reload, retry or
 * load-more, goes through getOrderListByPage with a body from requestBody. The shared pageNumber
 * decides which page the next request asks for.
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
import android.widget.AdapterView;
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
import com.almefen.orders.adapter.FragmentObligationAdapter;
import com.almefen.ui.MyApplication;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:待付款
 */
public class FragmentObligation extends Fragment implements
		AdapterView.OnItemClickListener {

	private Context mContext;
	private View contactsLayout;
	/**
	 * Created in initWidget and handed to the adapter; only a FIRST_GET request shows it, and
	 * success, failure and onFinish all dismiss it.
	 */
	private Dialog loading;

	private PullToRefreshListView pulltorefreshlistview;
	private FragmentObligationAdapter adapter;

	/**
	 * Guards the load triggered by setUserVisibleHint.
	 */
	private boolean isFirstVisible = true; // 第一次 true
	/**
	 * Next page to request: reset to 1 by every full reload and incremented only after a page
	 * returns at least one row. Example: pages 1 and 2 return rows, so it is 3; an empty page 3
	 * leaves it at 3.
	 */
	private int pageNumber = 1;

	private AbSoapUtil mAbSoapUtil;
	/**
	 * This and cust_id are read once in onAttach and go into every request body.
	 */
	private String token;
	private String cust_id;
	/**
	 * Operation name sent as arg0 of every call.
	 */
	private String portName = "orderListByPage";

	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;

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
		// Inflated without a parent; initWidget looks up every child view from this root.
		contactsLayout = inflater
				.inflate(R.layout.fragment_to_be_used, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Widgets must exist before any load, because the callbacks write to the list, adapter and
		// hint views.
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
			// 第一次进入请求服务器数据
			pageNumber = 1;
			// Restores both pull directions, since an empty load-more leaves the list in
			// PULL_FROM_START.
			pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
			getOrderListByPage(GetDataType.FIRST_GET, portName,
					requestBody("homesrv", pageNumber));
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Refreshes only when the application-wide flag is set, and only if the token and id in
		// Constants are non-empty; those values are checked, not this fragment's fields.
		if (MyApplication.ordersAllCommentSuccess) {
			if (!TextUtils.isEmpty(Constants.USER_TOKEN)
					&& !StringUtils.isEmpty(Constants.CUST_ID)) {
				// Clears the flag so one setting causes one refresh; REGET shows no loading
				// dialog.
				MyApplication.ordersAllCommentSuccess = !MyApplication.ordersAllCommentSuccess;
				pageNumber = 1;
				pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
				getOrderListByPage(GetDataType.REGET, portName,
						requestBody("homesrv", pageNumber));
				Log.e("刷新", "评论后刷新");
			}
		}
	}

	private void initWidget() {

		// Only created here; the FIRST_GET onStart shows it.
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
		btn_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The hints are hidden before the retry; this FIRST_GET request shows the loading
				// dialog.
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				pageNumber = 1;
				pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("homesrv", pageNumber));
			}
		});

		pulltorefreshlistview = (PullToRefreshListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);
		pulltorefreshlistview.setOnItemClickListener(this);
		// 下拉与上拉
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulltorefreshlistview
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());

		// The adapter shares the same loading dialog.
		adapter = new FragmentObligationAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		adapter.setLoading(loading);
	}

	/**
	 * @param stateStr
	 *            订单状态
	 * @param pageStr
	 *            页数
	 * @return 请求json报文
	 */
	private String requestBody(String stateStr, int pageStr) {
		// Returned as is, empty, if building the JSON throws. Example for page 2: CUST_ID, TYPE
		// "homesrv", TOKEN and PAGE "2", with the page sent as a string.
		String msg = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TYPE", stateStr);
			jsonObject.put("TOKEN", token);
			jsonObject.put("PAGE", pageStr + "");
			msg = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msg;
	}

	/** 获取数据 */
	private void getOrderListByPage(final GetDataType getDataType,
			String portName, String arg1) {

		// 请求报文含有TOKEN，不写入日志
		Log.e("portName+++", portName);
		// arg0 names the operation and arg1 carries the JSON body; both go to the SOAP method
		// "call".
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", arg1);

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
								// Without a details array nothing in the list changes and
								// pageNumber stays the same.
								if (jsonArray != null) {
									ArrayList<JSONObject> listDatas = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each row is marked isShow false before it reaches the
										// adapter.
										jsonArray.optJSONObject(i).put("isShow", false);
										listDatas.add(jsonArray
												.optJSONObject(i));
									}

									// FIRST_GET and REGET act the same: rows go to setItemTop, and
									// an empty result shows the no-orders hint. LOAD_MORE passes
									// rows to addItemLast.
									if (getDataType == GetDataType.FIRST_GET) {
										if (listDatas.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(listDatas);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text.setText(mContext.getResources()
													.getString(R.string.no_orders));
										}
									} else if (getDataType == GetDataType.REGET) {
										if (listDatas.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(listDatas);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text.setText(mContext.getResources()
													.getString(R.string.no_orders));
										}
									} else if (getDataType == GetDataType.LOAD_MORE) {
										adapter.addItemLast(listDatas);
									}

									// 等于0代表没有更多数据，否则代表有
									if (listDatas.size() != 0) {
										pageNumber++;
									} else {
										// Only an empty load-more turns off pull-up and shows the
										// toast; an empty reload shows the hint instead.
										if (getDataType == GetDataType.LOAD_MORE) {
											pulltorefreshlistview
													.onRefreshComplete();
											pulltorefreshlistview
													.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
											AbToastUtil.showToast(mContext,
													"已没有更多数据");
										}
									}
								}
							} else {
								// The toast shows the response's CUST_ID field, or the default
								// text when that field is absent.
								Toast.makeText(
										mContext,
										returnInfo.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}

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

						// For the first load and reloads, a connection exception shows the timeout
						// layout with its reload button; other errors only show a toast. Load-more
						// failures always toast.
						if (getDataType != GetDataType.LOAD_MORE) {
							if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
								no_data_hint_layout.setVisibility(View.GONE);
								network_timeout_layout
										.setVisibility(View.VISIBLE);
							} else {
								no_data_hint_layout.setVisibility(View.GONE);
								network_timeout_layout.setVisibility(View.GONE);
								Toast.makeText(mContext, content,
										Toast.LENGTH_SHORT).show();
							}
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							Toast.makeText(mContext, content,
									Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void onStart() {

						// Pull refreshes rely on the list's own indicator rather than the dialog.
						if (getDataType == GetDataType.FIRST_GET) {
							loading.show();
						}
					}

					@Override
					public void onFinish() {

						// Runs after either success or failure, so the dialog and refresh
						// indicator are always cleared.
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	/**
	 * Pull down reloads from page 1; pull up asks for the page held in pageNumber.
	 */
	class pullToRefreshListViewOnRefreshListener implements PullToRefreshBase.OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			pageNumber = 1;
			// Pulling down re-enables pull-up after an earlier empty load-more.
			pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
			getOrderListByPage(GetDataType.REGET, portName,
					requestBody("homesrv", pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// pageNumber is not incremented here; it rises only when a page returns rows, so a
			// failed load-more asks for the same page again.
			getOrderListByPage(GetDataType.LOAD_MORE, portName,
					requestBody("homesrv", pageNumber));
		}
	}

}
