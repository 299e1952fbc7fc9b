/*
 * Tests booking a paid order's service time, either at merchant M1 or as a pick-up and delivery,
 * and the confirmation that follows. open() seeds order TKB with the given HOME_SRV flag and
 * starts the booking screen with the extras the order screens pass. pickTime(), pickContact() and
 * submit() each run the screen the booking screen starts and pass its outcome back. The tests then
 * read order TKB on the test server to check what was stored. The refusal test adds two other
 * orders at the chosen time, and the server then turns the booking down.
 */
package com.almefen.ui;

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
import com.almefen.mine.AddrActivity;
import com.almefen.myOrders.CalendarSelectTime;
import com.almefen.myOrders.TimeItem;
import com.almefen.taibao.SubscribeCompleteTaiActivity;
import com.almefen.taibao.SubscribeStationTest;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Book a time at the merchant, or a pick-up and delivery, for a paid order; the confirmation. */
@RunWith(RobolectricTestRunner.class)
public class OrderPickupActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The day pickTime chooses at calendar position 5; the expected times below are built from it.
	 */
	private final String day = SubscribeStationTest.day(5);

	@Before
	public void setUp() {
		// The server is reset before login, so each test starts with only the account and the
		// orders it adds.
		TestServer.reset();
		TestServer.login(app);
	}

	/** The booking screen for a paid order at M1, as the order screens start it. */
	private ActivityController<OrderPickupActivity> open(String homeService) throws JSONException {
		// HOME_SRV is "no" for a booking at the merchant and "yes" for pick-up and delivery in
		// these tests, and the same flag goes in as the dlv_srv extra.
		TestServer.add("order", SubscribeStationTest.order("TKB", TestServer.PHONE).put("HOME_SRV", homeService));
		Intent in = new Intent(app, OrderPickupActivity.class).putExtra("mBookCode", "602158734999")
				.putExtra("TASK_ID", "TKB").putExtra("SID", "TKB").putExtra("dlv_srv", homeService).putExtra("prov_sid", "M1");
		return Robolectric.buildActivity(OrderPickupActivity.class, in).setup();
	}

	/** Picks the half hour at the time on the fifth day ahead in the calendar the time row opens. */
	private void pickTime(ActivityController<OrderPickupActivity> booking, String time) {
		booking.get().findViewById(R.id.rl_time).performClick();
		// The calendar's Intent is kept so its result can be handed back against it.
		Intent toCalendar = shadowOf(booking.get()).getNextStartedActivity();
		CalendarSelectTime calendar = Robolectric.buildActivity(CalendarSelectTime.class, toCalendar).setup().get();
		((ListView) calendar.findViewById(R.id.pickerView)).performItemClick(null, 5, 5);
		GridView slots = (GridView) calendar.findViewById(R.id.gv_time);
		// The day's slots load asynchronously, so the grid is polled until it has items.
		TestServer.await("the day's slots", () -> slots.getCount() > 0);
		for (int i = 0; i < slots.getCount(); i++) {
			// Slots are matched by their text as TimeItem holds it. For example, "9:30" matches
			// the slot, while the order stores the start as "09:30".
			if (time.equals(((TimeItem) slots.getItemAtPosition(i)).time)) {
				slots.performItemClick(null, i, i);
			}
		}
		// Delivers the calendar's result code and data to the booking screen, as onActivityResult
		// would.
		shadowOf(booking.get()).receiveResult(toCalendar, shadowOf(calendar).getResultCode(),
				shadowOf(calendar).getResultIntent());
	}

	/** Chooses the account's saved address in the address list the contact row opens. */
	private void pickContact(ActivityController<OrderPickupActivity> booking) {
		booking.get().findViewById(R.id.empty_addr_rl).performClick();
		Intent toAddrs = shadowOf(booking.get()).getNextStartedActivity();
		AddrActivity addrs = Robolectric.buildActivity(AddrActivity.class, toAddrs).setup().get();
		ListView list = (ListView) addrs.findViewById(R.id.addrlist);
		TestServer.await("the addresses", () -> list.getAdapter() != null && list.getCount() == 1);
		// Tapping the row's select box finishes the address screen, as the next line checks.
		list.getAdapter().getView(0, null, list).findViewById(R.id.cb_select).performClick();
		assertTrue(addrs.isFinishing());
		// The booking screen gets a cancelled result with no data. It is then paused and resumed,
		// and the tests read the contact name afterwards.
		shadowOf(booking.get()).receiveResult(toAddrs, Activity.RESULT_CANCELED, null);
		booking.pause().resume();
	}

	/** Submits and follows to the confirmation, once it shows the merchant's address. */
	private SubscribeCompleteTaiActivity submit(ActivityController<OrderPickupActivity> booking) {
		booking.get().findViewById(R.id.submit).performClick();
		// peek leaves the started Intent queued, so the next line can take it to build the
		// confirmation.
		TestServer.await("the confirmation", () -> shadowOf(booking.get()).peekNextStartedActivity() != null);
		SubscribeCompleteTaiActivity done = Robolectric
				.buildActivity(SubscribeCompleteTaiActivity.class, shadowOf(booking.get()).getNextStartedActivity()).setup().get();
		TextView address = (TextView) done.findViewById(R.id.address_cp);
		// The address arrives asynchronously, so the text is polled until it is non-empty.
		TestServer.await("the merchant's address", () -> address.getText().length() > 0);
		assertEquals("上海市黄浦区西藏中路268号", address.getText().toString());
		return done;
	}

	@Test
	public void bookATimeAtTheMerchant() throws JSONException {
		ActivityController<OrderPickupActivity> booking = open("no");
		pickTime(booking, "10:30");
		assertEquals(day + " 10:30", ((TextView) booking.get().findViewById(R.id.tv_time)).getText().toString());
		pickContact(booking);
		assertEquals("张伟", ((TextView) booking.get().findViewById(R.id.contact_name)).getText().toString());
		SubscribeCompleteTaiActivity done = submit(booking);

		// The book code passed in as mBookCode, 602158734999, is shown in groups of four.
		assertEquals("6021 5873 4999", ((TextView) done.findViewById(R.id.book_code_tv)).getText().toString());
		JSONObject ord = TestServer.record("order", "TASK_ID", "TKB");
		// The stored fields are joined with spaces so one comparison checks them all.
		assertEquals(day + " 10:30 张伟 13812345678 no", ord.optString("ASK_SRV_TIME_START") + " "
				+ ord.optString("LINKMAN") + " " + ord.optString("LINKMAN_TEL") + " " + ord.optString("HOME_SRV"));
	}

	@Test
	public void bookAPickUpAndDelivery() throws JSONException {
		ActivityController<OrderPickupActivity> booking = open("yes");
		// With HOME_SRV "yes", the screen's title is the home-visit one.
		assertEquals("上门预约", ((TextView) booking.get().findViewById(R.id.title_middle)).getText().toString());
		pickTime(booking, "9:30");
		pickContact(booking);
		SubscribeCompleteTaiActivity done = submit(booking);

		// For a pick-up and delivery, the confirmation hides the code row.
		assertEquals(View.GONE, done.findViewById(R.id.ll_code).getVisibility());
		JSONObject ord = TestServer.record("order", "TASK_ID", "TKB");
		assertEquals(day + " 09:30 yes 上海市上海市黄浦区人民大道200号", ord.optString("ASK_SRV_TIME_START") + " "
				+ ord.optString("HOME_SRV") + " " + ord.optString("ASK_SRV_ADDR_START"));
	}

	@Test
	public void aBookingNeedsAContactAndATimeAndTheServersRefusalIsShown() throws JSONException {
		ActivityController<OrderPickupActivity> booking = open("no");
		booking.get().findViewById(R.id.submit).performClick();
		// The contact is checked before the time: with both missing, the first toast asks for the
		// contact.
		assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
		pickContact(booking);
		booking.get().findViewById(R.id.submit).performClick();
		assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());

		pickTime(booking, "11:00");
		// meanwhile both workstations were taken at that time
		TestServer.add("order", SubscribeStationTest.order("TKX", "13900000000").put("ASK_SRV_TIME_START", day + " 11:00"));
		TestServer.add("order", SubscribeStationTest.order("TKY", "13900000001").put("ASK_SRV_TIME_START", day + " 11:00"));
		booking.get().findViewById(R.id.submit).performClick();
		// The server refuses the full time slot. The booking screen stays open, starts nothing,
		// and order TKB's start time stays empty.
		TestServer.await("the server's refusal", () -> "该时段已约满，请选择其他时间".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(booking.get().isFinishing());
		assertEquals(null, shadowOf(booking.get()).getNextStartedActivity());
		assertEquals("", TestServer.record("order", "TASK_ID", "TKB").optString("ASK_SRV_TIME_START"));
	}
}
