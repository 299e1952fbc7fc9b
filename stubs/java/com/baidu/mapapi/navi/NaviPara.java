/*
 * Stand-in for the Baidu navigation SDK (com.baidu.mapapi.navi), which no registry serves: a plain
 * stand-in; the ends of a navigation (old form).
 */
package com.baidu.mapapi.navi;

import com.baidu.mapapi.model.LatLng;

public class NaviPara {

	public LatLng startPoint;
	public String startName;
	public LatLng endPoint;
	public String endName;
}
