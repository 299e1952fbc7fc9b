/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a plain
 * stand-in for the location service. After start() it reports a fix to its listeners on the main
 * thread once the fix is taken (FIX_MILLIS, as a device's first fix takes a while), then again
 * every scan span (when the span is 1000 ms or more) until stop(). The fix is
 * the one set in the resources (src/main/res/values/stubs.xml: stub_location_latitude,
 * _longitude, _city_code, _city, _address); with no latitude set there, it is Android's last
 * known location (coordinates taken as they are, no city or address); with neither, a failed fix
 * (latitude and longitude Double.MIN_VALUE, type TypeCriteriaException).
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class LocationClient {

	/** How long the first fix takes, in real time. */
	private static final long FIX_MILLIS = 500;

	private final Context context;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/** Takes the fixes, one after another, as the location service does. */
	private static final ScheduledExecutorService FIXES = new ScheduledThreadPoolExecutor(1);
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (started && option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			FIXES.schedule(new Runnable() {
				@Override
				public void run() {
					handler.post(report);
				}
			}, FIX_MILLIS, TimeUnit.MILLISECONDS);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	private BDLocation locate() {
		String latitude = setting("stub_location_latitude");
		if (!TextUtils.isEmpty(latitude)) {
			return new BDLocation(BDLocation.TypeNetWorkLocation, Double.parseDouble(latitude),
					Double.parseDouble(setting("stub_location_longitude")), 0f,
					setting("stub_location_city_code"), setting("stub_location_city"),
					setting("stub_location_address"));
		}
		Location fix = lastKnownLocation();
		if (fix != null) {
			// The coorType option is ignored: Android's coordinates are not converted, unlike the
			// SDK, which returns them in that type.
			return new BDLocation(LocationManager.GPS_PROVIDER.equals(fix.getProvider())
					? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
					fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(), "", "", "");
		}
		return new BDLocation();
	}

	private String setting(String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		return id == 0 ? "" : context.getString(id);
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		try {
			Location fix = option.openGps
					? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			return fix != null ? fix
					: manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			// no location permission granted
			return null;
		} catch (IllegalArgumentException e) {
			// no such provider on this device
			return null;
		}
	}
}
