/*
 * Stand-in for AndBase (com.ab), an outside library that no registry serves: a working
 * replacement of the members the app calls.
 */
package com.ab.util;

import android.content.Context;
import android.widget.Toast;

public class AbToastUtil {

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
