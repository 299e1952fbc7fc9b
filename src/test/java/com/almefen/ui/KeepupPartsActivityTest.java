/*
 * Drives KeepupPartsActivity under Robolectric against TestServer, with a user logged in and a car
 * stored. openParts starts the screen with the item ids and car extras that
 * MaintenanceProjectActivity sends, then waits for the server's parts to fill the list. The first
 * test reads the prices off the rows. It then opens each picker from the intent the parts screen
 * started, clicks a choice and uses pick to feed the picker's result back, checking that the total
 * follows. The second test makes a part sold out and checks that going on to the merchants is
 * blocked until that row is cancelled.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The parts and oil of the chosen items, their prices, and changing a part and the oil. */
@RunWith(RobolectricTestRunner.class)
public class KeepupPartsActivityTest {

	/**
	 * The Robolectric application; setUp and openParts both use it for intents and for the
	 * logged-in state.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Each test starts logged in with a car stored. The T4 and plate extras that openParts
		// sends are the values MaintenanceProjectActivityTest reads from that car.
		UpkeepSteps.loginWithMyCar(app);
	}

	/** The parts screen as MaintenanceProjectActivity opens it for the minor service and the air filter. */
	static KeepupPartsActivity openParts(Application app, String ma) {
		// ma is a comma-separated list of item ids, so "2,3" (minor service and air filter) should
		// give two rows.
		Intent intent = new Intent(app, KeepupPartsActivity.class).putExtra("MA", ma).putExtra("CAR_UUID", "T4")
				.putExtra("CAR_ID", "沪A12345");
		KeepupPartsActivity parts = UpkeepSteps.open(KeepupPartsActivity.class, intent);
		ListView rows = (ListView) parts.findViewById(R.id.lv_parts);
		// The parts come from the server after the screen opens, so the list starts empty. Waiting
		// for a first row keeps the callers' reads from racing the load.
		TestServer.await("the parts", () -> rows.getAdapter().getCount() > 0);
		return parts;
	}

	private static String text(View row, int id) {
		// Throws ClassCastException if id is not a TextView, and NullPointerException if the row
		// has no view with that id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Picks a row of the picker the parts screen started and hands the picker's answer back. */
	private static void pick(KeepupPartsActivity parts, android.app.Activity picker, AdapterView<?> list, int position) {
		// Clicking the row makes the picker set its result, but Robolectric does not deliver it on
		// its own. So the request the parts screen started is taken and handed back with the
		// picker's code and intent through receiveResult, which reaches the parts screen's
		// onActivityResult. Taking it with get, not peek, also removes it from the queue.
		list.performItemClick(UpkeepSteps.row(list, position), position, position);
		ShadowActivity.IntentForResult started = shadowOf(parts).getNextStartedActivityForResult();
		shadowOf(parts).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void partsAndOilWithPricesThenChangeAPartAndTheOil() {
		KeepupPartsActivity parts = openParts(app, "2,3");
		ListView rows = (ListView) parts.findViewById(R.id.lv_parts);
		TextView total = (TextView) parts.findViewById(R.id.tv_fee);
		// oil 4 L at 30 + oil filter 35; air filter 60
		assertEquals("¥215", total.getText().toString());
		View minor = UpkeepSteps.row(rows, 0);
		assertEquals("小保养", text(minor, R.id.ma_name));
		assertEquals("¥155", text(minor, R.id.tv_fee));
		assertEquals("美孚速霸1000机油", text(minor, R.id.tv_name));
		assertEquals("4升（4升装1桶）", text(minor, R.id.tv_count));
		assertEquals("曼牌机油滤清器", text(minor, R.id.tv_name2));
		View air = UpkeepSteps.row(rows, 1);
		assertEquals("¥60", text(air, R.id.tv_fee));

		// change the air filter for the cheaper one
		air.findViewById(R.id.ll_item).performClick();
		// peek leaves the request queued, so pick can still take it later. Request code 200 marks
		// a part choice, and BOM_TYPE names the part list the picker asks for.
		ShadowActivity.IntentForResult toPart = shadowOf(parts).peekNextStartedActivityForResult();
		assertEquals(200, toPart.requestCode);
		assertEquals("kongqilv", toPart.intent.getStringExtra("BOM_TYPE"));
		PartsSelectActivity partPicker = UpkeepSteps.open(PartsSelectActivity.class, toPart.intent);
		ListView choices = (ListView) partPicker.findViewById(R.id.lv_combo_list);
		TestServer.await("the air filters", () -> choices.getAdapter().getCount() == 2);
		// The first choice carries the selection mark when the picker opens.
		assertEquals(View.VISIBLE, UpkeepSteps.row(choices, 0).findViewById(R.id.selected_iv).getVisibility());
		assertEquals("¥45", text(UpkeepSteps.row(choices, 1), R.id.tv_fee));
		pick(parts, partPicker, choices, 1);
		// Swapping the 60 filter for the 45 one gives 215 − 60 + 45 = 200, and the total updates
		// at once.
		assertEquals("¥200", total.getText().toString());
		assertEquals("博世空气滤清器", text(UpkeepSteps.row(rows, 1), R.id.tv_name));

		// change the oil: the list is asked for again with the oil chosen
		UpkeepSteps.row(rows, 0).findViewById(R.id.ll_item).performClick();
		ShadowActivity.IntentForResult toOil = shadowOf(parts).peekNextStartedActivityForResult();
		// The oil goes through its own picker, under request code 202 rather than 200.
		assertEquals(202, toOil.requestCode);
		JiYouPartsSelectActivity oilPicker = UpkeepSteps.open(JiYouPartsSelectActivity.class, toOil.intent);
		AdapterView<?> brands = (AdapterView<?>) oilPicker.findViewById(R.id.gv_type);
		AdapterView<?> oils = (AdapterView<?>) oilPicker.findViewById(R.id.lv_combo_list);
		// Three brands load from the server while the oil list already holds two entries. Once the
		// third brand is clicked, the first oil row reads 全合成 (fully synthetic).
		TestServer.await("the oil brands", () -> brands.getAdapter().getCount() == 3);
		assertEquals(2, oils.getAdapter().getCount());
		brands.performItemClick(UpkeepSteps.row(brands, 2), 2, 2);
		assertEquals("全合成", text(UpkeepSteps.row(oils, 0), R.id.tv_message));
		pick(parts, oilPicker, oils, 0);
		// Unlike the filter, the total does not change at once: the parts list is fetched again
		// with the new oil. The test waits for 435, which leaves 435 − 45 = 390 for the minor row.
		TestServer.await("the new oil", () -> "¥435".equals(total.getText().toString()));
		assertEquals("壳牌超凡喜力机油", text(UpkeepSteps.row(rows, 0), R.id.tv_name));
	}

	@Test
	public void anItemOutOfStockMustBeCancelledBeforeTheMerchants() throws Exception {
		// The server's kongtiaolv part records are set to sold-out before the screen opens. As a
		// result, one of the two items loads out of stock and the hint bar shows.
		TestServer.update("part", "BOM_TYPE", "kongtiaolv", new JSONObject().put("BOM_TYPE", "sold-out"));
		KeepupPartsActivity parts = openParts(app, "2,4");
		assertEquals(View.VISIBLE, parts.findViewById(R.id.ll_hint).getVisibility());
		// While a sold-out row remains, next only shows a toast (please cancel the out-of-stock
		// item first) and starts nothing.
		parts.findViewById(R.id.tv_next).performClick();
		assertEquals("请先取消库存不足项目", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(parts).getNextStartedActivity());

		ListView rows = (ListView) parts.findViewById(R.id.lv_parts);
		// On a sold-out row, the fee view shows 取消 (cancel) instead of a price and works as the
		// cancel button.
		TextView cancel = (TextView) UpkeepSteps.row(rows, 1).findViewById(R.id.tv_fee);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		// Cancelling removes the row, leaving one, and hides the hint, so next is allowed again.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals(View.GONE, parts.findViewById(R.id.ll_hint).getVisibility());
		parts.findViewById(R.id.tv_next).performClick();
		Intent merchants = UpkeepSteps.next(parts, MerchantListActivity.class);
		// MA now lists only the remaining item 2, and the body's LIST has one entry for the one
		// row left.
		assertEquals("2", merchants.getStringExtra("MA"));
		assertEquals("沪A12345", merchants.getStringExtra("CAR_ID"));
		assertEquals(1, new JSONObject(merchants.getStringExtra("body")).getJSONArray("LIST").length());
	}
}
