/*
 * Fragment that lists the customer's unused coupons. onAttach reads the customer id and token, and
 * onActivityCreated builds the widgets and the adapter before running the visibility check.
 * setUserVisibleHint then loads once on the first visible call, and again each time
 * setIsRefresh(true) was called first. getOrderListByPage sends the port name and a JSON body over
 * SOAP. On code 0 it marks every row collapsed and gives the list to the adapter, or shows the
 * empty hint. On failure it shows the timeout panel or a toast. The loading dialog is created here
 * and shared with the adapter.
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

public class FragmentFavorableToBeUsed extends Fragment {

	private FragmentFavorableToBeUsedAdapter adapter;
	private Context mContext;
	private String cust_id;// 客户ID
	private String token;// token
	private View contactsLayout;
	private Dialog loading;
	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	private AbSoapUtil mAbSoapUtil = null;
	private ListView pulltorefreshlistview;
	/**
	 * True until the first visible load has been issued.
	 */
	private boolean isFirstVisible = true;
	private final String PORT_NAME = "couponCustomerList";
	private final String REQUEST_TYPE = "unused";
	/**
	 * Set from outside through setIsRefresh; cleared when the reload it asks for is issued.
	 */
	private boolean isRefresh = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = getActivity();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		// Id and token are read once on attach; every later request body uses these copies.
		DataConfig dataConfig = new DataConfig(mContext);
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.fragment_favorable_all,
				null);
		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initWidget();
		// the pager shows the first tab before its views exist: its load runs now
		setUserVisibleHint(getUserVisibleHint());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Before onActivityCreated (adapter still null) nothing loads; onActivityCreated calls this again.
		if (isVisibleToUser && adapter != null) {
			if (isFirstVisible) {
				// Flips true to false, so this first load is issued only once.
				isFirstVisible = !isFirstVisible;
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
			if (isRefresh) {
				// Inside this branch isRefresh is true, so the expression yields false and the
				// refresh runs once per setIsRefresh(true).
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
		// The same dialog is handed to the adapter below, so its requests and this fragment's show
		// and hide one dialog.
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
				// Both hint panels are hidden before reloading, so only the result of the new
				// request decides what shows.
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
		});

		pulltorefreshlistview = (ListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);

		adapter = new FragmentFavorableToBeUsedAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		adapter.setLoading(loading);
	}

	/**
	 * Builds a body carrying CUST_ID, TYPE and TOKEN, e.g. TYPE "unused" for this tab; returns ""
	 * if building fails.
	 */
	private String requestBody(String Type) {
		String requestBody = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TYPE", Type);
			jsonObject.put("TOKEN", token);
			requestBody = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	private void getOrderListByPage(final GetDataType getDataType, String arg0,
			String arg1) {
		Log.e("portName+++", PORT_NAME);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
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
								JSONArray jsonArray = returnInfo
										.optJSONArray("details");
								if (jsonArray != null) {
									ArrayList<JSONObject> mInfos = new ArrayList<JSONObject>();
									for (int i = 0; i < jsonArray.length(); i++) {
										// Each row starts collapsed by setting isShow false in its
										// JSON, which the adapter reads when binding.
										jsonArray.optJSONObject(i).put(
												"isShow", false);
										mInfos.add(jsonArray.optJSONObject(i));
									}
									// Only FIRST_GET replaces the list; other types leave the
									// adapter unchanged.
									if (getDataType == GetDataType.FIRST_GET) {
										// A successful load with no rows shows the empty hint with
										// the no_favorable image and text, and keeps the old rows
										// in the adapter.
										if (mInfos.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(mInfos);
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
								// A nonzero code shows the response's CUST_ID string as the
								// message, or 获取数据失败 when that field is absent.
								Toast.makeText(
										mContext,
										returnInfo.optString(
												"CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// Dialog.dismiss has no effect on a dialog already hidden, so
							// dismissing here and again in onFinish is harmless.
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
						// A connection error shows the timeout panel with its reload button; any
						// other failure only toasts the content.
						if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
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
}
