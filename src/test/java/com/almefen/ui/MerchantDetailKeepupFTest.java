/*
 * Follows the booking flow from the parts screen into MerchantDetailKeepupF and on to payment.
 * openParts opens the parts screen for items 2 and 3. openPackage then goes on to the merchant
 * list, clicks the row whose PROV_NAME_SUM matches, and waits until the package page shows that
 * merchant. The first test checks how the price is built up, the reviews tab, the offers link, and
 * the choice between self visit and on-site service in ChooseMethodActivity, with the total passed
 * to NewPayWayActivity. The second test checks a merchant that skips that choice, and checks that
 * on-site is disabled when the server refuses its fee.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.flash.sale.FlashSaleActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A merchant's package page (items, reviews) and buying: self visit or on-site service with its fee. */
@RunWith(RobolectricTestRunner.class)
public class MerchantDetailKeepupFTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		UpkeepSteps.loginWithMyCar(app);
	}

	/** The package page of a merchant, opened from the merchant list for the minor service and the air filter. */
	static MerchantDetailKeepupF openPackage(Application app, String merchant) {
		KeepupPartsActivity parts = KeepupPartsActivityTest.openParts(app, "2,3");
		parts.findViewById(R.id.tv_next).performClick();
		MerchantListActivity list = UpkeepSteps.open(MerchantListActivity.class,
				UpkeepSteps.next(parts, MerchantListActivity.class));
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.lv_merchant_list)).getRefreshableView();
		// The test waits for more than five rows before searching the list for the merchant.
		TestServer.await("the merchants", () -> rows.getAdapter().getCount() > 5);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Only JSONObject rows are compared by PROV_NAME_SUM; a click with a null view is
			// enough to start the merchant's page.
			Object row = rows.getAdapter().getItem(i);
			if (row instanceof JSONObject && merchant.equals(((JSONObject) row).optString("PROV_NAME_SUM"))) {
				rows.performItemClick(null, i, i);
			}
		}
		MerchantDetailKeepupF page = UpkeepSteps.open(MerchantDetailKeepupF.class,
				UpkeepSteps.next(list, MerchantDetailKeepupF.class));
		// The page fills in from the server, so it counts as ready once the merchant name matches.
		TestServer.await("the merchant", () -> merchant.equals(text(page, R.id.merchant_name)));
		return page;
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aPackagePageItsReviewsAndBuyingOnSite() {
		MerchantDetailKeepupF page = openPackage(app, "爱车保养黄浦店");
		// The loading dialog must be gone before the prices are read.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// labour 2 x 60 on top of the parts' 215
		assertEquals("￥120", text(page, R.id.hour_free));
		// 335 = 215 for the parts + 120 for labour.
		assertEquals("¥335", text(page, R.id.total_price));
		ListView items = (ListView) page.findViewById(R.id.lv_combo_list);
		// One row per chosen item: the minor service first, then the air filter.
		assertEquals(2, items.getAdapter().getCount());
		assertEquals("空气滤清器", ((TextView) UpkeepSteps.row(items, 1).findViewById(R.id.ma_name)).getText().toString());

		page.findViewById(R.id.rb_evaluate).performClick();
		TestServer.await("the reviews", () -> {
			View reviews = page.findViewById(R.id.mListView);
			return reviews != null && ((ListView) reviews).getAdapter() != null
					&& ((ListView) reviews).getAdapter().getCount() > 0;
		});

		page.findViewById(R.id.ll_favorable).performClick();
		// The offers link opens FlashSaleActivity for this merchant, M1.
		assertEquals("M1", UpkeepSteps.next(page, FlashSaleActivity.class).getStringExtra("prov_sid"));

		page.findViewById(R.id.buy_now).performClick();
		ChooseMethodActivity way = UpkeepSteps.open(ChooseMethodActivity.class,
				UpkeepSteps.next(page, ChooseMethodActivity.class));
		// The on-site fee comes from the server, and ticking on-site adds it: 335 + 30 = 365.
		TestServer.await("the fee", () -> "服务费 ¥30".equals(text(way, R.id.tv_fuwufei)));
		((CheckBox) way.findViewById(R.id.cb_shangmen)).setChecked(true);
		assertEquals("￥365", text(way, R.id.total_pay));
		way.findViewById(R.id.button1).performClick();
		Intent pay = UpkeepSteps.next(way, NewPayWayActivity.class);
		assertEquals(365f, pay.getFloatExtra("mFPrepayTotal", 0), 0);
		// DLV_SRV yes marks on-site service, and the total is passed as the float mFPrepayTotal.
		assertEquals("yes", pay.getStringExtra("DLV_SRV"));

		((CheckBox) way.findViewById(R.id.cb_zixing)).setChecked(true);
		// The two boxes exclude each other: ticking self visit unticks on-site, and the total
		// drops back to 335.
		assertFalse(((CheckBox) way.findViewById(R.id.cb_shangmen)).isChecked());
		assertEquals("￥335", text(way, R.id.total_pay));
		way.findViewById(R.id.button1).performClick();
		pay = UpkeepSteps.next(way, NewPayWayActivity.class);
		assertEquals(335f, pay.getFloatExtra("mFPrepayTotal", 0), 0);
		assertEquals("no", pay.getStringExtra("DLV_SRV"));
	}

	@Test
	public void aMerchantWithoutOnSiteServiceGoesStraightToPay() {
		MerchantDetailKeepupF page = openPackage(app, "车之道静安店");
		page.findViewById(R.id.buy_now).performClick();
		Intent pay = UpkeepSteps.next(page, NewPayWayActivity.class);
		assertEquals("M2", pay.getStringExtra("PROV_SID"));
		// For this merchant, buy_now opens payment directly, with PROV_SID M2 and a total of 315.
		assertEquals(315f, pay.getFloatExtra("mFPrepayTotal", 0), 0);

		// asked for the on-site fee anyway, the server refuses and on-site can't be chosen
		ChooseMethodActivity way = UpkeepSteps.open(ChooseMethodActivity.class,
				new Intent(app, ChooseMethodActivity.class).putExtras(pay));
		CheckBox onSite = (CheckBox) way.findViewById(R.id.cb_shangmen);
		TestServer.await("the refusal", () -> !onSite.isEnabled());
		// With on-site disabled and self visit not ticked, confirming only shows a toast (please
		// choose how to reach the store).
		way.findViewById(R.id.button1).performClick();
		assertEquals("请选择到店方式", ShadowToast.getTextOfLatestToast());
		assertTrue(way.findViewById(R.id.cb_zixing).isEnabled());
	}
}
