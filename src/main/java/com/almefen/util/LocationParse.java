package com.almefen.util;

import android.content.Context;

/** 地址选择用的省市区解析 */
public class LocationParse {

	private Context context;

	public LocationParse(Context context) {
		this.context = context;
	}
}
