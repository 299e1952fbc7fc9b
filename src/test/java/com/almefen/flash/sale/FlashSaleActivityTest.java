/*
 * Drives the flash sale screen opened from Home's title button, with the seed account logged in
 * and city code 210. Two screens load the same coupon list. Grabbing Q1 on the first succeeds. The
 * second screen, whose list was loaded before the grab, tries again and is refused by the server,
 * which must leave the claim table at three records. Last, a row of the list opens the detail
 * screen with the coupon's terms.
 */
package com.almefen.flash.sale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.HomeActivity;
import com.almefen.util.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Flash sale from Home: coupons on sale and coming soon; grab one, once only (a screen opened before
 * the grab is refused by the server); read a coupon's terms.
 */
@RunWith(RobolectricTestRunner.class)
public class FlashSaleActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
		Constants.CITY_CODE = "210"; // Shanghai, as Home sets it after locating
	}

	private static ExpandableListView open(FlashSaleActivity sale) {
		final ExpandableListView list = (ExpandableListView) sale.findViewById(R.id.elv_help_more);
		// The list counts as loaded once both groups, on sale and coming soon, have arrived from
		// the server.
		TestServer.await("the coupons", () -> list.getExpandableListAdapter().getGroupCount() == 2);
		return list;
	}

	private static String names(ExpandableListAdapter adapter, int group) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getChildrenCount(group); i++) {
			// The children are the adapter's JSON records, joined by COUPON_CODE, so the first
			// group gives "Q1 Q2 Q5".
			b.append(((JSONObject) adapter.getChild(group, i)).optString("COUPON_CODE")).append(' ');
		}
		return b.toString().trim();
	}

	private static TextView grabButton(ExpandableListView list, int child) {
		// The child view is bound anew with no convertView, so the button shows the adapter's
		// current data, such as its disabled state after a grab.
		return (TextView) list.getExpandableListAdapter().getChildView(0, child, false, null, list)
				.findViewById(R.id.tv_immediately_rob);
	}

	private static void grab(ExpandableListView list, int child) {
		grabButton(list, child).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The grab is sent only when the confirm dialog's OK button is clicked.
		confirm.findViewById(R.id.choose_oks).performClick();
	}

	@Test
	public void grabACouponOnceAndReadItsTerms() {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.title_right).performClick();
		FlashSaleActivity sale = Robolectric.buildActivity(FlashSaleActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// This second screen, made without Home's intent, keeps a list loaded before the grab, so
		// its Q1 button still offers the grab.
		FlashSaleActivity stale = Robolectric.setupActivity(FlashSaleActivity.class);
		ExpandableListView list = open(sale);
		// Both lists are awaited before the grab, so the second one cannot already know that Q1
		// has been claimed.
		ExpandableListView staleList = open(stale);
		assertEquals("Q1 Q2 Q5", names(list.getExpandableListAdapter(), 0));
		assertEquals("Q3", names(list.getExpandableListAdapter(), 1));
		assertTrue(grabButton(list, 0).isEnabled());

		grab(list, 0);
		// The button turns disabled only after the server's answer has come back on the main
		// looper.
		TestServer.await("the grab", () -> !grabButton(list, 0).isEnabled());
		assertEquals("领取成功，在“我的优惠券”中查看!", ShadowToast.getTextOfLatestToast());
		assertEquals("已抢过", grabButton(list, 0).getText().toString());
		// The server records the claim under the seed account's phone as CUST_ID.
		assertEquals(TestServer.PHONE, TestServer.record("claim", "COUPON_CODE", "Q1").optString("CUST_ID"));

		grab(staleList, 0);
		TestServer.await("the refusal", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
		// The refusal adds no claim: the count stays at three, the seed's claims plus Q1.
		assertEquals(3, TestServer.records("claim").length());

		// Position 3 is a flat list position, in which group header rows count along with the
		// children of expanded groups.
		list.performItemClick(null, 3, 0);
		FlashDetaill detail = Robolectric.buildActivity(FlashDetaill.class,
				shadowOf(sale).getNextStartedActivity()).setup().get();
		assertEquals("新客保养30元券", text(detail, R.id.title_middle));
		assertEquals("指定商户保养可用。", text(detail, R.id.use_rule_tv));
		assertEquals("上海市", text(detail, R.id.momo_tv2));
		// momo_tv is checked only for being non-empty, so its exact text may vary.
		assertFalse(text(detail, R.id.momo_tv).isEmpty());
	}

	private static String text(FlashDetaill detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}
}
