/*
 * Shows the user's orders of type "all" as a paged pull-to-refresh list, fetched through a SOAP
 * operation named "call" that takes the interface name and a JSON body. Every load goes through
 * getOrderListByPage, whose callback replaces or appends adapter rows, toggles the no-data and
 * timeout hints, and advances pageNumber. The fields pageNumber, isRefresh and isFirstVisible are
 * shared by the visibility hook, onResume, the reload button, the adapter's close callback and the
 * pull listener. onAttach must run before any request, because requestBody uses the customer id
 * and token captured there, and initWidget needs the layout inflated in onCreateView.
 */
package com.almefen.myOrders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.almefen.ui.LoginActivity;
import com.almefen.ui.MyApplication;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;
import com.almefen.util.FirstEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrdersAll extends Fragment {

	private View contactsLayout;
	/**
	 * 主线程中的上下文对象
	 */
	private Context mContext;

	private DataConfig dataConfig;
	/**
	 * Read once in onAttach and put into every request body, so a change stored in DataConfig
	 * afterwards is not used until the fragment is attached again.
	 */
	private String cust_id;
	private String token;

	/**
	 * PullToRefreshListView
	 */
	private PullToRefreshListView pulltorefreshlistview;
	private FragmentOrdersAllAdapter adapter;

	/**
	 * 是否是第一次展示Fragment
	 */
	private boolean isFirstVisible = true;
	/**
	 * 网络无数据提示
	 */
	private LinearLayout no_data_hint_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;

	/**
	 * 网络超时
	 */
	private LinearLayout network_timeout_layout;
	private Button btn_reload;

	/**
	 * 进度框
	 */
	private Dialog loading;

	/**
	 * Sop类
	 */
	private AbSoapUtil mAbSoapUtil;

	/**
	 * 页码
	 */
	private int pageNumber = 1;

	/**
	 * 接口名
	 */
	private String portName = "orderListByPage_v32";

	/**
	 * Set from outside through setIsRefresh and consumed by the next call of
	 * setUserVisibleHint(true) that finds the view present, which reloads page 1 and clears it.
	 */
	private boolean isRefresh = false;
	private boolean isLastPage = false;

	/**
	 * 构造方法
	 */
	public FragmentOrdersAll() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host Activity; the re-login branch casts it back to Activity to set the transition
		// animation.
		mContext = getActivity();

		// The SOAP helper is kept across re-attachment and fetched only while still null.
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}

		dataConfig = new DataConfig(mContext);

		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.fragment_orders_all, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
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
		if (isVisibleToUser && getView() != null) {
			// The first load needs a non-empty token and customer id in Constants; if either is
			// empty, isFirstVisible stays true and the next visible call tries again.
			if (isFirstVisible) {
				if (!TextUtils.isEmpty(Constants.USER_TOKEN)
						&& !StringUtils.isEmpty(Constants.CUST_ID)) {
					isFirstVisible = false;
					// Clearing isRefresh here keeps the pending-refresh block below from sending a
					// second page-1 request in the same call.
					isRefresh = false;
					pageNumber = 1;
					getOrderListByPage(GetDataType.FIRST_GET, portName,
							requestBody("all", pageNumber));
				}
			}

			// A refresh asked for with setIsRefresh(true) runs once, the next time the page is
			// visible, and is reset so it does not repeat.
			if (isRefresh) {
				isRefresh = !isRefresh;
				pageNumber = 1;
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("all", pageNumber));
			}

		}
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("LOG", "__________");
		// This code never clears the flag, so every resume while it is set reloads page 1.
		if (MyApplication.ordersAllCommentSuccess) {// 是否评价成功
			if (!TextUtils.isEmpty(Constants.USER_TOKEN)
					&& !StringUtils.isEmpty(Constants.CUST_ID)) {
				pageNumber = 1;
				// Restores pull-up, which an exhausted load-more switches off by setting
				// PULL_FROM_START.
				pulltorefreshlistview.setMode(Mode.BOTH);
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("all", pageNumber));
				Log.e("刷新", "评论后刷新");
			}
		}
	}

	private void initWidget() {
		// One dialog is created here and shared with the adapter; onStart shows it only for
		// FIRST_GET requests.
		loading = DialogUtil.showLoadingDialog(mContext);

		/**
		 * no_data_hint_layout
		 */
		no_data_hint_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) contactsLayout
				.findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) contactsLayout
				.findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) contactsLayout
				.findViewById(R.id.tv_hint_text);
		btn_reload = (Button) contactsLayout.findViewById(R.id.btn_reload);
		// Retry from the timeout layout: hides both hints and reloads page 1 as FIRST_GET, so the
		// loading dialog appears.
		btn_reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				pageNumber = 1;
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("all", pageNumber));
			}
		});

		/**
		 * PullToRefreshListView
		 */
		pulltorefreshlistview = (PullToRefreshListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);

		/**
		 * 设置支持上下拉下
		 */
		pulltorefreshlistview.setMode(Mode.BOTH);

		/**
		 * 设置事件监听器
		 */
		pulltorefreshlistview
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());

		adapter = new FragmentOrdersAllAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);

		adapter.setLoading(loading);
		// When the adapter reports a close, the list is reloaded from page 1 with both pull
		// directions enabled again.
		adapter.setCodeClose(new FragmentOrdersAllAdapter.bookCodeClose() {

			@Override
			public void onBookCodeClose() {
				pageNumber = 1; // 重置
				pulltorefreshlistview.setMode(Mode.BOTH);
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("all", pageNumber));
			}
		});

	}

	/**
	 * 设置请求参数
	 */
	private String requestBody(String Type, int page) {

		// Returns an empty string if building the JSON fails. Example: ("all", 2) gives an object
		// with CUST_ID, TYPE "all", TOKEN and PAGE "2"; the page goes in as a string.
		String requestBody = "";
		try {
			JSONObject resDetails = new JSONObject();
			resDetails.put("CUST_ID", cust_id);
			resDetails.put("TYPE", Type);
			resDetails.put("TOKEN", token);
			resDetails.put("PAGE", page + "");

			requestBody = resDetails.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/**
	 * 订单列表数据
	 */
	private void getOrderListByPage(final GetDataType getDataType,
			final String portName, final String requestBody) {

		Log.e("portName+++", portName);

		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", requestBody);
		// The helper is set to non-.NET mode before each call; arg0 carries the interface name and
		// arg1 the JSON body.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject returnInfo = new JSONObject(content);
							// A missing "code" reads as 1 and lands in the generic error toast; 0
							// is success and 100 sends the user to login.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								// Without a "details" array, the list, hints and pageNumber are
								// all left unchanged.
								if (jsonArray != null) {
									ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each row gets isShow set to false before it reaches the
										// adapter.
										jsonArray.optJSONObject(i).put("isShow",
												false);
										dataList.add(jsonArray.optJSONObject(i));
									}

									// FIRST_GET and REGET are handled alike: a non-empty page
									// replaces the rows through setItemTop, and an empty one shows
									// the no-orders hint. LOAD_MORE appends without touching the
									// hints.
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
											tv_hint_text.setText(mContext.getResources()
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
											tv_hint_text.setText(mContext.getResources()
													.getString(
															R.string.no_orders));
										}
									} else if (getDataType == GetDataType.LOAD_MORE) {
										adapter.addItemLast(dataList);
									}
									// pageNumber advances only when rows came back. Example: page
									// 1 returns 10 rows, so pageNumber becomes 2 and the next
									// pull-up asks for page 2. An empty LOAD_MORE keeps the
									// number, ends the refresh, allows only pull-down and shows a
									// toast.
									if (dataList.size() != 0) {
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
							} else if (returnCode == 100) {

								Intent intent = new Intent(mContext,
										LoginActivity.class);
								startActivity(intent);
								((Activity) mContext)
										.overridePendingTransition(
												android.R.anim.fade_in,
												android.R.anim.fade_out);
							} else {
								// The message shown is the response's CUST_ID field, falling back
								// to the default text when that field is absent.
								Toast.makeText(
										mContext,
										returnInfo.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// Reached only when the response parses; onFinish dismisses the dialog
							// and ends the refresh as well.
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
						// The timeout layout with its reload button appears only for non-load-more
						// requests whose content equals CONNECT_EXCEPTION. Otherwise both hints
						// are hidden and the content is toasted, and the adapter rows are not
						// touched.
						if (getDataType != GetDataType.LOAD_MORE
								&& AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout
									.setVisibility(View.VISIBLE);
						} else {
							network_timeout_layout.setVisibility(View.GONE);
							no_data_hint_layout.setVisibility(View.GONE);
							Toast.makeText(mContext, content,
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onStart() {
						// Pull-driven loads (REGET, LOAD_MORE) show only the list's own refresh
						// indicator.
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
	 * EventBus回调函数
	 * 
	 */
	public void onEventMainThread(FirstEvent event) {
		Log.i("LOG", "*999999****");
	}

	/**
	 * 刷新操作
	 */
	class pullToRefreshListViewOnRefreshListener implements
			OnRefreshListener2 {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase refreshView) {
			// Pull-down restarts at page 1, re-enables pull-up and uses REGET, so rows are
			// replaced without the loading dialog.
			pageNumber = 1;
			pulltorefreshlistview.setMode(Mode.BOTH);
			getOrderListByPage(GetDataType.REGET, portName,
					requestBody("all", pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase refreshView) {
			// pageNumber already points one past the last non-empty page, so no increment is
			// needed here.
			getOrderListByPage(GetDataType.LOAD_MORE, portName,
					requestBody("all", pageNumber));
		}
	}

}
