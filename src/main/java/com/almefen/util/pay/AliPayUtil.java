/*
 * Builds an Alipay order string from the caller's values and runs PayTask.pay on a new thread,
 * away from the caller's thread. The raw result text reaches the caller's Handler as a message
 * whose what is SDK_PAY_FLAG.
 */
package com.almefen.util.pay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;
import com.almefen.util.Constants;

/**
 * 支付宝支付: 把订单交给支付宝, 结果以 Message(what = 1, obj = 原始结果文本) 发给 handler.
 */
public class AliPayUtil {

	public static final int SDK_PAY_FLAG = 1;

	public static void pay(final Activity activity, final Handler handler, String subject, String body,
			String price, String outTradeNo) {
		final String orderInfo = "partner=\"YOUR_ALIPAY_PARTNER\"&seller_id=\"YOUR_ALIPAY_SELLER\""
				+ "&out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject + "\"&body=\"" + body
				+ "\"&total_fee=\"" + price + "\"&notify_url=\"" + Constants.ALI_PAY_NOTIFY_URL
				+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(orderInfo, true);
				// obtainMessage binds the message to handler, so it is handled on that handler's
				// thread, and Result can parse its obj.
				handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}.start();
	}
}
