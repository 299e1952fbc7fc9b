/*
 * Shows the customer's expired coupons in a list, fetched through a SOAP call whose JSON body
 * carries the customer id, type "expire" and the token. Customer id and token are read in
 * onAttach, and onActivityCreated builds the views, the loading dialog and the adapter. Loads then
 * start from setUserVisibleHint, once the page is visible and the adapter exists. The first
 * visible moment triggers one load, and setIsRefresh lets other code schedule another load for the
 * next time the page becomes visible. Replies fill the adapter or switch to a no-data or timeout
 * panel, and the reload button repeats the request.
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

/**
 * 过期优惠 界面FragmentFavorableOverdue
 * 
 */
public class FragmentFavorableOverdue extends Fragment {
	private Context mContext;
	private View contactsLayout;

	private LinearLayout no_data_hint_layout; // 无数据显示页面布局
	private LinearLayout network_timeout_layout; // 网络超时显示页面布局
	private ImageView iv_hint_image; // 无数据图片
	private TextView tv_hint_text; // 无数据文字提示
	private Button btn_reload; // 超时，重新加载
	private ListView pulltorefreshlistview; // 优惠券列表
	private FragmentFavorableOverdueAdapter adapter; // 数据适配器
	private Dialog loading; // 网络请求加载中显示Dialog

	private final String PORT_NAME = "couponCustomerList";
	private final String REQUEST_TYPE = "expire";
	private String cust_id;
	private String token;
	private AbSoapUtil mAbSoapUtil = null; // soap网络请求工具类
	/**
	 * Guards the one-time initial load; it is cleared on the first visible call made once the
	 * adapter exists.
	 */
	private boolean isFirstVisible = true;
	/**
	 * Set by setIsRefresh and consumed by the next visible call, which reloads and resets it to
	 * false.
	 */
	private boolean isRefresh = false;

	public FragmentFavorableOverdue() {
		super();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Credentials are read once per attach, so a token stored later is not used until the
		// fragment attaches again.
		mContext = getActivity();

		// 初始化AbSoapUtil
		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}

		// 获取Cust_id, Token
		DataConfig dataconfig = new DataConfig(mContext);
		cust_id = dataconfig.getCustId();
		token = dataconfig.getUserToken();
	}

	/**
	 * 加载布局
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates fragment_favorable_all; initWidget finds every view inside this layout.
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

	/**
	 * 当Fragment的显示状态发生改变的时调用，可替代onResume和onPause
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// adapter stays null until initWidget runs, so hints that arrive before onActivityCreated
		// do nothing and are replayed from there.
		if (isVisibleToUser && adapter != null) { // 界面可见
			if (isFirstVisible) { // 第一次显示
				isFirstVisible = false;
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
			if (isRefresh) { // 刷新页面
				// isRefresh is always true inside this branch, so this sets it back to false and
				// each setIsRefresh(true) yields one reload.
				isRefresh = isRefresh ? false : true;
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
		}

	}

	/**
	 * 设置 是否刷新
	 * 
	 * @param isRefresh
	 *            是、否
	 */
	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		// The same dialog is handed to the adapter, so list loads and coupon removals drive one
		// loading indicator.
		loading = DialogUtil.showLoadingDialog(mContext); // 加载对话框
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
				// Both hint panels are hidden before retrying, so only the list and the loading
				// dialog show while the request runs.
				no_data_hint_layout.setVisibility(View.GONE);
				network_timeout_layout.setVisibility(View.GONE);

				// 重新获取数据
				getOrderListByPage(GetDataType.FIRST_GET, PORT_NAME,
						requestBody(REQUEST_TYPE));
			}
		});
		pulltorefreshlistview = (ListView) contactsLayout
				.findViewById(R.id.pulltorefreshlistview);

		adapter = new FragmentFavorableOverdueAdapter(mContext);
		pulltorefreshlistview.setAdapter(adapter);
		// The adapter holds no dialog until this call, so none of its requests may start before
		// initWidget.
		adapter.setLoading(loading);
	}

	/**
	 * 复合优惠请求体
	 * 
	 * @param Type
	 *            优惠类型
	 * @return 返回 优惠Json
	 */
	private String requestBody(String Type) {
		// cust_id and token come from onAttach, so this must run after attach; a JSONException
		// yields an empty string.
		JSONObject jsonObject;
		String returnString = "";
		try {
			jsonObject = new JSONObject();
			jsonObject.put("CUST_ID", cust_id);
			jsonObject.put("TYPE", Type);
			jsonObject.put("TOKEN", token);
			returnString = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return returnString;
	}

	/**
	 * 请求服务端接口获得优惠券列表
	 * 
	 * @param getDataType
	 *            获取数据方式
	 * @param portName
	 *            端口
	 * @param requestType
	 *            请求数据
	 */
	private void getOrderListByPage(final GetDataType getDataType,
			String portName, String requestType) {
		// 请求数据含TOKEN，不写入日志
		Log.e("portName+++", portName);

		AbSoapParams mAbSoapParams = new AbSoapParams();
		mAbSoapParams.put("arg0", portName); // 接口名称
		mAbSoapParams.put("arg1", requestType); // json格式的请求数据

		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call",
				mAbSoapParams, new AbSoapListener() {

					// 成功返回Json方法
					@Override
					public void onSuccess(int statusCode, String returnData) {
						Log.e("returnData+++++++++++++++", returnData);
						try {
							JSONObject returnDataJson = new JSONObject(
									returnData);

							// A missing code defaults to 1 and is handled as a failure by the else
							// branch.
							int codeValue = returnDataJson.optInt("code", 1);
							if (codeValue == 0) {
								JSONArray jsonArray = returnDataJson
										.optJSONArray("details");
								// A successful reply without a details array leaves the list and
								// the hint panels unchanged.
								if (jsonArray != null) {
									ArrayList<JSONObject> jsonRenWuList = new ArrayList<JSONObject>();
									// Every record is marked collapsed before display, so a reload
									// folds up any rows the user had expanded.
									for (int i = 0; i < jsonArray.length(); i++) {
										// 是否展开
										jsonArray.optJSONObject(i).put(
												"isShow", false);
										jsonRenWuList.add(jsonArray
												.optJSONObject(i));
									}

									// Only FIRST_GET updates the screen here. An empty details
									// array shows the no-coupon image and text, while a non-empty
									// one hides both panels and replaces the adapter's list.
									if (getDataType == GetDataType.FIRST_GET) {
										// 是否有数据
										if (jsonRenWuList.size() != 0) {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.GONE);
											adapter.setItemTop(jsonRenWuList);
										} else {
											network_timeout_layout
													.setVisibility(View.GONE);
											no_data_hint_layout
													.setVisibility(View.VISIBLE);
											iv_hint_image
													.setImageResource(R.drawable.no_favorable);
											tv_hint_text
													.setText(mContext.getResources()
															.getString(
																	R.string.no_favorable));
										}
									}

								}
							} else {
								// The toast text is the reply's CUST_ID field, or 获取数据失败 when that
								// field is absent.
								Toast.makeText(
										mContext,
										returnDataJson.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// Reached only when the reply parses as JSON; a parse failure leaves
							// the dismissal to onFinish.
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
						// A CONNECT_EXCEPTION content string selects the timeout panel with its
						// reload button; any other failure text is shown as a toast with both
						// panels hidden.
						if (AbAppConfig.CONNECT_EXCEPTION.equals(content)) {
							// 超时信息显示
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.VISIBLE);
						} else {
							// 若http请求出错,则显示错误信息
							no_data_hint_layout.setVisibility(View.GONE);
							network_timeout_layout.setVisibility(View.GONE);
							Toast.makeText(mContext, content,
									Toast.LENGTH_SHORT).show();
						}
					}

					// 开始
					@Override
					public void onStart() {
						loading.show();
					}

					// 完成后调用，失败，成功
					@Override
					public void onFinish() {
						loading.dismiss();
					}
				});
	}

}
