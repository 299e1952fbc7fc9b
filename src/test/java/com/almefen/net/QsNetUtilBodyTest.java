/*
 * Checks the JSON request bodies that QsNetUtil builds from the session DataConfig stores, without
 * any server. Before login the bodies carry empty CUST_ID and TOKEN, drop CUST_NAME, and the car
 * query is an empty string. After logIn the same builders carry the stored id, token and car.
 * After the logout steps AboutUsActivity takes, assertLoggedOut must hold again, which shows the
 * builders read DataConfig on every call.
 */
package com.almefen.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.almefen.util.DataConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The request bodies QsNetUtil builds from what DataConfig holds: the session a login stores goes
 * into them, and after a logout (as AboutUsActivity clears the session) they are the logged-out
 * forms again.
 */
@RunWith(RobolectricTestRunner.class)
public class QsNetUtilBodyTest {

	/**
	 * Both the builders and DataConfig work from the Robolectric application, so they see the same
	 * stored session.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Stores the four pieces of session the builders read: token, customer id, name and current
	 * car.
	 */
	private void logIn(DataConfig dConfig) throws Exception {
		dConfig.saveUserToken("tok-1");
		dConfig.saveCustId("13800000000");
		dConfig.setCustName("Li");
		dConfig.saveCustomerCar(new JSONObject().put("CAR_ID", "car-7").put("custId", "13800000000"));
	}

	/**
	 * Checks the logged-out form of the three body builders the test covers.
	 */
	private void assertLoggedOut() throws Exception {
		JSONObject list = new JSONObject(QsNetUtil.listAddrBody(app));
		assertEquals("", list.getString("CUST_ID"));
		assertEquals("", list.getString("TOKEN"));
		assertEquals("android", list.getString("TYPE"));
		// The device IMEI key is present even with no session; only its presence is checked.
		assertTrue(list.has("IMEI"));
		JSONObject name = new JSONObject(QsNetUtil.saveCustNameBody(app, "Wang"));
		assertEquals("", name.getString("CUST_ID"));
		// A name change needs a session, so the customer name is left out when the session is
		// empty.
		assertFalse(name.has("CUST_NAME"));
		// With no current car the car body is an empty string, not a JSON object.
		assertEquals("", QsNetUtil.getTaiCarList(app));
	}

	@Test
	public void bodiesAreLoggedOutBeforeLogin() throws Exception {
		assertLoggedOut();
	}

	@Test
	public void bodiesCarryTheSessionUntilLogout() throws Exception {
		DataConfig dConfig = new DataConfig(app);
		logIn(dConfig);

		JSONObject list = new JSONObject(QsNetUtil.listAddrBody(app));
		assertEquals("13800000000", list.getString("CUST_ID"));
		assertEquals("tok-1", list.getString("TOKEN"));
		JSONObject name = new JSONObject(QsNetUtil.saveCustNameBody(app, "Wang"));
		assertEquals("Wang", name.getString("CUST_NAME"));
		assertEquals("tok-1", name.getString("TOKEN"));
		JSONObject car = new JSONObject(QsNetUtil.getTaiCarList(app));
		assertEquals("car-7", car.getString("CAR_ID"));
		// The area codes come in as a JSON string; the body copies the codes out of it as fields,
		// so CITY_CODE here is 210.
		JSONObject addr = new JSONObject(QsNetUtil.addAddrBody(app, false, "home",
				"{\"PROVINCE_CODE\":\"21\",\"CITY_CODE\":\"210\",\"COUNTY_CODE\":\"2101\"}", "Road 1",
				"P", "C", "A", "Li", "13800000000", "1"));
		assertEquals("13800000000", addr.getString("CUST_ID"));
		assertEquals("tok-1", addr.getString("TOKEN"));
		assertEquals("210", addr.getString("CITY_CODE"));
		assertEquals(QsNetConstants.OPT_TYPE_ADD, addr.getString("OPT_TYPE"));
		// TASK_ID in the review body is the task id passed in.
		assertEquals("TK0001", new JSONObject(QsNetUtil.orderEmpReview(app, "TK0001", true, "好")).getString("TASK_ID"));

		// AboutUsActivity's logout
		dConfig.saveUserToken(null);
		dConfig.saveCustId(null);
		dConfig.saveUserImg(null);
		dConfig.saveCustomerCar(new JSONObject());
		dConfig.setCustName("");
		dConfig.saveCarNameUpkeep(null);
		assertLoggedOut();
	}
}
