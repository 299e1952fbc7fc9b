/*
 * Opens PartnersActivity and checks both of its tabs against TestServer. The upkeep tab must show
 * a first page of five merchants, all with city 210 and review points never rising down the list.
 * The car-wash tab, after a click, must also load five rows and be marked selected.
 * Constants.CITY_CODE and GPS are set before the activity starts, so the lists are asked for city
 * 210.
 */
package com.almefen.partners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.widget.ListView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.util.Constants;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Partner merchants near me, in both tabs. */
@RunWith(RobolectricTestRunner.class)
public class PartnersActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
		// The activity reads the city from this static field, so it is set before the activity is
		// built.
		Constants.CITY_CODE = "210";
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Each tab is a fragment found by its tag, with the list inside its pull-to-refresh view.
	 */
	private static ListView list(PartnersActivity a, String tag) {
		return ((PullToRefreshListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView()
				.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
	}

	private static JSONObject row(ListView lv, int row) {
		return (JSONObject) lv.getAdapter().getItem(lv.getHeaderViewsCount() + row);
	}

	/**
	 * Before the first reply the list has no adapter, so 0 rows is reported instead of a null
	 * dereference.
	 */
	private static int rows(ListView lv) {
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void partnersNearMe() {
		PartnersActivity partners = Robolectric.buildActivity(PartnersActivity.class).setup().get();
		final ListView stores = list(partners, "fragmentUpkeep");
		// The upkeep tab loads on start; the test waits for its first rows.
		TestServer.await("the partner stores", () -> rows(stores) > 0);
		// the first page of Shanghai's seven merchants (not Beijing's), the best rated first
		assertEquals(5, rows(stores));
		for (int i = 0; i < 5; i++) {
			assertEquals("210", row(stores, i).optString("CITY"));
			// Each row's review points must be no higher than the row above it, so any pair out of
			// order fails.
			assertTrue(i == 0 || row(stores, i - 1).optDouble("REVIEW_POINT") >= row(stores, i).optDouble("REVIEW_POINT"));
		}

		partners.findViewById(R.id.tv_car_wash).performClick();
		// Idling runs the fragment switch the click posted, so the car-wash fragment exists before
		// it is looked up.
		shadowOf(partners.getMainLooper()).idle();
		final ListView coBrands = list(partners, "fragmentCarWash");
		TestServer.await("the co-brands", () -> rows(coBrands) > 0);
		assertEquals(5, rows(coBrands));
		// The tab header shows the active tab by its selected state.
		assertTrue(partners.findViewById(R.id.tv_car_wash).isSelected());
	}
}
