package com.almefen.flash.sale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.Screens;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Search merchants by name: the list, a merchant opened from it, the map button; no match says so. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
	}

	private static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	@Test
	public void searchByName() {
		// as the home screen's search box starts it
		Class<? extends Activity> screen = Screens.built("com.almefen.flash.sale.SearchResultsActivity");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("search", "黄浦");
		final Activity search = Robolectric.buildActivity(screen, intent).setup().get();
		final ListView lv = ((PullToRefreshListView) search.findViewById(R.id.pulltorefreshlistview)).getRefreshableView();
		TestServer.await("the merchants found", () -> rows(lv) > 0);
		// 黄浦 in the name (爱车保养黄浦店) or in the address (福州路, 中山东一路)
		assertEquals(3, rows(lv));

		JSONObject first = (JSONObject) lv.getAdapter().getItem(lv.getHeaderViewsCount());
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals("com.almefen.ui.WashCarMerchantDetail", detail.getComponent().getClassName());
		assertEquals(first.optString("SID"), detail.getStringExtra("SID"));

		search.findViewById(R.id.title_right).performClick();
		Intent map = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchResultsLocationActivity.class.getName(), map.getComponent().getClassName());
		assertEquals("黄浦", map.getStringExtra("search"));

		EditText box = (EditText) search.findViewById(R.id.atv_auto_search);
		box.setText("不存在的商户");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestServer.await("no match", () -> search.findViewById(R.id.no_data_hint_layout).getVisibility() == View.VISIBLE);
	}
}
