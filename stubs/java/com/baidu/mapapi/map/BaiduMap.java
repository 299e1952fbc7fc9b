/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in;
 * the map behind a MapView. It keeps its status, overlays, info window, listeners and own
 * location data, and draws nothing; with no gestures, its listeners are never called (a test may
 * call the marker-click listener, as a tap would).
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12);
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener mapStatusChangeListener;

	BaiduMap() {
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// Applied at once, where the SDK animates the change.
		setMapStatus(update);
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/**
	 * The listener a tap on a marker would call (there are no gestures here): a test calls it
	 * with one of {@link #getOverlays()}.
	 */
	public OnMarkerClickListener getOnMarkerClickListener() {
		return markerClickListener;
	}

	/** What the map holds now: markers, lines. */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		mapStatusChangeListener = listener;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay(this);
		overlays.add(overlay);
		return overlay;
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void clear() {
		overlays.clear();
		infoWindow = null;
	}
}
