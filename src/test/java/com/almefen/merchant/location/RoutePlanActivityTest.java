/*
 * Follows a merchant from its details page to its route plan, and then to navigation. The address
 * tap only records an intent, so the test builds RoutePlanActivity from that intent. The expected
 * distance is worked out from the located position in the string resources and the merchant's
 * coordinates in the intent. The map must then carry exactly one overlay, which is not a marker.
 * The navigation tap must start nothing, keep the screen open and log once under the
 * BaiduMapNavigation tag.
 */
package com.almefen.merchant.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.mycollect.StoresDetailsActivity;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Route to a merchant from its page: the route stand-in's line is drawn; navigation finds no map app. */
@RunWith(RobolectricTestRunner.class)
public class RoutePlanActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	/**
	 * Reads the text of the TextView with this id; it throws if the view has another type or is
	 * absent.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void routeToAMerchant() throws Exception {
		// The details page loads the merchant named by the "SID" extra, here M1.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), StoresDetailsActivity.class).putExtra("SID", "M1");
		final StoresDetailsActivity page = Robolectric.buildActivity(StoresDetailsActivity.class, open).setup().get();
		// The merchant's name arrives from the server after setup, so the address row is tapped
		// only once the name is filled.
		TestServer.await("the merchant's details", () -> text(page, R.id.merchant_name).length() > 0);
		page.findViewById(R.id.ll_address).performClick();
		Intent route = shadowOf(page).getNextStartedActivity();
		assertEquals(RoutePlanActivity.class.getName(), route.getComponent().getClassName());

		final RoutePlanActivity plan = Robolectric.buildActivity(RoutePlanActivity.class, route).setup().get();
		// The distance text is set only when the route answer comes back, so the test waits for it
		// to end in "km".
		TestServer.await("the route", () -> text(plan, R.id.tv_merchant_distance).endsWith("km"));
		// The route stand-in's line is straight, from the located position to the merchant.
		JSONObject merchant = new JSONObject(route.getStringExtra("jsonObject"));
		LatLng located = new LatLng(Double.parseDouble(plan.getString(R.string.stub_location_latitude)),
				Double.parseDouble(plan.getString(R.string.stub_location_longitude)));
		// Straight-line distance in whole metres, from the located position to the merchant, as
		// DistanceUtil computes it.
		long metres = Math.round(DistanceUtil.getDistance(located,
				new LatLng(merchant.getDouble("LATITUDE"), merchant.getDouble("LONGITUDE"))));
		// The guard keeps the expected text unambiguous: 2345 m gives "2.345km", but an exact 2000
		// m would give "2.0km", and the screen might show that in another form.
		assertTrue(metres % 1000 > 0);
		// The screen shows the metres divided by 1000 as a float, followed by "km".
		assertEquals(metres / 1000f + "km", text(plan, R.id.tv_merchant_distance));
		assertEquals("爱车保养黄浦店", text(plan, R.id.tv_merchant_name));
		assertEquals("上海市黄浦区西藏中路268号", text(plan, R.id.tv_merchant_address));
		// The view with the phone id is expected to show a whole number of minutes, such as
		// "25分钟".
		assertTrue(text(plan, R.id.tv_merchant_phone).matches("\\d+分钟"));
		BaiduMap map = ((MapView) plan.findViewById(R.id.bmapView)).getMap();
		// A single overlay that is not a marker means only the route line is drawn, with no start
		// or end pins.
		assertEquals(1, map.getOverlays().size());
		Overlay line = map.getOverlays().get(0);
		assertFalse(line instanceof Marker);

		plan.findViewById(R.id.tv_start_navigation).performClick();
		// With no map app able to take the navigation, no activity is started, the screen stays
		// open, and one log line is written under the BaiduMapNavigation tag.
		assertNull(shadowOf(plan).getNextStartedActivity());
		assertFalse(plan.isFinishing());
		assertEquals(1, ShadowLog.getLogsForTag("BaiduMapNavigation").size());
	}
}
