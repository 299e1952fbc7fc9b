/*
 * Shows the order-completed screen and routes the user onward. It reads the task id, SID, order
 * type, booking code, delivery service and PROV_SID from the intent. An order type of "xiche"
 * shows only the share button and hides the ll_baoyang block; any other type shows only the
 * subscribe button. The subscribe button forwards those values to OrderPickupActivity, while the
 * share button, the left title button and the back key all open HomeActivity.
 */
package com.almefen.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.soap.AbSoapUtil;
import com.almefen.R;
import com.almefen.util.DataConfig;

public class CompleteOrderActivity extends ParentActivity implements
		View.OnClickListener {
	private Context mContext;
	private String mStrSid, mStrTaskId, mOrderType, mBookCode;
	AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(this);
	DataConfig dConfig;
	private TextView share_btn;
	private LinearLayout ll_baoyang;
	private Dialog dialogInfo;
	private String prov_sid;
	private String dlv_srv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_order);
		// Resets the application-wide WX_PAY_PASS_SUCCESS flag each time this screen is created.
		MyApplication.WX_PAY_PASS_SUCCESS = false;
		initView();
	}

	private void initView() {
		mContext = this;
		dConfig = new DataConfig(CompleteOrderActivity.this);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.subscribe_btn).setOnClickListener(this);
		share_btn = (TextView) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(this);
		ll_baoyang = (LinearLayout) findViewById(R.id.ll_baoyang);
		mStrTaskId = getIntent().getStringExtra("TASK_ID");
		mStrSid = getIntent().getStringExtra("SID");
		mOrderType = getIntent().getStringExtra("mOrderType");
		mBookCode = getIntent().getStringExtra("mBookCode");
		dlv_srv = getIntent().getStringExtra("dlv_srv");
		prov_sid = getIntent().getStringExtra("PROV_SID");
		// Putting the constant first in equals keeps a missing mOrderType extra from throwing;
		// null falls to the subscribe branch.
		if ("xiche".equals(mOrderType)) {
			findViewById(R.id.subscribe_btn).setVisibility(View.GONE);
			share_btn.setVisibility(View.VISIBLE);
			ll_baoyang.setVisibility(View.GONE);
		} else {
			// In this branch ll_baoyang keeps its visibility from the layout.
			findViewById(R.id.subscribe_btn).setVisibility(View.VISIBLE);
			share_btn.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back starts HomeActivity instead of finishing this screen, and returning true keeps the
		// default back handling from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(mContext, HomeActivity.class));
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_left:
			startActivity(new Intent(CompleteOrderActivity.this,
					HomeActivity.class));
			break;
		case R.id.share_btn:
			startActivity(new Intent(CompleteOrderActivity.this,
					HomeActivity.class));
			break;
		case R.id.subscribe_btn:
			intent.putExtra("mBookCode", mBookCode);
			intent.putExtra("TASK_ID", mStrTaskId);
			intent.putExtra("SID", mStrSid);
			intent.putExtra("dlv_srv", dlv_srv);
			// The key changes case here: the value read as PROV_SID is sent under the lowercase
			// key prov_sid.
			intent.putExtra("prov_sid", prov_sid);
			intent.setClass(CompleteOrderActivity.this,
					OrderPickupActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
