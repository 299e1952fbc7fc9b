/*
 * Fragment page that loads the customer's used coupons by sending type "used" to
 * couponCustomerList, and lists them through FragmentFavorableHasBeenUseAdapter, with hint layouts
 * for empty results and connection errors. onAttach reads the customer id and token, and
 * onActivityCreated builds the widgets and adapter. setUserVisibleHint then starts a load only
 * when the page is visible and the adapter exists: once per created view, and again after
 * setIsRefresh(true). Every load goes through getOrderListByPage, whose SOAP callbacks share the
 * loading dialog with the adapter and either fill the list or switch the hint layouts.
 */
package com.almefen.favorable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.almefen.R;
import com.almefen.myOrders.GetDataType;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFavorableHasBeenUse extends Fragment {

	private AbSoapUtil mAbSoapUtil;
	private Context mContext;
	private Dialog loading;
	private View contactsLayout;
	/**
	 * True until the first load for the current view has started.
	 */
	private boolean isFirstVisible = true;
	private FragmentFavorableHasBeenUseAdapter adapter;
	private String cust_id;
	private String token;
	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	private ListView pulltorefreshlistview;
	private final String PORT_NAME = "couponCustomerList";
	private final String REQUEST_TYPE = "used";
	/**
	 * Set from outside through setIsRefresh and consumed by the next visible call of
	 * setUserVisibleHint.
	 */
	private boolean isRefresh = false;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		// The id and token are read once per attach; requestBody uses these copies.
		DataConfig dataConfig = new DataConfig(mContext);
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.fragment_favorable_all, null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		// a recreated view has a new empty adapter, so its first load must run again
		isFirstVisible = true;
		// the pager shows the first tab before its views exist: its load runs now
		setUserVisibleHint(getUserVisibleHint());
	}

	/**
	 * The pager can call this before onActivityCreated; nothing loads until the widgets exist, and
	 * onActivityCreated calls this again.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && adapter != null) {
			// Both branches can run in one call: on first visibility with isRefresh set, two
			// identical FIRST_GET requests go out.
			if (isFirstVisible) {
				isFirstVisible = !isFirstVisible;
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
			if (isRefresh) {
				// When isRefresh is true this evaluates to false, so each refresh request triggers
				// one reload.
				isRefresh = !isRefresh ? true : false;
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
		}
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	private void initWidget() {
		// A new dialog is made each time the widgets are built; it is passed to the adapter below,
		// and the request callbacks also show and dismiss it.
		loading=DialogUtil.showLoadingDialog(mContext);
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
				// Both hints are hidden before the retry, so only the outcome of the new request
				// decides which one is shown.
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
		});
		pulltorefreshlistview = (ListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);
		adapter = new FragmentFavorableHasBeenUseAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		adapter.setLoading(loading);
	}

	/**
	 * Builds the list request body; on a JSON error an empty string is returned and sent.
	 */
	private String requestBody(String Type) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TYPE", Type);
			jsonObject.put("TOKEN", token);
			result = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Only FIRST_GET results reach the adapter; for any other type the parsed items are not shown.
	 */
	private void getOrderListByPage(final GetDataType getDataType,
			String arg0, String arg1) {
		Log.e("portName+++", arg0);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onStart() {
						loading.show();
					}

					@Override
					public void onFinish() {
						loading.dismiss();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject dest = new JSONObject(content);
							// A reply without "code" defaults to 1 and takes the toast branch.
							int returnCode = dest.optInt("code", 1);
							if (returnCode == 0) {
								JSONArray appMsgDtoList = dest
										.optJSONArray("details");
								// When "details" is missing, neither the list nor the hints
								// change.
								if (appMsgDtoList != null) {
									ArrayList<JSONObject> mAppEntitys = new ArrayList<JSONObject>();
									for (int i = 0; i < appMsgDtoList.length(); i++) {
										JSONObject jsonObject = appMsgDtoList
												.optJSONObject(i);
										// Every record starts collapsed, because the adapter reads
										// this flag to show or hide the memo panel.
										jsonObject.put("isShow", false);
										mAppEntitys.add(jsonObject);
									}
									if (getDataType == GetDataType.FIRST_GET) {
										// For example, 3 details replace the adapter's list and
										// hide both hints, while 0 details keep the old rows and
										// show the no-coupon image and text.
										if (mAppEntitys.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(mAppEntitys);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.no_favorable);
											tv_hint_text.setText(mContext.getResources()
													.getString(
															R.string.no_favorable));
										}
									}
								}
							} else {
								// The toast shows the reply's CUST_ID value, or the fixed failure
								// text when that key is absent.
								Toast.makeText(mContext,
										dest.optString("CUST_ID", "获取数据失败"),
										Toast.LENGTH_SHORT).show();
							}
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
						// A connection exception shows the timeout layout, whose reload button
						// repeats the first load; any other failure hides both hints and shows the
						// content as a toast.
						if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							Toast.makeText(mContext, content,
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
}
