/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in;
 * what an overlay is to be (MarkerOptions, PolylineOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay newOverlay(BaiduMap map);
}
