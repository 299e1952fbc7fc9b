/*
 * Stand-in for the Baidu map SDK's overlay helper (com.baidu.mapapi.overlayutil, shipped by Baidu
 * as sample source, not served by any registry): a plain stand-in. It puts a driving route on a
 * BaiduMap as a line, with start and end markers where getStartMarker()/getTerminalMarker() give
 * icons, and centres the map on it.
 */
package com.baidu.mapapi.overlayutil;

import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap map;
	private DrivingRouteLine routeLine;

	public DrivingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(DrivingRouteLine line) {
		routeLine = line;
	}

	public void addToMap() {
		if (routeLine == null) {
			return;
		}
		List<LatLng> points = routeLine.getWayPoints();
		map.addOverlay(new PolylineOptions().width(10).color(0xAA3366FF).points(points));
		if (getStartMarker() != null) {
			map.addOverlay(new MarkerOptions().position(points.get(0)).icon(getStartMarker()));
		}
		if (getTerminalMarker() != null) {
			map.addOverlay(new MarkerOptions().position(points.get(points.size() - 1))
					.icon(getTerminalMarker()));
		}
	}

	public void zoomToSpan() {
		if (routeLine == null) {
			return;
		}
		List<LatLng> points = routeLine.getWayPoints();
		LatLng start = points.get(0);
		LatLng end = points.get(points.size() - 1);
		// Keeps the zoom, where the SDK's helper zooms to fit the route.
		map.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
				(start.latitude + end.latitude) / 2, (start.longitude + end.longitude) / 2)));
	}

	public BitmapDescriptor getStartMarker() {
		return null;
	}

	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		return false;
	}
}
