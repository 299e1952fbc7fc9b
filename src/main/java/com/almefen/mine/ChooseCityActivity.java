/*
 * Shows the cities of one province and lets the user pick one. The province id comes from the
 * "SID" intent extra and is sent as PROVINCE in a "cityCodeList" request. When the reply has code
 * "0", its "details" array fills the list adapter. Tapping a city opens ChooseAreaActivity,
 * passing on the city's SID and name plus the province name and id. provinceListener shows the
 * loading dialog when the request starts and dismisses it on every outcome. A token failure opens
 * LoginActivity.
 */
package com.almefen.mine;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.LoginActivity;
import com.almefen.ui.ParentActivity;
import com.almefen.util.DialogUtil;
import com.almefen.util.ScreenManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCityActivity extends ParentActivity implements View.OnClickListener {

	private Context mContext;
	private ListView chooserListView;
	private ProvinceCityAreaAdapter provinceCityAreaAdapter;
	private Dialog loading;
	/**
	 * Read once in initData and kept so that each city click can forward it as "PROVINCE_ID".
	 */
	private String provinceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addr_chooser);
		initView();
		// initView must run first. It sets mContext and loading, which the request and
		// provinceListener's onStart use.
		initData();
	}

	private void initData() {
		JSONObject jsobj = new JSONObject();
		try {
			provinceId = getIntent().getStringExtra("SID");
			// If the "SID" extra is missing, getStringExtra gives null, and org.json's put with a
			// null value leaves PROVINCE out of the body.
			jsobj.put("PROVINCE", provinceId);
			QsNetUtil.requestDate(mContext, "cityCodeList", jsobj.toString(),
					provinceListener);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		mContext = this;
		// The dialog is held in a field so the listener can show it at request start and dismiss
		// it on success, token failure or failure.
		loading = DialogUtil.showLoadingDialog(this);
		ScreenManager.getScreenManager().pushActivity(this);

		provinceCityAreaAdapter = new ProvinceCityAreaAdapter(mContext);
		findViewById(R.id.title_left).setOnClickListener(this);
		chooserListView = (ListView) findViewById(R.id.chooser);

		chooserListView.setAdapter(provinceCityAreaAdapter);
		chooserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// The adapter's items are JSONObjects from the "details" array. Any exception
					// here, including a failed cast, is swallowed and the click does nothing.
					JSONObject jsobjItem = (JSONObject) ((Adapter) parent
							.getAdapter()).getItem(position);
					// Defaults to "" so the next screen gets an empty string rather than null when
					// SID is absent.
					String strCitySid = jsobjItem.optString("SID", "");

					Intent intent = new Intent(mContext,
							ChooseAreaActivity.class);

					intent.putExtra("strCitySid", strCitySid);
					intent.putExtra("CITY", jsobjItem.optString("CONTENT", ""));
					// The province name is not in the city data. It is read from this activity's
					// own "PROVINCE" extra and passed on unchanged.
					intent.putExtra("PROVINCE",
							getIntent().getStringExtra("PROVINCE"));// 省市区选择的地区名
					intent.putExtra("PROVINCE_ID", provinceId);
					startActivity(intent);
				} catch (Exception e) {
				}
			}
		});
	}

	private void changeContent(List<String> list) {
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

	AbSoapListener provinceListener = new AbSoapListener() {
		@Override
		public void onStart() {
			loading.show();
		}

		@SuppressWarnings("unused")
		@Override
		public void onSuccess(int statusCode, String content) {
			Log.d("content++++", content);
			// The dialog is dismissed before parsing, so it closes even when the content is not
			// valid JSON.
			loading.dismiss();
			try {
				JSONObject jsobjResults = new JSONObject(content);
				// Only code "0" updates the list. Any other code leaves the adapter as it was.
				// optJSONArray gives null when "details" is missing or not an array.
				if ("0".equals(jsobjResults.optString("code", ""))) {
					JSONArray dataList = jsobjResults.optJSONArray("details");
					provinceCityAreaAdapter.setDatas(dataList);
					provinceCityAreaAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		@Override
		public void onTokenFail() {
			loading.dismiss();
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			AbToastUtil.showToast(mContext, "令牌失效，请重新登录");
			// Login opens on top of this activity, which is not finished.
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		};

		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			// On failure only the dialog closes, and the list keeps its current contents.
			loading.dismiss();
		}
	};
}
