/*
 * Tests the pay screen for a maintenance package: choosing a coupon and its effect on the total,
 * Alipay and UMPay payments answered unpaid and then paid, and the rule that a payment way must be
 * chosen. setUp logs in and adds an unused claim of coupon Q1 for the account. It then opens one
 * merchant's package page, buys, and waits for two coupon rows. PayTask.setPaidForTest and
 * UmpayQuickPay.setPaidForTest switch the payment answer to paid, and unpaidAgain switches both
 * off after each test. confirm() presses buy, accepts the dialog and waits until the server holds
 * the given number of orders.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.almefen.R;
import com.almefen.TestServer;
import com.umpay.quickpay.UmpayActivity;
import com.umpay.quickpay.UmpayQuickPay;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying for the package: a coupon, Alipay or UMPay; unpaid, and paid (stand-ins set to paid). */
@RunWith(RobolectricTestRunner.class)
public class NewPayWayActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private NewPayWayActivity pay;

	@Before
	public void setUp() throws Exception {
		UpkeepSteps.loginWithMyCar(app);
		// The claim ties coupon Q1 to the logged-in phone, with USED "no" and no order, so the
		// coupon is listed when the pay screen opens.
		TestServer.add("claim", new JSONObject().put("SID", "CL9").put("COUPON_CODE", "Q1")
				.put("CUST_ID", TestServer.PHONE).put("USED", "no").put("ORDER_USED", "").put("CRT_DATE", "2024-01-01 10:00:00"));
		MerchantDetailKeepupF page = MerchantDetailKeepupFTest.openPackage(app, "车之道静安店");
		page.findViewById(R.id.buy_now).performClick();
		pay = UpkeepSteps.open(NewPayWayActivity.class, UpkeepSteps.next(page, NewPayWayActivity.class));
		// The coupons load asynchronously. Two rows are expected: row 0 is used to pay without a
		// coupon and row 1 is the 10-yuan coupon.
		TestServer.await("the coupons", () -> coupons().getAdapter() != null && coupons().getAdapter().getCount() == 2);
		// the starts that led here are read; what follows is the pay screen's own
		shadowOf(pay).clearNextStartedActivities();
	}

	@After
	public void unpaidAgain() {
		PayTask.setPaidForTest(false);
		UmpayQuickPay.setPaidForTest(false);
	}

	private ListView coupons() {
		return (ListView) pay.findViewById(R.id.lv_coupon_list);
	}

	private String toPay() {
		return ((TextView) pay.findViewById(R.id.total_pay)).getText().toString();
	}

	/** Confirms the order in the screen's dialog and returns the order the server made. */
	private JSONObject confirm(int orders) {
		pay.findViewById(R.id.buy_now).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		// orders is the total the server should reach, so callers pass the count before they
		// started plus the number of orders made. The newest order is the last record.
		TestServer.await("the order", () -> TestServer.records("order").length() == orders);
		JSONArray all = TestServer.records("order");
		return all.optJSONObject(all.length() - 1);
	}

	@Test
	public void payWithACouponByAlipayUnpaidThenPaid() throws Exception {
		// Without a coupon the total is 315. With the 10-yuan coupon it is 315 - 10 = 305, while
		// ORDER_FEE keeps 315 and PAYED_FEE holds 305.
		assertEquals("￥315", toPay());
		View coupon = UpkeepSteps.row(coupons(), 1);
		assertEquals("保养10元抵扣券  -￥10", ((TextView) coupon).getText().toString());
		coupon.performClick();
		assertEquals("￥305", toPay());
		((CheckBox) pay.findViewById(R.id.select_zfb_pay)).setChecked(true);
		// Checking Alipay clears the WeChat box, so only one way is chosen.
		assertFalse(((CheckBox) pay.findViewById(R.id.select_wx_pass)).isChecked());

		int seeded = TestServer.records("order").length();
		JSONObject order = confirm(seeded + 1);
		assertEquals("M2", order.getString("SRV_PROVIDER"));
		assertEquals("315", order.getString("ORDER_FEE"));
		assertEquals("305", order.getString("PAYED_FEE"));
		assertEquals("CL9", order.getString("COUPON_ID"));
		assertEquals("沪A12345", order.getString("CAR_ID"));
		// The unpaid answer shows this toast, the order stays in TASK_STATE 70, and no further
		// screen is started.
		TestServer.await("the unpaid answer", () -> "用户取消支付".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("70", TestServer.record("order", "TASK_ID", order.getString("TASK_ID")).getString("TASK_STATE"));
		assertNull(shadowOf(pay).getNextStartedActivity());

		// the coupon is used now; pay again without it, and Alipay answers paid
		UpkeepSteps.row(coupons(), 0).performClick();
		assertEquals("￥315", toPay());
		PayTask.setPaidForTest(true);
		// This second order carries no coupon, so COUPON_ID is empty.
		order = confirm(seeded + 2);
		assertEquals("", order.getString("COUPON_ID"));
		// A paid answer starts the completion screen, carrying TASK_ID and the order's BOOK_CODE
		// as mBookCode.
		Intent done = UpkeepSteps.next(pay, CompleteOrderActivity.class);
		assertEquals(order.getString("TASK_ID"), done.getStringExtra("TASK_ID"));
		assertEquals(order.getString("BOOK_CODE"), done.getStringExtra("mBookCode"));
		CompleteOrderActivity complete = Robolectric.buildActivity(CompleteOrderActivity.class, done).setup().get();
		// On the completion screen, the subscribe button shows and the share button is hidden.
		assertEquals(View.VISIBLE, complete.findViewById(R.id.subscribe_btn).getVisibility());
		assertEquals(View.GONE, complete.findViewById(R.id.share_btn).getVisibility());
	}

	@Test
	public void aCouponLeavingAFractionIsPaidAsShown() throws Exception {
		// The coupon fee becomes 10.5, and the pay screen is opened again so it loads the new fee.
		// The total is then 315 - 10.5 = 304.5, kept with its fraction both on screen and in
		// PAYED_FEE.
		TestServer.update("coupon", "COUPON_CODE", "Q1", new JSONObject().put("COUPON_FEE", "10.5"));
		MerchantDetailKeepupF page = MerchantDetailKeepupFTest.openPackage(app, "车之道静安店");
		page.findViewById(R.id.buy_now).performClick();
		pay = UpkeepSteps.open(NewPayWayActivity.class, UpkeepSteps.next(page, NewPayWayActivity.class));
		TestServer.await("the coupons", () -> coupons().getAdapter() != null && coupons().getAdapter().getCount() == 2);
		UpkeepSteps.row(coupons(), 1).performClick();
		assertEquals("￥304.5", toPay());
		((CheckBox) pay.findViewById(R.id.select_zfb_pay)).setChecked(true);
		assertEquals("304.5", confirm(TestServer.records("order").length() + 1).getString("PAYED_FEE"));
	}

	/** Runs the UMPay screen the pay screen started and hands its answer back. */
	private void umpayAnswers() {
		// The pay screen starts UMPay for a result, and the test takes that request from the
		// queue.
		ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
		assertEquals(UmpayActivity.class.getName(), started.intent.getComponent().getClassName());
		// A start for result also sits in the plain start queue. Popping it here leaves that queue
		// empty, so the later assertNull checks see only new starts.
		assertEquals(started.intent, shadowOf(pay).getNextStartedActivity());
		UmpayActivity umpay = Robolectric.buildActivity(UmpayActivity.class, started.intent).setup().get();
		// Builds the UMPay screen from the same Intent and delivers its result code and data to
		// the pay screen, as onActivityResult would.
		shadowOf(pay).receiveResult(started.intent, shadowOf(umpay).getResultCode(), shadowOf(umpay).getResultIntent());
	}

	@Test
	public void payByUmpayUnpaidThenPaid() throws Exception {
		((CheckBox) pay.findViewById(R.id.select_ufu_pay)).setChecked(true);
		int seeded = TestServer.records("order").length();
		JSONObject order = confirm(seeded + 1);
		// Choosing UMPay stores "ufu" as the order's PAYMENT_SRC.
		assertEquals("ufu", order.getString("PAYMENT_SRC"));
		// UMPay is started only after the order has been created, so the test polls with peek,
		// which leaves the request queued for umpayAnswers.
		TestServer.await("UMPay", () -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		// The order's TRADE_NO is passed to UMPay as the tradeNo extra.
		assertEquals(order.getString("TRADE_NO"), shadowOf(pay).peekNextStartedActivityForResult().intent.getStringExtra("tradeNo"));
		umpayAnswers();
		assertEquals("用户取消支付", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("70", TestServer.record("order", "TASK_ID", order.getString("TASK_ID")).getString("TASK_STATE"));

		UmpayQuickPay.setPaidForTest(true);
		order = confirm(seeded + 2);
		TestServer.await("UMPay", () -> shadowOf(pay).peekNextStartedActivityForResult() != null);
		umpayAnswers();
		// Once UMPay answers paid, the completion screen starts for this second order's TASK_ID.
		assertEquals(order.getString("TASK_ID"), UpkeepSteps.next(pay, CompleteOrderActivity.class).getStringExtra("TASK_ID"));
	}

	@Test
	public void aPaymentWayMustBeChosen() {
		((CheckBox) pay.findViewById(R.id.select_wx_pass)).setChecked(false);
		int seeded = TestServer.records("order").length();
		pay.findViewById(R.id.buy_now).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
		assertEquals(seeded, TestServer.records("order").length());
	}
}
