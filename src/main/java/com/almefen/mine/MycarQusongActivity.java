/*
 * Shows the user's orders in a paged pull-to-refresh list, loaded through the "orderListByPage"
 * port with TYPE "homesrv". onCreate makes the first load, or opens login when no token or
 * customer id is set. A pull-down reloads page 1 and replaces the items. A pull-up requests
 * pageNumber and appends. Every response with at least one item moves pageNumber on by one. The
 * no-data and timeout layouts are switched by the result, and the reload button repeats the first
 * load.
 */
package com.almefen.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.almefen.myOrders.GetDataType;
import com.almefen.orders.adapter.FragmentObligationAdapter;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我车待驱送列表
 */
public class MycarQusongActivity extends ParentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Context mContext;
	private boolean isFirstVisible = true;

	private Dialog loading;
	private AbSoapUtil mAbSoapUtil = null;

	private Button btn_reload;

	private LinearLayout no_data_hint_layout;// 没有数据提示框布局
	private LinearLayout network_timeout_layout;// 请求失败提示框布局
	private ImageView iv_hint_image;// 没有数据或请求失败时图片
	private TextView tv_hint_text;// 没有数据或请求失败时文字提示
	private View contactsLayout;
	private PullToRefreshListView pulltorefreshlistview;
	private FragmentObligationAdapter adapter;
	/**
	 * Page to ask for next. It starts at 1 and is reset to 1 by reload and by pull-down. For
	 * example, a first load of page 1 with 10 items sets it to 2, and the next pull-up requests
	 * page 2.
	 */
	private int pageNumber = 1;
	private String portName = "orderListByPage";
	/**
	 * Read from DataConfig in initWidget and put into every request body.
	 */
	private String cust_id, token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qusong_car);
		initWidget();

		// The login check uses Constants.USER_TOKEN and Constants.CUST_ID, not the DataConfig
		// values that go into the request. If either is empty, login opens, no request is made and
		// this screen stays.
		if (TextUtils.isEmpty(Constants.USER_TOKEN)
				|| StringUtils.isEmpty(Constants.CUST_ID)) {
			startActivity(new Intent(mContext, LoginActivity.class));
			((Activity) mContext).overridePendingTransition(
					android.R.anim.fade_in, android.R.anim.fade_out);
		} else {
			// Runs after initWidget, because requestBody needs cust_id and token, and the
			// callbacks use the views and the dialog.
			getOrderListByPage(GetDataType.FIRST_GET, portName,
					requestBody("homesrv", pageNumber));
		}
	}

	private void initWidget() {
		mContext = this;
		mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		DataConfig dataConfig = new DataConfig(mContext);
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
		loading = DialogUtil.showLoadingDialog(mContext);
		findViewById(R.id.title_left).setOnClickListener(this);

		no_data_hint_layout = (LinearLayout) findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) findViewById(R.id.tv_hint_text);
		btn_reload = (Button) findViewById(R.id.btn_reload);
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both hint layouts are hidden and the page is reset so the retry behaves like a
				// fresh first load.
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				pageNumber = 1;
				getOrderListByPage(GetDataType.FIRST_GET, portName,
						requestBody("homesrv", pageNumber));
			}
		});

		pulltorefreshlistview = (PullToRefreshListView) findViewById(R.id.pulltorefreshlistview);
		pulltorefreshlistview.setOnItemClickListener(this);
		// BOTH allows pull-down and pull-up. After an empty LOAD_MORE the mode drops to
		// PULL_FROM_START, and pull-down sets it back to BOTH.
		pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
		pulltorefreshlistview
				.setOnRefreshListener(new pullToRefreshListViewOnRefreshListener());
		adapter = new FragmentObligationAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		// The adapter gets the same loading dialog this activity shows.
		adapter.setLoading(loading);
	}

	// 构造订单列表请求体，出错时返回空串
	private String requestBody(String type, int page) {
		String requestString = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TYPE", type);
			jsonObject.put("TOKEN", token);
			// PAGE is sent as a string, for example page 2 becomes "2".
			jsonObject.put("PAGE", page + "");
			requestString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestString;
	}

	private void getOrderListByPage(final GetDataType getDataType,
			String portName, String request_body) {
		Log.e("portName+++", portName);
		// Every request goes to the single SOAP method "call", with the port name in arg0 and the
		// JSON body in arg1.
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", portName);
		params.put("arg1", request_body);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE,
				"call", params, new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);

						try {
							JSONObject returnInfo = new JSONObject(content);
							// A missing code counts as 1, so it is handled as an error.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								// If "details" is missing or not an array, none of the list, hint
								// or paging steps run, and pageNumber is unchanged.
								if (jsonArray != null) {
									ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each item gets "isShow" set to false before it reaches
										// the adapter.
										jsonArray.optJSONObject(i).put("isShow",
												false);
										arrayList.add(jsonArray
												.optJSONObject(i));
									}
									// FIRST_GET and REGET are handled the same way. A non-empty
									// page replaces the items through setItemTop. An empty page
									// leaves the adapter untouched and shows the no-orders hint.
									if (getDataType == GetDataType.FIRST_GET) {
										if (arrayList.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(arrayList);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text.setText(getResources()
													.getString(
															R.string.no_orders));
										}
									} else if (getDataType == GetDataType.REGET) {
										if (arrayList.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(arrayList);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.orders_hint);
											tv_hint_text.setText(getResources()
													.getString(R.string.no_orders));
										}
									} else if (getDataType == GetDataType.LOAD_MORE) {
										// LOAD_MORE always appends, and an empty page adds
										// nothing.
										adapter.addItemLast(arrayList);
									}
									// The page number moves on only when items arrived. An empty
									// LOAD_MORE ends paging: pull-up is switched off until a
									// pull-down restores BOTH.
									if (arrayList.size() != 0) {
										pageNumber += 1;
									} else if (getDataType == GetDataType.LOAD_MORE) {
										pulltorefreshlistview
												.onRefreshComplete();
										pulltorefreshlistview
												.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
										AbToastUtil.showToast(mContext, "已没有更多数据");
									}
								}
							} else {
								// A non-zero code shows the reply's "CUST_ID" field as the toast
								// text, or a fixed fallback when that field is absent.
								Toast.makeText(
										mContext,
										returnInfo.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// Runs after both the code-0 and error branches, so the dialog and the
							// refresh indicator stop either way.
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
						// Only a connection exception on a first load or reload shows the timeout
						// layout with its reload button. A failed LOAD_MORE and other errors only
						// toast the content.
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
						// The dialog is shown only for the first load. Refreshes rely on the
						// list's pull indicator.
						if (getDataType == GetDataType.FIRST_GET)
							loading.show();
					}

					@Override
					public void onFinish() {
						loading.dismiss();
						pulltorefreshlistview.onRefreshComplete();
					}
				});

	}

	class pullToRefreshListViewOnRefreshListener implements
			PullToRefreshBase.OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts from page 1 and turns pull-up back on in case an empty LOAD_MORE
			// had switched it off.
			pageNumber = 1;
			pulltorefreshlistview.setMode(PullToRefreshBase.Mode.BOTH);
			getOrderListByPage(GetDataType.REGET, portName,
					requestBody("homesrv", pageNumber));
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// pageNumber already points at the page after the last one loaded, so no increment is
			// needed here.
			getOrderListByPage(GetDataType.LOAD_MORE, portName,
					requestBody("homesrv", pageNumber));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter's items are the JSONObjects passed to setItemTop and addItemLast. Both
		// fields default to "" when missing.
		JSONObject objData = (JSONObject) (((Adapter) parent.getAdapter())
				.getItem(position));
		String orden_number = objData.optString("TASK_ID", "");
		String category = objData.optString("TYPE", "");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		}
	}
}
