/*
 * Starts from the scheme details reached through MyUpkeepSchemeActivityTest.details and opens the
 * programme's merchant list, the merchants' map and merchant M1's free package. It then books the
 * free order and checks the order and scheme records on TestServer. A second booking in the same
 * year must end in a refusal toast, start no screen and add no order. The second test first turns
 * part F1 into an accessory with an empty VISIT_PRICE, then checks the package's two accessory
 * totals. setUp also enables the GPS provider on the shadow LocationManager.
 */
package com.almefen.taibao;

import static com.almefen.taibao.MyUpkeepSchemeActivityTest.next;
import static com.almefen.taibao.MyUpkeepSchemeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.merchant.location.TaibaoMerchantLocationActivity;
import com.almefen.ui.SubscribeUpkeepActivity;
import com.baidu.mapapi.map.MapView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The programme's merchants, from a scheme's page: a merchant's free package and the free order it books. */
@RunWith(RobolectricTestRunner.class)
public class SelectMerchantTaiActivityTest {

	@Before
	public void setUp() {
		MyUpkeepSchemeActivityTest.logInWithMyCar();
		// Marks GPS as enabled so that any check for an enabled provider on the merchant screens
		// succeeds.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	@Test
	public void merchantsFreePackageAndFreeOrder() throws Exception {
		MyUpkeepSchemeDetailsActivity details = MyUpkeepSchemeActivityTest.details();
		details.findViewById(R.id.tv_merchant).performClick();
		SelectMerchantTaiActivity merchants = next(details, SelectMerchantTaiActivity.class);
		final ListView list = ((PullToRefreshListView) merchants.findViewById(R.id.lv_merchant_list)).getRefreshableView();
		// The list refreshes asynchronously. Of its four items, positions 1 and 2 are merchants M1
		// and M3.
		TestServer.await("the programme's merchants", () -> list.getAdapter().getCount() == 4);
		assertEquals("M1", ((JSONObject) list.getAdapter().getItem(1)).getString("SID"));
		assertEquals("M3", ((JSONObject) list.getAdapter().getItem(2)).getString("SID"));

		merchants.findViewById(R.id.title_right).performClick();
		final TaibaoMerchantLocationActivity map = next(merchants, TaibaoMerchantLocationActivity.class);
		// The map screen receives the scheme's PDU_SID, TBY1.
		assertEquals("TBY1", map.getIntent().getStringExtra("PDU_SID"));
		// At least two overlays on the map are taken as the sign that the merchants have been
		// placed.
		TestServer.await("the merchants on the map",
				() -> ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().size() >= 2);

		// Clicks position 1, merchant M1, passing a freshly built row as the view.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		final TaiMetrchantDetails merchant = next(merchants, TaiMetrchantDetails.class);
		final View page = merchant.getWindow().getDecorView();
		TestServer.await("the free package", () -> text(page, R.id.total_price).length() > 0);
		assertEquals("爱车保养黄浦店", text(page, R.id.merchant_name));
		// The free package costs ￥0 against an original price of ￥210.
		assertEquals("￥0", text(page, R.id.total_price));
		assertEquals("￥210", text(page, R.id.cost_price));
		ListView parts = (ListView) page.findViewById(R.id.lv_combo_list_inner);
		assertEquals("美孚速霸1000机油", text(parts.getAdapter().getView(0, null, parts), R.id.bom_name));

		merchant.findViewById(R.id.buy_now).performClick();
		// Confirms the booking in the dialog that buy_now opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		TestServer.await("the booking screen", () -> shadowOf(merchant).peekNextStartedActivity() != null);
		Intent book = shadowOf(merchant).getNextStartedActivity();
		assertEquals(SubscribeUpkeepActivity.class.getName(), book.getComponent().getClassName());
		// Finds the order record by the TASK_ID the booking intent carries, then checks that it
		// went to M1 with SRV_TYPE 85, nothing paid and state 75.
		JSONObject order = TestServer.record("order", "TASK_ID", book.getStringExtra("TASK_ID"));
		assertEquals("M1", order.getString("SRV_PROVIDER"));
		assertEquals("85", order.getString("SRV_TYPE"));
		assertEquals("0", order.getString("PAYED_FEE"));
		assertEquals("75", order.getString("TASK_STATE"));
		// Booking sets the scheme's ONCE_USED to "yes", and that flag is what the second attempt
		// runs into.
		assertEquals("yes", TestServer.record("tby", "PDU_SID", "TBY1").getString("ONCE_USED"));
		// Counts the orders now, so the refused attempt can be shown to add none.
		int orders = TestServer.records("order").length();

		// the year's free upkeep is used: a second one is refused
		merchant.findViewById(R.id.buy_now).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		TestServer.await("the refusal", () -> "本年度免费保养已使用，可升级保养方案".equals(ShadowToast.getTextOfLatestToast()));
		// A refusal starts no booking screen.
		assertNull(shadowOf(merchant).getNextStartedActivity());
		assertEquals(orders, TestServer.records("order").length());
	}

	@Test
	public void anAccessoryWithNoOriginalPriceCountsAsNone() throws Exception {
		// F1 becomes a car accessory with an empty original price. The expected totals are ￥35 for
		// accessories and ￥0 for their original price, so the empty value counts as zero.
		TestServer.update("part", "PRICE_ID", "F1", new JSONObject().put("BOM_TYPE", "car-acces").put("VISIT_PRICE", ""));
		MyUpkeepSchemeDetailsActivity details = MyUpkeepSchemeActivityTest.details();
		details.findViewById(R.id.tv_merchant).performClick();
		SelectMerchantTaiActivity merchants = next(details, SelectMerchantTaiActivity.class);
		final ListView list = ((PullToRefreshListView) merchants.findViewById(R.id.lv_merchant_list)).getRefreshableView();
		TestServer.await("the programme's merchants", () -> list.getAdapter().getCount() == 4);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		final View page = next(merchants, TaiMetrchantDetails.class).getWindow().getDecorView();
		TestServer.await("the free package", () -> text(page, R.id.total_price).length() > 0);
		assertEquals("￥35", text(page, R.id.car_acces_total));
		assertEquals("￥0", text(page, R.id.car_acces_total_vst));
	}
}
