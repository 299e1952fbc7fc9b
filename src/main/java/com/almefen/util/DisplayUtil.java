package com.almefen.util;

import android.content.Context;

public class DisplayUtil {

	public static int dip2px(Context context, int dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
