/*
 * Pays the upgrade price difference with Alipay. onCreate reads the plan, price and car extras and
 * shows the price. Tapping pay starts AliPayUtil.pay with mHandler, and the payment result comes
 * back to mHandler as a message. Status 9000 moves on to CompleteActivity and closes this page;
 * any other status shows a failure toast and stays here.
 */
package com.almefen.taibao;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ab.util.AbToastUtil;
import com.almefen.R;
import com.almefen.ui.BaseActivity;
import com.almefen.util.pay.AliPayUtil;
import com.almefen.util.pay.Result;

/**
 * 升级保养方案的支付: extra "pdu_id" 为升级后的方案, "price_add" 为补差价, "carId" 为车辆. 用支付宝付补差价,
 * 付款成功 (9000) 到 CompleteActivity, 否则提示未完成并留在本页.
 */
public class TBPayWayActivity extends BaseActivity implements View.OnClickListener {

	private String pduId;
	private String priceAdd;
	private String carId;

	/**
	 * Created on the main thread, so handleMessage runs there and can start activities and show
	 * toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores messages that don't carry the pay flag.
			if (msg.what != AliPayUtil.SDK_PAY_FLAG) {
				return;
			}
			// Only resultStatus "9000" counts as paid; any other status, including an unreadable
			// one, shows the failure toast.
			if ("9000".equals(new Result((String) msg.obj).resultStatus)) {
				startActivity(new Intent(TBPayWayActivity.this, CompleteActivity.class));
				finish();
			} else {
				AbToastUtil.showToast(TBPayWayActivity.this, getString(R.string.tai_pay_fail));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tb_pay_way);
		pduId = getIntent().getStringExtra("pdu_id");
		priceAdd = getIntent().getStringExtra("price_add");
		carId = getIntent().getStringExtra("carId");
		((TextView) findViewById(R.id.tv_price)).setText("¥" + priceAdd);
		findViewById(R.id.title_left).setOnClickListener(this);
		findViewById(R.id.tv_pay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finish();
			break;
		case R.id.tv_pay:
			// The fourth argument joins carId and pduId with a space. The last one is pduId
			// followed by the current milliseconds, so each tap gives a new value.
			AliPayUtil.pay(this, mHandler, getString(R.string.tai_upgrade_title), carId + " " + pduId, priceAdd,
					pduId + System.currentTimeMillis());
			break;
		}
	}
}
