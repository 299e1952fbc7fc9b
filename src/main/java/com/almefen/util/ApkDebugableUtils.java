package com.almefen.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ApkDebugableUtils {

	/** 是否调试版(manifest 的 android:debuggable) */
	public static boolean isApkDebugable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
