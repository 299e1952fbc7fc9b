/*
 * Opens a task's GPS track screen. onCreate takes the task id from the "taskId" extra and requests
 * "appTaskGpsTrack" through QsNetUtil with a body built from that id. The listener shows and
 * dismisses the loading dialog, and on code "0" it reads the "details" array. A list item click
 * opens UpkeepRecordDetailActivity for that item's task.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.ab.soap.AbSoapListener;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.carport.UpkeepCarportActivity;
import com.almefen.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务轨迹定位界面
 */
public class LocatorInfoActivity extends ParentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private String mTaskId;
	private Context mContext;

	private Dialog dialogLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_locator_info);
		// initView must run first, since the request body uses mTaskId and the listener uses
		// dialogLoading.
		initView();
		requestNetGps();
	}

	private void initView() {
		mContext = this;
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		mTaskId = getIntent().getStringExtra("taskId");
	}

	private void requestNetGps() {
		QsNetUtil.requestDate(this, "appTaskGpsTrack",
				QsNetUtil.orderEmpListInfoBody(this, mTaskId), listener);
	}

	AbSoapListener listener = new AbSoapListener() {
		@Override
		public void onSuccess(int statusCode, String content) {
			dialogLoading.dismiss();
			Log.e("+++++" + "recordUpkeep" + "++++++", content + "");
			try {
				JSONObject results = new JSONObject(content);
				// The code is compared as a string, so a missing code (default "") counts as
				// failure.
				if ("0".equals(results.optString("code", ""))) {
					results.getJSONArray("details");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, String content, Throwable error) {
			dialogLoading.dismiss();
		}
		@Override
		public void onStart() {
			dialogLoading.show();
		}
		@Override
		public void onFinish() {
			dialogLoading.dismiss();

		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this, UpkeepCarportActivity.class);
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject jsobjItem = (JSONObject) parent.getAdapter().getItem(position);
		// Overwrites mTaskId with the clicked item's TASK_ID, or "" when it is absent.
		mTaskId = jsobjItem.optString("TASK_ID", "");
		Intent intentDetail = new Intent(mContext, UpkeepRecordDetailActivity.class);
		intentDetail.putExtra("mTaskId", mTaskId);
		intentDetail.putExtra("CAR_TYPE", jsobjItem.optString("CAR_TYPE", ""));
		startActivity(intentDetail);
	}
}
