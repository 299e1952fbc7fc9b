/*
 * Searches merchants from Home's popup search box and follows the result through the list, the
 * merchant detail intent and the map. The first list row's record is the one that the detail
 * intent and the tapped map marker must match. A second search from the results screen's own box,
 * for a name that matches nothing, must show the no-data hint.
 */
package com.almefen.flash.sale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.almefen.R;
import com.almefen.ScreenFlow;
import com.almefen.TestServer;
import com.almefen.ui.HomeActivity;
import com.almefen.ui.WashCarMerchantDetail;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search merchants by name from Home's search box: the list, a merchant opened from it, the map; no match says so. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	private static int rows(ListView lv) {
		// The list's adapter includes the pull-to-refresh header and footer views, so they are
		// subtracted: 5 items with one header and one footer give 3 merchant rows.
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void searchByName() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		((ViewGroup) home.findViewById(R.id.topbar_ll)).getChildAt(1).performClick();
		// The search box lives in a popup window, found as the application's latest popup.
		EditText words = (EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.atv_auto_search);
		words.setText("黄浦");
		// The editor action with IME_ACTION_SEARCH starts the search as the keyboard's search key
		// would.
		words.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final SearchResultsActivity search = ScreenFlow.next(home);
		final ListView lv = ((PullToRefreshListView) search.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
		TestServer.await("the merchants found", () -> rows(lv) > 0);
		// 黄浦 in the name (爱车保养黄浦店) or in the address (福州路, 中山东一路)
		assertEquals(3, rows(lv));

		// Adapter positions begin with the header views, so the first merchant sits at
		// getHeaderViewsCount().
		JSONObject first = (JSONObject) lv.getAdapter().getItem(lv.getHeaderViewsCount());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(WashCarMerchantDetail.class.getName(), detail.getComponent().getClassName());
		// The detail screen receives the merchant by its SID extra.
		assertEquals(first.optString("SID"), detail.getStringExtra("SID"));

		// on the map: one marker each; a tapped marker shows its merchant
		search.findViewById(R.id.title_right).performClick();
		SearchResultsLocationActivity map = ScreenFlow.next(search);
		final BaiduMap baiduMap = ((MapView) map.findViewById(R.id.bmapView)).getMap();
		final List<Marker> merchants = new ArrayList<Marker>();
		TestServer.await("the merchants on the map", () -> {
			merchants.clear();
			for (Overlay o : baiduMap.getOverlays()) {
				// Markers with a negative z-index are left out, so only merchant markers are kept;
				// the scan repeats until some appear.
				if (o instanceof Marker && ((Marker) o).getZIndex() >= 0) {
					merchants.add((Marker) o);
				}
			}
			return !merchants.isEmpty();
		});
		assertEquals(3, merchants.size());
		assertEquals(View.GONE, map.findViewById(R.id.ll_merchant_detail_message).getVisibility());
		// The map's marker listener is called directly, as a tap on the marker would call it.
		baiduMap.getOnMarkerClickListener().onMarkerClick(merchants.get(0));
		assertEquals(View.VISIBLE, map.findViewById(R.id.ll_merchant_detail_message).getVisibility());
		// The panel shows PROV_NAME_SUM as the name, and the first marker must carry the same
		// merchant as the first list row.
		assertEquals(first.optString("PROV_NAME_SUM"), ScreenFlow.text(map, R.id.tv_merchant_name));
		assertEquals(first.optString("ADDR"), ScreenFlow.text(map, R.id.tv_merchant_address));

		EditText box = (EditText) search.findViewById(R.id.atv_auto_search);
		box.setText("不存在的商户");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The hint is awaited because the empty result arrives from the server on the main looper.
		TestServer.await("no match", () -> search.findViewById(R.id.no_data_hint_layout).getVisibility() == View.VISIBLE);
	}
}
