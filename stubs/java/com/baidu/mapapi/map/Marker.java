/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in;
 * a marker on a BaiduMap, keeping its position, icon and z-index.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	private final int zIndex;
	private BitmapDescriptor icon;
	private InfoWindow infoWindow;

	Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, int zIndex) {
		super(map);
		this.position = position;
		this.icon = icon;
		this.zIndex = zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public int getZIndex() {
		return zIndex;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
		map.showInfoWindow(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null && map.infoWindow == infoWindow) {
			map.infoWindow = null;
		}
		infoWindow = null;
	}
}
