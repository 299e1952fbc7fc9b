/*
 * Shows the maintenance record of one task: the combos and repair items the customer confirmed,
 * fetched by task id from orderCustomerConfirmedInfo. onCreate builds the views, reading the task
 * id and the car type shown as the title from the intent, then sends the request. On success the
 * combos are reordered by CUST_ACCEPT, copied without their BOMS key, and each copy gets back a
 * BOMS list with man-hour and car-acces items removed before it is handed to the upkeep adapter.
 * Repair items go unchanged to a second adapter, and either section is hidden when its array is
 * empty.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapListener;
import com.almefen.R;
import com.almefen.adapter.upkeeprecord.UpkeepRecordListAdapter;
import com.almefen.adapter.upkeeprecord.UpkeepRecordRepairListAdapter;
import com.almefen.myOrders.widget.MyListView;
import com.almefen.net.QsNetUtil;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpkeepRecordDetailActivity extends ParentActivity implements View.OnClickListener {

	private JSONArray m_NewComboList; // 去除BOMS后的套餐列表
	private JSONArray m_ComboList; // 套餐列表

	private Context mContext;
	private String mTaskId;

	private TextView title_middle;
	private Dialog dialogLoading;
	private MyListView lv_upkeep_list;
	private MyListView lv_repair_list;

	private UpkeepRecordListAdapter upkeepRecordListAdapter;
	private UpkeepRecordRepairListAdapter upkeepRecordRepairListAdapter;
	private JSONArray mMa_Repair;
	private LinearLayout upkeep_ll;
	private LinearLayout repair_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_upkeep);
		initView();
		requestNet();
	}

	private void initView() {
		mContext = this;
		findViewById(R.id.title_left).setOnClickListener(this);
		title_middle = (TextView) findViewById(R.id.title_middle);
		dialogLoading = DialogUtil.showLoadingDialog(this);
		lv_upkeep_list = (MyListView) findViewById(R.id.lv_upkeep_list);
		lv_repair_list = (MyListView) findViewById(R.id.lv_repair_list);
		upkeep_ll = (LinearLayout) findViewById(R.id.upkeep_ll);
		repair_ll = (LinearLayout) findViewById(R.id.repair_ll);
		upkeepRecordListAdapter = new UpkeepRecordListAdapter(this);
		upkeepRecordRepairListAdapter = new UpkeepRecordRepairListAdapter(this);

		// A missing mTaskId extra leaves mTaskId null; "" is used only when there is no intent at
		// all.
		if (getIntent() != null) {
			mTaskId = getIntent().getStringExtra("mTaskId");
			String car_type= getIntent().getStringExtra("CAR_TYPE");
			title_middle.setText(car_type);
		} else {
			mTaskId = "";
		}
		
	}

	/**
	 * 套餐排序：CUST_ACCEPT为no的在前，为yes的在后，其余丢弃
	 */
	public static JSONArray MaSort(JSONArray args) {
		// Two passes keep the original order within each group: for [A yes, B no, C no, D absent]
		// the result is [B, C, A], and D is dropped. Every entry must be a JSON object.
		JSONArray jsonArrSort = new JSONArray();
		for (int i = 0; i < args.length(); i++) {
			JSONObject jsobj = args.optJSONObject(i);
			if ("no".equals(jsobj.optString("CUST_ACCEPT", ""))) {
				jsonArrSort.put(jsobj);
			}
		}
		for (int i = 0; i < args.length(); i++) {
			JSONObject jsobj = args.optJSONObject(i);
			if ("yes".equals(jsobj.optString("CUST_ACCEPT", ""))) {
				jsonArrSort.put(jsobj);
			}
		}
		return jsonArrSort;
	}

	/**
	 * 网络请求
	 */

	private void requestNet() {
		QsNetUtil.requestDate(UpkeepRecordDetailActivity.this,
				"orderCustomerConfirmedInfo",
				QsNetUtil.orderEmpListInfoBody(UpkeepRecordDetailActivity.this,
						mTaskId), listener);

	}

	/**
	 * 抽出人工费
	 */
	private JSONArray copyJaExManHour(JSONArray jsSrc) throws JSONException {
		// A null source yields null; otherwise items keep their order and every item needs a
		// TYPE_UUID string or JSONException is thrown.
		JSONArray ja = new JSONArray();
		if (jsSrc == null) {
			ja = null;
		} else {
			for (int i = 0; i < jsSrc.length(); i++) {
				JSONObject json = jsSrc.getJSONObject(i);
				if (!"man-hour".equals(json.getString("TYPE_UUID"))) {
					ja.put(json);
				}
			}
		}
		return ja;
	}

	/**
	 * 抽出车饰品
	 */
	private JSONArray copyJaExCaracces(JSONArray jsSrc) throws JSONException {
		// Same rule as copyJaExManHour, dropping items whose TYPE_UUID is car-acces.
		JSONArray ja = new JSONArray();
		if (jsSrc == null) {
			ja = null;
		} else {
			for (int i = 0; i < jsSrc.length(); i++) {
				JSONObject json = jsSrc.getJSONObject(i);
				if (!"car-acces".equals(json.getString("TYPE_UUID"))) {
					ja.put(json);
				}
			}
		}
		return ja;
	}

	/**
	 * 去除特定key
	 */
	private JSONArray copyJaExSpecKey(JSONArray jsSrc, String sKey)
			throws JSONException {
		// Builds a new object per element holding every key except sKey, so the result can be
		// changed without touching the source's key sets; the values themselves are not copied.
		// For {MA_NAME, BOMS} with sKey BOMS the copy holds only MA_NAME.
		JSONArray ja = new JSONArray();
		if (jsSrc == null) {
			ja = null;
		} else {
			for (int i = 0; i < jsSrc.length(); i++) {
				JSONObject json = jsSrc.getJSONObject(i);
				JSONObject js = new JSONObject();
				Iterator<String> it = json.keys();
				while (it.hasNext()) {
					String key = it.next();
					Object temp = json.get(key);
					if (!key.equals(sKey)) {
						js.put(key, temp);
					}

				}
				ja.put(js);
			}
		}

		return ja;
	}

	AbSoapListener listener = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			dialogLoading.dismiss();
			Log.e("++++++Electro++++", "" + content);

			try {
				JSONObject json = new JSONObject(content);

				JSONObject details = json.getJSONObject("details");

				m_ComboList = details.getJSONArray("MA");
				// getJSONArray throws when MA or REPAIR is missing; the empty catch below then
				// swallows it and both sections stay as laid out.
				mMa_Repair = details.getJSONArray("REPAIR");

				if (m_ComboList != null && m_ComboList.length() > 0) {
					m_ComboList = MaSort(m_ComboList);

					m_NewComboList = copyJaExSpecKey(m_ComboList, "BOMS");
					JSONArray n_ComboList = null;
					JSONArray n_ComboListAcces = null;
					JSONArray n_ComboListNull = new JSONArray();
					// Index i matches in m_ComboList and m_NewComboList because copyJaExSpecKey
					// preserves order. For BOMS [man-hour, part, car-acces] the copy's BOMS
					// becomes [part].
					for (int i = 0; i < m_ComboList.length(); i++) {
						JSONArray boms = m_ComboList.getJSONObject(i)
								.getJSONArray("BOMS");
						n_ComboList = copyJaExManHour(boms);
						n_ComboListAcces = copyJaExCaracces(n_ComboList);
						JSONObject newCombolist = m_NewComboList.getJSONObject(i);
						// If the filtered list were null, org.json's put would remove BOMS from
						// the copy rather than store null.
						m_NewComboList.getJSONObject(i).put("BOMS",
								n_ComboListAcces);
					}
					upkeepRecordListAdapter.setDatas(m_NewComboList);
					lv_upkeep_list.setAdapter(upkeepRecordListAdapter);
					// Run after setAdapter so the list height counts the rows just set.
					Utils.setListViewHeightBasedOnChildren(lv_upkeep_list);
				} else {
					upkeep_ll.setVisibility(View.GONE);
				}

				// An empty REPAIR array hides repair_ll, just as an empty MA array hides
				// upkeep_ll.
				if (mMa_Repair != null && mMa_Repair.length() > 0) {
					upkeepRecordRepairListAdapter.setDatas(mMa_Repair);
					lv_repair_list
							.setAdapter(upkeepRecordRepairListAdapter);
					Utils.setListViewHeightBasedOnChildren(lv_repair_list);
				} else {
					repair_ll
							.setVisibility(View.GONE);
				}

			} catch (Exception e) {

			}

		}

		// 获取数据失败回调函数
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			dialogLoading.dismiss();
		}

		// 开始执行前
		@Override
		public void onStart() {
			dialogLoading.show();
		}

		// 完成后调用，失败，成功，都要调用
		@Override
		public void onFinish() {
			dialogLoading.dismiss();
		}
	};


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The title bar's left button closes this screen.
		case R.id.title_left:
			this.finish();
			break;
		default:
			break;

		}

	}

}
