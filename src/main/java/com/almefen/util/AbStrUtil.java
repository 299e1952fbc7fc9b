package com.almefen.util;

import java.util.regex.Pattern;

public class AbStrUtil {

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** 手机号: 1 开头的 11 位数字 */
	public static boolean isMobileNo(String str) {
		return str != null && Pattern.matches("^1[3-9]\\d{9}$", str);
	}
}
