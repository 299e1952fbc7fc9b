/*
 * Broadcast receiver that, for each broadcast it receives, creates a WeChat API instance with no
 * app id and then registers the app id on it.
 */
package com.almefen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) { 
		final IWXAPI api = WXAPIFactory.createWXAPI(context, null);
	    
	    api.registerApp("YOUR_WX_APP_ID");
	}
}
