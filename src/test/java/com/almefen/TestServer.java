package com.almefen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ab.soap.AbSoapUtil;
import com.baidu.location.LocationClient;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

/**
 * Test support for the server replacement (stubs/java/stubserver), shared by every test.
 * <ul>
 * <li>{@link #reset()} (call it in {@code @Before}) starts the replacement once per JVM on the
 * port of {@code R.string.server_url} and puts its store back to the seed
 * (stubs/resources/stubserver/seed.json). It also empties Constants.USER_TOKEN and CUST_ID, which
 * as statics outlive a test (Robolectric resets the SharedPreferences behind DataConfig).</li>
 * <li>{@link #await(String, BooleanSupplier)} idles the main looper until a condition holds:
 * AbSoapUtil answers on a background thread and then posts to the main looper, so a test that
 * clicks something that calls the server awaits what the answer changes.</li>
 * <li>{@link #login(Context)} logs the test in as the seed account ({@link #PHONE},
 * {@link #PASSWORD}) and saves the login the way LoginActivity does.</li>
 * <li>{@link #records(String)}, {@link #record(String, String, String)}, {@link #add} and
 * {@link #update} read and change the store. Its tables (one JSON object a record) are those of
 * seed.json: account, token, version, province, city, area, merchant, item, part, pdu, car (the
 * brand/series/model tree), custCar (customers' cars, keyed by CAR_NAME), address (keyed by
 * ADDR_NAME), order (keyed by TASK_ID; TASK_STATE 70 unpaid, 75 paid, 74 done), review, fav,
 * coupon, claim (claimed coupons, keyed by SID), refund, feedback, image, checkItem, reviewItem,
 * tby, tbyUpgrade.</li>
 * <li>{@link #call(String, JSONObject)} answers one interface in-process, as the app's request
 * would be answered, e.g. to make an order for a test's set-up.</li>
 * </ul>
 * The replacement runs in the JVM's system class loader, outside Robolectric's sandboxes, so it is
 * the same one for every test class; this class reaches it by reflection, with JSON text.
 */
public final class TestServer {

	/** The seed account's phone number (its CUST_ID) and password. */
	public static final String PHONE = "13812345678";
	public static final String PASSWORD = "123456";

	private TestServer() {
	}

	/** Starts the server replacement if this JVM has none yet, resets its store to the seed, and logs the app out and forgets its city, as a new start of the app does. */
	public static void reset() {
		// The port is taken from the app's own server url so its requests reach the replacement;
		// URI.getPort gives -1 if the url names none.
		String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
		invoke("ensureStarted", new Class<?>[] { int.class }, URI.create(url).getPort());
		// The server must be started before its store can be reset.
		invoke("reset", new Class<?>[0]);
		dropWorkOfThePreviousTest();
		// These statics outlive a test; they are set to empty strings, not null.
		Constants.USER_TOKEN = "";
		Constants.CUST_ID = "";
		Constants.CITY_CODE = "";
	}

	/**
	 * A server call or a location fix that the previous test started may still be under way, and
	 * would answer this test with that test's screens: let it end, and drop what it posted.
	 */
	private static void dropWorkOfThePreviousTest() {
		try {
			// Both are private statics read by name; if one is renamed, this fails through the
			// AssertionError below.
			ThreadPoolExecutor calls = (ThreadPoolExecutor) field(AbSoapUtil.class, "EXECUTOR").get(null);
			ThreadPoolExecutor fixes = (ThreadPoolExecutor) field(LocationClient.class, "FIXES").get(null);
			// Waits at most 500 × 20 ms, about 10 s, then goes on without failing. Queued fixes
			// count too, as they have not started yet.
			for (int i = 0; i < 500 && (calls.getActiveCount() > 0 || fixes.getActiveCount() > 0 || !fixes.getQueue().isEmpty()); i++) {
				Thread.sleep(20);
			}
			((Handler) field(LocationClient.class, "handler").get(null)).removeCallbacksAndMessages(null);
			// instance may be null, and then there is no main handler to clear; mainHandler is an
			// instance field, so it is read from soap.
			Object soap = field(AbSoapUtil.class, "instance").get(null);
			if (soap != null) {
				((Handler) field(AbSoapUtil.class, "mainHandler").get(soap)).removeCallbacksAndMessages(null);
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		// The fields are private.
		f.setAccessible(true);
		return f;
	}

	/** All records of one table, as they are stored now. */
	public static JSONArray records(String table) {
		try {
			// Only JSON text crosses between the sandbox and the system class loader: String is
			// the same class in both, but org.json classes are not.
			return new JSONArray((String) invoke("records", new Class<?>[] { String.class }, table));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** The first record of a table whose field has the value, or null. */
	public static JSONObject record(String table, String field, String value) {
		JSONArray all = records(table);
		for (int i = 0; i < all.length(); i++) {
			// optString(field, null) gives null when the field is missing, so such records never
			// match; value must not be null.
			if (value.equals(all.optJSONObject(i).optString(field, null))) {
				return all.optJSONObject(i);
			}
		}
		// No match gives null rather than an exception.
		return null;
	}

	/** Adds a record to a table. */
	public static void add(String table, JSONObject record) {
		invoke("add", new Class<?>[] { String.class, String.class }, table, record.toString());
	}

	/** Puts the fields of patch into every record of a table whose field has the value. */
	public static void update(String table, String field, String value, JSONObject patch) {
		invoke("update", new Class<?>[] { String.class, String.class, String.class, String.class },
				table, field, value, patch.toString());
	}

	/** The reply {code, message, details} that the interface gives to this request body. */
	public static JSONObject call(String name, JSONObject body) {
		try {
			return new JSONObject((String) invoke("call", new Class<?>[] { String.class, String.class },
					name, body.toString()));
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Logs in as the seed account: asks the server for a token (customLogin) and saves the login as
	 * LoginActivity does, in DataConfig and in Constants.USER_TOKEN and CUST_ID. Returns the token.
	 */
	public static String login(Context context) {
		try {
			// A reply with no details, such as a refused login, makes getJSONObject throw, and the
			// test fails with an AssertionError.
			JSONObject d = call("customLogin", new JSONObject().put("CUST_ID", PHONE).put("PASSWORD", PASSWORD))
					.getJSONObject("details");
			DataConfig dataConfig = new DataConfig(context);
			dataConfig.saveUserToken(d.getString("TOKEN"));
			dataConfig.saveCustId(PHONE);
			dataConfig.saveUserImg(d.getString("PATH"));
			dataConfig.setCustName(d.getString("CUST_NAME"));
			// The statics are set as well as DataConfig, like LoginActivity, since reset empties
			// them.
			Constants.USER_TOKEN = d.getString("TOKEN");
			Constants.CUST_ID = PHONE;
			return d.getString("TOKEN");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Idles the main looper (with short sleeps for the server's answer) until the condition holds; fails after 10 s. */
	public static void await(String what, BooleanSupplier condition) {
		// 500 rounds of 20 ms, about 10 s plus the idling. The looper is idled before each check,
		// so a condition met by posted work returns without sleeping.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	private static Object invoke(String name, Class<?>[] types, Object... args) {
		try {
			// Loading through the system class loader keeps a single server and store for every
			// test class; true runs its static initialisation.
			Class<?> server = Class.forName("stubserver.StubServer", true, ClassLoader.getSystemClassLoader());
			// getMethod finds public methods only, and the types must match exactly, e.g.
			// int.class for the port rather than Integer.class.
			Method m = server.getMethod(name, types);
			// The methods are static, so there is no target.
			return m.invoke(null, args);
		} catch (InvocationTargetException e) {
			// Unwraps the server's own exception so the failure shows its cause.
			throw new AssertionError("server replacement: " + name, e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError("server replacement: " + name, e);
		}
	}
}
