/*
 * Robolectric tests for the upkeep record list, run against TestServer. Before each test the
 * server is reset and logged in, and CAR1 is saved as the current car through DataConfig; only
 * then is RecordListActivity set up. Lists are read only after TestServer.await sees the expected
 * adapter count. Started screens are built by hand from the intents the previous screen recorded.
 * For the car switch, the car list's result is passed back to the record list through
 * receiveResult.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.carport.UpkeepCarportActivity;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Upkeep records of my current car (the seed's CAR1, with one finished order TK0001), and of another car. */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {

	/**
	 * Created fresh in setUp after the current car is saved, so it reads CAR1 when it is created.
	 */
	private RecordListActivity records;

	@Before
	public void setUp() throws Exception {
		// Resetting first gives each test the seed data, so the image added in one test and the
		// car added in another do not leak into the rest.
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
		// The seed's CAR1 record gets a custId of the logged-in phone and is saved as the current
		// car before the activity exists; the car_type assertions show the screen takes its car
		// from here.
		new DataConfig(RuntimeEnvironment.getApplication()).saveCustomerCar(
				TestServer.record("custCar", "CAR_NAME", "CAR1").put("custId", TestServer.PHONE));
		records = Robolectric.setupActivity(RecordListActivity.class);
	}

	/**
	 * Finds the list and blocks in TestServer.await until its adapter exists and reports exactly
	 * rows items; the label reads, for example, "1 rows". The same ListView is returned for
	 * further checks.
	 */
	private static ListView list(View root, int id, int rows) {
		ListView lv = (ListView) root.findViewById(id);
		TestServer.await(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	/**
	 * The view under id must be a TextView or the cast throws.
	 */
	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void aRecordShowsItsItemsAndRepairs() throws Exception {
		// The first repair of order TK0001 gets one image path and the proposal is written back
		// before any screen reads it, which is why the gallery at the end holds one child.
		JSONObject proposal = TestServer.record("order", "TASK_ID", "TK0001").getJSONObject("PROPOSAL");
		proposal.getJSONArray("REPAIR").getJSONObject(0).put("REPAIR_IMAGES",
				new JSONArray().put(new JSONObject().put("PATH", "http://127.0.0.1:18089/img/repair/TK0001.png")));
		TestServer.update("order", "TASK_ID", "TK0001", new JSONObject().put("PROPOSAL", proposal));
		assertEquals("朗逸 1.6L 自动 舒适版", text(records.getWindow().getDecorView(), R.id.car_type));
		// One row: TK0001 is CAR1's only record.
		ListView lv = list(records.getWindow().getDecorView(), R.id.lv_upkeep_record, 1);
		assertEquals("爱车保养黄浦店", ((TextView) lv.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		// Robolectric only records the started intent, so the detail screen is built from it next.
		Intent intent = shadowOf(records).getNextStartedActivity();
		assertEquals("TK0001", intent.getStringExtra("mTaskId"));
		UpkeepRecordDetailActivity detail = Robolectric.buildActivity(UpkeepRecordDetailActivity.class, intent).setup().get();
		View root = detail.getWindow().getDecorView();
		// the items: the brake pads proposed and not taken (marked new) before the upkeep done
		ListView items = list(root, R.id.lv_upkeep_list, 2);
		// getView with a null convertView builds each row on its own, so items are checked before
		// the list has laid out.
		View declined = items.getAdapter().getView(0, null, items);
		assertEquals("刹车片", text(declined, R.id.ma_name));
		assertEquals(View.VISIBLE, declined.findViewById(R.id.new_add_icon).getVisibility());
		View done = items.getAdapter().getView(1, null, items);
		assertEquals("小保养", text(done, R.id.ma_name));
		assertEquals(View.GONE, done.findViewById(R.id.new_add_icon).getVisibility());
		ListView parts = (ListView) done.findViewById(R.id.lv_combo_list_inner);
		assertEquals(2, parts.getAdapter().getCount()); // the oil and the filter, no labour
		assertEquals("X4", text(parts.getAdapter().getView(0, null, parts), R.id.use_count));
		ListView repairs = list(root, R.id.lv_repair_list, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the lists lay out
		// getChildAt needs the layout done by the frame above; before it the list has no children.
		View repair = repairs.getChildAt(0);
		assertEquals("更换雨刮片", text(repair, R.id.repair_name));
		assertEquals("￥120", text(repair, R.id.price_repair));
		assertEquals(1, ((Gallery) repair.findViewById(R.id.gallery)).getChildCount()); // its photo
	}

	@Test
	public void anotherCarHasItsOwnRecords() throws Exception {
		// A second car (T6) is added straight on the server so the car list has two rows.
		TestServer.call("customCarUpdate", new JSONObject().put("CUST_ID", TestServer.PHONE)
				.put("TOKEN", Constants.USER_TOKEN).put("OPT_TYPE", "add").put("CAR_NAME", "")
				.put("CAR_ID", "沪C66666").put("CAR_UUID", "T6").put("CAR_TYPE", "凯美瑞 2.0G 豪华版").put("CAR_MILE", "500"));
		// Waits for CAR1's record first, so the empty state seen later belongs to the new car, not
		// to a list still loading.
		list(records.getWindow().getDecorView(), R.id.lv_upkeep_record, 1);
		records.findViewById(R.id.change_car_ll).performClick();
		// The same intent builds the car list and later matches its result in receiveResult.
		Intent intent = shadowOf(records).getNextStartedActivityForResult().intent;
		UpkeepCarportActivity cars = Robolectric.buildActivity(UpkeepCarportActivity.class, intent).setup().get();
		ListView lv = list(cars.getWindow().getDecorView(), R.id.lv_car_list, 2);
		View current = lv.getChildAt(0);
		assertEquals(true, ((android.widget.RadioButton) current.findViewById(R.id.select_car_cb)).isChecked());
		// Choosing row 1 finishes the car list with a result, which is handed back by hand below.
		lv.getChildAt(1).findViewById(R.id.select_car_cb).performClick();
		assertEquals(true, cars.isFinishing());
		shadowOf(records).receiveResult(intent, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
		assertEquals("凯美瑞 2.0G 豪华版", text(records.getWindow().getDecorView(), R.id.car_type));
		View empty = records.findViewById(R.id.empty_upkeep_record_layout);
		// The T6 car has no records, so the empty layout shows once its load ends.
		TestServer.await("no records", () -> empty.getVisibility() == View.VISIBLE);
	}

	@Test
	public void leavingLoginWithoutLoggingInClosesTheCarList() {
		// An empty token makes the car list start LoginActivity for a result as soon as it is set
		// up.
		new DataConfig(RuntimeEnvironment.getApplication()).saveUserToken("");
		UpkeepCarportActivity cars = Robolectric.setupActivity(UpkeepCarportActivity.class);
		Intent login = shadowOf(cars).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// A cancelled login with no data is enough to close the car list.
		shadowOf(cars).receiveResult(login, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(true, cars.isFinishing());
	}
}
