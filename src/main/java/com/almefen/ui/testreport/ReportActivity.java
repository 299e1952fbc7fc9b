/*
 * Shows a car check report for one task: on creation it reads the taskId extra, posts a
 * customerCarCheckedInfo request through QsNetUtil, and keeps the returned details array. A reply
 * with code 0 checks the problem radio button. Each later radio change hands taskId and the
 * details, as a JSON string, to PrombelReport or NoPrombelReport, which changeActivity loads into
 * fl_container. The loading dialog is shown when the request starts and dismissed on success,
 * failure and finish; a reply with code 100 opens LoginActivity with a toast instead.
 */
package com.almefen.ui.testreport;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ab.soap.AbSoapListener;
import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.net.QsNetUtil;
import com.almefen.ui.EcarGroupActivity;
import com.almefen.ui.ElectronFormActivity;
import com.almefen.ui.LoginActivity;
import com.almefen.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends EcarGroupActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {
	private RadioButton tv_problem, tv_noproblem;
	private RadioGroup rp_gather;
	private String mTaskId;
	private Dialog dialogLoading;
	/**
	 * Set only by a reply with code 0; onCheckedChanged ignores every radio change while this is
	 * null.
	 */
	private JSONArray detailsJian;
	LinearLayout fl_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test_report);
		// initView must run first, because it reads mTaskId and builds dialogLoading, which
		// requestNet and the listener both use.
		initView();
		requestNet();
	}

	private void initView() {
		fl_container = (LinearLayout) findViewById(R.id.fl_container);
		findViewById(R.id.title_left).setOnClickListener(this);
		dialogLoading = DialogUtil.showLoadingDialog(this);
		mTaskId = getIntent().getStringExtra("taskId");
		rp_gather = (RadioGroup) findViewById(R.id.rp_gather);
		tv_problem = (RadioButton) findViewById(R.id.tv_problem);
		tv_noproblem = (RadioButton) findViewById(R.id.tv_noproblem);
		rp_gather.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.title_left:
			this.finish();
			break;

		default:
			break;
		}

	}

	private void requestNet() {
		QsNetUtil.requestDate(this,
				"customerCarCheckedInfo",
				QsNetUtil.orderEmpListInfoBody(this, mTaskId), listener);

	}

	AbSoapListener listener = new AbSoapListener() {

		@Override
		public void onSuccess(int statusCode, String content) {
			dialogLoading.dismiss();
			try {
				Log.e(ElectronFormActivity.class.getName() + "", content + "");
				JSONObject results = new JSONObject(content);
				if (results.getInt("code") == 0) {
					detailsJian = results.getJSONArray("details");
					// detailsJian is stored before this call because setChecked fires
					// onCheckedChanged at once, and that returns early on null. If tv_problem is
					// already checked, the call changes nothing and no view is loaded.
					tv_problem.setChecked(true);
				} else if (results.getInt("code") == 100) {
					dialogLoading.dismiss();
					// This path starts LoginActivity with a fade transition but leaves this
					// activity open beneath it.
					Intent intent = new Intent(ReportActivity.this,
							LoginActivity.class);
					AbToastUtil.showToast(ReportActivity.this, "令牌失效，请重新登录");
					startActivity(intent);
					overridePendingTransition(android.R.anim.fade_in,
							android.R.anim.fade_out);
				} else {
					// Any code other than 0 or 100 leaves detailsJian null. A later radio change
					// will then load no child view in onCheckedChanged.
					detailsJian = null;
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
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (detailsJian == null) {
			return;
		}
		switch (checkedId) {
		case R.id.tv_problem:

			// Both branches pass the same two extras under the same keys; only the class loaded
			// into fl_container differs.
			Bundle bundle = new Bundle();
			bundle.putString("taskId", mTaskId);
			bundle.putString("detailsJian", detailsJian.toString());
			changeActivity(PrombelReport.class, fl_container, bundle);

			break;
		case R.id.tv_noproblem:
			Bundle bl = new Bundle();
			bl.putString("taskId", mTaskId);
			bl.putString("detailsJian", detailsJian.toString());
			changeActivity(NoPrombelReport.class, fl_container, bl);

			break;
		default:
			break;
		}
	}

}
