package com.almefen.merchant.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.Screens;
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
		TestServer.reset();
		Constants.CITY_CODE = "210";
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void washMerchantsOnTheMap() throws Exception {
		Activity list = Robolectric.buildActivity(Screens.built("com.almefen.ui.SelectMerchantActivity")).setup().get();
		list.findViewById(R.id.ll_title_right).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		Activity map = Robolectric.buildActivity(Screens.built("com.almefen.merchant.location.MerchantLocationActivity"), intent).setup().get();
		assertEquals("爱车清洗", text(map, R.id.title_middle));

		final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		final List<Marker> merchants = new ArrayList<Marker>();
		TestServer.await("the wash merchants' markers", () -> {
			merchants.clear();
			for (Overlay o : baiduMap.getOverlays()) {
				if (o instanceof Marker && ((Marker) o).getZIndex() >= 0) {
					merchants.add((Marker) o);
				}
			}
			return !merchants.isEmpty();
		});
		// the five Shanghai merchants that wash cars
		assertEquals(5, merchants.size());

		Marker m = merchants.get(2);
		baiduMap.getOnMarkerClickListener().onMarkerClick(m);
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_merchant_detail_message).getVisibility());
		String name = text(map, R.id.tv_merchant_name);
		TestServer.await("the drive there", () -> text(map, R.id.tv_merchant_time).endsWith("分钟"));
		assertTrue(text(map, R.id.tv_merchant_distance).endsWith("km"));

		map.findViewById(R.id.tv_start_navigation).performClick();
		Intent detail = shadowOf(map).getNextStartedActivity();
		assertEquals("com.almefen.ui.WashCarMerchantDetail", detail.getComponent().getClassName());
		JSONObject merchant = new JSONObject(detail.getStringExtra("jsonobject"));
		assertEquals(name, merchant.getString("PROV_NAME_SUM"));
		assertEquals(merchant.getString("SID"), detail.getStringExtra("SID"));
		assertEquals(m.getPosition().latitude, merchant.getDouble("LATITUDE"), 1e-9);
	}
}
