/*
 * Maps a download URL to a local file path. It uses external storage when it is mounted and the
 * app cache directory otherwise, and creates a fixed subdirectory there. It then strips the query
 * and surrounding whitespace from the URL and names the file with the MD5 hash of the result. The
 * two public methods differ only in the subdirectory name.
 */
package com.almefen.checkupdate;

import android.content.Context;
import android.os.Environment;

import com.almefen.util.pay.MD5;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

/**
 * 用于下载文件存放时的路径
 * 如果sdcard存在 在/CarMaintenance/Apk/路径下建立目录用于存放下载的APK文件。
 * sdcard不存在则在缓存目录的/CarMaintenance/Apk/目录下建立文件
 */
public class FileUtil {

	/**
	 * Returns null for a null or empty URL, or when hashing throws.
	 */
	public static String getApkPath(Context context, String url) {
		File dir = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/CarMaintenance/Apk/"); // 创建文件路径
			if (!file.exists()) {
				file.mkdirs();
			}
			dir = file;
		} else {
			File file = new File(context.getCacheDir().getPath()
					+ "/CarMaintenance/Apk/");
			if (!file.exists()) {
				file.mkdirs();
			}
			dir = file;
		}
		// 判断联网地址是否为空
		if (url != null && !"".equals(url)) {
			url = transactString(url);
			String md5FileName = null;
			try {
				md5FileName = new File(dir, MD5.md5(url)).getPath();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Stays null if either hashing exception was caught.
			return md5FileName;
		}
		return null;
	}
	
	/**
	 * @param url
	 *            联网地址
	 * @return 文件地址
	 */
	public static String getMD5FilePath(Context context, String url) {
		File dir = null;
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory()
					.getPath() + "/CarMaintenance/File/"); // 创建文件路径
			if (!file.exists()) {
				file.mkdirs();
			}
			dir = file;
		} else {
			File file = new File(context.getCacheDir().getPath()
					+ "/CarMaintenance/File/");
			if (!file.exists()) {
				file.mkdirs();
			}
			dir = file;
		}
		// 判断联网地址是否为空
		if (url != null && !"".equals(url)) {
			url = transactString(url);
			String md5FileName = null;
			try {
				md5FileName = new File(dir, MD5.md5(url)).getPath();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return md5FileName;
		}
		return null;
	}

	/**
	 * 截取'?'之前的字符
	 * 
	 * @param url
	 *            联网地址
	 * @return 截取并去除首尾空白后的字符串
	 */
	private static String transactString(String url) {
		// Only the first '?' matters. A URL that starts with '?' becomes empty but is still
		// hashed.
		if (url.indexOf('?') != -1) {
			url = url.substring(0, url.indexOf('?'));
		}
		url = url.trim();
		return url;
	}
}
