/*
 * Stand-in for the Baidu route search SDK (com.baidu.mapapi.search), which no registry serves: a
 * plain stand-in for the route server. A driving search answers on the main thread with one route:
 * the straight line between the two ends, its great-circle length as the distance and the time it
 * takes at 30 km/h as the duration. An end without a location gives RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.route;

import java.util.Arrays;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

public class RoutePlanSearch {

	private static final double METRES_PER_SECOND = 30 / 3.6;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		if (option.from == null || option.from.location == null || option.to == null
				|| option.to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			double distance = DistanceUtil.getDistance(option.from.location, option.to.location);
			result.routeLines.add(new DrivingRouteLine(
					Arrays.asList(option.from.location, option.to.location),
					(int) Math.round(distance), (int) Math.round(distance / METRES_PER_SECOND)));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		listener = null;
		handler.removeCallbacksAndMessages(null);
	}
}
