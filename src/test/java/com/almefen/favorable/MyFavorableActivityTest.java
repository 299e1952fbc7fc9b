/*
 * Tests the coupon screen reached from the my page. Each of its four pager tabs is checked by the
 * title and state label of every row. The set-up logs in as the seed account and claims coupon Q1
 * on the server, so the first tab lists three coupons, one in each state.
 */
package com.almefen.favorable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.MineActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My coupons from the "my" page, by state: each tab lists the coupons of its state; a grabbed coupon shows as unused. */
@RunWith(RobolectricTestRunner.class)
public class MyFavorableActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.reset();
		String token = TestServer.login(RuntimeEnvironment.getApplication());
		// Q1 is claimed straight through the server interface, so it shows as unused in the first
		// two tabs.
		TestServer.call("lmCouponApply", new JSONObject().put("CUST_ID", TestServer.PHONE).put("TOKEN", token)
				.put("COUPON_ID", "Q1").put("CITY", "").put("PROV_SID", ""));
	}

	/** Shows a tab and gives its rows as "name:state", once its list has come. */
	private static String tab(MyFavorableActivity favorable, int index) {
		ViewPager pager = (ViewPager) favorable.findViewById(R.id.pager);
		pager.setCurrentItem(index);
		final View page = ((com.almefen.myOrders.widget.MyFragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
		final ListView list = (ListView) page.findViewById(R.id.pulltorefreshlistview);
		// Each tab loads its list from the server, so rows are read only once the adapter has
		// some; a tab that stays empty fails the test after the 10 s wait.
		TestServer.await("tab " + index, () -> list.getAdapter().getCount() > 0);
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is bound afresh with no convertView and written as "title:state" plus a
			// space; the trim drops the last space, so the second tab gives "保养10元抵扣券:未使用".
			View row = list.getAdapter().getView(i, null, list);
			rows.append(((TextView) row.findViewById(R.id.tv_title)).getText()).append(':')
					.append(((TextView) row.findViewById(R.id.tv_type)).getText()).append(' ');
		}
		return rows.toString().trim();
	}

	@Test
	public void eachTabListsItsStateAndAGrabbedCouponIsUnused() {
		MineActivity mine = Robolectric.setupActivity(MineActivity.class);
		mine.findViewById(R.id.mine_coupons).performClick();
		// The screen is built from the intent the my page started, so it gets whatever extras that
		// page puts in.
		MyFavorableActivity favorable = Robolectric.buildActivity(MyFavorableActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		assertEquals("保养20元抵扣券:已过期 新客保养30元券:已使用 保养10元抵扣券:未使用", tab(favorable, 0));
		// The later tabs each hold exactly one of the first tab's three coupons: unused, then
		// used, then expired.
		assertEquals("保养10元抵扣券:未使用", tab(favorable, 1));
		assertEquals("新客保养30元券:已使用", tab(favorable, 2));
		assertEquals("保养20元抵扣券:已过期", tab(favorable, 3));
	}
}
