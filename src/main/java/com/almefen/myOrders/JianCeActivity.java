/*
 * Loads a car inspection in two chained requests: first the list of check items, each with a
 * PARENT category, a NAME and an OPTIONS map, and then, only if that succeeds, the results
 * recorded for this task. dataSort merges the two and builds one summary per category for the
 * grid. The fields hold the shared state: dataList gets "huai" and "color" written into its items
 * in place, and typeItems keeps each category's items for the detail screen. Tapping a cell passes
 * that category's items through the static OrderMsg.jianCeItem and then starts
 * JianCeDetailsActivity.
 */
package com.almefen.myOrders;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DataConfig;
import com.almefen.util.DialogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车检
 * 
 * 
 */
public class JianCeActivity extends ParentActivity implements View.OnClickListener {

	private Context mContext;

	private DataConfig dataConfig;

	/**
	 * Keyed by PARENT, so a later item of the same category replaces an earlier one; only its keys
	 * are used, as the set of categories.
	 */
	private HashMap<String, JSONObject> types;

	/**
	 * Every item of the first reply in server order; dataSort annotates these same objects.
	 */
	private ArrayList<JSONObject> dataList;

	/**
	 * Results of the second reply, each matched to an item through ITEM_NAME and ITEM_RESULT.
	 */
	private ArrayList<JSONObject> dataInfo;

	/**
	 * One summary per category with PARENT, count, red and yellow, which becomes the adapter's
	 * data.
	 */
	private ArrayList<JSONObject> itemData;

	/**
	 * Category name mapped to its items; the tapped category's list is handed to the detail
	 * screen.
	 */
	private HashMap<String, ArrayList<JSONObject>> typeItems;

	private GridView g;

	private JianCeAdapter adapter;

	private String mTaskId;

	private Dialog dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jiance);
		mContext = this;
		initView();
		// Created before the first request because both request bodies read the customer id and
		// token from it.
		dataConfig = new DataConfig(mContext);

		customerCarCheckedList();
	}

	private void initView() {
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		types = new HashMap<String, JSONObject>();
		dataList = new ArrayList<JSONObject>();
		dataInfo = new ArrayList<JSONObject>();
		itemData = new ArrayList<JSONObject>();
		typeItems = new HashMap<String, ArrayList<JSONObject>>();
		findViewById(R.id.title_left).setOnClickListener(this);
		g = (GridView) findViewById(R.id.gallery1);
		adapter = new JianCeAdapter(mContext);
		g.setAdapter(adapter);
		if (getIntent() != null) {
			mTaskId = getIntent().getStringExtra("taskId");
		} else {
			mTaskId = "";
		}

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject jsonObject = (JSONObject) parent.getAdapter()
						.getItem(position);

				// The clicked cell is a summary object, and its PARENT selects the category's item
				// list from typeItems.
				OrderMsg.jianCeItem = typeItems.get(jsonObject
						.optString("PARENT"));
				Intent intent = new Intent(mContext, JianCeDetailsActivity.class);
				startActivity(intent);
			}
		});
	}

	AbSoapListener listener1 = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				Log.e("++customerCarCheckedList++++", content);
				JSONObject jsonObject = new JSONObject(content);
				// A missing "code" counts as 1 and is handled as a failed request.
				int code = jsonObject.optInt("code", 1);
				if (code == 0) {
					// A missing "details" array adds no items, but the second request is still
					// sent.
					JSONArray jsonArray = jsonObject.optJSONArray("details");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject j = jsonArray.optJSONObject(i);
							types.put(j.optString("PARENT"), j);
							dataList.add(j);
						}
					}
					// The result request starts only after the item list is stored, because
					// dataSort needs both.
					customerCarCheckedInfo();
				} else if (100 == code) {
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					// Dismissed only on this branch, so on success the dialog stays up through the
					// second request.
					JianCeActivity.this.dialogLoading.dismiss();
					AbToastUtil.showToast(mContext, jsonObject.optString("message", "获取数据失败"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			JianCeActivity.this.dialogLoading.dismiss();
		}

		@Override
		public void onStart() {
			// Shown once here; listener2's onStart does nothing, so one dialog spans both
			// requests.
			JianCeActivity.this.dialogLoading.show();
		}

		@Override
		public void onFinish() {
		}
	};

	AbSoapListener listener2 = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			try {
				dialogLoading.dismiss();
				Log.e("++customerCarCheckedInfo++++", content);
				JSONObject jsonObject = new JSONObject(content);
				int code = jsonObject.optInt("code", 1);
				if (code == 0) {
					JSONArray jsonArray = jsonObject.optJSONArray("details");
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject j = jsonArray.optJSONObject(i);
							dataInfo.add(j);
						}

						// Runs only when a details array came back; otherwise the grid stays
						// empty.
						dataSort();
					}
				} else if (100 == code) {
					Intent intent = new Intent();
					intent.setClass(mContext, LoginActivity.class);
					AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, String content,
				Throwable error) {
			JianCeActivity.this.dialogLoading.dismiss();
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onFinish() {
			JianCeActivity.this.dialogLoading.dismiss();
		}
	};

	private void customerCarCheckedList() {
		QsNetUtil.requestDate(JianCeActivity.this, "customerCarCheckedList",
				customerCarCheckedListBody(), listener1);
	}

	/**
	 * 构造请求参数
	 */
	public String customerCarCheckedListBody() {
		String result = "";
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("CUST_ID", dataConfig.getCustId());
			mJsonObject.put("TOKEN", dataConfig.getUserToken());
			result = mJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	private void customerCarCheckedInfo() {
		QsNetUtil.requestDate(JianCeActivity.this, "customerCarCheckedInfo",
				customerCarCheckedInfoBody(), listener2);
	}

	/**
	 * 构造请求参数
	 */
	public String customerCarCheckedInfoBody() {
		String result = "";
		JSONObject mJsonObject = new JSONObject();
		try {
			mJsonObject.put("CUST_ID", dataConfig.getCustId());
			mJsonObject.put("TOKEN", dataConfig.getUserToken());
			// A null or empty task id still produces a body; a null value just leaves TASK_ID out.
			mJsonObject.put("TASK_ID", mTaskId);
			result = mJsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 数据格式化
	 */
	private void dataSort() {
		ArrayList<String> ss = new ArrayList<String>();
		try {
			if (dataInfo != null) {
				// For each result, every item whose NAME equals ITEM_NAME is marked "huai"="yes"
				// and gets "color" set to the OPTIONS key whose value equals ITEM_RESULT. For
				// example, OPTIONS {"red":"A","yellow":"B"} with ITEM_RESULT "A" gives color
				// "red". If several keys match, the last one iterated wins.
				for (int i = 0; i < dataInfo.size(); i++) {
					JSONObject jsonObject = dataInfo.get(i);
					String type = jsonObject.optString("ITEM_NAME");

					for (int j = 0; j < dataList.size(); j++) {
						JSONObject j1 = dataList.get(j);
						String s = j1.optString("NAME");
						if (s.equals(type)) {
							dataList.get(j).put("huai", "yes");
							String value = jsonObject.optString("ITEM_RESULT");
							JSONObject jj = j1.optJSONObject("OPTIONS");
							Iterator<String> iterator = jj.keys();
							while (iterator.hasNext()) {
								String key = iterator.next();
								String val = jj.optString(key);
								if (value.equals(val)) {
									dataList.get(j).put("color", key);
								}
							}
						}
					}
				}
			}

			// The second pass groups dataList by category, using the keys of types.
			Iterator type = types.entrySet().iterator();
			while (type.hasNext()) {
				Map.Entry entry = (Map.Entry) type.next();
				Object key = entry.getKey();
				ArrayList<JSONObject> item = new ArrayList<JSONObject>();
				int count = 0;
				boolean red = false;
				boolean yellow = false;
				JSONObject json = new JSONObject();
				// The summary fields are written only when an item matches, so an empty category
				// key yields an empty summary, which the adapter shows grey with no badge.
				// Example: a category with three items, two with results and one of them red,
				// gives count 2, red true and yellow false.
				for (int i = 0; i < dataList.size(); i++) {
					JSONObject j1 = dataList.get(i);
					if (!TextUtils.isEmpty(key.toString()) && key.toString().equals(j1.optString("PARENT"))) {
						item.add(j1);
						if ("yes".equals(j1.optString("huai"))) {
							count = count + 1;
						}
						if ("red".equals(j1.optString("color"))) {
							red = true;
						} else if ("yellow".equals(j1.optString("color"))) {
							yellow = true;
						}
						json.put("PARENT", key.toString());
						json.put("count", count);
						json.put("red", red);
						json.put("yellow", yellow);
					}
				}
				// One summary per map entry, in HashMap iteration order, so grid order can differ
				// from server order.
				itemData.add(json);

				typeItems.put(key.toString(), item);
			}
			bindData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bindData() {
		adapter.setDatas(itemData);
	}

	@Override
	protected void onDestroy() {
		// Empties the list last handed to the detail screen. It is the same object stored in
		// typeItems, so that category's list is emptied as well.
		OrderMsg.jianCeItem.clear();
		super.onDestroy();
	}
}
