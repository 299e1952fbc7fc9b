/*
 * Stand-in for the UMPay quick-pay SDK (com.umpay.quickpay), which no registry serves: a plain
 * stand-in for the payment service. requestPayWithBind starts the stand-in's payment screen
 * (UmpayActivity) for a result, and that screen answers at once: unpaid (extra "umpResultCode"
 * "1001", any code but "0000" is unpaid), unless a test has called setPaidForTest(true).
 */
package com.umpay.quickpay;

import android.app.Activity;
import android.content.Intent;

public class UmpayQuickPay {

	static boolean paid;

	public static void requestPayWithBind(Activity activity, String tradeNo, String cardId,
			String editFlag, String cardType, UmpPayInfoBean info, int requestCode) {
		Intent intent = new Intent(activity, UmpayActivity.class);
		intent.putExtra("tradeNo", tradeNo);
		intent.putExtra("info", info);
		activity.startActivityForResult(intent, requestCode);
	}

	/** For tests only: makes the payments that follow answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}
}
