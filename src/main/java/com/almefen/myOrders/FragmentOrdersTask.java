/*
 * Shows the step flow of one order task: the task id in OrderMsg.taskId is sent with the customer
 * id and token to "orderStateListInfo_v32". The response's details object is handed to the
 * adapter, and its FLOW array is handed over in reverse order as list rows. Loads start on the
 * first visible call, on a pending refresh and on every resume while logged in. Each load builds
 * its body through requestBody, which reads DataConfig at call time.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ta.utdid2.android.utils.StringUtils;
import com.almefen.R;
import com.almefen.orders.adapter.TaskListAdapter;
import com.almefen.ui.LoginActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentOrdersTask extends Fragment implements
		AdapterView.OnItemClickListener {

	private View contactsLayout;
	/**
	 * 主线程中的上下文对象
	 */
	private Context mContext;

	private DataConfig dataConfig;

	private ListView list;

	private TaskListAdapter adapter;

	/**
	 * 是否是第一次展示Fragment
	 */
	private boolean isFirstVisible = true;

	/**
	 * 进度框
	 */
	private Dialog loading;

	/**
	 * Sop类
	 */
	private AbSoapUtil mAbSoapUtil;

	/**
	 * 接口名
	 */
	private String portName = "orderStateListInfo_v32";

	private boolean isRefresh = false;

	/**
	 * 构造方法
	 */
	public FragmentOrdersTask() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host Activity; the re-login branch casts it back to Activity for the transition.
		mContext = getActivity();

		if (mAbSoapUtil == null) {
			mAbSoapUtil = AbSoapUtil.getInstance(mContext);
		}

		dataConfig = new DataConfig(mContext);

		Log.i("LOG", "11");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("LOG", "22");
		contactsLayout = inflater.inflate(R.layout.activity_order_task_details,
				null);

		return contactsLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.i("LOG", "33");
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
			// isFirstVisible is never set to false in this class, so this branch reloads every
			// time the page becomes visible with a login present.
			if (isFirstVisible) {
				if (!TextUtils.isEmpty(Constants.USER_TOKEN)
						&& !StringUtils.isEmpty(Constants.CUST_ID)) {
					getOrderListByPage(portName, requestBody());
				}
			}

			// Cleared before the request so a refresh asked for with setIsRefresh(true) runs once;
			// it can send a second request in the same call as the first-visible branch.
			if (isRefresh) {
				isRefresh = !isRefresh;
				getOrderListByPage(portName, requestBody());
			}

		}
	}

	public void setIsRefresh(boolean isRefresh) {
		this.isRefresh = isRefresh;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume when Constants holds a token and a customer id, so the flow is
		// refetched after returning from other screens.
		if (!TextUtils.isEmpty(Constants.USER_TOKEN)
				&& !StringUtils.isEmpty(Constants.CUST_ID)) {
			getOrderListByPage(portName, requestBody());
		}
	}

	private void initWidget() {
		loading = DialogUtil.showLoadingDialog(mContext);
		list = (ListView) contactsLayout.findViewById(R.id.list);
		list.setOnItemClickListener(this);
		adapter = new TaskListAdapter(mContext);
		list.setAdapter(adapter);
	}

	/**
	 * 设置请求参数
	 */
	private String requestBody() {
		// The ids come from DataConfig at each call and the task id from the static
		// OrderMsg.taskId, so the value current at request time is sent. The body is an empty
		// string if building the JSON fails.
		String requestBody = "";
		try {
			JSONObject resDetails = new JSONObject();
			resDetails.put("CUST_ID", dataConfig.getCustId());
			resDetails.put("TASK_ID", OrderMsg.taskId);
			resDetails.put("TOKEN", dataConfig.getUserToken());
			requestBody = resDetails.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestBody;
	}

	/**
	 * 订单任务流程数据
	 */
	private void getOrderListByPage(final String portName,
			final String requestBody) {
		Log.e("portName+++", portName);
		AbSoapParams params = new AbSoapParams();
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
							// A missing "code" reads as 1 and falls to the error toast; 100 opens
							// the login screen.
							int returnCode = returnInfo.optInt("code", 1);
							if (returnCode == 0) {

								JSONObject jsonObject = returnInfo
										.optJSONObject("details");

								// The whole details object goes to the adapter before the FLOW
								// rows.
								adapter.setObject(jsonObject);

								JSONArray jsonArray = jsonObject
										.optJSONArray("FLOW");
								if (jsonArray != null) {
									// 倒序显示流程
									ArrayList<JSONObject> dataList = new ArrayList<JSONObject>();
									// Walks FLOW from the end. Example: [a, b, c] becomes rows c,
									// b, a.
									for (int i = jsonArray.length() - 1; i >= 0; i--) {
										dataList.add(jsonArray.optJSONObject(i));
									}
									adapter.setTopData(dataList);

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
								Toast.makeText(
										mContext,
										returnInfo.optString("CUST_ID",
												"获取数据失败"), Toast.LENGTH_SHORT)
										.show();
							}
							// Reached only when the response parses; onFailure and onFinish also
							// dismiss the dialog.
							loading.dismiss();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						loading.dismiss();
					}

					@Override
					public void onStart() {
						// Unlike the all-orders list, every load shows the dialog, including
						// resume reloads.
						loading.show();
					}

					@Override
					public void onFinish() {
						loading.dismiss();
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
