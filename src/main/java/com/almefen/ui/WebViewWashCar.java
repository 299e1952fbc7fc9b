package com.almefen.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.almefen.R;

/**
 * 洗车套餐的图文说明: extra "strHtml" 为套餐的 HTML (RICH_NAME), "strMaName" 为套餐名.
 */
public class WebViewWashCar extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_view);
		((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("strMaName"));
		findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((WebView) findViewById(R.id.web_view)).loadDataWithBaseURL(null,
				getIntent().getStringExtra("strHtml"), "text/html", "utf-8", null);
	}
}
