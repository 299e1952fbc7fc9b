/*
 * Stand-in for the Baidu route search SDK (com.baidu.mapapi.search), which no registry serves: a
 * plain stand-in; a driving route, here the straight line between its two ends.
 */
package com.baidu.mapapi.search.route;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {

	private final List<LatLng> wayPoints;
	private final int distance;
	private final int duration;

	DrivingRouteLine(List<LatLng> wayPoints, int distance, int duration) {
		this.wayPoints = wayPoints;
		this.distance = distance;
		this.duration = duration;
	}

	/** The points the route passes, from start to end. */
	public List<LatLng> getWayPoints() {
		return wayPoints;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}

	/** In seconds. */
	public int getDuration() {
		return duration;
	}
}
