package com.almefen.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.almefen.R;
import com.taobao.weex.bridge.JSCallback;
import com.almefen.ui.MyApplication;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局常量与会话状态: 服务器地址, 登录的用户, 当前城市; Weex 一代的页面状态也在这里.
 */
public class Constants {

	/** SOAP 服务地址与命名空间, 由 initURL()/initTestURL() 从设置中读出 */
	public static String URL;
	public static String NAME_SPACE;
	/** 网页(H5)的根地址 */
	public static String webViewURL;
	/** 车标图片的根地址, 首页从服务器取得后改写 */
	public static String CARLOG_URL;
	/** 支付结果回调地址 */
	public static String WX_PAY_NOTIFY_URL;
	public static String ALI_PAY_NOTIFY_URL;

	/** 引导页是否已看过的 SharedPreferences 名称 */
	public static final String ISFIRST = "isFirst";

	/** 登录的用户 */
	public static String CUST_ID = "";
	public static String USER_TOKEN = "";
	/** 当前城市 */
	public static String CITY_CODE = "";
	public static boolean showDialog = false;

	// Weex 一代
	public static Context crtContext;
	public static FrameLayout crtContainer;
	public static RelativeLayout RL_LOAD;
	public static Dialog loading;
	/** 页面等待结果的回调: 当前的一个, 推送消息的一个 */
	public static JSCallback jscallback;
	public static JSCallback pushcallback;
	public static String WXNETURL;
	public static String WXURL;
	public static String WXURL_FIRST;
	public static String lastUrl;
	public static List<Activity> activityList = new ArrayList<Activity>();
	public static Map<String, Activity> activityMap = new HashMap<String, Activity>();
	public static boolean refreshKey = false;
	public static boolean OutTime = false;
	public static boolean refresh = false;
	public static boolean updateToast = false;
	public static boolean loaddata = false;
	public static boolean local = false;
	public static Uri mImageCaptureUri;
	public static File saveJsFilePath;
	public static File saveADFilePath;
	public static File saveImagesFilePath;
	public static File saveBitmapFilePath;
	public static JSONObject jsonAD;
	public static long AD_TIME = 3000;

	/** 正式地址 */
	public static void initURL() {
		init(MyApplication.context);
	}

	/** 测试地址 */
	public static void initTestURL() {
		init(MyApplication.context);
	}

	private static void init(Context context) {
		URL = context.getString(R.string.server_url);
		NAME_SPACE = context.getString(R.string.server_namespace);
		Uri server = Uri.parse(URL);
		webViewURL = server.getScheme() + "://" + server.getAuthority() + "/";
		CARLOG_URL = webViewURL + "carlogo/";
		WX_PAY_NOTIFY_URL = webViewURL + "pay/wxnotify";
		ALI_PAY_NOTIFY_URL = webViewURL + "pay/alinotify";
		WXNETURL = webViewURL + "weex";
		WXURL = WXNETURL + "/?page=./ecar/build/index.js";
		WXURL_FIRST = WXURL;
	}
}
