/*
 * Drives the merchant list reached from the parts screen against the test server, and checks its
 * rows, paging, sort and area filters, and the map markers for the same merchants. setUp logs in
 * with a car and stores the city's area list in DataConfig. It then walks from the parts screen to
 * the merchant list and waits for the first five rows. rows() unwraps the list's header-wrapped
 * adapter to reach the JSON rows, and names(), choose() and pullUp() build on it to act as a user
 * would. JUnit runs setUp before each test, so each test gets a newly opened screen.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.merchant.location.PuTongMerchantLocationActivity;
import com.almefen.util.DataConfig;
import com.almefen.widget.ExpandTabView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Merchants for the package near me: sort, area, rating, pages, and the same merchants on the map. */
@RunWith(RobolectricTestRunner.class)
public class MerchantListActivityTest {

	/**
	 * Robolectric's application context, used for the login, DataConfig and the popup windows that
	 * choose() reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private MerchantListActivity screen;
	private PullToRefreshListView list;

	@Before
	public void setUp() throws Exception {
		// Login with a car comes first: the merchant rows checked below depend on that car, since
		// one shop is left out for it.
		UpkeepSteps.loginWithMyCar(app);
		// the city's areas, as HomeActivity keeps them
		JSONArray areas = new JSONArray().put(new JSONObject().put("ChooseSource", "").put("ShowTitle", "全部商区"));
		// Asks the test server for city 210's areas. Each detail's SID becomes ChooseSource and
		// its CONTENT becomes ShowTitle, appended after the all-areas entry, which has an empty
		// ChooseSource.
		JSONArray got = TestServer.call("cityAreaList", new JSONObject().put("CITY", "210")).getJSONArray("details");
		for (int i = 0; i < got.length(); i++) {
			areas.put(new JSONObject().put("ChooseSource", got.getJSONObject(i).getString("SID"))
					.put("ShowTitle", got.getJSONObject(i).getString("CONTENT")));
		}
		// Stored as one JSON string before the merchant list opens, so the area tab's panel has
		// rows to offer when choose(0, ...) opens it.
		new DataConfig(app).setCityArea(areas.toString());

		// Opens the parts screen with the argument "2,3", as openParts takes it. Its next button
		// starts the merchant list.
		KeepupPartsActivity parts = KeepupPartsActivityTest.openParts(app, "2,3");
		parts.findViewById(R.id.tv_next).performClick();
		// UpkeepSteps.next gives the Intent the parts screen started, and open builds the merchant
		// list from that Intent.
		screen = UpkeepSteps.open(MerchantListActivity.class, UpkeepSteps.next(parts, MerchantListActivity.class));
		list = (PullToRefreshListView) screen.findViewById(R.id.lv_merchant_list);
		// The first page loads asynchronously, so await polls until the adapter holds five rows.
		TestServer.await("the merchants", () -> rows().size() == 5);
	}

	/**
	 * The ListView's adapter is a HeaderViewListAdapter because the pull-to-refresh list adds
	 * header and footer views. The wrapped adapter's count excludes them, so index 0 here is the
	 * first merchant.
	 */
	private List<JSONObject> rows() {
		ListView lv = list.getRefreshableView();
		SelectMerchantBaoYangAdapter adapter = (SelectMerchantBaoYangAdapter) ((HeaderViewListAdapter) lv.getAdapter())
				.getWrappedAdapter();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(adapter.getItem(i));
		}
		return rows;
	}

	/**
	 * optString yields an empty name for a row without PROV_NAME_SUM, so a missing field shows up
	 * as a failed comparison rather than an exception.
	 */
	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (JSONObject row : rows()) {
			names.add(row.optString("PROV_NAME_SUM"));
		}
		return names;
	}

	/** Opens a filter tab and taps one of its rows. */
	private void choose(int tab, String title) {
		((ExpandTabView) screen.findViewById(R.id.expandtab_view)).getChildAt(tab).performClick();
		// The latest popup window is the panel the tab click just opened.
		View panel = shadowOf(app).getLatestPopupWindow().getContentView();
		// Tab 0 is the area panel and any other tab is the sort panel, each with its own list id.
		ListView options = (ListView) panel.findViewById(tab == 0 ? R.id.lv_sort_near : R.id.lv_sort_smart);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View row = UpkeepSteps.row(options, i);
			// Every row whose title matches is tapped. An unknown title taps nothing, and the
			// await that follows then times out.
			if (title.equals(((TextView) row.findViewById(R.id.area_name)).getText().toString())) {
				row.findViewById(R.id.lv_item_near_ll).performClick();
			}
		}
	}

	/** What letting go of the list after dragging it up past its end does: the list's pull-up listener. */
	@SuppressWarnings("unchecked")
	private void pullUp() throws Exception {
		// The listener is private to the library, so it is read by reflection. A renamed field in
		// the library makes getDeclaredField throw here.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list)).onPullUpToRefresh(list);
	}

	@Test
	public void merchantsForMyCarSortedFilteredAndPaged() throws Exception {
		// Before any sort is chosen, this merchant leads the list.
		assertEquals("浦东快修中心", names().get(0));
		// Row 1's price label reads ￥90.
		assertEquals("￥90", ((TextView) UpkeepSteps.row(list.getRefreshableView(), 1).findViewById(R.id.low_price))
				.getText().toString());
		// The second page adds one row, taking the list from five to six.
		pullUp();
		TestServer.await("the second page", () -> rows().size() == 6);
		assertEquals("徐汇汽修厂", names().get(5));
		// the BMW 4S shop is not offered for this Volkswagen
		assertTrue(!names().contains("外滩宝马4S店"));
		// A third pull finds nothing more. The screen shows the toast, and the count stays at 6.
		pullUp();
		TestServer.await("the end of the list", () -> "已没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, rows().size());

		// A new sort reloads from the first page, so the list is back to five rows in
		// nearest-first order.
		choose(1, "距离最近");
		TestServer.await("the nearest first", () -> "人民广场洗车行".equals(names().get(0)));
		assertEquals(Arrays.asList("人民广场洗车行", "爱车保养黄浦店", "静安车护", "车之道静安店", "浦东快修中心"), names());
		choose(1, "评价最高");
		TestServer.await("the best rated first", () -> "浦东快修中心".equals(names().get(0)));
		assertEquals(5, rows().size());
		// Starting at 5, the first row may rate at most 5, and each later row at most the one
		// before it, so the ratings must not rise down the list.
		double last = 5;
		for (JSONObject row : rows()) {
			assertTrue(row.optDouble("REVIEW_POINT") <= last);
			last = row.optDouble("REVIEW_POINT");
		}
		// The area filter narrows the list to the two merchants of that area.
		choose(0, "静安区");
		TestServer.await("the area's merchants", () -> rows().size() == 2);
		assertEquals(Arrays.asList("车之道静安店", "静安车护"), names());
	}

	@Test
	public void theSameMerchantsOnTheMap() {
		// The title bar's right button starts the map screen.
		screen.findViewById(R.id.ll_title_right).performClick();
		PuTongMerchantLocationActivity map = UpkeepSteps.open(PuTongMerchantLocationActivity.class,
				UpkeepSteps.next(screen, PuTongMerchantLocationActivity.class));
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		List<Marker> merchants = new ArrayList<Marker>();
		TestServer.await("the markers", () -> {
			merchants.clear();
			for (Overlay o : baiduMap.getOverlays()) {
				// Only markers with a z-index of 0 or more are counted as merchants; markers with
				// a negative z-index are left out.
				if (o instanceof Marker && ((Marker) o).getZIndex() >= 0) {
					merchants.add((Marker) o);
				}
			}
			// The markers arrive asynchronously, so the list is rebuilt on each poll until it
			// holds six.
			return merchants.size() == 6;
		});
		Marker last = merchants.get(5);
		// Without a rendered map, the click listener is called directly with the sixth marker.
		baiduMap.getOnMarkerClickListener().onMarkerClick(last);
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_merchant_detail_message).getVisibility());
		assertEquals("徐汇汽修厂", ((TextView) map.findViewById(R.id.tv_merchant_name)).getText().toString());
		// Navigation starts the merchant detail screen with merchant M3's SID and the logged-in
		// car's plate.
		map.findViewById(R.id.tv_start_navigation).performClick();
		Intent detail = UpkeepSteps.next(map, MerchantDetailKeepupF.class);
		assertEquals("M3", detail.getStringExtra("SID"));
		assertEquals("沪A12345", detail.getStringExtra("mStrCarId"));
	}
}
