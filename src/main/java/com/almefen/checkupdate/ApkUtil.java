/*
 * Downloads an APK on a background thread into the external cache directory, or the internal one
 * when there is no external cache. It reports progress to a Handler and later opens the saved file
 * in the system installer. install_apk only makes sense after down_apk has sent 9005 for the same
 * apkName, since both resolve the file through apkFile.
 */
package com.almefen.checkupdate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装新版本的 APK. 下载时向 handler 发送: 9003 总字节数(Long), 9004 已下载字节数(Long),
 * 9005 下载完成, 9006 下载失败.
 */
public class ApkUtil {

	private static File apkFile(Context context, String apkName) {
		// Falls back to the internal cache when the external cache directory is not available.
		File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
		return new File(dir, apkName);
	}

	public void down_apk(final Context context, final String url, final String apkName, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					// Any status other than 200 is turned into an exception, so the handler gets
					// 9006 and no file is written.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					// getContentLength returns -1 when the server sends no length, so the 9003
					// value can be -1.
					long total = conn.getContentLength();
					handler.obtainMessage(9003, total).sendToTarget();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apkFile(context, apkName));
					byte[] buf = new byte[8192];
					long done = 0;
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// One 9004 message is sent for each chunk read, up to 8192 bytes, carrying
						// the running total. For example, three full reads report 8192, 16384 and
						// 24576.
						handler.obtainMessage(9004, done).sendToTarget();
					}
					out.close();
					in.close();
					handler.sendEmptyMessage(9005);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(9006);
				}
			}
		}.start();
	}

	public void install_apk(Context context, String apkName) {
		// The authority is the package name plus ".provider". It must match a FileProvider
		// declared with that authority whose paths cover the directory chosen by apkFile, or
		// getUriForFile throws.
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider",
				apkFile(context, apkName));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI. NEW_TASK allows
		// starting the installer from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(intent);
	}
}
