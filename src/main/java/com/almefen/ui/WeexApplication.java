package com.almefen.ui;

import com.taobao.weex.WXSDKEngine;
import com.almefen.module.WXEventModule;
import com.almefen.module.WXStorageModule;
import com.almefen.util.Constants;

import java.io.File;
import java.util.List;

/**
 * Weex 一代的应用: 启动时向 Weex 注册页面调用的模块, 准备本地文件目录; 持有页面间共用的状态.
 */
public class WeexApplication extends MyApplication {

	/** 应用在后台的计时 */
	public static MainActivity.MyCountBackstage mcBackstage;
	/** 回到首页时清除的本地存储键(页面经 clearCurrentKey 登记) */
	public static List<String> clearCurrentKey;
	/** 已向微信发出支付请求 */
	public static boolean WX_PAY_PASS = false;

	@Override
	public void onCreate() {
		super.onCreate();
		WXSDKEngine.registerModule("event", WXEventModule.class);
		WXSDKEngine.registerModule("storage", WXStorageModule.class);

		File root = getExternalFilesDir(null);
		Constants.saveJsFilePath = new File(root, "js");
		Constants.saveADFilePath = new File(root, "ad");
		Constants.saveImagesFilePath = new File(root, "images");
		Constants.saveBitmapFilePath = new File(root, "bitmap");
		Constants.saveADFilePath.mkdirs();
		Constants.saveImagesFilePath.mkdirs();
		Constants.saveBitmapFilePath.mkdirs();
		// 本次启动的第一个页面做启动时的事(引导页, 升级检查)
		Constants.updateToast = true;
	}
}
