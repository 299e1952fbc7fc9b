/*
 * Tests the upgrade screen for scheme TBY1 after setUp marks its free upkeep of the year as used.
 * The test checks the used marker and the disabled count option, and the fee going from ¥199 to
 * ¥459 when the third option is chosen. It then pays through TBPayWayActivity, first with PayTask
 * reporting the payment unfinished and then paid, which opens CompleteActivity. Finally the title
 * button opens WhyUpdateActivity.
 */
package com.almefen.taibao;

import static com.almefen.taibao.MyUpkeepSchemeActivityTest.next;
import static com.almefen.taibao.MyUpkeepSchemeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.almefen.R;
import com.almefen.TestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Upgrade a scheme whose free upkeep of the year is used: oil grade and times, the extra price, pay, why. */
@RunWith(RobolectricTestRunner.class)
public class UpdateSchemeActivityTest {

	@Before
	public void setUp() throws Exception {
		MyUpkeepSchemeActivityTest.logInWithMyCar();
		// The upgrade screen is meant for a scheme whose yearly free upkeep is used.
		TestServer.update("tby", "PDU_SID", "TBY1", new JSONObject().put("ONCE_USED", "yes"));
	}

	@After
	public void tearDown() {
		// The paid flag is static, so it is reset after each test, including one that fails
		// midway.
		PayTask.setPaidForTest(false);
	}

	@Test
	public void chooseSeeThePriceAndPay() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateSchemeActivity.class).putExtra("carId", "沪A12345");
		UpdateSchemeActivity upgrade = Robolectric.buildActivity(UpdateSchemeActivity.class, intent).setup().get();
		final View page = upgrade.getWindow().getDecorView();
		TestServer.await("the upgrades", () -> text(page, R.id.tv_name).length() > 0);
		// used once: only the year is left, mineral oil for a year costs 199 more
		assertEquals(View.VISIBLE, page.findViewById(R.id.tv_yishiyong).getVisibility());
		// The used state disables the first count option.
		assertFalse(page.findViewById(R.id.tv_count1).isEnabled());
		assertEquals("¥199", text(page, R.id.tv_fee));
		// The third option switches the oil and marks its row, and the fee becomes ¥459.
		page.findViewById(R.id.rl_select3).performClick();
		assertEquals("壳牌超凡喜力机油", text(page, R.id.tv_name));
		assertEquals(View.VISIBLE, page.findViewById(R.id.iv_hint_img3).getVisibility());
		assertEquals("¥459", text(page, R.id.tv_fee));

		page.findViewById(R.id.buy_now).performClick();
		TBPayWayActivity pay = next(upgrade, TBPayWayActivity.class);
		// The chosen upgrade reaches the payment screen as pdu_id U6, together with its fee.
		assertEquals("U6", pay.getIntent().getStringExtra("pdu_id"));
		assertEquals("¥459", text(pay.getWindow().getDecorView(), R.id.tv_price));
		pay.findViewById(R.id.tv_pay).performClick();
		// While PayTask reports the payment unfinished, a toast is shown and no screen is started.
		TestServer.await("the payment's answer", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(pay).getNextStartedActivity());
		PayTask.setPaidForTest(true);
		pay.findViewById(R.id.tv_pay).performClick();
		// A paid result leads, asynchronously, to the completion screen.
		TestServer.await("the paid upgrade", () -> shadowOf(pay).peekNextStartedActivity() != null);
		next(pay, CompleteActivity.class);

		// The upgrade screen is still usable afterwards, and its title button explains why to
		// upgrade.
		page.findViewById(R.id.title_right).performClick();
		next(upgrade, WhyUpdateActivity.class);
	}
}
