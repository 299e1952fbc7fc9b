/*
 * Covers the pick-up and delivery order list and one order's service progress, all driven through
 * ScreenFlow helpers and TestServer records. setUp adds TK0009 for merchant M1, built from
 * TK0002's record but with proposed combos P1 and P3. The second test confirms that order's e-work
 * form, with combo P1 swapped for P2 and the repair unticked, and checks the confirmation stored
 * on the server. It then opens the popups of progress steps 72 and 77: the inspection sheet, the
 * two-tab check report, and the car track on the map. Screens are built from the intents that each
 * tap records, and results for activities started for a result are delivered with receiveResult.
 */
package com.almefen.mine;

import static com.almefen.ScreenFlow.adapter;
import static com.almefen.ScreenFlow.next;
import static com.almefen.ScreenFlow.row;
import static com.almefen.ScreenFlow.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.location.GpsLocationActivity;
import com.almefen.ui.ComboSelectActivity;
import com.almefen.ui.ElectronFormActivity;
import com.almefen.ui.MineActivity;
import com.almefen.ui.OrderPickupDetailsActivity;
import com.almefen.ui.TestcarFaceActivity;
import com.almefen.ui.testreport.NoPrombelReport;
import com.almefen.ui.testreport.PrombelReport;
import com.almefen.ui.testreport.ReportActivity;
import com.almefen.ui.testreport.ShadowSdkSandboxActivityAuthority;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * My pick-up and delivery orders, from the "my" page; one followed from its service progress:
 * the e-work order confirmed with a swapped combo and a refused repair, the inspection sheet, the
 * check report with and without problems, and the car located on the map.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSdkSandboxActivityAuthority.class)
public class PickupOrdersTest {

	/**
	 * Resets the server and logs in, then adds TK0009, copied from TK0002's record with a new
	 * TASK_ID, with M1 as its provider and with combos P1 and P3 in its proposal.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
		// TK0002 as its merchant M1 would propose it: combos P1 (small upkeep) and P3, one repair
		JSONObject ord = TestServer.record("order", "TASK_ID", "TK0002");
		ord.put("TASK_ID", "TK0009").put("SRV_PROVIDER", "M1");
		ord.getJSONObject("PROPOSAL").put("MA", new JSONArray().put("P1").put("P3"));
		TestServer.add("order", ord);
	}

	/** The "my" page, then my pick-up and delivery orders. */
	private static MycarQusongActivity openPickupOrders() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.mine_qusong).performClick();
		return next(mine);
	}

	/**
	 * The refreshable ListView inside the pull-to-refresh wrapper, awaited until its adapter holds
	 * exactly count orders.
	 */
	private static ListView orders(final MycarQusongActivity a, final int count) {
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
		TestServer.await(count + " orders", () -> adapter(list).getCount() == count);
		return list;
	}

	@Test
	public void pickupAndDeliveryOrdersOnly() throws Exception {
		MycarQusongActivity a = openPickupOrders();
		// Only orders whose server record has HOME_SRV "yes" may appear in this list, and there
		// are two of them.
		ListView list = orders(a, 2);
		for (int i = 0; i < 2; i++) {
			JSONObject order = (JSONObject) adapter(list).getItem(i);
			assertEquals("yes", TestServer.record("order", "TASK_ID", order.getString("TASK_ID")).getString("HOME_SRV"));
		}
		View row = row(list, 1);
		// The second row offers the service progress; it opens with the adviser's name once the
		// server answers.
		assertEquals(View.VISIBLE, row.findViewById(R.id.see_qusongcar).getVisibility());
		row.findViewById(R.id.see_qusongcar).performClick();
		final OrderPickupDetailsActivity details = next(a);
		TestServer.await("the service progress", () -> text(details, R.id.adviser_name).length() > 0);
		assertEquals("王师傅", text(details, R.id.adviser_name));

		// the order details the pick-up list opens are handed no details
		row(list, 0).findViewById(R.id.tv_orders_details).performClick();
		next(a);
	}

	@Test
	public void eWorkOrderInspectionSheetReportAndCarLocation() throws Exception {
		MycarQusongActivity a = openPickupOrders();
		ListView list = orders(a, 2);
		// The two orders may come in either order, so TK0009's row is found from the TASK_ID of
		// the first item; with two rows, the other one is at index 1.
		int tk9 = "TK0009".equals(((JSONObject) adapter(list).getItem(0)).getString("TASK_ID")) ? 0 : 1;
		row(list, tk9).findViewById(R.id.see_qusongcar).performClick();
		final OrderPickupDetailsActivity details = next(a);
		TestServer.await("the service progress", () -> text(details, R.id.adviser_name).length() > 0);
		assertEquals("王师傅", text(details, R.id.adviser_name));
		// Before confirmation, the e-work order button reads 去确认.
		assertEquals("去确认", text(details, R.id.see_electro_form));

		// the e-work order: swap the upkeep combo, refuse the repair, confirm
		details.findViewById(R.id.see_electro_form).performClick();
		final ElectronFormActivity form = next(details);
		final ListView upkeep = (ListView) form.findViewById(R.id.lv_upkeep_list);
		TestServer.await("the e-work order", () -> upkeep.getAdapter() != null);
		// Two upkeep rows, for the proposed combos P1 and P3.
		assertEquals(2, upkeep.getAdapter().getCount());
		assertEquals(View.VISIBLE, form.findViewById(R.id.agree_tv).getVisibility());
		row(upkeep, 0).findViewById(R.id.type_name).performClick();
		// The combo row opens ComboSelectActivity for a result; the test builds that screen from
		// the captured intent.
		Intent choose = shadowOf(form).getNextStartedActivityForResult().intent;
		final ComboSelectActivity combos = Robolectric.buildActivity(ComboSelectActivity.class, choose).setup().get();
		final ListView comboList = (ListView) combos.findViewById(R.id.lv_combo_list);
		TestServer.await("the merchant's combos", () -> comboList.getAdapter() != null);
		int p2 = -1;
		for (int i = 0; i < comboList.getAdapter().getCount(); i++) {
			// p2 ends as the index of the last row whose SID is P2, or -1 if no row has it.
			p2 = "P2".equals(((JSONObject) comboList.getAdapter().getItem(i)).optString("SID")) ? i : p2;
		}
		comboList.performItemClick(row(comboList, p2), p2, p2);
		// Robolectric does not return results between activities it did not start itself, so the
		// picker's result is delivered to the form by hand.
		shadowOf(form).receiveResult(choose, shadowOf(combos).getResultCode(), shadowOf(combos).getResultIntent());
		// The first upkeep row is replaced by the chosen combo once the form has handled the
		// result.
		TestServer.await("the swapped combo", () -> "P2".equals(((JSONObject) upkeep.getAdapter().getItem(0)).optString("SID")));

		ListView repairs = (ListView) form.findViewById(R.id.lv_repair_list);
		String total = text(form, R.id.total_pay);
		row(repairs, 0).findViewById(R.id.repair_cb).performClick();
		// Unticking the only repair must change the total shown.
		assertNotEquals(total, text(form, R.id.total_pay));
		form.findViewById(R.id.agree_tv).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		// Confirming in the dialog posts the choices; the order record gains a CONFIRMED object
		// when the server takes them.
		TestServer.await("the confirmation", () -> TestServer.record("order", "TASK_ID", "TK0009").has("CONFIRMED"));
		JSONObject confirmed = TestServer.record("order", "TASK_ID", "TK0009").getJSONObject("CONFIRMED");
		// The swapped combo takes the first place, next to the untouched P3, and the refused
		// repair is left out entirely.
		assertEquals("[\"P2\",\"P3\"]", confirmed.getJSONArray("MA").toString());
		assertEquals(0, confirmed.getJSONArray("REPAIR").length());

		// the pick-up step (72): inspection sheet and check report
		ListView flow = (ListView) details.findViewById(R.id.List1);
		// Indices of the progress steps with state 72 and state 77; if several rows share a state,
		// the last one wins, and a missing state leaves -1.
		int pickup = -1;
		int onTheWay = -1;
		for (int i = 0; i < flow.getAdapter().getCount(); i++) {
			String state = ((JSONObject) flow.getAdapter().getItem(i)).optString("TASK_STATE");
			pickup = "72".equals(state) ? i : pickup;
			onTheWay = "77".equals(state) ? i : onTheWay;
		}
		PopupWindow popup = tip(details, flow, pickup);
		popup.getContentView().findViewById(R.id.yan_iv).performClick();
		final TestcarFaceActivity sheet = next(details);
		TestServer.await("the inspection sheet", () -> text(sheet, R.id.mile_tv).length() > 0);
		assertEquals("36000km", text(sheet, R.id.mile_tv));
		assertEquals("50", text(sheet, R.id.oil_tv));
		assertEquals("王师傅\t13700002222", text(sheet, R.id.tv_guwen));

		// The popup is opened again through the step's tip before the next button is tapped.
		tip(details, flow, pickup).getContentView().findViewById(R.id.jian_iv).performClick();
		final ReportActivity report = next(details);
		// ReportActivity hosts its tabs as child activities; it first shows PrombelReport, and the
		// test waits for that child before reading its list.
		TestServer.await("the check report", () -> report.getLocalActivityManager().getCurrentActivity() instanceof PrombelReport);
		final Activity problems = report.getLocalActivityManager().getCurrentActivity();
		TestServer.await("the problems", () -> ((ListView) problems.findViewById(R.id.lv_jian_result)).getAdapter() != null);
		ListView problemList = (ListView) problems.findViewById(R.id.lv_jian_result);
		assertEquals(3, problemList.getAdapter().getCount());
		assertEquals("刹车片厚度", ((TextView) row(problemList, 0).findViewById(R.id.jian_content)).getText().toString());
		assertEquals("需更换", ((TextView) row(problemList, 0).findViewById(R.id.jian_result)).getText().toString());
		assertEquals("建议更换", ((TextView) row(problemList, 0).findViewById(R.id.jian_deal)).getText().toString());
		((RadioButton) report.findViewById(R.id.tv_noproblem)).setChecked(true);
		Activity all = report.getLocalActivityManager().getCurrentActivity();
		assertTrue(all instanceof NoPrombelReport);
		// The new child's list may not be in place yet, so the test waits for the view to exist
		// before reading it.
		TestServer.await("the report's tabs", () -> all.findViewById(R.id.lv_jian_result) != null);
		ListView upkeepItems = (ListView) all.findViewById(R.id.lv_jian_result);
		assertEquals("机油", ((TextView) row(upkeepItems, 0).findViewById(R.id.jian_content)).getText().toString());

		// on the way back (77): the car on the map
		tip(details, flow, onTheWay).getContentView().findViewById(R.id.gps_iv).performClick();
		final GpsLocationActivity gps = next(details);
		// The track shows three overlays; the first two are markers, with the latitudes checked
		// below.
		TestServer.await("the track", () -> ((MapView) gps.findViewById(R.id.bmapView)).getMap().getOverlays().size() == 3);
		java.util.List<Overlay> overlays = ((MapView) gps.findViewById(R.id.bmapView)).getMap().getOverlays();
		assertEquals(31.2369, ((Marker) overlays.get(0)).getPosition().latitude, 1e-6);
		assertEquals(31.2210, ((Marker) overlays.get(1)).getPosition().latitude, 1e-6);
		TestServer.await("the driver", () -> text(gps, R.id.tv_gps_context).length() > 0);
		assertEquals("王师傅正在返回门店中", text(gps, R.id.tv_gps_context));
	}

	/** Taps the tip of a step of the service progress and returns the popup it opens. */
	private static PopupWindow tip(Activity details, ListView flow, int position) {
		flow.getChildAt(position).findViewById(R.id.msg_tip).performClick();
		// The popup is taken as the latest one the application has shown, so it must be read
		// before anything else opens a popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
}
