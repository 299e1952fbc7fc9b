/*
 * Tests the day timeline on which a booking picks a workstation and an hour at merchant M1. setUp
 * seeds the logged-in customer's unplaced order TKB and another customer's order TKX, which holds
 * workstation 1 from 10:00 to 11:00 on the test day. tap turns a station and an hour into
 * coordinates on dayView and dispatches a down/up pair. loaded waits until the loading dialog is
 * dismissed. One test places TKB through the calendar and the timeline, and the other moves an
 * already placed TKB to workstation 2.
 */
package com.almefen.taibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.myOrders.CalendarSelectTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Workstation slots on a day's timeline: pick one for an order, and change an existing booking. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeStationTest {

	/**
	 * Robolectric's application, used as the context for the start intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/** Five days ahead: any of its hours is the 72 hours ahead a slot needs. */
	private final String day = day(5);

	/** The date (yyyy-MM-dd) so many days ahead. */
	public static String day(int ahead) {
		// Calendar.add rolls over month and year ends, and both the calendar and the formatter use
		// the default time zone and locale.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, ahead);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** A paid order at merchant M1 (two workstations, from 8:30) of a small upkeep and an air filter. */
	public static JSONObject order(String task, String cust) throws JSONException {
		// TASK_ID and SID both hold the task id. MA lists the two items, MA_SID 2 and 3.
		return new JSONObject().put("TASK_ID", task).put("SID", task).put("CUST_ID", cust).put("SRV_TYPE", "85")
				.put("SRV_PROVIDER", "M1").put("CAR_ID", "沪A12345").put("TASK_STATE", "75").put("HOME_SRV", "no")
				.put("BOOK_CODE", "602158734999").put("LINKMAN", "张伟").put("LINKMAN_TEL", TestServer.PHONE)
				.put("MA", new JSONArray("[{\"MA_SID\":\"2\"},{\"MA_SID\":\"3\"}]"));
	}

	@Before
	public void setUp() throws JSONException {
		TestServer.reset();
		TestServer.login(app);
		// TKB has no WP_ID or time, so it starts unplaced.
		TestServer.add("order", order("TKB", TestServer.PHONE));
		// another customer's car on workstation 1 from 10:00 to 11:00
		TestServer.add("order", order("TKX", "13900000000").put("WP_ID", "WP1")
				.put("ASK_SRV_TIME_START", day + " 10:00").put("END_TIME", "11:00"));
	}

	/** Waits until the timeline has the server's answer for the day it shows. */
	public static void loaded() {
		// A dialog that exists but is no longer showing means the day's request has been answered.
		// Before the first dialog appears, null keeps the wait going.
		TestServer.await("the day's bookings", () -> ShadowDialog.getLatestDialog() != null
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the timeline of workstation station (1 or 2) at the given hour, the hours starting at 8 and scrolled to the top. */
	public static void tap(Activity screen, int station, double hour) {
		View dayView = screen.findViewById(R.id.dayView);
		float d = screen.getResources().getDisplayMetrics().density;
		// A 48dp hour column sits on the left, and the rest of the width is split into two
		// columns, with x at the middle of one of them. For example, at density 1 and a width of
		// 480, station 2 gives 48 + 1.5 × 432 / 2 = 372.
		float x = 48 * d + (station - 0.5f) * (dayView.getWidth() - 48 * d) / 2;
		// 60dp of header, 60dp per hour counted from 8:00, and 10dp more to land inside the slot.
		// At density 1, hour 9.5 gives 60 + 90 + 10 = 160.
		float y = 60 * d + (float) (hour - 8) * 60 * d + 10 * d;
		// Both events share the down time t, and the up event follows 50 ms later so the pair
		// reads as a tap.
		long t = SystemClock.uptimeMillis();
		dayView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		dayView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the work the tap posted, such as a toast or a dialog, before the caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void pickAFreeSlotOnTheDayChosenInTheCalendar() {
		Intent in = new Intent(app, SubscribeStation.class).putExtra("TASK_ID", "TKB").putExtra("CAR_ID", "沪A12345")
				.putExtra("SID", "M1");
		SubscribeStation station = Robolectric.buildActivity(SubscribeStation.class, in).setup().get();
		loaded();

		// tv_goWeek opens the calendar picker, whose intent is answered later with receiveResult.
		station.findViewById(R.id.tv_goWeek).performClick();
		Intent toCalendar = shadowOf(station).getNextStartedActivity();
		CalendarSelectTime calendar = Robolectric.buildActivity(CalendarSelectTime.class, toCalendar).setup().get();
		((ListView) calendar.findViewById(R.id.pickerView)).performItemClick(null, 5, 5);
		calendar.findViewById(R.id.title_right).performClick();
		assertTrue(calendar.isFinishing());
		shadowOf(station).receiveResult(toCalendar, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
		// Choosing a new day reloads the bookings, so this waits again.
		loaded();

		tap(station, 1, 9.5);
		// 9:30 on workstation 1 is refused with this toast. 11:00, where TKX's hour ends, is
		// accepted next.
		assertEquals("安装耗时太长，需加班作业，请选择其它时间", ShadowToast.getTextOfLatestToast());
		tap(station, 1, 11);
		station.findViewById(R.id.title_right).performClick();
		// The result code is 1 and the slot lasts one hour, 11:00 to 12:00 on WP1, with both full
		// date-times and the workstation as extras.
		assertEquals(1, shadowOf(station).getResultCode());
		Intent slot = shadowOf(station).getResultIntent();
		assertEquals(day + " 11:00 " + day + " 12:00 WP1", slot.getStringExtra("mStartTime") + " "
				+ slot.getStringExtra("mEndTime") + " " + slot.getStringExtra("mStation"));
	}

	@Test
	public void changeABookingToAnotherWorkstationAndHour() throws JSONException {
		// Places TKB on WP1 from 12:00 to 13:00 so there is a booking to change.
		TestServer.update("order", "TASK_ID", "TKB", new JSONObject().put("WP_ID", "WP1")
				.put("ASK_SRV_TIME_START", day + " 12:00").put("END_TIME", "13:00"));
		Intent in = new Intent(app, ModifySubscribeStation.class).putExtra("TASK_ID", "TKB").putExtra("CAR_ID", "沪A12345")
				.putExtra("SID", "M1").putExtra("ASK_SRV_TIME_START", day + " 12:00").putExtra("fromOrder", true);
		ModifySubscribeStation station = Robolectric.buildActivity(ModifySubscribeStation.class, in).setup().get();
		loaded();

		// Tapping 14:00 on workstation 2 opens a confirmation dialog.
		tap(station, 2, 14);
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.choose_oks).performClick();
		station.findViewById(R.id.title_right).performClick();
		// Saving is asynchronous, and the screen finishes once it is done.
		TestServer.await("the booking to be saved", station::isFinishing);
		JSONObject ord = TestServer.record("order", "TASK_ID", "TKB");
		// The server keeps the full start date-time but only the clock time in END_TIME.
		assertEquals(day + " 14:00 15:00 WP2", ord.optString("ASK_SRV_TIME_START") + " " + ord.optString("END_TIME")
				+ " " + ord.optString("WP_ID"));
	}
}
