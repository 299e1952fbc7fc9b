/*
 * Plain holder that MarketUtils.filterInstalledApps fills for each installed market.
 */
package com.almefen.utils;

import android.graphics.drawable.Drawable;

/** 手机上安装的一个应用(应用市场) */
public class AppInfo {

	public String packageName;
	public String appName;
	public Drawable icon;
}
