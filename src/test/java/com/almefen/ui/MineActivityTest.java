/*
 * Checks that each entry on MineActivity starts its own screen, and that the orders dot stays
 * hidden when nothing has set it.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.almefen.R;
import com.almefen.favorable.MyFavorableActivity;
import com.almefen.mine.AddrActivity;
import com.almefen.mine.MycarQusongActivity;
import com.almefen.mine.PersonalCentreActivity;
import com.almefen.mycollect.MyCollectsActivity;
import com.almefen.myOrders.MyOtrdersActivity;

/** Each entry of the "my" page opens its screen; without news from home there is no dot. */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {

	@Test
	public void entriesOpenTheirScreens() {
		// setup() runs the activity through create, start and resume before the views are read.
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals(View.GONE, mine.findViewById(R.id.mine_orders_dot).getVisibility());
		// The entries and screens arrays pair up by index; an added entry needs its screen class
		// at the same position.
		int[] entries = { R.id.mine_orders, R.id.mine_coupons, R.id.mine_collects, R.id.mine_addrs,
				R.id.mine_personal, R.id.mine_qusong, R.id.mine_records };
		Class<?>[] screens = { MyOtrdersActivity.class, MyFavorableActivity.class, MyCollectsActivity.class,
				AddrActivity.class, PersonalCentreActivity.class, MycarQusongActivity.class, RecordListActivity.class };
		for (int i = 0; i < entries.length; i++) {
			mine.findViewById(entries[i]).performClick();
			// getNextStartedActivity removes the oldest start from the queue, so each click is
			// checked against its own Intent. A click that starts nothing returns null and fails
			// on getComponent.
			android.content.Intent started = shadowOf(mine).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
	}
}
