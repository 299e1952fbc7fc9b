/*
 * Reads a QR code from a camera photo. onCreate asks the camera app for a picture, and
 * onActivityResult decodes the returned image with ZXing. It passes a result map to the page's
 * shared callback in Constants.jscallback and then closes. A cancelled shot, a missing image or a
 * failed decode all report errMsg "fail".
 */
package com.almefen.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.almefen.util.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * 扫二维码: 请相机拍一张, 从照片里读出二维码, 把文字交给页面的回调
 * (Constants.jscallback: {resultStr, errMsg: ok}, 读不出时 {errMsg: fail}).
 */
public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Skips a second camera request when the activity is re-created after being stopped.
		if (savedInstanceState == null) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Map<String, Object> result = new HashMap<String, Object>();
		// Starts as "fail" and is overwritten only after a successful decode.
		result.put("errMsg", "fail");
		// Without an output file, the camera returns a small bitmap in the "data" extra.
		Bitmap photo = resultCode == RESULT_OK && data != null ? (Bitmap) data.getParcelableExtra("data") : null;
		if (photo != null) {
			// One ARGB int per pixel, width × height, e.g. 160 × 120 gives 19200 entries.
			int[] pixels = new int[photo.getWidth() * photo.getHeight()];
			photo.getPixels(pixels, 0, photo.getWidth(), 0, 0, photo.getWidth(), photo.getHeight());
			try {
				String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
						new RGBLuminanceSource(photo.getWidth(), photo.getHeight(), pixels)))).getText();
				result.put("resultStr", text);
				result.put("errMsg", "ok");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no callback registered, the result is dropped but the page still closes.
		if (Constants.jscallback != null) {
			Constants.jscallback.invoke(result);
		}
		finish();
	}
}
