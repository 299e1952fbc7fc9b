/*
 * Stand-in for the Baidu route search SDK (com.baidu.mapapi.search), which no registry serves: a
 * plain stand-in. Only driving searches are made, so the other kinds have empty defaults (callers
 * implement either all six or the driving, transit and walking ones).
 */
package com.baidu.mapapi.search.route;

public interface OnGetRoutePlanResultListener {

	void onGetWalkingRouteResult(WalkingRouteResult result);

	void onGetTransitRouteResult(TransitRouteResult result);

	void onGetDrivingRouteResult(DrivingRouteResult result);

	default void onGetMassTransitRouteResult(MassTransitRouteResult result) {
	}

	default void onGetIndoorRouteResult(IndoorRouteResult result) {
	}

	default void onGetBikingRouteResult(BikingRouteResult result) {
	}
}
