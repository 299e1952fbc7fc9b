/*
 * Sets up process-wide state when the app process starts. It picks test or production service
 * addresses depending on whether the APK is debuggable, configures the image loader and the map
 * SDK, and restores a saved login by sending the stored token to a SOAP method. It then records
 * the screen size, prepares an external image folder and registers with IWXAPI. The public static
 * flags are shared state that other screens read and reset. context and instance are assigned in
 * onCreate, so getAppContext and getInstance return null before it runs.
 */
package com.almefen.ui;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.ab.soap.AbSoapListener;
import com.ab.soap.AbSoapParams;
import com.ab.soap.AbSoapUtil;
import com.ab.util.AbDialogUtil;
import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.almefen.R;
import com.almefen.util.ApkDebugableUtils;
import com.almefen.util.Constants;
import com.almefen.util.DataConfig;
import com.almefen.util.Utils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application implements IWXAPIEventHandler {
	public static boolean TEST_VERSION = true;//是否为测试版本

	/**
	 * Application context, assigned in onCreate and null before then.
	 */
	public static Context context;
	/**
	 * Stays null unless external storage was mounted when createSDCardFile ran.
	 */
	public static File saveImagesFilePath;
	/**
	 * Pixel size of the default display, captured once in onCreate and not updated on rotation.
	 */
	public static int screenWidth, screenHeight;
	
	private static MyApplication instance;
	public static boolean WX_PAY_PASS_SUCCESS = false;
	// 是否是通过地址列表选择过来的
	public static boolean addr_select = false;

	// 所有预约订单评价成功
	public static boolean ordersAllCommentSuccess = false;
	// 所有预约订单评价成功
	public static boolean evaluateCommentSuccess = false;
	
	//是否刷新全部订单
	public static boolean all_reservation=false;
	
	//是否刷新已使用订单
	public static boolean used_reservation=false;
	
	//是否登陆成功
	public static boolean islogin=false;
	
	//是否登陆成功
	public static boolean isTobeusedlogin=false;
	
	//是否登陆成功
	public static boolean usedlogin=false;
	
	//是否登陆成功
	public static boolean refundlogin=false;
	
	private IWXAPI api;

	// 退出登录标志
	public static boolean exit = false;

	public static Context getAppContext() {
		return context;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		instance = MyApplication.this;
		// The address set must be chosen first, because the log below and loginByToken both read
		// Constants.URL and Constants.NAME_SPACE.
		if(ApkDebugableUtils.isApkDebugable(context)){//如果是调试状态启动
			Constants.initTestURL();
		}else{//否则全是正式地址
			Constants.initURL();
		}
		
		Log.e("url", Constants.URL+"------------------"+Constants.NAME_SPACE+"=============="+ Constants.ALI_PAY_NOTIFY_URL);
		// One placeholder drawable covers loading, empty URI and failure. RGB_565 stores 2 bytes
		// per pixel instead of 4, so a 480x800 bitmap takes 768,000 bytes rather than 1,536,000.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_empty_square)
				.showImageForEmptyUri(R.drawable.loading_empty_square)
				.showImageOnFail(R.drawable.loading_empty_square)
				.cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
				.build();
		// Uses 3 download threads, a 10000 ms connect and 60000 ms read timeout, and a disk cache
		// of 50 * 1024 * 1024 = 52,428,800 bytes. LIFO order loads the most recently requested
		// image first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).threadPoolSize(3)
				.memoryCache(new WeakMemoryCache()) // 缓存用弱引用
				.imageDownloader(
						new BaseImageDownloader(getApplicationContext(), 10000,
								60000))
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50M大小
				.diskCacheExtraOptions(480, 800, null)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options).build();
		// The loader must be initialised here, before any screen asks it to display an image.
		ImageLoader.getInstance().init(config);
		SDKInitializer.initialize(getApplicationContext());

		// Must be assigned before loginByToken runs, because that method calls through this
		// instance.
		mAbSoapUtil = AbSoapUtil.getInstance(getApplicationContext());
		
		JSONObject jsobjKeepupImg = Utils.upkeepLogo();
		dConfig = new DataConfig(getApplicationContext());
		dConfig.setKeepupImg(jsobjKeepupImg);
		// 判断是否已经登陆
		if (dConfig.getUserToken() != null) {
			JSONObject fromJson = new JSONObject();
			mUsertoken = dConfig.getUserToken();
			String custId = dConfig.getCustId();
			try {
				fromJson.put("CUST_ID", custId);
				fromJson.put("TOKEN", mUsertoken);
				// The SOAP call is asynchronous, so onCreate carries on without waiting for the
				// login result.
				loginByToken("customTokenLogin", fromJson.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

			/** 获取屏幕尺寸 高宽 */
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			screenWidth = wm.getDefaultDisplay().getWidth();
			screenHeight = wm.getDefaultDisplay().getHeight();
			createSDCardFile();

			/** 微信支付注册 */
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			// Registration follows creation of the API object, since registerApp is called on it.
			api.registerApp("YOUR_WX_APP_ID");
		
		
	}

	private String mUsertoken;

	private AbSoapUtil mAbSoapUtil;

	DataConfig dConfig;

	/**
	 * Sends methodFlag as arg0 and the JSON text as arg1 to the remote operation "call" at
	 * Constants.URL, with .NET mode turned off. Success and failure are only logged, and nothing
	 * is stored from the reply.
	 */
	private void loginByToken(String methodFlag, String fromJson) {
		AbSoapParams params = new AbSoapParams();
		params.put("arg0", methodFlag);
		params.put("arg1", fromJson.toString());
		mAbSoapUtil.setDotNet(false);
		mAbSoapUtil.call(Constants.URL, Constants.NAME_SPACE, "call", params,
				new AbSoapListener() {

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// Clears any progress dialog the SOAP helper tied to the application
						// context before logging the error body.
						AbDialogUtil.removeDialog(getApplicationContext());
						Log.e("returnError+++++++++++++++", content);
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.e("returnData+++++++++++++++", content);
						try {
							JSONObject respobj = new JSONObject(content);
							// Throws JSONException when the reply is not JSON or has no integer
							// "code". That exception is caught below and printed.
							respobj.getInt("code");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
					}
				});

	}

	/**
	 * 跟据sd卡状态设置存储图片路径
	 */
	public void createSDCardFile() {
		// When storage is not mounted, nothing is created and saveImagesFilePath keeps its
		// previous value.
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			File sdDir = null;
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
			String string = sdDir.getPath() + "/deeshaCommunity/Images/";
			saveImagesFilePath = new File(string);
			// mkdirs also creates missing parent folders. Its boolean result is not checked.
			if (!saveImagesFilePath.exists()) {
				saveImagesFilePath.mkdirs();
			}
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@SuppressWarnings("unused")
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;

		Toast.makeText(this, "openid = " + resp.openId, Toast.LENGTH_SHORT)
				.show();
		// Only auth responses carry a code, so the cast is guarded by the type check.
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			Toast.makeText(this, "code = " + ((SendAuth.Resp) resp).code,
					Toast.LENGTH_SHORT).show();
		}
		// Maps the error code to a message resource, for example ERR_USER_CANCEL to
		// errcode_cancel. Any code not listed falls to errcode_unknown.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		// Uses the makeText overload that takes a string resource id.
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

}
