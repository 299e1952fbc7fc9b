/*
 * Sends real requests through QsNetUtil.requestDate to TestServer with bodies from QsNetUtil's
 * builders. An address is added, the address list is read back, and then an unknown token must be
 * refused. request turns either callback into one JSON object, so success and failure are checked
 * the same way.
 */
package com.almefen.net;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import com.ab.soap.AbSoapListener;
import com.almefen.TestServer;
import com.almefen.util.DataConfig;

/**
 * A logged-in customer's address goes to the server replacement and comes back in the address
 * list, through QsNetUtil's body builders and requestDate as the address screens send them; a
 * token the server does not know gets code 100.
 */
@RunWith(RobolectricTestRunner.class)
public class QsNetUtilServerTest {

	/**
	 * The same application is passed to the builders, requestDate and DataConfig, so the token
	 * saved later is the one the next body carries.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		TestServer.reset();
		TestServer.login(app);
	}

	/**
	 * Wraps the listener-based requestDate in a blocking call that returns the parsed reply.
	 */
	private JSONObject request(String portName, String body) throws Exception {
		// A one-element array lets the anonymous listener hand its reply back to this method.
		final String[] reply = new String[1];
		QsNetUtil.requestDate(app, portName, body, new AbSoapListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				reply[0] = content;
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failure becomes JSON with code -900, so the tests fail on the code check and
				// show the message rather than on parsing.
				reply[0] = "{\"code\":-900,\"message\":\"" + content + "\"}";
			}
		});
		// The reply arrives through a callback, so the test waits until one of the two callbacks
		// has set it.
		TestServer.await(portName + " reply", () -> reply[0] != null);
		return new JSONObject(reply[0]);
	}

	@Test
	public void addedAddressIsListedAndAnUnknownTokenGets100() throws Exception {
		JSONObject added = request("customAddrUpdate", QsNetUtil.addAddrBody(app, false, null,
				"{\"PROVINCE_CODE\":\"31\",\"CITY_CODE\":\"210\",\"COUNTY_CODE\":\"2102\"}", "南京西路1号", "上海市",
				"上海市", "静安区", "李四", "13900000000", "女士"));
		// The server's message is used as the assertion message, so a refusal shows why.
		assertEquals(added.optString("message"), 0, added.getInt("code"));

		JSONObject list = request("customAddrList", QsNetUtil.listAddrBody(app));
		assertEquals(0, list.getInt("code"));
		JSONArray addrs = list.getJSONArray("details");
		// The new address is expected at the end of the list.
		JSONObject last = addrs.getJSONObject(addrs.length() - 1);
		assertEquals("李四", last.getString("CONTACT_NAME"));
		assertEquals("静安区", last.getString("COUNTY"));
		assertEquals("2102", last.getString("COUNTY_CODE"));
		// The list must hold every address the server stores, not just the new one.
		assertEquals(addrs.length(), TestServer.records("address").length());

		// Only the token changes; the customer id stays, so code 100 comes from the unknown token
		// alone.
		new DataConfig(app).saveUserToken("not-a-token");
		assertEquals(100, request("customAddrList", QsNetUtil.listAddrBody(app)).getInt("code"));
	}
}
