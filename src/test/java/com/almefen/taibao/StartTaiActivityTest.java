/*
 * Tests the open button of StartTaiActivity. With the seed car and scheme it starts
 * KeepupPartsActivity for MA "2" and the car's plate, and that screen then loads its parts. The
 * refusal test changes server records one after another, so each case keeps the earlier changes.
 * The expected hints show the order of precedence: a missing car over missing mileage, missing
 * mileage over an expired policy, and an expired policy over a used free upkeep. Each hint's
 * action then starts its own screen or a phone call.
 */
package com.almefen.taibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.KeepupPartsActivity;
import com.almefen.ui.carport.EditMyCarInfo;
import com.almefen.ui.carport.MyCarportActivity;
import com.almefen.util.DataConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Start the free upkeep for my car: an eligible car goes on to its parts; each refusal its own hint and action. */
@RunWith(RobolectricTestRunner.class)
public class StartTaiActivityTest {

	@Before
	public void setUp() {
		MyUpkeepSchemeActivityTest.logInWithMyCar();
	}

	@Test
	public void eligibleCarGoesOnToItsParts() {
		StartTaiActivity start = Robolectric.buildActivity(StartTaiActivity.class).setup().get();
		start.findViewById(R.id.open_tai_free).performClick();
		// The eligibility check is asynchronous, so this waits until some screen has been started.
		TestServer.await("the parts screen", () -> shadowOf(start).peekNextStartedActivity() != null);
		Intent parts = shadowOf(start).getNextStartedActivity();
		assertEquals(KeepupPartsActivity.class.getName(), parts.getComponent().getClassName());
		// MA and CAR_ID come from the current car saved in setUp.
		assertEquals("2", parts.getStringExtra("MA"));
		assertEquals("沪A12345", parts.getStringExtra("CAR_ID"));
		KeepupPartsActivity keepup = Robolectric.buildActivity(KeepupPartsActivity.class, parts).setup().get();
		ListView list = (ListView) keepup.findViewById(R.id.lv_parts);
		// The parts list loads asynchronously, and any row counts as loaded.
		TestServer.await("the parts", () -> list.getAdapter().getCount() > 0);
	}

	/** Opens the free upkeep with the current car and takes the action of the hint the server's refusal shows. */
	private static Intent refusal(final String hint) {
		StartTaiActivity start = Robolectric.buildActivity(StartTaiActivity.class).setup().get();
		start.findViewById(R.id.open_tai_free).performClick();
		final TextView shown = (TextView) start.findViewById(R.id.tv_hint);
		// Waits for the exact hint text, since the refusal comes back asynchronously.
		TestServer.await(hint, () -> hint.equals(shown.getText().toString()));
		assertEquals(View.VISIBLE, start.findViewById(R.id.rl_hint).getVisibility());
		// tv_get is the hint's action: it hides the hint panel and starts the matching screen or
		// call.
		start.findViewById(R.id.tv_get).performClick();
		assertEquals(View.GONE, start.findViewById(R.id.rl_hint).getVisibility());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void eachRefusalShowsItsHintAndAction() throws Exception {
		// With the free upkeep used, the hint offers an upgrade that receives the car's plate as
		// carId.
		TestServer.update("tby", "PDU_SID", "TBY1", new JSONObject().put("ONCE_USED", "yes"));
		Intent upgrade = refusal("本年度免费保养已使用，可升级保养方案");
		assertEquals(UpdateSchemeActivity.class.getName(), upgrade.getComponent().getClassName());
		assertEquals("沪A12345", upgrade.getStringExtra("carId"));

		// The scheme is still marked used, but the expired policy's hint wins and leads to a phone
		// call.
		TestServer.update("tby", "PDU_SID", "TBY1", new JSONObject().put("END_TIME", "2016-12-31"));
		Intent call = refusal("您的保单已过期，详询4000-123456");
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dash in the hint's number is dropped in the tel: URI.
		assertEquals("tel:4000123456", call.getDataString());

		// An empty CAR_MILE beats both earlier conditions and opens the car editor for the car's
		// VIN.
		TestServer.update("custCar", "CAR_NAME", "CAR1", new JSONObject().put("CAR_MILE", ""));
		Intent edit = refusal("请填写车辆行驶里程");
		assertEquals(EditMyCarInfo.class.getName(), edit.getComponent().getClassName());
		assertEquals("baoyang", edit.getStringExtra("by"));
		assertEquals("LSVAB4184F2000001", edit.getStringExtra("VIN_CODE"));

		// Saving null removes the current car, and that case is expected to lead to the car list.
		new DataConfig(RuntimeEnvironment.getApplication()).saveCustomerCar(null);
		Intent cars = refusal("请选择车辆");
		assertEquals(MyCarportActivity.class.getName(), cars.getComponent().getClassName());
	}
}
