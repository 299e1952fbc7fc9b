/*
 * Stand-in for the JPush client (cn.jpush.android), which no registry serves: a plain stand-in;
 * the service the app extends to host JPush, here an empty Service.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
