/*
 * Removes the window title for every page that extends this class, since pages draw their own
 * title bar.
 */
package com.almefen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * 所有页面的基类: 页面自带标题栏, 不用窗口的标题.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; subclasses call super.onCreate first, which keeps that
		// order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}
}
