/*
 * Shows a static layout without a title bar; its only behavior is closing when the title_right
 * image is tapped.
 */
package com.almefen.taibao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.almefen.R;

public class VinActivity extends Activity {
	private ImageView title_right;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView; Android rejects window feature requests after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.vin_activity);
		context=this;
		initView();
		bindListener();
		initData();
	}

	private void initView() {
		title_right = (ImageView) findViewById(R.id.title_right);
	}

	private void bindListener() {
		MyOnClickListener mL = new MyOnClickListener();
		title_right.setOnClickListener(mL);
	}

	private void initData() {
		
	}

	private class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// title_right is the only view with this listener, so it is the only case handled.
			case R.id.title_right:
				finish();
				break;
			}
		}
	}
}
