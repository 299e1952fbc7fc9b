package com.almefen.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.almefen.TestServer;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** Steps the upkeep tests share: the logged-in user with a current car, and following the screens. */
final class UpkeepSteps {

	private UpkeepSteps() {
	}

	/**
	 * Logs in, picks the account's car as MyCarportActivity does (its customCarList row with
	 * custId) and takes Shanghai as the city, as HomeActivity does; returns the car.
	 */
	static JSONObject loginWithMyCar(Context context) {
		TestServer.reset();
		String token = TestServer.login(context);
		try {
			JSONObject car = TestServer.call("customCarList",
					new JSONObject().put("CUST_ID", TestServer.PHONE).put("TOKEN", token))
					.getJSONArray("details").getJSONObject(0).put("custId", Constants.CUST_ID);
			new DataConfig(context).saveCustomerCar(car);
			Constants.CITY_CODE = "210";
			return car;
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the screen to start the next one, checks which, and returns its intent. */
	static Intent next(Activity from, Class<? extends Activity> expected) {
		TestServer.await(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Starts the screen with the intent its caller made. */
	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The row view of a list or grid at a position, as the adapter draws it. */
	static View row(AdapterView<?> list, int position) {
		Adapter adapter = list.getAdapter();
		return adapter.getView(position, null, list);
	}
}
