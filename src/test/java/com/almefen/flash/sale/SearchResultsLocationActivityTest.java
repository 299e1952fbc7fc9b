package com.almefen.flash.sale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Merchants found by name, on the map: one marker each; a tapped marker shows the merchant. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsLocationActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	@Test
	public void searchOnTheMap() {
		// as the search list's map button starts it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultsLocationActivity.class)
				.putExtra("search", "洗车");
		SearchResultsLocationActivity map = Robolectric.buildActivity(SearchResultsLocationActivity.class, intent).setup().get();
		final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		final List<Marker> merchants = new ArrayList<Marker>();
		TestServer.await("the merchants found", () -> {
			merchants.clear();
			for (Overlay o : baiduMap.getOverlays()) {
				if (o instanceof Marker && ((Marker) o).getZIndex() >= 0) {
					merchants.add((Marker) o);
				}
			}
			return !merchants.isEmpty();
		});
		assertEquals(1, merchants.size());
		assertEquals(View.GONE, map.findViewById(R.id.ll_merchant_detail_message).getVisibility());

		baiduMap.getOnMarkerClickListener().onMarkerClick(merchants.get(0));
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_merchant_detail_message).getVisibility());
		assertEquals("人民广场洗车行", ((TextView) map.findViewById(R.id.tv_merchant_name)).getText().toString());
		assertEquals("021-63220005", ((TextView) map.findViewById(R.id.tv_merchant_phone)).getText().toString());
		assertEquals("上海市黄浦区福州路515号", ((TextView) map.findViewById(R.id.tv_merchant_address)).getText().toString());
	}
}
