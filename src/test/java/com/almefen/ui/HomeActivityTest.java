/*
 * Tests HomeActivity in three parts. Logged in, it checks the city and its deals, the order
 * notice, the car chosen in My cars, and a city change from the picker. Logged out, it checks that
 * each listed entry leads to LoginActivity while some others open their screens directly, and that
 * the same entries open their own screens once the user logs in. It also checks how the home
 * WebView's link handler routes URLs to a web page, the login, or a share page. The helpers here
 * are private and separate from the ones in MyUpkeepSchemeActivityTest: next returns the raw
 * intent, and opened returns its class name, or null when nothing started.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.about.us.AboutUsActivity;
import com.almefen.favorable.MyFavorableActivity;
import com.almefen.flash.sale.FlashSaleActivity;
import com.almefen.flash.sale.SearchResultsActivity;
import com.almefen.mine.PersonalCentreActivity;
import com.almefen.mycollect.MyCollectsActivity;
import com.almefen.partners.PartnersActivity;
import com.almefen.taibao.SelectCityActivity;
import com.almefen.taibao.StartTaiActivity;
import com.almefen.taibao.WebViewInfo;
import com.almefen.taibao.WebViewShareInfo;
import com.almefen.ui.carport.MyCarportActivity;
import com.almefen.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: my city, its deals, my car and the notice; every entry; the links of the home page. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// No login here, so each test logs in only where it needs to.
		TestServer.reset();
	}

	private static Intent next(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String opened(Activity activity, int id) {
		activity.findViewById(id).performClick();
		Intent intent = next(activity);
		// null means the click started no screen, as with to_home.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsMyCityItsDealsMyCurrentCarAndTheOrderNotice() {
		TestServer.login(app);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = controller.get();
		ListView deals = (ListView) home.findViewById(R.id.lv_rob_money);
		// The deals load asynchronously, and the adapter being set is the sign they have arrived.
		TestServer.await("the city's deals", () -> deals.getAdapter() != null);
		assertEquals("上海市", text(home, R.id.city_name));
		assertEquals(3, deals.getAdapter().getCount());
		deals.performItemClick(null, 0, 0);
		assertEquals(FlashSaleActivity.class.getName(), next(home).getComponent().getClassName());
		TestServer.await("the order notice", () -> home.findViewById(R.id.news).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.ll_my_orders).performClick();
		// The visible notice makes Home pass showDot=true to the orders screen.
		assertTrue(next(home).getBooleanExtra("showDot", false));

		home.findViewById(R.id.car_logo).performClick();
		MyCarportActivity carport = Robolectric.buildActivity(MyCarportActivity.class, next(home)).setup().get();
		ListView cars = (ListView) carport.findViewById(R.id.lv_car_list);
		TestServer.await("my cars", () -> cars.getAdapter() != null);
		// Ticking the first car's checkbox makes it the current car.
		cars.getAdapter().getView(0, null, cars).findViewById(R.id.select_car_cb).performClick();
		// Pausing and resuming is what makes Home show the newly chosen car in the assertions
		// below.
		controller.pause().resume();
		assertEquals("朗逸 1.6L 自动 舒适版", text(home, R.id.car_type));
		assertEquals("36000km", text(home, R.id.km_tv));

		home.findViewById(R.id.city_name).performClick();
		Intent toCities = next(home);
		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, toCities).setup().get();
		GridView hot = (GridView) cities.findViewById(R.id.gv_hot_city);
		// Hot city 1 is 北京市. Its result goes back to Home by hand through receiveResult.
		hot.performItemClick(null, 1, 0);
		shadowOf(home).receiveResult(toCities, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("北京市", text(home, R.id.city_name));
		// Beijing has no deals, so Home hides the list.
		TestServer.await("Beijing's deals (none)", () -> deals.getVisibility() == View.GONE);
	}

	@Test
	public void everyEntryOpensItsScreenAndTheLoginOnesAskForLoginFirst() {
		// entries and screens are paired by index. car_logo and to_carport both open
		// MyCarportActivity.
		int[] entries = { R.id.title_right, R.id.car_logo, R.id.upkeep_ll, R.id.car_washing, R.id.tai_ll,
				R.id.ll_my_orders, R.id.to_login, R.id.to_collect, R.id.to_carport, R.id.to_favorable };
		Class<?>[] screens = { FlashSaleActivity.class, MyCarportActivity.class, MaintenanceProjectActivity.class,
				SelectMerchantActivity.class, StartTaiActivity.class, MineActivity.class, PersonalCentreActivity.class,
				MyCollectsActivity.class, MyCarportActivity.class, MyFavorableActivity.class };
		// Not logged in, so every entry in the loop below must send the user to LoginActivity
		// first.
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		for (int id : entries) {
			assertEquals(LoginActivity.class.getName(), opened(home, id));
		}
		assertEquals(PartnersActivity.class.getName(), opened(home, R.id.limit_privilege_ll));
		assertEquals(AboutUsActivity.class.getName(), opened(home, R.id.ll_more));
		assertEquals(AboutUsActivity.class.getName(), opened(home, R.id.about_us));
		assertEquals(SelectCityActivity.class.getName(), opened(home, R.id.city_name));
		// to_home starts nothing while Home is already showing.
		assertNull(opened(home, R.id.to_home));

		((ViewGroup) home.findViewById(R.id.topbar_ll)).getChildAt(1).performClick();
		EditText search = (EditText) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.atv_auto_search);
		// An empty search only shows this toast.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入要搜索的商户名称", ShadowToast.getTextOfLatestToast());
		search.setText("洗车");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent results = next(home);
		assertEquals(SearchResultsActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("洗车", results.getStringExtra("search"));

		// After logging in, the same Home instance opens each entry's own screen.
		TestServer.login(app);
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i].getName(), opened(home, entries[i]));
		}
	}

	@Test
	public void aLinkOpensTheWebPageOrTheSharePageAndSharingSaysWeChatIsMissing() throws Exception {
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		WebView panel = (WebView) home.findViewById(R.id.wb);
		WebViewClient links = shadowOf(panel).getWebViewClient();
		// Calls the link handler directly. A plain page URL opens WebViewInfo with the same URL.
		links.shouldOverrideUrlLoading(panel, Constants.webViewURL + "hp/news.html");
		WebViewInfo page = Robolectric.buildActivity(WebViewInfo.class, next(home)).setup().get();
		assertEquals(Constants.webViewURL + "hp/news.html",
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
		// The _app_tby_home_ link needs a login, so a logged-out user gets LoginActivity.
		links.shouldOverrideUrlLoading(panel, Constants.webViewURL + "hp/_app_tby_home_");
		assertEquals(LoginActivity.class.getName(), next(home).getComponent().getClassName());

		// The part after _app_share_home_/ is appended to webViewURL, so
		// …hp/_app_share_home_/h5/share/index.html?f=hp loads …h5/share/index.html?f=hp.
		links.shouldOverrideUrlLoading(panel, Constants.webViewURL + "hp/_app_share_home_/h5/share/index.html?f=hp");
		WebViewShareInfo share = Robolectric.buildActivity(WebViewShareInfo.class, next(home)).setup().get();
		WebView sharePage = (WebView) share.findViewById(R.id.webview_washcar);
		assertEquals(Constants.webViewURL + "h5/share/index.html?f=hp", shadowOf(sharePage).getLastLoadedUrl());
		// The share bar stays hidden until the page has said what to share.
		assertEquals(View.GONE, share.findViewById(R.id.ll_share).getVisibility());
		Object js = shadowOf(sharePage).getJavascriptInterface("local_obj"); // the page gives what to share
		Method showSource = js.getClass().getMethod("showSource", String.class);
		// setAccessible lets the reflective call work even when the interface's class is not
		// public.
		showSource.setAccessible(true);
		showSource.invoke(js, "{\"title\":\"e养车\",\"url\":\"" + Constants.webViewURL + "h5/share/index.html\"}");
		// The share bar is shown by work on the main looper, so the looper runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, share.findViewById(R.id.ll_share).getVisibility());
		share.findViewById(R.id.tv_share).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.wx_friends).performClick();
		// WeChat is not installed on the test device, so sharing to friends only shows this toast.
		assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
	}
}
