/*
 * Stand-in for the JPush client (cn.jpush.android), which no registry serves: a plain stand-in.
 * There is no push service here: it keeps the alias it is given and receives nothing.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static String alias;

	public static void resumePush(Context context) {
	}

	public static void setAlias(Context context, int sequence, String newAlias) {
		alias = newAlias;
	}

	public static void deleteAlias(Context context, int sequence) {
		alias = null;
	}
}
