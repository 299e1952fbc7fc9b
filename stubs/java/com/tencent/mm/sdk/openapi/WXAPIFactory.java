/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk), which no registry serves: a plain stand-in.
 * WeChat is not installed here: the link it makes registers nothing, carries out no request (no
 * share, sign-in or payment: a payment stays unpaid) and reports WeChat missing (API level 0).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.b.a;
import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

	private static final String TAG = "MicroMsg.SDK.WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	/**
	 * Ignores checkSignature, which the WeChat SDK uses to verify the installed WeChat's
	 * signature.
	 */
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				a.i(TAG, "WeChat is not installed: app " + id + " not registered");
				return false;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				a.i(TAG, "WeChat is not installed: " + req.getClass().getSimpleName() + " not sent");
				return false;
			}

			@Override
			public int getWXAppSupportAPI() {
				return 0;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}
		};
	}
}
