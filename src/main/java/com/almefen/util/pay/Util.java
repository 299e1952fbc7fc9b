/*
 * Helpers for the payment code: a bitmap as PNG bytes, SHA-1 as hex through MD5.hex, and blocking
 * HTTP GET and POST. The GET and POST both go through request and return the body bytes or null.
 */
package com.almefen.util.pay;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Util {

	/** 微信分享的缩略图 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// The bitmap is recycled only after compress has finished; the caller must not draw it
			// afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	public static String sha1(String str) {
		try {
			// getBytes uses the platform default charset, unlike request, which sends UTF-8.
			return MD5.hex(MessageDigest.getInstance("SHA-1").digest(str.getBytes()));
		} catch (Exception e) {
			return null;
		}
	}

	public static byte[] httpGet(final String url) {
		return request(url, null);
	}

	public static byte[] httpPost(String url, String entity) {
		return request(url, entity);
	}

	/** 读出应答; 失败时为 null */
	private static byte[] request(String url, String entity) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// Any non-null entity, even an empty one, makes this a POST; null leaves the default
			// GET.
			if (entity != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				OutputStream out = conn.getOutputStream();
				out.write(entity.getBytes("UTF-8"));
				out.close();
			}
			// Any status but 200, other 2xx codes included, gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return bytes.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
