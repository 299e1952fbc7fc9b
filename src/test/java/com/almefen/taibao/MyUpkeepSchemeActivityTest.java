/*
 * Drives the free upkeep flow from StartTaiActivity through the scheme list to one scheme's
 * details, and checks the texts each screen shows. The static helpers logInWithMyCar, text, next
 * and details are imported by the other tests in this package. next takes the started intent off
 * the shadow, so each started screen can be taken only once. details waits with TestServer.await
 * wherever a screen fills itself asynchronously, before it reads any view.
 */
package com.almefen.taibao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.ProductDetaill;
import com.almefen.util.DataConfig;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My schemes, from the free upkeep's first screen, and one scheme's oil and filter. */
@RunWith(RobolectricTestRunner.class)
public class MyUpkeepSchemeActivityTest {

	/** Logs in and makes the seed car the current one, as My cars does. */
	static void logInWithMyCar() {
		// Reset comes before login so that the login and the saved car start from the seed state.
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
		try {
			// Looks up the seed car record whose CAR_NAME is "CAR1", sets its custId to the
			// logged-in phone, and saves it through DataConfig as the current car that later
			// screens read.
			new DataConfig(RuntimeEnvironment.getApplication())
					.saveCustomerCar(TestServer.record("custCar", "CAR_NAME", "CAR1").put("custId", TestServer.PHONE));
		} catch (JSONException e) {
			// A JSONException from put becomes an AssertionError, so callers in @Before need no
			// throws clause.
			throw new AssertionError(e);
		}
	}

	@Before
	public void setUp() {
		logInWithMyCar();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Asserts that the next started intent targets the given class, then builds that activity from
	 * the intent through the full lifecycle. If no intent was started, getComponent fails with a
	 * NullPointerException.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The first scheme's details, reached from the free upkeep's first screen through my schemes. */
	static MyUpkeepSchemeDetailsActivity details() {
		StartTaiActivity start = Robolectric.buildActivity(StartTaiActivity.class).setup().get();
		start.findViewById(R.id.jump_car_port).performClick();
		MyUpkeepSchemeActivity schemes = next(start, MyUpkeepSchemeActivity.class);
		final ListView list = (ListView) schemes.findViewById(R.id.lv_parts);
		// The scheme list is filled asynchronously, so this polls until the adapter holds the
		// single seed scheme.
		TestServer.await("my schemes", () -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("朗逸 1.6L 自动 舒适版", text(row, R.id.car_type));
		assertEquals("每年一次免费小保养", text(row, R.id.upkeep_count));
		assertEquals("2017-01-01至2099-12-31", text(row, R.id.upkeep_time));
		row.findViewById(R.id.ll_detl).performClick();
		final MyUpkeepSchemeDetailsActivity details = next(schemes, MyUpkeepSchemeDetailsActivity.class);
		// A non-empty product name is taken as the sign that the details screen has its products.
		TestServer.await("the scheme's products", () -> text(details.getWindow().getDecorView(), R.id.tv_name).length() > 0);
		return details;
	}

	@Test
	public void mySchemesAndOneSchemesProducts() {
		MyUpkeepSchemeDetailsActivity details = details();
		View page = details.getWindow().getDecorView();
		// The year and the mileage are joined by a tab, as are the brand, the part code and the
		// count below.
		assertEquals("2015年上路\t已行驶36000km", text(page, R.id.km_tv));
		assertEquals("美孚速霸1000机油", text(page, R.id.tv_name));
		assertEquals("矿物油", text(page, R.id.tv_type));
		assertEquals("曼牌\tW719/30\t1个", text(page, R.id.tv_message2));
		details.findViewById(R.id.ll_item2).performClick();
		ProductDetaill filter = next(details, ProductDetaill.class);
		assertEquals("曼牌机油滤清器", filter.getIntent().getStringExtra("strBomName"));
	}
}
