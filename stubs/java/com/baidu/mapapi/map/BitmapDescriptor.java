/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a plain stand-in;
 * an icon, kept as it was given (a resource id, a bitmap or a view) and never drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	Object source;

	BitmapDescriptor(Object source) {
		this.source = source;
	}

	public void recycle() {
		source = null;
	}
}
