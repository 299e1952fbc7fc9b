/*
 * Stand-in for the Baidu navigation SDK (com.baidu.mapapi.navi), which no registry serves: a plain
 * stand-in; the ends of a navigation (new form).
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviParaOption {

	LatLng startPoint;
	String startName;
	LatLng endPoint;
	String endName;

	public NaviParaOption startPoint(LatLng point) {
		startPoint = point;
		return this;
	}

	public NaviParaOption startName(String name) {
		startName = name;
		return this;
	}

	public NaviParaOption endPoint(LatLng point) {
		endPoint = point;
		return this;
	}

	public NaviParaOption endName(String name) {
		endName = name;
		return this;
	}
}
