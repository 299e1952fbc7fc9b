/*
 * Picks a start screen from a saved flag, launches it, then closes itself.
 */
package com.almefen.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.almefen.util.Constants;

/**
 * 启动页: 第一次运行去引导页 (引导页记下 isFirstTime=false), 以后直接去首页.
 */
public class SplashActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing key reads as true, so a fresh install goes to NavgationActivity.
		boolean first = getSharedPreferences(Constants.ISFIRST, 0).getBoolean("isFirstTime", true);
		startActivity(new Intent(this, first ? NavgationActivity.class : HomeActivity.class));
		// Finishing keeps the splash out of the back stack.
		finish();
	}
}
