/*
 * Splits a raw Alipay result into its three key={value} parts; each field is null when the text is
 * null or lacks that key.
 */
package com.almefen.util.pay;

/**
 * 支付宝支付结果: "resultStatus={9000};memo={...};result={...}", 9000 为支付成功.
 */
public class Result {

	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	private static String getValue(String content, String key) {
		if (content == null) {
			return null;
		}
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// The value ends at the first '}' after the prefix, e.g. memo={abc} gives "abc"; a prefix
		// with no closing brace gives null.
		int end = content.indexOf("}", start);
		return end < 0 ? null : content.substring(start, end);
	}
}
