/*
 * Tests MaintenanceProjectActivity with a user logged in and a car stored. Choosing the minor
 * service, ticking the air filter and asking for offers leads to KeepupPartsActivity with the item
 * ids and the car's ids. If the server refuses the car because its mileage is blank, a hint shows
 * instead, and its button opens EditMyCarInfo for that plate. The last test covers asking with no
 * item chosen, opening an item's guide, and the no-car state, which sends the user to
 * MyCarportActivity.
 */
package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.ui.carport.EditMyCarInfo;
import com.almefen.util.DataConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Choosing upkeep items for my car (Home's upkeep entry opens MaintenanceProjectActivity). */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceProjectActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		UpkeepSteps.loginWithMyCar(app);
	}

	/**
	 * Steps shared by the first two tests. The stored car's model shows; xiao_bao_ll picks the
	 * minor service; the status icon on grid row 0 ticks the air filter; find_favorable_tv asks to
	 * go on. Whether a screen then opens is for the caller to check.
	 */
	private MaintenanceProjectActivity chooseMinorServiceAndAirFilter() {
		MaintenanceProjectActivity screen = Robolectric.setupActivity(MaintenanceProjectActivity.class);
		assertEquals("朗逸 1.6L 自动 舒适版", ((TextView) screen.findViewById(R.id.car_type)).getText().toString());
		screen.findViewById(R.id.xiao_bao_ll).performClick();
		GridView grid = (GridView) screen.findViewById(R.id.gd_replace);
		View airFilter = UpkeepSteps.row(grid, 0);
		assertEquals("空气滤清器", ((TextView) airFilter.findViewById(R.id.keep_up_name)).getText().toString());
		airFilter.findViewById(R.id.iv_select_status).performClick();
		screen.findViewById(R.id.find_favorable_tv).performClick();
		return screen;
	}

	@Test
	public void theChosenItemsOpenTheirPartsForMyCar() {
		MaintenanceProjectActivity screen = chooseMinorServiceAndAirFilter();
		Intent parts = UpkeepSteps.next(screen, KeepupPartsActivity.class);
		// 2 is the minor service and 3 is the air filter, joined with a comma as
		// KeepupPartsActivity reads them.
		assertEquals("2,3", parts.getStringExtra("MA"));
		assertEquals("T4", parts.getStringExtra("CAR_UUID"));
		assertEquals("沪A12345", parts.getStringExtra("CAR_ID"));
	}

	@Test
	public void aCarTheServerRefusesShowsItsHint() throws Exception {
		// Blanking the car's mileage on the server makes it refuse the car.
		TestServer.update("custCar", "CAR_ID", "沪A12345", new JSONObject().put("CAR_MILE", ""));
		MaintenanceProjectActivity screen = chooseMinorServiceAndAirFilter();
		View hint = screen.findViewById(R.id.rl_hint);
		// The refusal arrives after a server round trip, so the test waits for the hint; no screen
		// has started.
		TestServer.await("the hint", () -> hint.getVisibility() == View.VISIBLE);
		assertEquals("请填写车辆行驶里程", ((TextView) screen.findViewById(R.id.tv_hint)).getText().toString());
		assertNull(shadowOf(screen).getNextStartedActivity());

		screen.findViewById(R.id.tv_get).performClick();
		Intent edit = UpkeepSteps.next(screen, EditMyCarInfo.class);
		assertEquals("沪A12345", edit.getStringExtra("strLicenseId"));
		assertEquals("baoyang", edit.getStringExtra("by"));
	}

	@Test
	public void itemsCarAndGuideRules() {
		MaintenanceProjectActivity screen = Robolectric.setupActivity(MaintenanceProjectActivity.class);
		// Asking before choosing an item only shows a toast (please choose an upkeep item).
		screen.findViewById(R.id.find_favorable_tv).performClick();
		TestServer.await("the toast", () -> "请选择保养项目".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(screen).getNextStartedActivity());

		// an item's name opens its upkeep guide for the current car
		UpkeepSteps.row((GridView) screen.findViewById(R.id.gd_replace), 1).findViewById(R.id.keep_up_name)
				.performClick();
		Intent guide = UpkeepSteps.next(screen, UpkeepRuleActivity.class);
		// Grid row 1 is item 4. The guide gets that id as MASID and the stored car's T4 as CARID.
		assertEquals("4", guide.getStringExtra("MASID"));
		assertEquals("T4", guide.getStringExtra("CARID"));

		// With the stored car cleared, a new screen shows 请选择车辆 (please choose a vehicle) where
		// the model would be.
		new DataConfig(app).saveCustomerCar(null);
		MaintenanceProjectActivity noCar = Robolectric.setupActivity(MaintenanceProjectActivity.class);
		assertEquals("请选择车辆", ((TextView) noCar.findViewById(R.id.car_type)).getText().toString());
		noCar.findViewById(R.id.xiao_bao_ll).performClick();
		// Even with an item chosen, going on without a car shows a toast and stops.
		noCar.findViewById(R.id.find_favorable_tv).performClick();
		assertEquals("请选择车辆", ShadowToast.getTextOfLatestToast());
		noCar.findViewById(R.id.car_info_ll).performClick();
		// Tapping the car area opens MyCarportActivity with an extra whose key and value are both
		// MaintenanceProjectActivity.
		assertEquals("MaintenanceProjectActivity",
				UpkeepSteps.next(noCar, com.almefen.ui.carport.MyCarportActivity.class)
						.getStringExtra("MaintenanceProjectActivity"));
	}
}
