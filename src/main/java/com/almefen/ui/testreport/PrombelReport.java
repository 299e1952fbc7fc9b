package com.almefen.ui.testreport;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.adapter.carwash.ProblemJianAdapter;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.ElectronFormActivity;
import com.almefen.ui.LoginActivity;
import com.almefen.util.DialogUtil;
import com.almefen.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the problem items of one check task. `onCreate` runs `initView`, then `requestNet`.
 * `initView` sets up the views, adapter and loading dialog and reads `taskId`. `requestNet` sends
 * `customerCarCheckedInfo` for that task to `listener`. A reply with code 0 fills the list; code
 * 100 sends the user to login. The `see_electro_form` button opens `ElectronFormActivity` for the
 * same task.
 */
public class PrombelReport extends Activity implements View.OnClickListener {
	private Context mContext;
	private Dialog dialogLoading;
	private ProblemJianAdapter problemJianAdapter;
	private ListView lv_jian_result;
	private String mTaskId;

	/**
	 * All callbacks use `dialogLoading` and the adapter, so `initView` must have run before any
	 * reply arrives.
	 */
	AbSoapListener listener = new AbSoapListener() {
		public void onSuccess(final int statusCode, final String content) {
			dialogLoading.dismiss();
			try {
				Log.e(ElectronFormActivity.class.getName() + "", "" + content);
				JSONObject results = new JSONObject(content);
				// `code` is read again for the second branch; a missing `code` or `details` throws
				// and is only printed, leaving the list empty.
				if (results.getInt("code") == 0) {
					JSONArray details = results.getJSONArray("details");
					problemJianAdapter.setDatas(details);
					lv_jian_result.setAdapter(problemJianAdapter);
					// The height depends on the rows the new adapter produces, so it is set after
					// `setAdapter`.
					Utils.setListViewHeightBasedOnChildren(lv_jian_result);
				} else if (results.getInt("code") == 100) {
					// token失效
					Intent intent = new Intent();
					intent.setClass(PrombelReport.this, LoginActivity.class);
					AbToastUtil.showToast(PrombelReport.this, "令牌失效，请重新登录");
					PrombelReport.this.startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Does the same steps as the code 100 branch above.
		public void onTokenFail() {
			// token失效
			Intent intent = new Intent();
			intent.setClass(PrombelReport.this, LoginActivity.class);
			AbToastUtil.showToast(PrombelReport.this, "令牌失效，请重新登录");
			PrombelReport.this.startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);

		}

		public void onFailure(final int statusCode, final String content,
				final Throwable error) {
			// A failure only dismisses the dialog; no message is shown.
			dialogLoading.dismiss();
		}

		public void onStart() {
			dialogLoading.show();
		};

		public void onFinish() {
			dialogLoading.dismiss();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_prombel_report);
		initView();
		// The request goes out right after the views are ready, once per `onCreate`.
		requestNet();
	}

	private void initView() {
		lv_jian_result = (ListView) findViewById(R.id.lv_jian_result);
		mContext = PrombelReport.this;
		findViewById(R.id.see_electro_form).setOnClickListener(this);
		// The dialog is created before the request, so `onStart` can show it.
		dialogLoading = DialogUtil.showLoadingDialog(mContext);
		problemJianAdapter = new ProblemJianAdapter(mContext);
		// With no extras, the task id falls back to `""`, and that empty id is still sent in the
		// request body.
		if (getIntent().getExtras() != null) {
			mTaskId = getIntent().getExtras().getString("taskId");
		} else {
			mTaskId = "";
		}
	}

	private void requestNet() {
		QsNetUtil.requestDate(PrombelReport.this, "customerCarCheckedInfo",
				QsNetUtil.orderEmpListInfoBody(PrombelReport.this, mTaskId),
				listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.see_electro_form:
			Intent intent = new Intent(
					mContext,
					ElectronFormActivity.class);
			// The same task id is passed to the electronic form, so both screens describe one
			// task.
			intent.putExtra("taskId", mTaskId);
			startActivity(intent);
			break;
		default:
			break;
		}

	}
}
