package com.almefen.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

/** 应用市场: 找出已安装的市场, 在市场里打开本应用的详情页 */
public class MarketUtils {

	public static ArrayList<AppInfo> filterInstalledApps(Context context, String[] marketPkgs) {
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		PackageManager pm = context.getPackageManager();
		for (String pkg : marketPkgs) {
			try {
				// A package that is not installed throws NameNotFoundException and is skipped, so
				// the list can be shorter than marketPkgs.
				ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
				AppInfo app = new AppInfo();
				app.packageName = pkg;
				app.appName = pm.getApplicationLabel(info).toString();
				app.icon = pm.getApplicationIcon(info);
				list.add(app);
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装
			}
		}
		return list;
	}

	public static void launchAppDetail(Context context, String appPkg, String marketPkg) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPkg));
		if (marketPkg != null && marketPkg.length() > 0) {
			intent.setPackage(marketPkg);
		}
		// NEW_TASK lets a Context that is not an Activity start the activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// If no app handles the link, this throws ActivityNotFoundException.
		context.startActivity(intent);
	}
}
