/*
 * Tests booking a paid order on a merchant's workstation timeline. The booking screen opens the
 * timeline, and the test moves it one day ahead and taps a slot. It then hands the timeline's
 * result back and submits. The stored order is read from the test server to check its start, end,
 * workstation and contact.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.taibao.SubscribeCompleteTaiActivity;
import com.almefen.taibao.SubscribeStation;
import com.almefen.taibao.SubscribeStationTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Book a paid order's time on a workstation of the merchant's day timeline. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeUpkeepActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws JSONException {
		TestServer.reset();
		TestServer.login(app);
		// Seeds order TKB for the logged-in phone, so the booking has a paid order to update.
		TestServer.add("order", SubscribeStationTest.order("TKB", TestServer.PHONE));
	}

	@Test
	public void bookAWorkstationSlot() {
		// as the order list's booking button starts it
		Intent in = new Intent(app, SubscribeUpkeepActivity.class).putExtra("TASK_ID", "TKB").putExtra("SID", "M1");
		SubscribeUpkeepActivity booking = Robolectric.buildActivity(SubscribeUpkeepActivity.class, in).setup().get();
		((EditText) booking.findViewById(R.id.user_name_tv)).setText("张伟");
		booking.findViewById(R.id.subscribe_station_btn).performClick();
		Intent toStation = shadowOf(booking).getNextStartedActivity();
		SubscribeStation station = Robolectric.buildActivity(SubscribeStation.class, toStation).setup().get();
		// Waits for the timeline's data before touching it, and again after the day changes.
		SubscribeStationTest.loaded();
		// the timeline opens three days ahead; its date row's right arrow goes a day further
		View dayView = station.findViewById(R.id.dayView);
		long t = SystemClock.uptimeMillis();
		// A point 10 px in from the right edge and 10 px from the top falls on the date row's
		// right arrow.
		float x = dayView.getWidth() - 10, y = 10;
		// A down and then an up at the same point, 50 ms apart, make one tap.
		dayView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		dayView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		SubscribeStationTest.loaded();
		SubscribeStationTest.tap(station, 2, 11);
		station.findViewById(R.id.title_right).performClick();
		shadowOf(booking).receiveResult(toStation, shadowOf(station).getResultCode(), shadowOf(station).getResultIntent());
		// The timeline opens three days ahead and the arrow adds one more, so the booked day is
		// day(4). The chosen slot shows as 11:00-12:00.
		String day = SubscribeStationTest.day(4);
		assertEquals(day + " 11:00-12:00", ((TextView) booking.findViewById(R.id.subscri_time)).getText().toString());

		booking.findViewById(R.id.sumbit_btn).performClick();
		// peek leaves the started Intent queued for the next line to build the confirmation from.
		TestServer.await("the confirmation", () -> shadowOf(booking).peekNextStartedActivity() != null);
		SubscribeCompleteTaiActivity done = Robolectric
				.buildActivity(SubscribeCompleteTaiActivity.class, shadowOf(booking).getNextStartedActivity()).setup().get();
		TextView address = (TextView) done.findViewById(R.id.address_cp);
		TestServer.await("the merchant's address", () -> address.getText().length() > 0);
		JSONObject ord = TestServer.record("order", "TASK_ID", "TKB");
		// The hour slot is stored as a start and a separate END_TIME, together with workstation
		// WP2 and the contact typed in earlier.
		assertEquals(day + " 11:00 12:00 WP2 张伟", ord.optString("ASK_SRV_TIME_START") + " " + ord.optString("END_TIME")
				+ " " + ord.optString("WP_ID") + " " + ord.optString("LINKMAN"));
	}
}
