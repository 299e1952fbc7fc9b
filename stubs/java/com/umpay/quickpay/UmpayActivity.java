/*
 * Stand-in for the UMPay quick-pay SDK (com.umpay.quickpay), which no registry serves: a plain
 * stand-in for its payment screen. It shows nothing and finishes at once with the answer
 * (extra "umpResultCode": "0000" paid, "1001" unpaid; see UmpayQuickPay).
 */
package com.umpay.quickpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UmpayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		answer.putExtra("umpResultCode", UmpayQuickPay.paid ? "0000" : "1001");
		setResult(UmpayQuickPay.paid ? RESULT_OK : RESULT_CANCELED, answer);
		finish();
	}
}
