/*
 * Exercises the address list and the address form against TestServer's "address" records, which
 * start with one seeded address, ADDR1, for a logged-in user. rows waits for the list to reach an
 * exact length. pickRegion walks the form through the province, city and district pickers, each
 * one started by the screen before it. The tests add an address, edit one, keep an untouched
 * region, choose an address for a booking and delete it, and check the form's refusals. Each
 * result is read back from the server record or from DataConfig.
 */
package com.almefen.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.R;
import com.almefen.TestServer;
import com.almefen.util.DataConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My addresses: add one with its region, edit it, choose one for a booking, delete it; the form's refusals. */
@RunWith(RobolectricTestRunner.class)
public class AddrActivityTest {

	/**
	 * The application context, used for login, for building intents and for reading DataConfig.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.reset();
		// Every screen here needs a logged-in user, so a fresh login follows each reset.
		TestServer.login(app);
	}

	/** The list of addresses, once the server's answer shows the given number of rows. */
	private static ListView rows(Activity addrs, int count) {
		ListView list = (ListView) addrs.findViewById(R.id.addrlist);
		// Waits until the adapter is set and the row count is exactly count; a list that keeps a
		// different length makes the await fail rather than pass early.
		TestServer.await(count + " addresses", () -> list.getAdapter() != null && list.getCount() == count);
		return list;
	}

	/** Taps the row named text in a region list (province, city or district) once the server has filled it. */
	private static void choose(Activity picker, String text) {
		ListView list = (ListView) picker.findViewById(R.id.chooser);
		// The region rows come from the server, so the list is awaited until it is non-empty.
		TestServer.await("the region list", () -> list.getCount() > 0);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is a JSONObject, matched by its "CONTENT" field; the click passes a null
			// view with the position as the id.
			if (text.equals(((JSONObject) list.getAdapter().getItem(i)).optString("CONTENT"))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// A name that no row carries fails the test here, not later at save time.
		throw new AssertionError("no " + text);
	}

	/** The region picker from the address form: province, city, district, and back to the form. */
	private static void pickRegion(ActivityController<AddrInformationsActivity> form, String... names) {
		form.get().findViewById(R.id.rl_add).performClick();
		Activity screen = form.get();
		Class<?>[] steps = { ChooseAddrActivity.class, ChooseCityActivity.class, ChooseAreaActivity.class };
		for (int i = 0; i < 3; i++) {
			// screen moves forward after each pick, because each picker is started by the one
			// before it, not by the form.
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(steps[i].getName(), next.getComponent().getClassName());
			// Robolectric does not start the recorded intent on its own, so the intent is built
			// into the next picker here.
			Activity picker = (Activity) Robolectric.buildActivity(steps[i].asSubclass(Activity.class), next).setup().get();
			choose(picker, names[i]);
			screen = picker;
		}
		// Choosing the district is expected to close the last picker.
		assertTrue(screen.isFinishing());
		// Runs the form through onPause and onResume, as it would when the pickers close over it.
		form.pause().resume();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addAnAddressWithItsRegion() {
		ActivityController<AddrActivity> addrs = Robolectric.buildActivity(AddrActivity.class).setup();
		// The list starts with the one seeded address.
		rows(addrs.get(), 1);
		addrs.get().findViewById(R.id.newaddr).performClick();
		ActivityController<AddrInformationsActivity> form = Robolectric
				.buildActivity(AddrInformationsActivity.class, shadowOf(addrs.get()).getNextStartedActivity()).setup();
		type(form.get(), R.id.name, "李娜");
		form.get().findViewById(R.id.rb_women).performClick();
		type(form.get(), R.id.phone_number, "13900001111");
		pickRegion(form, "上海市", "上海市", "静安区");
		type(form.get(), R.id.addr_detail, "南京西路1号");
		form.get().findViewById(R.id.save).performClick();
		// Saving posts to the server, and the form closes when the answer arrives, so the test
		// waits for it to finish.
		TestServer.await("the form to close", form.get()::isFinishing);

		JSONObject a = TestServer.record("address", "CONTACT_NAME", "李娜");
		// Choosing rb_women is stored as 女士, and the three region picks carry their codes 31, 210
		// and 2102 into the record.
		assertEquals("13900001111 女士 上海市 31 上海市 210 静安区 2102 南京西路1号",
				String.join(" ", a.optString("CONTACT_TEL"), a.optString("CONTACT_SEX"), a.optString("PROVINCE"),
						a.optString("PROVINCE_CODE"), a.optString("CITY"), a.optString("CITY_CODE"),
						a.optString("COUNTY"), a.optString("COUNTY_CODE"), a.optString("ADDR_DTL")));
		// Pausing and resuming the list makes it fetch again, and it now shows the seeded address
		// and the new one.
		addrs.pause().resume();
		rows(addrs.get(), 2);
	}

	@Test
	public void editAnAddressAndItsDistrict() {
		ActivityController<AddrActivity> addrs = Robolectric.buildActivity(AddrActivity.class).setup();
		ListView list = rows(addrs.get(), 1);
		// The row view is built fresh through the adapter; its edit button opens the form,
		// prefilled from that row.
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit_tv).performClick();
		ActivityController<AddrInformationsActivity> form = Robolectric
				.buildActivity(AddrInformationsActivity.class, shadowOf(addrs.get()).getNextStartedActivity()).setup();
		assertEquals("张伟", ((TextView) form.get().findViewById(R.id.name)).getText().toString());
		type(form.get(), R.id.name, "张伟伟");
		pickRegion(form, "上海市", "上海市", "徐汇区");
		form.get().findViewById(R.id.save).performClick();
		TestServer.await("the form to close", form.get()::isFinishing);

		// Only the name and the district were changed, so the street detail of ADDR1 must survive
		// the save.
		JSONObject a = TestServer.record("address", "ADDR_NAME", "ADDR1");
		assertEquals("张伟伟 徐汇区 2103 人民大道200号", String.join(" ", a.optString("CONTACT_NAME"),
				a.optString("COUNTY"), a.optString("COUNTY_CODE"), a.optString("ADDR_DTL")));
	}

	@Test
	public void editAnAddressKeepsItsRegion() throws Exception {
		// Gives ADDR1 a region that the test never picks, to check that saving without opening the
		// pickers keeps it as it is.
		TestServer.update("address", "ADDR_NAME", "ADDR1",
				new JSONObject().put("PROVINCE", "黑龙江省").put("CITY", "哈尔滨市").put("COUNTY", "南岗区"));
		ActivityController<AddrActivity> addrs = Robolectric.buildActivity(AddrActivity.class).setup();
		ListView list = rows(addrs.get(), 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.edit_tv).performClick();
		ActivityController<AddrInformationsActivity> form = Robolectric
				.buildActivity(AddrInformationsActivity.class, shadowOf(addrs.get()).getNextStartedActivity()).setup();
		form.get().findViewById(R.id.save).performClick();
		TestServer.await("the form to close", form.get()::isFinishing);

		JSONObject a = TestServer.record("address", "ADDR_NAME", "ADDR1");
		assertEquals("黑龙江省 哈尔滨市 南岗区", String.join(" ", a.optString("PROVINCE"), a.optString("CITY"), a.optString("COUNTY")));
	}

	@Test
	public void chooseAnAddressForTheBookingThenDeleteIt() {
		// The CHOOSR_CONTACT extra opens the list for choosing; ticking a row closes it and stores
		// the choice.
		Intent pick = new Intent(app, AddrActivity.class).putExtra("CHOOSR_CONTACT", true);
		AddrActivity addrs = Robolectric.buildActivity(AddrActivity.class, pick).setup().get();
		ListView list = rows(addrs, 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.cb_select).performClick();
		assertTrue(addrs.isFinishing());
		// The stored choice joins province, city, district and street with no separators.
		assertEquals("{\"name\":\"张伟\",\"tel\":\"13812345678\",\"addrId\":\"ADDR1\",\"addr\":\"上海市上海市黄浦区人民大道200号\"}",
				new DataConfig(app).getAddr());

		addrs = Robolectric.buildActivity(AddrActivity.class).setup().get();
		list = rows(addrs, 1);
		View row = list.getAdapter().getView(0, null, list);
		// The long click goes through the list's listener and opens a popup, whose delete button
		// removes the address.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete_tv).performClick();
		View none = addrs.findViewById(R.id.no_addr_rl);
		// Once the last address is gone, the empty-list view is shown, the server holds no address
		// records, and the stored booking choice is cleared as well.
		TestServer.await("no addresses left", () -> none.getVisibility() == View.VISIBLE);
		assertEquals(0, TestServer.records("address").length());
		assertNull(new DataConfig(app).getAddr());
	}

	@Test
	public void aMissingNameOrABadPhoneIsRefused() {
		// Built without an intent, the form creates a new address rather than editing one.
		ActivityController<AddrInformationsActivity> form = Robolectric.buildActivity(AddrInformationsActivity.class).setup();
		pickRegion(form, "北京市", "北京市", "朝阳区");
		type(form.get(), R.id.addr_detail, "王府井大街1号");
		form.get().findViewById(R.id.save).performClick();
		// The name is checked first, so an empty name is refused before the phone number is even
		// looked at.
		assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
		type(form.get(), R.id.name, "王五");
		// Seven digits are too short to pass as a mobile number, so this phone is refused.
		type(form.get(), R.id.phone_number, "1380000");
		form.get().findViewById(R.id.save).performClick();
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		assertFalse(form.get().isFinishing());
		// After both refusals, only the seeded address exists on the server.
		assertEquals(1, TestServer.records("address").length());
	}
}
