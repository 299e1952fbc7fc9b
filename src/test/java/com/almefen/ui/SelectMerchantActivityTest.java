package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Buy a car wash: wash merchants near me (sort, filter, page), a merchant's packages, buy, the pay screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectMerchantActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
		// as the home screen leaves them: the city and its business areas
		Constants.CITY_CODE = "210";
		new DataConfig(RuntimeEnvironment.getApplication()).setCityArea(new JSONArray()
				.put(new JSONObject().put("ChooseSource", "").put("ShowTitle", "全部商区"))
				.put(new JSONObject().put("ChooseSource", "2101").put("ShowTitle", "黄浦区")).toString());
	}

	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
			names.add(((JSONObject) lv.getAdapter().getItem(i)).optString("PROV_NAME_SUM"));
		}
		return names;
	}

	/** Opens the tab's panel and taps the row with that title, as a user does. */
	private static void choose(Activity list, int tab, int panelList, String title) {
		((ViewGroup) list.findViewById(R.id.expandtab_view)).getChildAt(tab).performClick();
		PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView options = (ListView) panel.getContentView().findViewById(panelList);
		for (int i = 0; i < options.getAdapter().getCount(); i++) {
			View row = options.getAdapter().getView(i, null, options);
			if (title.equals(((TextView) row.findViewById(R.id.area_name)).getText().toString())) {
				row.findViewById(R.id.lv_item_near_ll).performClick();
			}
		}
	}

	@Test
	public void buyACarWash() throws Exception {
		final Activity list = Robolectric.buildActivity(Screens.built("com.almefen.ui.SelectMerchantActivity")).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lv_merchant_list);
		final ListView lv = ptr.getRefreshableView();
		TestServer.await("the wash merchants near me", () -> names(lv).size() == 5);
		assertEquals("上海市黄浦区人民大道200号", ((TextView) list.findViewById(R.id.tv_address)).getText().toString());

		// page: the five are all; the next page says there is no more
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2) f.get(ptr)).onPullUpToRefresh(ptr);
		TestServer.await("the second page", () -> "已没有更多数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, ptr.getMode());

		// sort: the cheapest wash first
		choose(list, 1, R.id.lv_sort_smart, "价格最低");
		TestServer.await("sorted by price", () -> names(lv).get(0).equals("人民广场洗车行"));
		assertEquals("价格最低", ((TextView) ((ViewGroup) list.findViewById(R.id.expandtab_view)).getChildAt(1)).getText().toString());
		assertEquals(PullToRefreshBase.Mode.BOTH, ptr.getMode());

		// filter: the merchants in 黄浦区
		choose(list, 0, R.id.lv_sort_near, "黄浦区");
		TestServer.await("the merchants of 黄浦区", () -> names(lv).size() == 2);
		assertEquals("[人民广场洗车行, 爱车保养黄浦店]", names(lv).toString());

		// a merchant's wash packages
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals("M1", detail.getStringExtra("SID"));
		final Activity page = Robolectric.buildActivity(Screens.built("com.almefen.ui.WashCarMerchantDetail"), detail).setup().get();
		final ListView packages = (ListView) page.findViewById(R.id.lv_type);
		TestServer.await("the wash packages", () -> packages != null && packages.getAdapter() != null && packages.getAdapter().getCount() == 2);
		assertEquals("爱车保养黄浦店", ((TextView) page.findViewById(R.id.merchant_name)).getText().toString());

		// 精致洗车's details
		packages.performItemClick(null, 1, 0);
		Intent details = shadowOf(page).getNextStartedActivity();
		assertEquals(WebViewWashCar.class.getName(), details.getComponent().getClassName());
		assertEquals("精致洗车", details.getStringExtra("strMaName"));

		// buy without a package, then with 精致洗车
		page.findViewById(R.id.buy_now).performClick();
		assertEquals("请选择洗车项目", ShadowToast.getTextOfLatestToast());
		packages.getAdapter().getView(1, null, packages).findViewById(R.id.select_rb).performClick();
		assertEquals("￥45", ((TextView) page.findViewById(R.id.total_price)).getText().toString());
		page.findViewById(R.id.buy_now).performClick();
		Intent pay = shadowOf(page).getNextStartedActivity();
		assertEquals("com.almefen.ui.NewPayWayActivity", pay.getComponent().getClassName());
		Bundle b = pay.getExtras();
		assertEquals("xiche", b.getString("orderType"));
		assertEquals("W2", b.getString("mStrPduSid"));
		assertEquals("1261", b.getString("mMa_sid"));
		assertEquals("M1", b.getString("PROV_SID"));
		assertEquals(45f, b.getFloat("mFPrepayTotal"), 0);
		assertEquals(68f, b.getFloat("mFVisitPrice"), 0);
		assertEquals(1, b.getInt("buyCount"));
		assertTrue(b.containsKey("mStrCarUuid"));
	}
}
