/*
 * Walks a car-wash purchase from Home: the merchant list near the user with its paging, sort and
 * area filter, then one merchant's wash packages, the checks on buying, and the order the pay
 * screen makes. setUp resets the server, logs in and sets the static Constants.CITY_CODE, which
 * stays set for any later test in the same process. names() reads merchant names from between the
 * list's header and footer views. choose() opens a filter tab's popup panel and taps the row with
 * the given title. ScreenFlow.next moves from each screen to the one it started.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.ScreenFlow;
import com.almefen.TestServer;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buy a car wash from Home's wash entry: merchants near me (sort, filter, page), a merchant's packages, buy, pay. */
@RunWith(RobolectricTestRunner.class)
public class SelectMerchantActivityTest {

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
		// Shanghai, as Home sets it when its city list has come before the location fix
		Constants.CITY_CODE = "210";
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		// The ListView's adapter counts header and footer views, so reading runs from the header
		// count to the count less the footers.
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			names.add(((JSONObject) lv.getAdapter().getItem(i)).optString("PROV_NAME_SUM"));
		}
		return names;
	}

	/** Opens the tab's panel and taps the row with that title, as a user does. */
	private static void choose(Activity list, int tab, int panelList, String title) {
		((ViewGroup) list.findViewById(R.id.expandtab_view)).getChildAt(tab).performClick();
		// The latest popup window is the panel the tab click opened.
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) panel.getContentView().findViewById(panelList);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			// Each row is built afresh through getView, and the click is made on that built view.
			View row = options.getAdapter().getView(i, null, options);
			if (title.equals(((TextView) row.findViewById(R.id.area_name)).getText().toString())) {
				row.findViewById(R.id.lv_item_near_ll).performClick();
			}
		}
	}

	@Test
	public void buyACarWash() throws Exception {
		// 5 s after it shows, Home keeps the city's business areas
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home's deals list appearing shows that Home has loaded its data. The looper is then run
		// five seconds ahead so Home's delayed step runs.
		TestServer.await("the city's deals", () -> ((ListView) home.findViewById(R.id.lv_rob_money)).getAdapter() != null);
		shadowOf(home.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Home stores the city's areas asynchronously, and the area filter used later reads them.
		TestServer.await("the city's areas", () -> new DataConfig(home).getCityArea() != null);
		home.findViewById(R.id.car_washing).performClick();
		final SelectMerchantActivity list = ScreenFlow.next(home);

		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_merchant_list);
		final ListView lv = ptr.getRefreshableView();
		TestServer.await("the wash merchants near me", () -> names(lv).size() == 5);
		assertEquals("上海市黄浦区人民大道200号", ScreenFlow.text(list, R.id.tv_address));

		// page: the five are all; the next page says there is no more
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		// The pull-up listener is private to the library, so it is read by reflection and called
		// as a drag up past the end would.
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
		TestServer.await("the second page", () -> "已没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		// After the no-more toast, the mode is PULL_FROM_START, so pulling up is off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		// sort: the cheapest wash first
		choose(list, 1, R.id.lv_sort_smart, "价格最低");
		TestServer.await("sorted by price", () -> names(lv).get(0).equals("人民广场洗车行"));
		// The sort tab then shows the chosen sort's title, and pulling up is back on, with mode
		// BOTH.
		assertEquals("价格最低", ((TextView) ((ViewGroup) list.findViewById(R.id.expandtab_view)).getChildAt(1)).getText().toString());
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

		// filter: the merchants in 黄浦区
		choose(list, 0, R.id.lv_sort_near, "黄浦区");
		TestServer.await("the merchants of 黄浦区", () -> names(lv).size() == 2);
		assertEquals("[人民广场洗车行, 爱车保养黄浦店]", names(lv).toString());

		// a merchant's wash packages: their tab comes once the merchant's details have arrived
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		final WashCarMerchantDetail page = ScreenFlow.next(list);
		// lv_type can be null until the tab exists, so both the view and its adapter are awaited.
		TestServer.await("the wash packages", () -> page.findViewById(R.id.lv_type) != null
				&& ((ListView) page.findViewById(R.id.lv_type)).getAdapter() != null);
		ListView packages = (ListView) page.findViewById(R.id.lv_type);
		assertEquals(2, packages.getAdapter().getCount());
		assertEquals("爱车保养黄浦店", ScreenFlow.text(page, R.id.merchant_name));

		// 精致洗车's details
		packages.performItemClick(null, 1, 0);
		WebViewWashCar details = ScreenFlow.next(page);
		assertEquals("精致洗车", ScreenFlow.text(details, R.id.tv_title));

		// buy without a package, then with 精致洗车: the pay screen orders it as a wash
		page.findViewById(R.id.buy_now).performClick();
		assertEquals("请选择洗车项目", ShadowToast.getTextOfLatestToast());
		// The row is built through getView, and its select button picks the package; the total
		// becomes ￥45.
		packages.getAdapter().getView(1, null, packages).findViewById(R.id.select_rb).performClick();
		assertEquals("￥45", ScreenFlow.text(page, R.id.total_price));
		page.findViewById(R.id.buy_now).performClick();
		NewPayWayActivity pay = ScreenFlow.next(page);
		assertEquals("￥45", ScreenFlow.text(pay, R.id.total_pay));
		int orders = TestServer.records("order").length();
		pay.findViewById(R.id.buy_now).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_oks).performClick();
		// orders is the count before buying, so the new order sits at index orders.
		TestServer.await("the order", () -> TestServer.records("order").length() == orders + 1);
		JSONObject order = TestServer.records("order").getJSONObject(orders);
		assertEquals("M1", order.getString("SRV_PROVIDER"));
		assertEquals("93", order.getString("SRV_TYPE"));
		assertEquals("W2", order.getJSONArray("MA").getJSONObject(0).getString("SID"));
		assertEquals("45", order.getString("ORDER_FEE"));
		assertEquals("70", order.getString("TASK_STATE"));
	}
}
