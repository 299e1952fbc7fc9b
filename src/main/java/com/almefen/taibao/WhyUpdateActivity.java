/*
 * Shows a fixed explanation layout about upgrading the plan, with a back button that closes the
 * page.
 */
package com.almefen.taibao;

import android.os.Bundle;
import android.view.View;

import com.almefen.R;
import com.almefen.ui.BaseActivity;

/**
 * 为什么升级保养方案: 说明页.
 */
public class WhyUpdateActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_why_update);
		// The title bar's left button closes this page.
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
