/*
 * Shows the accessory names passed in the "mAllaccessory" extra as one block of text, with a back
 * button that closes the page.
 */
package com.almefen.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.almefen.R;

/**
 * 电子工单的辅料明细: 显示 ElectronFormActivity 传来的辅料名称 (mAllaccessory).
 */
public class AccessoryDetaill extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra leaves the text view empty, since setText receives null.
		setContentView(R.layout.activity_accessory_detail);
		((TextView) findViewById(R.id.accessory_tv)).setText(getIntent().getStringExtra("mAllaccessory"));
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
