/*
 * Drives the favourites screen end to end against TestServer, reached by clicking the collects
 * entry on MineActivity. The upkeep tab must show the one upkeep favourite M1, open its
 * StoresDetailsActivity, then remove it through a long press, a popup and a confirm dialog. The
 * wash tab must list M5 and open WashCarMerchantDetail. The steps share one activity and one
 * server state, so their order matters: M1 is gone before the wash tab is checked.
 */
package com.almefen.mycollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.ScreenFlow;
import com.almefen.TestServer;
import com.almefen.ui.MineActivity;
import com.almefen.ui.WashCarMerchantDetail;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** My favourites, from the "my" page: the upkeep and wash tabs list them, open a merchant, remove one. */
@RunWith(RobolectricTestRunner.class)
public class MyCollectsActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts from the same server data and a logged-in customer, so favourites
		// removed in one run do not leak into the next.
		TestServer.reset();
		Context app = RuntimeEnvironment.getApplication();
		TestServer.login(app);
		// GPS is switched on for the lists, which are loaded with the device location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Only the wash favourite is added here; the upkeep favourite M1 the test expects comes
		// from the server's own data.
		TestServer.add("fav", new JSONObject().put("CUST_ID", TestServer.PHONE).put("TYPE", "xiche").put("ID", "M5"));
	}

	/**
	 * The pull-to-refresh widget wraps a plain ListView, and the adapter, headers and footers all
	 * live on that inner view.
	 */
	private static ListView list(View tab) {
		return ((PullToRefreshListView) tab.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
	}

	/**
	 * The adapter count includes header and footer views, so they are taken off: a count of 3 with
	 * one header and one footer is 1 real row.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void myFavourites() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.mine_collects).performClick();
		final MyCollectsActivity collects = ScreenFlow.next(mine);
		final View upkeepTab = collects.getSupportFragmentManager().findFragmentByTag("fragmentUpkeep").getView();
		final ListView upkeep = list(upkeepTab);
		// The list fills asynchronously; the test goes on once exactly one favourite row is shown.
		TestServer.await("my upkeep favourites", () -> rows(upkeep) == 1);
		// List positions count headers first, so the first favourite sits at index
		// getHeaderViewsCount().
		JSONObject m1 = (JSONObject) upkeep.getAdapter().getItem(upkeep.getHeaderViewsCount());
		assertEquals("爱车保养黄浦店", m1.optString("PROV_NAME_SUM"));

		// The click passes no view, so the item click listener must work from the position alone
		// to find the merchant id it sends as SID.
		upkeep.performItemClick(null, upkeep.getHeaderViewsCount(), 0);
		Intent store = shadowOf(collects).getNextStartedActivity();
		assertEquals(StoresDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("M1", store.getStringExtra("SID"));

		// remove: a long press offers 删除, which asks before it removes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The row view is needed as the long-click argument, and it exists only after the looper
		// has run the pending layout work.
		View row = upkeep.getChildAt(upkeep.getHeaderViewsCount());
		// The long-click listener is called directly with the first data row, which opens the
		// popup read on the next line.
		upkeep.getOnItemLongClickListener().onItemLongClick(upkeep, row, upkeep.getHeaderViewsCount(), 0);
		// The popup's item view is the delete action; pressing it only opens a confirm dialog.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.iv_detile_list_item).performClick();
		// Confirming the dialog sends the removal; without this click nothing reaches the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		// An empty list shows the no-data hint layout, and its visibility marks that the server
		// reply has been applied.
		TestServer.await("the favourite removed", () -> upkeepTab.findViewById(R.id.no_data_hint_layout).getVisibility() == View.VISIBLE);
		assertEquals("您还没有收藏的商家", ((TextView) upkeepTab.findViewById(R.id.tv_hint_text)).getText().toString());
		assertEquals(0, rows(upkeep));
		// The removal must reach the server too, not just the list on screen.
		assertNull(TestServer.record("fav", "ID", "M1"));

		// Switching tabs adds the wash fragment; idling the main looper lets that transaction run
		// so findFragmentByTag finds it with a view.
		collects.findViewById(R.id.tv_car_wash).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView wash = list(collects.getSupportFragmentManager().findFragmentByTag("fragmentCarWash").getView());
		TestServer.await("my wash favourites", () -> rows(wash) == 1);
		wash.performItemClick(null, wash.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(collects).getNextStartedActivity();
		assertEquals(WashCarMerchantDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("M5", detail.getStringExtra("SID"));
	}
}
