/*
 * Handles two kinds of broadcast: the system-dialog close sent when Home is pressed, and anything
 * else, which is treated as a network change.
 */
package com.almefen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.almefen.util.Utils;

/**
 * 网络断开时提示; 按 Home 键(应用转入后台)时开始后台计时.
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A close without the "homekey" reason, or while WeexApplication.mcBackstage is null, does
		// nothing.
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
			if ("homekey".equals(intent.getStringExtra("reason")) && WeexApplication.mcBackstage != null) {
				WeexApplication.mcBackstage.start();
			}
		} else if (!Utils.isNetworkAvailable(context)) {
			Toast.makeText(context, "网络不可用, 请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
