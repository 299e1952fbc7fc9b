/*
 * Uploads review photos, and the constructor does all the work. It drops the placeholder entry
 * from the caller's list, then loads each remaining path into a bitmap synchronously. Each bitmap
 * is encoded as Base64 PNG inside a JSON body and sent in one SOAP call per photo. Paths whose
 * bitmap fails to load are skipped without any report. Every callback of each call finishes the
 * comments activity passed in.
 */
package com.almefen.myOrders;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonImageUpload {
	private ActivityOrdersComments activityOrdersComments;
	private AbSoapUtil mAbSoapUtil;
	private Context mContext;
	private String review_id;
	// Placeholder "add image" entry that is not a real photo
	private final String PATH = "drawable://2130837512";

	public CommonImageUpload(ActivityOrdersComments activityOrdersComments,
			Context context, AbSoapUtil mAbSoapUtil,
			ArrayList<String> pathStringList, String review_id) {
		this.review_id = review_id;
		this.mAbSoapUtil = mAbSoapUtil;
		this.mContext = context;
		this.activityOrdersComments = activityOrdersComments;
		// This changes the caller's own list, and only the first placeholder occurrence is
		// removed.
		pathStringList.remove(PATH);
		for (int i = 0; i < pathStringList.size(); i++) {
			Log.e("tester", "path-----" + pathStringList.get(i));
			// loadImageSync blocks the calling thread until the image is decoded, so the
			// constructor returns only after every path has been loaded.
			Bitmap bitmap = ImageLoader.getInstance().loadImageSync(
					pathStringList.get(i));
			if (bitmap == null) {
				continue;
			}
			upLoadImg("commonImageUpload",
					requestBody(Bitmap2StrByBase64(bitmap)));
		}
	}

	public String Bitmap2StrByBase64(Bitmap bit) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		bit.compress(Bitmap.CompressFormat.PNG, 40, bos);
		byte[] bytes = bos.toByteArray();
		// Base64.DEFAULT wraps lines every 76 characters, and those newlines are escaped when the
		// string is put into the JSON body.
		return Base64.encodeToString(bytes, Base64.DEFAULT);
	}

	/**
	 * Returns an empty string if building the JSON fails. FILE_EX is "png" to match the
	 * compression format used above.
	 */
	private String requestBody(String BYTES_STREAM) {
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("ID", review_id);
			jsonObject.put("CUST_ID", new DataConfig(mContext).getCustId());
			jsonObject.put("TYPE_ID", "review");
			jsonObject.put("FILE_EX", "png");
			jsonObject.put("BYTES_STREAM", BYTES_STREAM);
			jsonObject.put("TOKEN", new DataConfig(mContext).getUserToken());
			data = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	private void upLoadImg(String nameSpaceName, String requestBody) {
		final AbSoapParams params = new AbSoapParams();
		params.put("arg0", nameSpaceName);
		params.put("arg1", requestBody);
		// The SOAP util is handed in from outside, so its mode is set here before each call.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						activityOrdersComments.finish();
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						activityOrdersComments.finish();
					}

					@Override
					public void onStart() {
						// Because onStart also finishes the activity, the comments screen closes
						// as soon as the first upload starts, not when it ends.
						activityOrdersComments.finish();
					}

					@Override
					public void onFinish() {
						activityOrdersComments.finish();
					}

				});
	}
}
