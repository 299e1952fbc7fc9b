/*
 * Tests the day and half-hour picker that a booking at a merchant opens. open builds the picker
 * with the extras the booking screen passes for a first pick. One test fills M1's 10:00 slot with
 * two orders and checks that the slot is refused while 10:30 is returned as the result. The other
 * finds the next Sunday, a day M2 rests on, and checks that the day shows no slots at all.
 */
package com.almefen.myOrders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.taibao.SubscribeStationTest;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The day and half-hour picker of a booking at a merchant: the server's full slots and days off. */
@RunWith(RobolectricTestRunner.class)
public class CalendarSelectTimeTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(app);
	}

	/** The picker as the booking screen opens it for a first pick at a merchant. */
	private CalendarSelectTime open(String merchant) {
		// The picker receives the merchant as prov_sid, along with a task id, no delivery service,
		// no hour view and a first-pick flag.
		Intent in = new Intent(app, CalendarSelectTime.class).putExtra("prov_sid", merchant).putExtra("task_id", "TKB")
				.putExtra("dlv_srv", "no").putExtra("isShowHour", false).putExtra("isFirst", true);
		return Robolectric.buildActivity(CalendarSelectTime.class, in).setup().get();
	}

	@Test
	public void theServersFullSlotsAreNotOffered() throws JSONException {
		// The test relies on day(5) naming the same date as row 5 of the day list, which is tapped
		// below.
		String day = SubscribeStationTest.day(5);
		// both workstations of M1 are taken at 10:00
		TestServer.add("order", SubscribeStationTest.order("TKX", "13900000000").put("ASK_SRV_TIME_START", day + " 10:00"));
		TestServer.add("order", SubscribeStationTest.order("TKY", "13900000001").put("ASK_SRV_TIME_START", day + " 10:00"));
		CalendarSelectTime picker = open("M1");
		((ListView) picker.findViewById(R.id.pickerView)).performItemClick(null, 5, 5);
		GridView slots = (GridView) picker.findViewById(R.id.gv_time);
		// The slots come from the server after the day is tapped, so the grid is awaited until it
		// is non-empty.
		TestServer.await("the day's slots", () -> slots.getCount() > 0);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.rl_hint).getVisibility());

		int full = position(slots, "10:00");
		// A full slot stays in the grid but is marked as not clickable; tapping it shows a toast
		// and leaves the picker open.
		assertFalse(((TimeItem) slots.getItemAtPosition(full)).isClickable);
		slots.performItemClick(null, full, full);
		assertEquals("不可在此预约", ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());

		int free = position(slots, "10:30");
		// A free slot closes the picker with RESULT_OK, and its date and time joined in the "time"
		// extra.
		slots.performItemClick(null, free, free);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(day + " 10:30", shadowOf(picker).getResultIntent().getStringExtra("time"));
	}

	@Test
	public void aDayOffHasNoSlots() {
		// M2 rests on Sundays
		Calendar sunday = Calendar.getInstance();
		int ahead = 0;
		// ahead counts the days from today to the next Sunday and never stops at 0, so a Sunday
		// today gives 7, and a Friday gives 2.
		while (ahead == 0 || sunday.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
			sunday.add(Calendar.DAY_OF_MONTH, 1);
			ahead++;
		}
		CalendarSelectTime picker = open("M2");
		((ListView) picker.findViewById(R.id.pickerView)).performItemClick(null, ahead, ahead);
		// The day-off toast is awaited because the check waits for the server's answer.
		TestServer.await("the day off", () -> "休息日，不可预约今天".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, ((GridView) picker.findViewById(R.id.gv_time)).getCount());
		// The chosen date is still shown, in yyyy-MM-dd form, even though the day has no slots.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(sunday.getTime()),
				((TextView) picker.findViewById(R.id.tv_date)).getText().toString());
	}

	/**
	 * Linear search for the slot with this exact time text; an absent slot fails the test.
	 */
	private static int position(GridView slots, String time) {
		for (int i = 0; i < slots.getCount(); i++) {
			if (time.equals(((TimeItem) slots.getItemAtPosition(i)).time)) {
				return i;
			}
		}
		throw new AssertionError("no slot " + time);
	}
}
