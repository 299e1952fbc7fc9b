/*
 * A pager tab that loads the customer's full coupon list from a SOAP service and shows it in a
 * list, or else in a no-data or network-error hint. onAttach reads the customer id and token from
 * DataConfig and gets the AbSoapUtil instance. onActivityCreated builds the views and adapter,
 * then replays the current visibility hint. setUserVisibleHint loads only after the adapter
 * exists: once on first visibility, and again when setIsRefresh(true) was called earlier.
 * getOrderListByPage sends the JSON body and routes the reply either to the adapter or to the hint
 * layouts.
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

public class FragmentFavorableAll extends Fragment {
	
	private View contactsLayout;
	private ListView pulltorefreshlistview;
	private Context mContext;
	private AbSoapUtil mAbSoapUtil;
	private String cust_id ;
	private String token ;
	private Dialog loading;
	private boolean isFirstVisible = true;		// 标记fragment是否首次可见
	/**
	 * Sent as arg0 of each call; REQUEST_TYPE becomes the TYPE field of the arg1 body.
	 */
	private final String PORT_NAME = "couponCustomerList";
	private final String REQUEST_TYPE = "all";
	private LinearLayout no_data_hint_layout;
	private LinearLayout network_timeout_layout;
	private ImageView iv_hint_image;
	private TextView tv_hint_text;
	private Button btn_reload;
	private FragmentFavorableAllAdapter adapter ;
	/**
	 * Set from outside through setIsRefresh and consumed by the next visible hint.
	 */
	private boolean isRefresh = false ;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity already returns the attached activity once super.onAttach has run.
		mContext = getActivity();
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}
		DataConfig dataConfig = new DataConfig(mContext);
		
		cust_id = dataConfig.getCustId();
		token = dataConfig.getUserToken();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contactsLayout = inflater.inflate(R.layout.fragment_favorable_all, null);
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
		
		// Hints that arrive before onActivityCreated find adapter null and are ignored, since the
		// views do not exist yet.
		if (isVisibleToUser && adapter != null) {
			if (isFirstVisible) {
				// Flipped to false so this first load happens only once.
				isFirstVisible = !isFirstVisible;
				//加载全部优惠券
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME, requestBody(REQUEST_TYPE));
			}
			if (isRefresh) {
				// This always writes false: true gives !true, which is false, and the ternary
				// yields false. If a refresh is also pending on the first visible hint, both
				// branches run and two loads are sent.
				isRefresh = !isRefresh ? true : false;
				//加载全部优惠券
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME, requestBody(REQUEST_TYPE));
			}
		}
	}
	
	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}
	
	private void initWidget() {
		// A single dialog is created here; each call's onStart shows it, and it is also handed to
		// the adapter.
		loading = DialogUtil.showLoadingDialog(mContext);
		
		no_data_hint_layout = (LinearLayout) contactsLayout.findViewById(R.id.no_data_hint_layout);
		network_timeout_layout = (LinearLayout) contactsLayout.findViewById(R.id.network_timeout_layout);
		iv_hint_image = (ImageView) contactsLayout.findViewById(R.id.iv_hint_image);
		tv_hint_text = (TextView) contactsLayout.findViewById(R.id.tv_hint_text);
		btn_reload = (Button) contactsLayout.findViewById(R.id.btn_reload);
		// Reload hides both hints and repeats the first-page request.
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME, requestBody(REQUEST_TYPE));
			}
		});
		
		pulltorefreshlistview = (ListView) contactsLayout.findViewById(R.id.pulltorefreshlistview);
		adapter = new FragmentFavorableAllAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		adapter.setLoading(loading);
	}
	
	/**
	 * Builds {"CUST_ID", "TYPE", "TOKEN"} as a JSON string; if a put throws, the initial empty
	 * string is returned.
	 */
	private String requestBody(String Type) {
		String requestData = "";
		
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TYPE", Type);
			jsonObject.put("TOKEN", token);
			requestData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return requestData;
	}
	
	/**
	 * arg0 carries the port name and arg1 the JSON body. Both go to the service's "call" method at
	 * Constants.URL, with .NET mode turned off.
	 */
	private void getOrderListByPage(final GetDataType getDataType, String arg0, String arg1) {
		Log.e("portName+++", PORT_NAME);
		
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", arg0);
		params.put("arg1", arg1);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE,"call", params, new AbSoapListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.e("returnData+++++++++++++++", content);
				try {
					JSONObject returnInfo = new JSONObject(content);
					// A missing code defaults to 1, so only an explicit 0 counts as success.
					int returnCode = returnInfo.optInt("code", 1);
					if (returnCode == 0) {
						JSONArray jsonArray = returnInfo.optJSONArray("details");
						if (jsonArray != null) {
							ArrayList<JSONObject> arrayList = new ArrayList<JSONObject>();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each coupon is marked isShow=false before it reaches the
								// adapter.
								jsonArray.optJSONObject(i).put("isShow", false);
								arrayList.add(jsonArray.optJSONObject(i));
							}
							// Only FIRST_GET results are applied. A non-empty list hides both
							// hints and goes to setItemTop; an empty list shows the no-coupon
							// image and text.
							if (getDataType == GetDataType.FIRST_GET) {
								if (arrayList.size() != 0) {
									network_timeout_layout.setVisibility(View.GONE);
									no_data_hint_layout.setVisibility(View.GONE);
									adapter.setItemTop(arrayList);
								} else {
									network_timeout_layout.setVisibility(View.GONE);
									no_data_hint_layout.setVisibility(View.VISIBLE);
									iv_hint_image.setImageResource(R.drawable.no_favorable);
									tv_hint_text.setText(mContext.getResources().getString(R.string.no_favorable));
								}
							}
						}
					} else {
						// The toast shows the reply's CUST_ID field, or the fallback text when
						// that field is absent.
						Toast.makeText(mContext, returnInfo.optString("CUST_ID", "获取数据失败"), Toast.LENGTH_SHORT).show();
					}
					loading.dismiss();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				loading.dismiss();
				
				// A connection exception shows the network layout with its reload button; any
				// other failure only toasts the content.
				if (AbAppConfig.CONNECT_EXCEPTION.equals(content))  {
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
