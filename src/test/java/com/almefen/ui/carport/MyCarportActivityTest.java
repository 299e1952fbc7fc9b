/*
 * Robolectric tests for My cars, each starting from a reset server and a logged-in seed account.
 * They add a car through brand, series and model screens to a form, search brands, check the
 * form's local and server refusals, edit the current car, choose another, and follow an expired
 * token to login. Each next screen is built from the intent its predecessor recorded. The carport
 * controller stays in a field so a test can pause and resume My cars to make it reload after a
 * save.
 */
package com.almefen.ui.carport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.listview.SideBar;
import com.almefen.ui.RecordListActivity;
import com.almefen.util.DataConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My cars, logged in as the seed account (one car, CAR1 沪A12345): add, edit and choose the current car. */
@RunWith(RobolectricTestRunner.class)
public class MyCarportActivityTest {

	/**
	 * Set by openCarport or directly in a test; kept as a controller so pause().resume() can be
	 * called on it later.
	 */
	private ActivityController<MyCarportActivity> carport;

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(RuntimeEnvironment.getApplication());
	}

	/** The screen the current one started, started. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Takes the intent the activity last started, checks its target class, then builds and
		// sets up that screen with it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ListView list(Activity a, int id, int rows) {
		ListView lv = (ListView) a.findViewById(id);
		TestServer.await(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private MyCarportActivity openCarport(int cars) {
		// cars is the row count the list must reach before the activity is returned.
		carport = Robolectric.buildActivity(MyCarportActivity.class).setup();
		list(carport.get(), R.id.lv_car_list, cars);
		return carport.get();
	}

	/** The add-car form up to its plate and mileage, reached from My cars through brand, series and model. */
	private SelectCarIdActivity openAddForm() {
		// enough brands under E that the list scrolls
		for (int i = 10; i < 30; i++) {
			// Twenty extra brands, E10 to E29, all under E.
			TestServer.add("car", new JSONObject(java.util.Map.of("CAR_ID", "E" + i, "NODE_TEXT", "二汽" + i, "PY_HEAD", "E")));
		}
		MyCarportActivity my = openCarport(1);
		my.findViewById(R.id.add_car_ll).performClick();
		SelectTrademarkActivity brands = next(my, SelectTrademarkActivity.class);
		// 4 seed brands plus the 20 added, plus one header row at position 0; the first brand, 奥迪,
		// is therefore at row 1.
		ListView lv = list(brands, R.id.lv_trademark_list, 24 + 1);
		assertEquals("奥迪", text(lv.getChildAt(1), R.id.title));
		assertEquals("A", text(lv.getChildAt(1), R.id.catalog));
		// the side bar's D brings 大众, the first brand under D, to the top of the list (below the header)
		SideBar bar = (SideBar) brands.findViewById(R.id.sidrbar);
		// 3.5 letter heights down is the middle of the fourth slot, index 3 of SideBar.letters;
		// for example a 270-pixel bar with 27 letters gives y = 35, inside slot 30 to 40.
		float y = bar.getHeight() * 3.5f / SideBar.letters.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a frame: the list lays out
		// Header at 0 and two earlier brands at 1 and 2 put 大众 at position 3, the first visible
		// row.
		assertEquals(3, lv.getFirstVisiblePosition());
		assertEquals("大众", text(lv.getChildAt(0), R.id.title));

		// Position 1 is 奥迪, the first row under the header; the click needs no row view.
		lv.performItemClick(null, 1, 0);
		TrademarkToLevel series = next(brands, TrademarkToLevel.class);
		ListView seriesList = list(series, R.id.lv_Level_two, 1);
		assertEquals("一汽奥迪 A4L", text(seriesList.getChildAt(0), R.id.series_tv));
		seriesList.performItemClick(seriesList.getChildAt(0), 0, 0);
		TrademarkThirdLevel models = next(series, TrademarkThirdLevel.class);
		View year = list(models, R.id.lv_Level_third, 1).getChildAt(0);
		assertEquals("2016款", text(year, R.id.series_tv));
		ListView inner = (ListView) year.findViewById(R.id.lv_Level_for_inner);
		assertEquals(2, inner.getAdapter().getCount());
		// Position 1 of the 2016 year's inner list is the second model, the A4L 1.8T.
		inner.performItemClick(null, 1, 1);
		SelectCarIdActivity form = next(models, SelectCarIdActivity.class);
		assertEquals("A4L 1.8T 自动 进取型", text(form.getWindow().getDecorView(), R.id.car_name));
		return form;
	}

	/**
	 * The province grid is in a popup window opened by the area button; position 2 gives 沪, as
	 * addACar checks.
	 */
	private static void pickProvince(SelectCarIdActivity form, int position) {
		form.findViewById(R.id.area_select).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((GridView) popup.findViewById(R.id.grid_view_provincial)).performItemClick(null, position, position);
	}

	/**
	 * month is zero-based as in DatePicker, so 2015, 2 shows as 2015年03月; idling runs the date
	 * listener before the caller reads the field.
	 */
	private static void pickDate(SelectCarIdActivity form, int year, int month) {
		form.findViewById(R.id.date_tv).performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(year, month, 1);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Only the part of the plate after the province goes in et_license; every check runs on the
	 * save click.
	 */
	private static void save(SelectCarIdActivity form, String plate, String km) {
		((EditText) form.findViewById(R.id.et_license)).setText(plate);
		((EditText) form.findViewById(R.id.km_tv)).setText(km);
		form.findViewById(R.id.tv_save).performClick();
	}

	@Test
	public void addACar() {
		SelectCarIdActivity form = openAddForm();
		pickProvince(form, 2);
		assertEquals("沪", text(form.getWindow().getDecorView(), R.id.area_select));
		pickDate(form, 2015, 2);
		assertEquals("2015年03月", text(form.getWindow().getDecorView(), R.id.date_tv));
		((EditText) form.findViewById(R.id.vin_code)).setText("LFV2A24G0G3000002");
		save(form, "B88888", "12000");
		// The save goes to the server, so the form finishes only after its reply.
		TestServer.await("the car to be saved", form::isFinishing);
		assertEquals("您已成功添加爱车", ShadowToast.getTextOfLatestToast());
		assertFalse(carport.get().isFinishing());

		// The stored CAR_ID joins the chosen province 沪 to the typed plate B88888.
		JSONObject car = TestServer.record("custCar", "CAR_ID", "沪B88888");
		assertEquals("T2", car.optString("CAR_UUID"));
		assertEquals("12000", car.optString("CAR_MILE"));
		assertEquals("B1", car.optString("LOGO_ID"));
		assertEquals("LFV2A24G0G3000002", car.optString("VIN_CODE"));
		// Pause and resume make My cars reload, now with two rows and the new car second.
		carport.pause().resume();
		ListView cars = list(carport.get(), R.id.lv_car_list, 2);
		assertEquals("A4L 1.8T 自动 进取型", text(cars.getChildAt(1), R.id.car_name));
		assertEquals("已行驶12000km", text(cars.getChildAt(1), R.id.km_tv));
	}

	@Test
	public void searchABrandByItsName() throws Exception {
		// No extra brands here, so only the 4 seed brands and the header.
		openCarport(1).findViewById(R.id.add_car_ll).performClick();
		SelectTrademarkActivity brands = next(carport.get(), SelectTrademarkActivity.class);
		ListView lv = list(brands, R.id.lv_trademark_list, 4 + 1);
		((EditText) brands.findViewById(R.id.filter_edit)).setText("宝");
		// Typing 宝 leaves one brand and the header; adapter items are the brand JSONObjects.
		assertEquals(1 + 1, lv.getAdapter().getCount());
		assertEquals("宝马", ((JSONObject) lv.getAdapter().getItem(1)).getString("NODE_TEXT"));
	}

	@Test
	public void theFormRefusesEmptyFieldsAndBadPlates() {
		SelectCarIdActivity form = openAddForm();
		// Each save shows the toast of the first check that fails: province, plate length, date,
		// mileage, then a future date.
		save(form, "B88888", "12000");
		assertEquals("请选择车牌号", ShadowToast.getTextOfLatestToast());
		pickProvince(form, 2);
		save(form, "B8888", "12000");
		assertEquals("请输入正确的车牌号", ShadowToast.getTextOfLatestToast());
		save(form, "B88888", "12000");
		assertEquals("请选择上路时间", ShadowToast.getTextOfLatestToast());
		// A date next year with an empty mileage shows the mileage toast, so mileage is checked
		// before the date's range.
		pickDate(form, java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1, 0);
		save(form, "B88888", "");
		assertEquals("请选择行驶公里数", ShadowToast.getTextOfLatestToast());
		save(form, "B88888", "12000");
		assertEquals("上路时间不能大于当前时间", ShadowToast.getTextOfLatestToast());
		// A valid date moves the next checks to the server.
		pickDate(form, 2015, 2);
		// the server refuses a plate that is not a letter and five letters or digits, and one already added
		save(form, "888888", "12000");
		TestServer.await("the server's refusal", () -> "请填写正确的车牌号".equals(ShadowToast.getTextOfLatestToast()));
		// 沪A12345 is the seed car's plate.
		save(form, "A12345", "12000");
		TestServer.await("the server's refusal", () -> "该车牌号已添加".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(form.isFinishing());
		// Neither refused plate was stored; only the seed car remains.
		assertEquals(1, TestServer.records("custCar").length());
	}

	@Test
	public void editTheCurrentCar() throws Exception {
		JSONObject current = TestServer.record("custCar", "CAR_NAME", "CAR1").put("custId", TestServer.PHONE);
		DataConfig config = new DataConfig(RuntimeEnvironment.getApplication());
		// Saved as the current car before opening, so the edit below also updates what DataConfig
		// holds.
		config.saveCustomerCar(current);
		ListView cars = (ListView) openCarport(1).findViewById(R.id.lv_car_list);
		cars.performItemClick(cars.getChildAt(0), 0, 0);
		EditMyCarInfo edit = next(carport.get(), EditMyCarInfo.class);
		View form = edit.getWindow().getDecorView();
		assertEquals("36000", text(form, R.id.km_tv));
		assertEquals("A12345", text(form, R.id.et_license));
		// The form is filled from CAR1: mileage, plate without province, first road date.
		assertEquals("2015年06月", text(form, R.id.date_tv));
		((EditText) edit.findViewById(R.id.km_tv)).setText("41000");
		((EditText) edit.findViewById(R.id.vin_code)).setText("LSVAB4184F2000009");
		edit.findViewById(R.id.tv_save).performClick();
		TestServer.await("the car to be saved", edit::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		JSONObject car = TestServer.record("custCar", "CAR_NAME", "CAR1");
		assertEquals("41000", car.optString("CAR_MILE"));
		assertEquals("LSVAB4184F2000009", car.optString("VIN_CODE"));
		// Saving also rewrote the stored current car, not just the server record.
		assertEquals("41000", new JSONObject(config.getCustomerCar()).optString("CAR_MILE"));
		carport.pause().resume();
		// cars is the same ListView after resume, so its first row is polled until the reload
		// shows the new mileage.
		TestServer.await("the new mileage", () -> "已行驶41000km".equals(text(cars.getChildAt(0), R.id.km_tv)));
	}

	@Test
	public void chooseTheCurrentCar() throws Exception {
		TestServer.call("customCarUpdate", new JSONObject().put("CUST_ID", TestServer.PHONE)
				.put("TOKEN", com.almefen.util.Constants.USER_TOKEN).put("OPT_TYPE", "add").put("CAR_NAME", "")
				.put("CAR_ID", "沪C66666").put("CAR_UUID", "T6").put("CAR_TYPE", "凯美瑞 2.0G 豪华版").put("CAR_MILE", "500"));
		ListView cars = (ListView) openCarport(2).findViewById(R.id.lv_car_list);
		// Choosing row 1's radio saves that car as current and closes My cars.
		cars.getChildAt(1).findViewById(R.id.select_car_cb).performClick();
		assertTrue(carport.get().isFinishing());
		JSONObject current = new JSONObject(new DataConfig(RuntimeEnvironment.getApplication()).getCustomerCar());
		assertEquals("沪C66666", current.getString("CAR_ID"));
		assertEquals(TestServer.PHONE, current.getString("custId"));

		// a screen that reads the current car shows it
		RecordListActivity records = Robolectric.setupActivity(RecordListActivity.class);
		assertEquals("凯美瑞 2.0G 豪华版", text(records.getWindow().getDecorView(), R.id.car_type));
	}

	@Test
	public void anExpiredLoginOpensLogin() {
		// With this token the server's reply makes My cars show the expired-token toast, finish,
		// and start LoginActivity.
		new DataConfig(RuntimeEnvironment.getApplication()).saveUserToken("expired");
		carport = Robolectric.buildActivity(MyCarportActivity.class).setup();
		TestServer.await("the login screen", () -> carport.get().isFinishing());
		assertEquals("令牌失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(com.almefen.ui.LoginActivity.class.getName(),
				shadowOf(carport.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
