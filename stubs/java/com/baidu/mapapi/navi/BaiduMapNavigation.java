/*
 * Stand-in for the Baidu navigation SDK (com.baidu.mapapi.navi), which no registry serves: a plain
 * stand-in. The Baidu Maps app is not on this device, so app navigation throws
 * BaiduMapAppNotSupportNaviException, as the SDK does then; the web navigation page is not opened
 * (there is no map service here).
 */
package com.baidu.mapapi.navi;

import android.content.Context;
import android.util.Log;

public class BaiduMapNavigation {

	public static void openBaiduMapNavi(NaviPara para, Context context) {
		throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed");
	}

	public static void openBaiduMapNavi(NaviParaOption para, Context context) {
		throw new BaiduMapAppNotSupportNaviException("BaiduMap app is not installed");
	}

	public static void openWebBaiduMapNavi(NaviPara para, Context context) {
		Log.i("BaiduMapNavigation", "no web navigation here: " + para.startName + " -> " + para.endName);
	}

	public static void openWebBaiduMapNavi(NaviParaOption para, Context context) {
		Log.i("BaiduMapNavigation", "no web navigation here: " + para.startName + " -> " + para.endName);
	}
}
