/*
 * Opens HomeActivity's city picker three times in one test, choosing the located city, a hot city
 * and then a city from the pinyin list. After each choice it hands the picker's result back to
 * Home and waits until Home's deal list matches the city. The fields home, deals and open are
 * shared by the helpers. open keeps the intent Home last started, so chosen can answer that same
 * intent. A second test starts the picker with no intent and expects it to fetch the three cities
 * itself.
 */
package com.almefen.taibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.HomeActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Choose my city from Home: the located city, the hot cities and the pinyin list; Home's deals follow. */
@RunWith(RobolectricTestRunner.class)
public class SelectCityActivityTest {

	/**
	 * Set inside the first test rather than in setUp, because the second test needs no Home.
	 */
	private HomeActivity home;
	private AdapterView<?> deals;
	private Intent open;

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	/** Taps Home's city, once Home has its city list (homePageNotify), and opens the picker it starts. */
	private SelectCityActivity openFromHome() {
		// The click is repeated inside the wait because Home's intent carries no mCityList until
		// Home has loaded it. Each pass takes one started intent, so open ends as the one that
		// carries the list.
		TestServer.await("Home's city list", () -> {
			home.findViewById(R.id.city_name).performClick();
			open = shadowOf(home).getNextStartedActivity();
			return open.getStringExtra("mCityList") != null;
		});
		SelectCityActivity select = Robolectric.buildActivity(SelectCityActivity.class, open).setup().get();
		// Runs the work posted to the main looper so the picker's lists are filled before the
		// assertions.
		ShadowLooper.idleMainLooper();
		return select;
	}

	/** Hands the picker's answer back to Home and gives the chosen city's SID. */
	private String chosen(SelectCityActivity select) throws Exception {
		// The picker returns result code 1, and the same code is passed to Home's
		// onActivityResult.
		assertEquals(1, shadowOf(select).getResultCode());
		Intent result = shadowOf(select).getResultIntent();
		shadowOf(home).receiveResult(open, 1, result);
		// cityItemInfo is a JSON string. In these assertions SID "210" goes with 上海市 and "110"
		// with 北京市.
		return new JSONObject(result.getStringExtra("cityItemInfo")).getString("SID");
	}

	private static String names(SelectCityActivity select, int viewId) {
		// The cast is unchecked. Each item is a JSONObject whose CONTENT is the shown name, and
		// the names are joined with spaces, for example "上海市 北京市", with the trailing space
		// trimmed.
		ListAdapter adapter = ((AdapterView<ListAdapter>) select.findViewById(viewId)).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			b.append(((JSONObject) adapter.getItem(i)).optString("CONTENT")).append(' ');
		}
		return b.toString().trim();
	}

	/**
	 * Clicks with no row view, and uses the position as the item id.
	 */
	private static void pick(SelectCityActivity select, int viewId, int position) {
		((AdapterView<?>) select.findViewById(viewId)).performItemClick(null, position, position);
	}

	/**
	 * A count of 0 means Home hides the list (GONE) instead of showing it empty. Any other count
	 * needs the list visible with exactly that many rows.
	 */
	private void awaitDeals(String city, final int count) {
		TestServer.await(city + "'s deals", () -> count == 0 ? deals.getVisibility() == View.GONE
				: deals.getVisibility() == View.VISIBLE && deals.getAdapter() != null && deals.getAdapter().getCount() == count);
	}

	@Test
	public void locatedHotAndPinyinListChooseACityAndTheDealsFollow() throws Exception {
		home = Robolectric.setupActivity(HomeActivity.class);
		deals = (AdapterView<?>) home.findViewById(R.id.lv_rob_money);
		// The seed data gives Shanghai three deals.
		awaitDeals("Shanghai", 3);

		SelectCityActivity select = openFromHome();
		final TextView located = (TextView) select.findViewById(R.id.city_name_location);
		TestServer.await("the located city", () -> "上海市".equals(located.getText().toString()));
		located.performClick();
		assertEquals("210", chosen(select));

		select = openFromHome();
		assertEquals("上海市 北京市", names(select, R.id.gv_hot_city));
		pick(select, R.id.gv_hot_city, 1);
		assertEquals("110", chosen(select));
		assertEquals("北京市", ((TextView) home.findViewById(R.id.city_name)).getText().toString());
		// Beijing has no deals, so the list must end hidden.
		awaitDeals("Beijing", 0);

		select = openFromHome();
		assertEquals("北京市 杭州市 上海市", names(select, R.id.lv_trademark_list));
		pick(select, R.id.lv_trademark_list, 2);
		assertEquals("210", chosen(select));
		awaitDeals("Shanghai", 3);
	}

	@Test
	public void withoutHomesListTheCitiesAreFetched() {
		// Started without Home's intent, so there is no mCityList extra and the picker has to load
		// the three cities itself.
		SelectCityActivity select = Robolectric.setupActivity(SelectCityActivity.class);
		final AdapterView<?> list = (AdapterView<?>) select.findViewById(R.id.lv_trademark_list);
		TestServer.await("the city list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
	}
}
