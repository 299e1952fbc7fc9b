/*
 * Stand-in for the Alipay payment SDK (com.alipay.sdk.app), a payment service: a plain stand-in.
 * pay() answers at once, in the SDK's result form, as the cashier does when the user leaves it:
 * unpaid (resultStatus "6001"), unless a test has called setPaidForTest(true) (resultStatus
 * "9000").
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static boolean paid;

	public PayTask(Activity activity) {
	}

	/**
	 * Returns at once; the SDK's call blocks.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}

	/** For tests only: makes the payments that follow answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}
}
