/*
 * Stand-in for the Baidu navigation SDK (com.baidu.mapapi.navi), which no registry serves: a plain
 * stand-in; thrown when the Baidu Maps app can't navigate (here it never can: it isn't there).
 */
package com.baidu.mapapi.navi;

public class BaiduMapAppNotSupportNaviException extends RuntimeException {

	public BaiduMapAppNotSupportNaviException(String message) {
		super(message);
	}
}
