/*
 * Turns MD5 digests into lowercase hex text; hex is also used by Util.sha1 in this package.
 */
package com.almefen.util.pay;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/** 十六进制的 MD5 摘要(小写); 算法不可用时为 null */
	public static String getMessageDigest(byte[] buffer) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(buffer));
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}

	/** 字符串(UTF-8)的 MD5, 用作下载文件的文件名 */
	public static String md5(String string) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Unlike getMessageDigest, this throws its failures to the caller instead of returning
		// null.
		return hex(MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8")));
	}

	static String hex(byte[] md) {
		StringBuilder sb = new StringBuilder();
		for (byte b : md) {
			// Masking with 0xff stops sign extension, so byte -1 prints as "ff"; two digits per
			// byte give 32 characters for MD5's 16 bytes.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
