/*
 * Drives the wash-merchant list into its map screen and follows one merchant from its marker to
 * its detail screen. Each step reads the views of the screen that the previous tap started, taken
 * through ScreenFlow.next. The server answers arrive asynchronously, so the marker count and the
 * drive time are polled with TestServer.await before they are checked. The detail intent is then
 * checked against the tapped marker's name, SID and latitude.
 */
package com.almefen.merchant.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.almefen.R;
import com.almefen.ScreenFlow;
import com.almefen.TestServer;
import com.almefen.ui.SelectMerchantActivity;
import com.almefen.ui.WashCarMerchantDetail;
import com.almefen.util.Constants;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Wash merchants on the map, from the wash list; a marker's merchant opens from its button. */
@RunWith(RobolectricTestRunner.class)
public class MerchantLocationActivityTest {

	@Before
	public void setUp() {
		// Clears the server state that earlier tests may have changed, then sets the static city
		// code, which the whole process shares and which the merchant query is expected to use.
		TestServer.reset();
		Constants.CITY_CODE = "210";
	}

	@Test
	public void washMerchantsOnTheMap() throws Exception {
		SelectMerchantActivity list = Robolectric.buildActivity(SelectMerchantActivity.class).setup().get();
		list.findViewById(R.id.ll_title_right).performClick();
		final MerchantLocationActivity map = ScreenFlow.next(list);
		assertEquals("爱车清洗", ScreenFlow.text(map, R.id.title_middle));

		final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		final List<Marker> merchants = new ArrayList<Marker>();
		// The lambda rebuilds the list from scratch on every poll, so a retry never counts a
		// marker twice; it stops once at least one merchant marker is on the map.
		TestServer.await("the wash merchants' markers", () -> {
			merchants.clear();
			for (Overlay o : baiduMap.getOverlays()) {
				// Only markers with a non-negative z-index are counted as merchants; markers with
				// a negative z-index and overlays that are not markers are left out.
				if (o instanceof Marker && ((Marker) o).getZIndex() >= 0) {
					merchants.add((Marker) o);
				}
			}
			return !merchants.isEmpty();
		});
		// the five Shanghai merchants that wash cars
		assertEquals(5, merchants.size());

		Marker m = merchants.get(2);
		// The click goes straight through the map's registered listener, the same path a tap on
		// the marker would take.
		baiduMap.getOnMarkerClickListener().onMarkerClick(m);
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_merchant_detail_message).getVisibility());
		String name = ScreenFlow.text(map, R.id.tv_merchant_name);
		// The drive time is filled in after the name, so it is awaited until it ends in 分钟 before
		// the distance text is checked.
		TestServer.await("the drive there", () -> ScreenFlow.text(map, R.id.tv_merchant_time).endsWith("分钟"));
		assertTrue(ScreenFlow.text(map, R.id.tv_merchant_distance).endsWith("km"));

		map.findViewById(R.id.tv_start_navigation).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals(WashCarMerchantDetail.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the merchant as a JSON string under "jsonobject", and its SID
		// once more as a separate extra; both must match what the marker showed.
		JSONObject merchant = new JSONObject(detail.getStringExtra("jsonobject"));
		assertEquals(name, merchant.getString("PROV_NAME_SUM"));
		assertEquals(merchant.getString("SID"), detail.getStringExtra("SID"));
		assertEquals(m.getPosition().latitude, merchant.getDouble("LATITUDE"), 1e-9);
	}
}
