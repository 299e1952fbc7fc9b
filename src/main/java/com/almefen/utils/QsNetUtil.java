/*
 * Builds JSON request bodies and sends them as SOAP calls. The three builders read values from
 * WXStorageModule, DataConfig and the app's package info, then return the JSON text, or "" when
 * parsing or the package lookup fails. Stored "undefined" entries are read as empty objects, so
 * their fields come out as empty strings. The three request methods wrap a command and a payload
 * string as arg0 and arg1 and invoke "call" on Constants.URL with the caller's listener. They
 * differ only in timeout.
 */
package com.almefen.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.almefen.module.WXStorageModule;
import com.almefen.util.AbStrUtil;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.Utils;
import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QsNetUtil {

	/**
	 * Log tag used by all three request methods.
	 */
	public static String LOG_REQUEST = "REQUEST_CONTENT";
	public static String LOG_RESPONSE = "RESPONSE";

	/**
	 * ApP更新
	 */
	public static String androidProgramUpdate(Context context) {
		try {

			WXStorageModule m = new WXStorageModule();
			// The branch depends on the stored "privacy" entry being exactly "true". Any other
			// value takes the reduced branch below.
			String str = (String) m.getItem("privacy", null).get("data");
			if (str.equals("true")) {
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				DataConfig config = new DataConfig(context);
				String cityJson = m.getItem("city", null).get("data").toString();
				// A stored "undefined" becomes "{}", so JSONObject parses it and optString("SID")
				// yields "" instead of throwing.
				if ("undefined".equals(cityJson)) {
					cityJson = "{}";
				}
				JSONObject jsonCity = new JSONObject(cityJson);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("VERSION", packageInfo.versionName);
				jsonObject.put("H5VERSION", config.getJsVersion());
				jsonObject.put("IMEI",  Utils.getDeviceMsg(context) + "");
				jsonObject.put("CITY", jsonCity.optString("SID"));
				JSONObject json = new JSONObject(config.getADInfo());
				String ad_version = json.optString("UPDATE_VERSION_AD");
				// The stored ad version only counts for the city it was saved for. If the last
				// city was "A" and the current SID is "B", ADVERSION is sent as "1.0".
				if (!config.getLastCity().equals(jsonCity.optString("SID"))) {
					ad_version = "1.0";
				}
				// An empty or missing UPDATE_VERSION_AD also falls back to "1.0".
				jsonObject.put("ADVERSION", AbStrUtil.isEmpty(ad_version) ? "1.0" : ad_version);
				return jsonObject.toString();
			} else {
				// Same body without reading the package: VERSION is fixed at "1.0" and IMEI is
				// sent empty.
				DataConfig config = new DataConfig(context);
				String cityJson = m.getItem("city", null).get("data").toString();
				if ("undefined".equals(cityJson)) {
					cityJson = "{}";
				}
				JSONObject jsonCity = new JSONObject(cityJson);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("VERSION", "1.0");
				jsonObject.put("H5VERSION", config.getJsVersion());
				jsonObject.put("IMEI", "");
				jsonObject.put("CITY", jsonCity.optString("SID"));
				JSONObject json = new JSONObject(config.getADInfo());
				String ad_version = json.optString("UPDATE_VERSION_AD");
				if (!config.getLastCity().equals(jsonCity.optString("SID"))) {
					ad_version = "1.0";
				}
				jsonObject.put("ADVERSION", AbStrUtil.isEmpty(ad_version) ? "1.0" : ad_version);
				return jsonObject.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException or NameNotFoundException, so callers get "" rather
		// than an exception.
		return "";
	}

	/**
	 * 上传照片
	 */
	public static String commonImageUploadHtml(Context context, String custId, String token, String id, String typeId,
			String fileEx, String bytesStream, String appVer) {
		DataConfig config = new DataConfig(context);
		try {
			JSONObject jsonObject = new JSONObject();
			// Stored credentials replace the arguments only when both are empty. With custId "7"
			// and an empty token, "7" and the empty token are sent as given.
			if (AbStrUtil.isEmpty(custId) && AbStrUtil.isEmpty(token)) {
				jsonObject.put("CUST_ID", config.getCustId() + "");
				jsonObject.put("TOKEN", config.getUserToken() + "");
			} else {
				jsonObject.put("CUST_ID", custId);
				jsonObject.put("TOKEN", token);

			}
			// Concatenating with "" turns a null argument into the text "null" instead of leaving
			// the key out.
			jsonObject.put("ID", id + "");
			jsonObject.put("TYPE_ID", typeId + "");
			jsonObject.put("FILE_EX", fileEx + "");
			jsonObject.put("BYTES_STREAM", bytesStream + "");
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			jsonObject.put("APPVER", packageInfo.versionName);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * optBuList 请求参数
	 */
	public static String optBuList(Context context, String ma, String lng, String lat, String length, String area,
			String provRank) {
	
		WXStorageModule m = new WXStorageModule();

		// These reads happen before the try, so they are not covered by its catch clauses.
		String carStr = m.getItem("currentCar", null).get("data").toString();
		String giftStr = m.getItem("currentGift", null).get("data").toString();
		String cityStr = m.getItem("city", null).get("data").toString();
		try {
			JSONObject jsonObject = new JSONObject();

			if ("undefined".equals(carStr)) {
				carStr = "{}";
			}
			JSONObject carObject = new JSONObject(carStr);
			if ("undefined".equals(giftStr)) {
				giftStr = "{}";
			}
			JSONObject giftObject = new JSONObject(giftStr);

			if ("undefined".equals(cityStr)) {
				cityStr = "{}";
			}
			JSONObject cityObject = new JSONObject(cityStr);

			// Credentials come from storage here, not from DataConfig as in commonImageUploadHtml.
			jsonObject.put("CUST_ID", m.getItem("CUST_ID", null).get("data"));
			jsonObject.put("TOKEN", m.getItem("TOKEN", null).get("data"));
			jsonObject.put("CAR_ID", carObject.optString("CAR_ID"));
			jsonObject.put("CAR_UUID", carObject.optString("CAR_UUID"));
			jsonObject.put("MA", ma + "");
			jsonObject.put("CITY", cityObject.optString("SID"));
			// TYPE, AREA, PROV_RANK, PDU_ID and MA_COUNT are always sent empty, and PAGE, GPS_DATA
			// and both flags are fixed.
			jsonObject.put("TYPE", "");
			jsonObject.put("PAGE", "all");
			jsonObject.put("LNG", lng + "");
			jsonObject.put("LAT", lat + "");
			jsonObject.put("AREA", "");
			jsonObject.put("LENGTH", length + "");
			jsonObject.put("PROV_RANK", "");
			// The area argument fills SORT, while the AREA key itself is sent empty.
			jsonObject.put("SORT", area + "");
			jsonObject.put("GPS_DATA", "baidu");
			jsonObject.put("PDU_ID", "");
			jsonObject.put("PROV_DLV", "false");
			jsonObject.put("MA_ALL_MATCH", "false");
			jsonObject.put("MA_COUNT", "");
			jsonObject.put("GIFT_SID", giftObject.optString("SID"));

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			jsonObject.put("APPVER", packageInfo.versionName);
			return jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends command and data as arg0 and arg1 to the "call" operation, and the listener receives
	 * the result. The timeout is the shortest of the three methods.
	 */
	public static void requestDate(Context context, String command, String data, AbSoapListener mAbSoapListener) {
		AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(context);
		// the payload carries CUST_ID and TOKEN, so only the command is logged
		Log.e(LOG_REQUEST, command);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", command);
		params.put("arg1", data);
		// The client settings are applied before every call, so each method's own timeout is in
		// place when its call starts.
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(5000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, mAbSoapListener);
	}

	/**
	 * Identical to requestDate except for the timeout, which is 15000 instead of 5000.
	 */
	public static void requestDateUpdate(Context context, String command, String data, AbSoapListener mAbSoapListener) {
		AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(context);
		// the payload carries CUST_ID and TOKEN, so only the command is logged
		Log.e(LOG_REQUEST, command);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", command);
		params.put("arg1", data);
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.setTimeout(15000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, mAbSoapListener);
	}

	// 上传图片
	public static void requestDateUpdateImage(Context context, String command, String data,
			AbSoapListener mAbSoapListener) {
		AbSoapUtil mAbSoapUtil = AbSoapUtil.getInstance(context);
		// the payload carries CUST_ID and TOKEN, so only the command is logged
		Log.e(LOG_REQUEST, command);
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", command);
		params.put("arg1", data);
		mAbSoapUtil.setDotNet(false);
		// 150000 is thirty times requestDate's value, the longest of the three.
		mAbSoapUtil.setTimeout(150000);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params, mAbSoapListener);
	}
}
